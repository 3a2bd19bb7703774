/*
 * Shows four groups of emoticon entries as swipeable pages of seven-column grids, with a
 * page-indicator strip laid over the bottom centre. Setup happens in init: it adds the pager and
 * the indicator, builds one page per Emoticons list, and posts the first indicator update to the
 * main looper. PageChangeListener keeps the indicator in step with swipes, and resetPage moves
 * both back to the first page. A tap on a grid cell is reported through the callback from
 * setCallback, as the tapped pair plus a code of -1, -2 or 0.
 */
package com.cyvivio.app.main.market.feature.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.callback.TypedResponseListener
import app.util2.ViewUtils
import com.cyvivio.app.base.recycler.ColorDividerDecoration
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.main.market.feature.Emoticons
import com.cyvivio.app.widget.CirclePagerGuideView
import com.cyvivio.app.widget.pager.ListViewPagerAdapter
import dz.astock.shiji.R

class EmojiLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int = 0) : super(context, attributeSet, defStyle)

    /**
     * Number of pages, kept so resetPage can redraw the indicator without the list.
     */
    private var pageCount = 0
    /**
     * Receives tapped entries. While it is null, taps are ignored.
     */
    private var callback: TypedResponseListener<Pair<String, Int>>? = null

    private var guideView: CirclePagerGuideView? = null
    /**
     * Created as a property initializer, so it already exists when the init block below sets it
     * up.
     */
    private val pager: ViewPager = ViewPager(context)

    init {
        pager.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // The indicator is a 150 by 10 dp strip that sits 5 dp above the bottom edge.
        val pagerWidth = ViewUtils.dpToPx(context, 150f)
        val pagerHeight = ViewUtils.dpToPx(context, 10f)
        val layoutParams = LayoutParams(pagerWidth, pagerHeight).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            bottomMargin = ViewUtils.dpToPx(context, 5f)
        }
        guideView = CirclePagerGuideView(context).apply {
            this.layoutParams = layoutParams
        }

        addView(pager)
        addView(guideView)

        // The order of adds fixes the page order: the gesture list is page 0 and the object list
        // is page 3.
        val list = ArrayList<List<Pair<String,Int>>>().apply {
            add(Emoticons.gestureList)
            add(Emoticons.faceList)
            add(Emoticons.extraFaceList)
            add(Emoticons.objectList)
        }

        pageCount  = list.size
        val size = list.size
        // The same list goes both to the constructor, whose pages field createView indexes, and to
        // setItems.
        val adapter = EmojiPagerAdapter(this, list, context).apply {
            setItems(list)
        }
        // Setting the limit to the page count (4 here) keeps every grid attached, so swiping back
        // does not rebuild a page.
        pager.offscreenPageLimit = size
        pager.adapter = adapter
        pager.addOnPageChangeListener(PageChangeListener(this, size))
        // Posted rather than called directly, so the indicator is set up only after the current
        // main-thread work has finished.
        Handler(Looper.getMainLooper()).post(GuideInitRunnable(this,size))
    }

    fun setCallback(callback: TypedResponseListener<Pair<String, Int>>?) {
        this.callback = callback
    }

    private class GuideInitRunnable(private val layout: EmojiLayout,private val pageCount: Int) : Runnable{
        override fun run() {
            // With no pages, the indicator is left untouched.
            if (pageCount > 0){
                layout.guideView?.setPageType(0)
                layout.guideView?.setPageCountAndCurrent(pageCount, 0)
            }
        }
    }

    private class PageChangeListener(private val layout: EmojiLayout, private val pageCount: Int) : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }
        override fun onPageSelected(position: Int) {
            layout.guideView?.setPageCountAndCurrent(pageCount, position)
        }
        override fun onPageScrollStateChanged(state: Int) {
        }

    }
    /**
     * Builds each page on demand as a RecyclerView grid over pages[position].
     */
    private class EmojiPagerAdapter(private val layout: EmojiLayout,private val pages: List<List<Pair<String,Int>>>, context: Context): ListViewPagerAdapter<List<Pair<String, Int>>>(context) {
        override fun createView(position: Int): View {
            val list = pages[position]

            val dividerSize = ViewUtils.dpToPx(context, 15f)

            return RecyclerView(context).apply {
                // Seven cells per row, so a list of 21 entries fills 3 rows.
                layoutManager = GridLayoutManager(context, 7)
                isNestedScrollingEnabled = false
                addItemDecoration(ColorDividerDecoration(0, 0, 0, dividerSize, dividerSize))
                // The adapter gets a mutable copy of the page list, while the click listener
                // indexes the original list.
                adapter = object : SimpleRecyclerAdapter<Pair<String, Int>>(context,R.layout.item_emoji,list.toMutableList(), EmojiImageBinder ) {}.apply {
                    setOnItemClickListener(EmojiItemClickListener(layout, list))
                }
            }
        }

        private class EmojiItemClickListener(private val layout: EmojiLayout,private val list:List<Pair<String, Int>>) : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
               // Codes: an empty text with drawable bc_shanchu gives -1, an empty text with
               // resource 0 gives -2, and anything else gives 0.
               val obj = list[position]

                if (obj.first == "" && obj.second == R.drawable.bc_shanchu){
                    layout.callback?.onResponse(obj, -1, "")
                } else if (obj.first == "" && obj.second == 0){
                    layout.callback?.onResponse(obj, -2, "")
                } else {
                    layout.callback?.onResponse(obj, 0, "")
                }
            }

        }
        /**
         * One stateless binder instance is shared by the grids on every page.
         */
        private object EmojiImageBinder : (View, Pair<String, Int>, Int) -> Unit {
            override fun invoke(p1: View, p2: Pair<String, Int>, p3: Int){
                bindItem(p1, p2, p3)
            }

            private fun bindItem(itemView: View, item: Pair<String, Int>, i: Int) {
                val imageView = itemView.findViewById<ImageView>(R.id.emoji_item_id)
                // Only the drawable resource is shown; the text half of the pair is not displayed.
                imageView.setImageResource(item.second)
            }
        }
    }

    /**
     * 重置位置到首页
     */
    fun resetPage(){
        // If the pager is already on page 0, no page-selected event fires, so the indicator is
        // also set directly on the next line.
        pager.currentItem = 0
        guideView?.setPageCountAndCurrent(pageCount, 0)
    }
}
