/*
 * Keeps a horizontal row of tab labels in step with a ViewPager. setTitles rebuilds the titles,
 * label views and one fragment per title, then hands them to the adapter and highlights the tab
 * whose id matches. A label click and a pager page change both lead to highlightTab, which
 * restyles every label, moves the pager and sends shown or hidden notices to BaseFragment pages.
 * The creator supplies the style, optional custom labels and the fragments.
 */
package com.cyvivio.app.main.market.feature.abnormal

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.util.UiUtil
import app.util2.ViewUtils
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.widget.UnderlineTextView
import com.cyvivio.app.widget.pager.TitleFragmentAdapter

/**
 * 顶部 Tab 控制器
 */

class TitleTabStrip(
    val context: Context,
    private val supportFragmentManager: FragmentManager,
    val horScrollView: HorizontalScrollView,
    private val tabLayout: LinearLayout,
    private val viewPager: ViewPager,
    val creator: TabCreator
) {
    companion object {
        /**
         * Shared by every instance. setTitles posts its rebuild here, so the rebuild runs later on
         * the UI thread, not during the call.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }


    /**
     * Index of the page the pager last reported as selected.
     */
    private var currentPosition = 0

    /**
     * fragments, titles and tabViews are parallel lists: entry i in each belongs to the same
     * title. The adapter is given these same list objects.
     */
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<LivingTitle>()
    private val tabViews = ArrayList<TextView>()

    /**
     * Each page's title is the LivingTitle's name.
     */
    private var adapter: TitleFragmentAdapter<LivingTitle>? = object : TitleFragmentAdapter<LivingTitle>(supportFragmentManager, fragments, titles) {
        override fun formatTitle(data: LivingTitle): CharSequence? {
            return data.name
        }
    }

    /**
     * Read once, while the object is built, so later changes from the creator are not picked up.
     */
    private val style = creator.getTabStyle()

    /**
     * selectedId is matched against LivingTitle.id. If no title matches, tab 0 is highlighted. If
     * the list is empty, the pager is left with no pages and nothing is highlighted.
     */
    fun setTitles(titles: List<LivingTitle>, selectedId: Int) {
        mainHandler.post {
            this.titles.clear()
            this.titles.addAll(titles)
            fragments.clear()
            tabLayout.removeAllViews()
            tabViews.clear()
            var index = 0
            var selectIdx = 0
            // The loop variable is each LivingTitle. index tracks its position in the list.
            for (selectId in titles) {
                val tabView = createTabView(index, selectId, style)
                tabView.setUnderlineVisible(titles[index].id == selectedId)
                if (titles[index].id == selectedId) {
                    selectIdx = index
                }
                // A click moves the pager through highlightTab. If the page changes,
                // onPageSelected also fires and scrolls the strip.
                tabView.setOnClickListener {
                    highlightTab(tabView)
                }
                // Integer.MAX_VALUE is the TabStyle default for both colours. The gradient is
                // applied only when both colours have been set.
                if(style.utvStartColor != Integer.MAX_VALUE && style.utvEndColor != Integer.MAX_VALUE) {
                    tabView.setGradientColors(style.utvStartColor, style.utvEndColor)
                }
                tabLayout.addView(tabView)
                tabViews.add(tabView)

                fragments.add(creator.createFragment(selectId))
                index++
            }
            adapter!!.fragments = fragments
            adapter!!.titles = this.titles
            adapter!!.notifyDataSetChanged()
            // Keeping as many offscreen pages as there are tabs keeps every fragment alive.
            viewPager.offscreenPageLimit = fragments.size

            if (tabViews.isNotEmpty()) {
                highlightTab(tabViews[selectIdx])
            }
        }
    }

    /**
     * Compares each label with tabView. The match gets the selected style and its underline, and
     * the pager jumps to it without animation. Every other label gets the default style. Each
     * BaseFragment page is told it is shown or hidden on every call, even if its state did not
     * change. The size check skips labels that have no fragment at the same index.
     */
    private fun highlightTab(tabView: TextView) {
        var index = 0
        for (tv in tabViews) {
            if (tv == tabView) {
                tv.setTextColor(style.selectedColor)
                tv.textSize = style.selectedTextSize
                if (tv is UnderlineTextView) {
                    tv.setUnderlineVisible(true)
                }
                viewPager.setCurrentItem(index, false)

                if (index >= 0 && fragments.size > index) {
                    if (fragments[index] is BaseFragment) {
                        (fragments[index] as BaseFragment).dispatchShown()
                    }
                }
            } else {
                tv.setTextColor(style.defaultColor)
                tv.textSize = style.defaultTextSize
                if (tv is UnderlineTextView) {
                    tv.setUnderlineVisible(false)
                }
                if (index >= 0 && fragments.size > index) {
                    if (fragments[index] is BaseFragment) {
                        (fragments[index] as BaseFragment).dispatchHidden()
                    }
                }
            }
            index++
        }
    }

    /**
     * 创建 Tab view
     */
    private fun createTabView(index: Int, selectId: LivingTitle, style: TabStyle): UnderlineTextView {
        // 判断是否有自定义的 view
        var tv: UnderlineTextView? = creator.createTabView(index, selectId, style)

        // A custom view from the creator is returned as it is: it gets no layout params or default
        // styling here.
        if(tv == null) {
            // 如果没有自定义的 view，则创建默认的 view
            tv = UnderlineTextView(context)
            // 50dp high with weight 1. The 15dp end margin matches the 15dp added to the scroll
            // offset in onPageSelected.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(context, 50f), 1f)
            layoutParams.setMarginEnd(ViewUtils.dpToPx(context, 15f))
            tv.setLayoutParams(layoutParams)
            tv.gravity = Gravity.CENTER
            tv.textSize = style.defaultTextSize
            tv.text = selectId.name
            tv.setStretchMode(2)
            tv.setUnderlineSize(ViewUtils.dpToPx(context, 10f), ViewUtils.dpToPx(context, 2f))
            tv.setTextColor(style.defaultColor)
        }

        return tv
    }

    interface TabCreator {
        /**
         * 创建 Tab view
         * @param index Tab index
         * @param title Tab title object
         * @param style Tab style
         * @return Tab view, If you do not want to use a custom view, please return null.
         */
        fun createTabView(index: Int, title: LivingTitle, style: TabStyle): UnderlineTextView?

        /**
         * 创建 fragment
         * @param selectId Tab title object
         * @return Fragment
         */
        fun createFragment(selectId: LivingTitle): BaseFragment

        /**
         * 获取 Tab style
         * @return Tab style
         */
        fun getTabStyle(): TabStyle
    }

    /**
     * The MAX_VALUE defaults for utvStartColor and utvEndColor mean "no gradient".
     */
    data class TabStyle(val defaultColor: Int = Color.parseColor("#666666"),
                        val selectedColor: Int = Color.BLACK,
                        val utvStartColor: Int = Integer.MAX_VALUE,
                        val utvEndColor: Int = Integer.MAX_VALUE,
                        val utvDefaultColor: Int = Color.parseColor("#FF5A00"),
                        val divideColor: Int = Color.parseColor("#F6F6F6"),
                        val defaultTextSize: Float = 13f,
                        val selectedTextSize: Float = 15f) {

        /**
         * The output starts with "P(" rather than the class name.
         */
        override fun toString(): String {
            return "P(defaultColor=$defaultColor, selectedColor=$selectedColor, utvStartColor=$utvStartColor, utvEndColor=$utvEndColor, utvDefaultColor=$utvDefaultColor, divideColor=$divideColor, defaultTextSize=$defaultTextSize, selectedTextSize=$selectedTextSize)"
        }
    }


    /**
     * Runs after the property initializers above, so the adapter and the lists already exist.
     */
    init {
        viewPager.setAdapter(adapter)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                // Assumes that every page position has a tab label.
                val textView = tabViews[position]
                highlightTab(textView)

                // measuredWidth is 0 until the label has been measured.
                val tabWidth = textView.measuredWidth
                val screenWidth: Int = UiUtil.getScreenWidth()

                // Scrolls so that the tab's right edge plus 15dp lines up with the screen's right
                // edge. Example: screen 1080, scroll view left 0, tab left 1200, scrollX 0, width
                // 200, 15dp = 45px. 1080 - 1200 = -120, so the offset is 200 + 120 + 45 = 365. The
                // tab's right edge then sits at 1035, plus 45 gives 1080.
                val distanceFromCenter1: Int = screenWidth - horScrollView.left
                val distanceFromCenter2 = textView.left - horScrollView.scrollX
                val distanceFromCenter = distanceFromCenter1 - distanceFromCenter2
                val offset = tabWidth - distanceFromCenter + ViewUtils.dpToPx(context, 15f)

                // A negative offset scrolls back to the left. HorizontalScrollView keeps the
                // scroll position within its content.
                horScrollView.scrollBy(offset, 0)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }
}
