/*
 * Builds a row of tab views from titles inside an optional LinearLayout, which sits in an optional
 * HorizontalScrollView. It also runs a vertical RecyclerView whose adapter comes from the
 * TabCreator. The creator supplies the style, each tab view, the adapter and the RecyclerView
 * setup, and it is told when a tab is selected. setTitles, setItems and both scroll methods post
 * their work to one shared main-thread Handler, so they may be called from any thread and run in
 * posting order. tabViews keeps the current tabs in title order, and selectTab restyles them
 * against it.
 */
package com.cyvivio.app.main.market.feature.abnormal

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.AdapterView
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.app.base.recycler.ColorDividerDecoration
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import app.util.UiUtil
import app.util2.ViewUtils
import com.cyvivio.app.widget.UnderlineTextView

/**
 * 通用Tab栏，根据给定的标题创建标签，并管理下方的列表
 */
class TabBar<T, K : Any>(private val context: Context, private val scrollView: HorizontalScrollView?, val container: LinearLayout?, val recyclerView: RecyclerView, val creator: TabCreator<T, K>) {

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }
    /**
     * Replaced as a whole on each setTitles with a copy of the titles.
     */
    private val items = mutableListOf<T>()
    /**
     * Kept in the same order as the titles. A view's position here is the index passed to
     * scrollToTab and onTabSelected.
     */
    private val tabViews = mutableListOf<TextView>()
    /**
     * These style values are copied from creator.style once in init, so later changes to the style
     * are not picked up.
     */
    private val defaultColor: Int
    private val selectedColor: Int
    private val utvStartColor: Int
    private val utvEndColor: Int

    private val defaultTextSize: Float
    private val selectedTextSize: Float

    /**
     * Holds style.utvDefaultColor and colors each tab's underline. The list divider reads
     * style.divideColor directly in init.
     */
    private val divideColor: Int

    /**
     * Created once by the creator in init and then shared by the RecyclerView, setItems and the
     * scroll methods.
     */
    private var adapter: SimpleRecyclerAdapter<K>?

    class TabStyle (
            val defaultColor: Int = Color.parseColor("#666666"),
            val selectedColor: Int = Color.BLACK,
            val utvStartColor: Int = Int.MAX_VALUE,
            val utvEndColor: Int = Int.MAX_VALUE,
            val utvDefaultColor: Int = Color.parseColor("#FF5A00"),
            val divideColor: Int = Color.parseColor("#F6F6F6"),
            val defaultTextSize: Float = 14F,
            val selectedTextSize: Float = 18F
    ) {
        // Mixes all eight fields with the usual multiply-by-31 chaining, matching the fields that
        // equals compares.
        override fun hashCode(): Int {
            var result = defaultColor
            result = 31 * result + selectedColor
            result = 31 * result + utvStartColor
            result = 31 * result + utvEndColor
            result = 31 * result + utvDefaultColor
            result = 31 * result + divideColor
            result = 31 * result + defaultTextSize.hashCode()
            result = 31 * result + selectedTextSize.hashCode()
            return result
        }

        // Compares floats with compareTo, so NaN equals NaN and 0.0 differs from -0.0, which stays
        // consistent with Float.hashCode.
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other is TabStyle) {
                return defaultColor == other.defaultColor &&
                        selectedColor == other.selectedColor &&
                        utvStartColor == other.utvStartColor &&
                        utvEndColor == other.utvEndColor &&
                        utvDefaultColor == other.utvDefaultColor &&
                        divideColor == other.divideColor &&
                        defaultTextSize.compareTo(other.defaultTextSize) == 0 &&
                        selectedTextSize.compareTo(other.selectedTextSize) == 0

            }
            return false
        }

        override fun toString(): String {
            return "P(defaultColor=$defaultColor, selectedColor=$selectedColor, utvStartColor=$utvStartColor, utvEndColor=$utvEndColor, utvDefaultColor=$utvDefaultColor, divideColor=$divideColor, defaultTextSize=$defaultTextSize, selectedTextSize=$selectedTextSize)"
        }

    }

    /**
     * Order matters here: the adapter is created first, the creator then configures the
     * RecyclerView, and only after that is the adapter attached. The 1dp divider is inserted at
     * position 0 of the decoration list.
     */
    init {
        val style = creator.style
        defaultColor = style.defaultColor
        selectedColor = style.selectedColor
        utvStartColor = style.utvStartColor
        utvEndColor = style.utvEndColor
        defaultTextSize = style.defaultTextSize
        selectedTextSize = style.selectedTextSize
        divideColor = style.utvDefaultColor
        adapter = creator.createAdapter()

        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(ColorDividerDecoration(style.divideColor, ViewUtils.dpToPx(context, 1F)), 0)
        creator.bindRecyclerView(recyclerView)
        recyclerView.adapter = adapter
    }

    /**
     * Scrolls to position dataSize - 1, the last item of the current adapter data.
     */
    fun scrollToPrevious() {
        mainHandler.post {
            adapter?.let {
                recyclerView.scrollToPosition(it.dataSize - 1)
            }
        }
    }

    fun scrollToStart() {
        mainHandler.post {
            adapter?.let {
                recyclerView.scrollToPosition(0)
            }
        }
    }

    /**
     * Rebuilds every tab from scratch. Tab 0 is styled as selected while it is created, and
     * selectTab then runs for it, which scrolls and calls onTabSelected(0, titles[0]). For titles
     * [A, B, C], this gives three views with A selected. An empty list leaves the container empty
     * and calls nothing.
     */
    fun setTitles(titles: List<T>) {
        mainHandler.post {
            items.clear()
            items.addAll(titles)
            tabViews.clear()
            container?.removeAllViews()
            var index = 0
            for (c in titles) {
                val p = creator.createTabView(index, c).also {
                    it.textSize = if (index == 0) selectedTextSize else defaultTextSize
                    it.isUnderlineVisible = index == 0
                    it.setTextColor(if (index == 0) selectedColor else defaultColor)
                    it.setUnderlineColor(divideColor)
                    it.tag = c
                    // Each listener captures its own view and title, so a click selects exactly
                    // that pair.
                    it.setOnClickListener { v ->
                        selectTab(it, c)
                    }
                    // Int.MAX_VALUE is TabStyle's default for both gradient colors. The gradient
                    // is applied only when both have been set to something else.
                    if (utvStartColor != Integer.MAX_VALUE && utvEndColor != Integer.MAX_VALUE) {
                        it.setGradientColors(utvStartColor, utvEndColor)
                    }
                    container?.addView(it)
                }
                tabViews.add(p)
                index++
            }
            if (titles.isNotEmpty()) {
                selectTab(tabViews[0], titles[0])
            }
        }
    }

    /**
     * Walks every tab: the view equal to the given one is highlighted, scrolled into view and
     * reported with its index. Every other tab is reset to the default look.
     */
    private fun selectTab(view: TextView, item: T) {
        var index = 0
        for (v in tabViews) {
            if (v == view) {
                v.setTextColor(selectedColor)
                v.textSize = selectedTextSize
                if (v is UnderlineTextView) {
                    (v as UnderlineTextView).setUnderlineVisible(true)
                }
                scrollToTab(index)
                creator.onTabSelected(index, item)
            } else {
                v.setTextColor(defaultColor)
                v.textSize = defaultTextSize
                if (v is UnderlineTextView) {
                    (v as UnderlineTextView).setUnderlineVisible(false)
                }
            }
            index++
        }
    }

    /**
     * s is the distance from the tab's visible left edge to the screen's right edge, so d is how
     * far the tab's right edge plus a 15dp margin overshoots the screen. For example, with screen
     * 1080, hsv.left 0, view.left 1000, scrollX 0, w 200 and 15dp = 45px, s = 80 and d = 165,
     * which moves the right edge to 45px inside the screen. A negative d scrolls back left. Right
     * after setTitles adds the views, they may not be measured yet.
     */
    private fun scrollToTab(index: Int) {
        scrollView?.let { hsv ->
            val view = tabViews[index]
            val w = view.measuredWidth
            val s = UiUtil.getScreenWidth() - hsv.left - (view.left - hsv.scrollX)
            val d = w - s + ViewUtils.dpToPx(hsv.context, 15F)
            hsv.scrollBy(d, 0)
        }
    }

    /**
     * Calls come in this order: style and createAdapter in init, then bindRecyclerView, then
     * createTabView for each title in setTitles, and onTabSelected on every selection.
     */
    interface TabCreator<T, K : Any> {
        /**
         * 创建标题
         */
        fun createTabView(index: Int, t: T): UnderlineTextView

        /**
         * 创建适配器
         */
        fun createAdapter(): SimpleRecyclerAdapter<K>

        /**
         * 绑定RecyclerView。
         */
        fun bindRecyclerView(recyclerView: RecyclerView)

        /**
         * 当Tab选中时。
         */
        fun onTabSelected(index: Int, t: T?)

        val style: TabStyle
    }

    /**
     * Null and empty input both become an empty list, replaced on the main thread.
     */
    fun setItems(list: List<K>?) {
        mainHandler.post {
            adapter?.replaceItems(if (list.isNullOrEmpty()) emptyList() else list)
        }
    }

    /**
     * Applied at once rather than posted. A null listener is ignored, so an earlier listener stays
     * in place.
     */
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        listener?.let {
            adapter?.setOnItemClickListener(listener)
        }
    }
}
