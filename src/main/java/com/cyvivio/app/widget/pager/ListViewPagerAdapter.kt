/*
 * Supplies ViewPager pages from a list of items, with each page's view built by the subclass's
 * createView for its position. Because getItemPosition answers POSITION_NONE, every setItems makes
 * the pager rebuild all pages. With caching enabled, views are kept per position and handed back
 * through onViewReused instead of being recreated.
 */
package com.cyvivio.app.widget.pager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * 列表数据值的View Pager适配器
 */
abstract class ListViewPagerAdapter<T>(open val context: Context) : PagerAdapter() {
    private var items: MutableList<T> =  mutableListOf()
    /**
     * Keyed by position, not by item, and never cleared, so after setItems a cached view is
     * rebound through onViewReused to whatever item now sits at its position.
     */
    private val viewCache =  mutableMapOf<Int, View>()

    protected open fun isCacheEnabled(): Boolean {
        return false
    }

    fun setItems(list: List<T>?) {
        setItemsLooped(list, false)
    }

    private fun setItemsLooped(list: List<T>?, looped: Boolean) {
        list?.apply {
            items.clear()
            items.addAll(this)
            // Looping wraps the list with copies of its ends: A, B, C becomes C, A, B, C, A,
            // giving a count of 5. Lists of 0 or 1 items stay unwrapped.
            if (looped) {
                val size = this.size
                if (size > 1) {
                    items.add(0, this[size-1])
                    items.add(this[0])
                }
            }
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return (view === o)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = if (isCacheEnabled()) {
            val cachedView = viewCache[position]
            if (cachedView != null) {
                // A View can have only one parent, so the cached view is detached first; otherwise
                // container.addView below would throw.
                val parent = cachedView.parent
                if (parent is ViewGroup) {
                    parent.removeView(cachedView)
                }
                onViewReused(cachedView, position)
                cachedView
            } else {
                val createdView = createView(position)
                viewCache[position] = createdView
                createdView
            }
        } else {
            createView(position)
        }

        container.addView(item)
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    protected abstract fun createView(position: Int): View

    protected open fun onViewReused(view: View, position: Int) {}
}
