/*
 * Shows news pages for info titles in a ViewPager. setTitles builds a tab view, a page layout and
 * a loading view for a title, and loads the first page at once. Loading runs as a LoadTask handed
 * to ThreadUtils.executeRequest, which asks InfoNetworkApi for the group's news and posts the
 * result to showPageData, showNoData or showError. A page is matched to its request by the group
 * id kept in the page's tag. A page whose first child is not a TextView counts as loaded, so
 * selecting it again sends no new request.
 */
package com.cyvivio.app.fund.flow

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import app.callback.ListResultListener
import app.util.UiUtil
import app.util2.NumberUtils
import app.util2.PrintUtils
import app.util2.ThreadUtils
import app.util2.Throttle
import app.util2.ViewUtils

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.SparseViewHolder
import com.cyvivio.app.info.network.InfoNetworkApi
import com.cyvivio.app.main.info.activity.HKInfoContentActivity
import com.cyvivio.app.main.info.bean.ChoiceInfo
import com.cyvivio.app.main.info.bean.InfoTitlesBean
import com.cyvivio.app.widget.UnderlineTextView

import dz.astock.shiji.R

import kotlin.math.min

/**
 * Supplies its layout through getLayoutRes and finds its views in bindViews. Both initViews and
 * refresh end in setTitles, run through post.
 */
class HomeInfoFragment : BaseFragment() {
    // UI组件
    private var tabLayout: LinearLayout? = null
    private var viewPager: ViewPager? = null
    /**
     * Assigned only in setTitles, and each call replaces it with a new adapter over pageLayouts.
     */
    private lateinit var pagerAdapter: InfoPagerAdapter

    // 数据列表
    private val titleViews: MutableList<UnderlineTextView> = ArrayList()
    /**
     * The same list object is handed to InfoPagerAdapter, so the adapter's pages are exactly these
     * layouts, indexed by page position.
     */
    private val pageLayouts: MutableList<LinearLayout> = ArrayList()
    /**
     * showNoData and showError read a loading view from this list by page position.
     */
    private val loadingViews: MutableList<TextView> = ArrayList()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_home_info
    }

    override fun initViews() {
        // Builds one default title bean on the request thread, then posts setTitles with it. The
        // values match those returned by defaultTitles.
        ThreadUtils.executeRequest {
            val default = InfoTitlesBean()
            default.id = "10"
            default.code = "10"
            default.name = ""
            default.traditionalName = ""
            default.weight = "1"
            post {
                setTitles(arrayListOf(default))
            }
        }
    }

    /**
     * selectTab acts only when this throttle's isElapsed() returns true, so tab clicks and
     * page-change callbacks that arrive close together are dropped.
     */
    private val throttle = Throttle(100)

    fun refresh() {
        // Titles are reset only while both isActive() and isAdded hold. Otherwise the call does
        // nothing.
        if (isActive() && isAdded) {
            // defaultTitles builds a fresh one-item list on each read, so every refresh rebuilds
            // tabs and pages from scratch.
            ThreadUtils.executeRequest {
                post {
                    setTitles(defaultTitles)
                }
            }
        }
    }

    override fun bindViews(view: View?) {
        // The view is force-unwrapped, so a null view throws here. setTitles later dereferences
        // viewPager, so this must run first.
        tabLayout = view!!.findViewById(R.id.home_info_tab_layout_id)
        viewPager = view.findViewById(R.id.home_info_view_pager_id)
        tabLayout!!.visibility = View.GONE
        val tabLayoutHor: View = view.findViewById(R.id.home_info_tab_layout_hor_id)
        tabLayoutHor.visibility = View.GONE
    }

    /**
     * 计算标题宽度
     *
     * @param index 标题索引
     * @param totalCount 标题总数
     * @return 宽度（像素）
     */
    private fun calcTabWidth(index: Int, totalCount: Int): Int {
        val minTabCount = 5
        // A count of 0 is treated as 5, and any count above 5 is capped at 5. For example, 8
        // titles give 5 and 2 titles give 2.
        val validCount = if (totalCount == 0) minTabCount else min(
            totalCount, minTabCount
        )

        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val adjustedWidth = screenWidth - ViewUtils.dpToPx(context, 24f)

        // Example: if adjustedWidth is 1008 px and 70 dp is 210 px, with 5 titles the first and
        // last tabs get 210 px each, and each middle tab gets (1008 - 420) / 3 = 196 px.
        return if (validCount >= 3) {
            val lastIndex = totalCount - 1
            when (index) {
                0 -> {  // 第一个标题
                    ViewUtils.dpToPx(context, 70f)
                }

                lastIndex -> {  // 最后一个标题
                    ViewUtils.dpToPx(context, 70f)
                }

                else -> {  // 中间标题
                    val remainingWidth = adjustedWidth - ViewUtils.dpToPx(context, 140f)
                    remainingWidth / (validCount - 2)
                }
            }
        } else {
            // With fewer than 3 slots the width is split evenly. For 1 title the whole
            // adjustedWidth goes to that tab, and for 2 titles each tab gets half.
            adjustedWidth / validCount
        }
    }

    /**
     * 选中标题并加载对应页面
     *
     * @param tabView 被选中的标题UI组件
     * @param bean 标题数据对象
     * @param index 当前页面索引
     * @param layout 页面容器布局
     */
    private fun selectTab(
        tabView: UnderlineTextView,
        bean: InfoTitlesBean,
        index: Int,
        layout: LinearLayout
    ) {
        // Highlights the tab and then calls loadPage. loadPage itself skips the request when the
        // page already holds news.
        if (throttle.isElapsed()) {
            highlightTab(tabView)
            loadPage(bean, index, layout)
            PrintUtils.debugLogger.d("HomeInfo", "index=${index}, page height=${layout.measuredHeight}")
        }
    }

    private fun openInfo(info: ChoiceInfo) {
        HKInfoContentActivity.start(context, info.toInfoTabItemBean())
    }

    /**
     * Called on the main thread through post. It clears titleViews and pageLayouts, then builds
     * the views and a fresh adapter.
     */
    private fun setTitles(titles: List<InfoTitlesBean>) {
        // 清空现有数据
        titleViews.clear()
        pageLayouts.clear()

        // 创建标题和页面视图
        if (titles.isNotEmpty() && titles[0] != null) {
            var index = 0
            // Only the first title is iterated, so at most one tab and one page are built,
            // whatever the list length.
            for (titlesBean in mutableListOf(titles[0])) {
                // 当前索引的局部副本，供点击回调使用
                val i = index

                // The total count passed here is always 1, so calcTabWidth returns the full
                // adjusted width and createTitleView picks start gravity.
                val tabView = createTitleView(titlesBean.name, i, mutableListOf(titles[0]).size)
                tabView.setUnderlineVisible(i == 0)
                tabView.isSelected = i == 0
                tabView.tag = titlesBean
                titleViews.add(tabView)

                val pageLayout = createPageLayout()
                pageLayouts.add(pageLayout)

                val loadingView = createLoadingView()
                loadingView.setText(R.string.loading_data_in_child)
                loadingViews.add(loadingView)
                pageLayout.addView(loadingView)
                // showPageData compares this id with the requested group id before filling the
                // page.
                pageLayout.setTag(titlesBean.id)
                tabView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // A click moves the pager to page i and selects the tab directly, so the
                        // tab is handled even when the pager is already on that page.
                        viewPager!!.setCurrentItem(i)
                        selectTab(tabView, titlesBean, i, pageLayout)
                    }
                })

                // The first page loads immediately. Later pages load only when selected.
                if (i == 0) {
                    loadPage(titlesBean, i, pageLayout)
                }
                index++
            }
        }

        // 设置适配器
        pagerAdapter = InfoPagerAdapter(pageLayouts)
        viewPager!!.setAdapter(pagerAdapter)

        // 添加页面变化监听器
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                selectTab(titleViews[position], titleViews[position].tag as InfoTitlesBean, position, pageLayouts[position])
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })
    }

    /**
     * Carries the page position, layout and bean so that the result callbacks know which page to
     * update.
     */
    private inner class LoadTask(
        private val groupId: Int,
        private val position: Int,
        private val layout: LinearLayout,
        private val bean: InfoTitlesBean,
    ) : Runnable {
        override fun run() {
            // 调用网络API获取数据
            val api = InfoNetworkApi()
            // getGroupNews reports back through ChoiceInfoCallback. Each outcome is routed to one
            // display method through post.
            api.getGroupNews(groupId, ChoiceInfoCallback())
        }

        private inner class ChoiceInfoCallback : ListResultListener<ChoiceInfo> {

            override fun onFailure(s: String?) {
                // Each callback hands its view work to post instead of touching views from the
                // request thread.
                post { showNoData(position, layout) }
            }

            /**
             * A null or empty list is handled by showPageData, which shows the no-data state.
             */
            override fun onList(list: MutableList<ChoiceInfo>?, i: Int, s: String?) {
                post { showPageData(list, position, layout, groupId) }
            }

            override fun onError(i: Int, s: String?) {
                post { showError(bean, position, layout) }
            }
        }
    }

    /**
     * 显示页面数据
     *
     * @param dataList 页面数据列表
     * @param index 页面索引
     * @param page 页面布局
     * @param groupId 分组ID
     */
    private fun showPageData(
        dataList: List<ChoiceInfo>?,
        index: Int,
        page: LinearLayout,
        groupId: Int
    ) {
        if (dataList == null || dataList.isEmpty()) {
            showNoData(index, page)
        } else if (TextUtils.equals("$groupId", page.tag.toString())) {
            // Reached only when the tag matches. The id is parsed to an int and turned back into a
            // string, so an id such as "010" becomes "10", fails the match and leaves the page as
            // it was.
            page.removeAllViews()
            // 创建消息项
            var i = 0
            while (i < dataList.size) {
                val dataItem = dataList[i]
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_hk_stock_news, page, false)
                bindNewsItem(itemView, i, dataItem)
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        openInfo(dataItem)
                    }
                })

                page.addView(itemView)
                // A divider goes between items but not after the last one. For example, 3 items
                // give 5 children: item, divider, item, divider, item.
                if (i != dataList.size - 1) {
                    page.addView(createDivider())
                }
                i++
            }
        }
    }

    /**
     * 显示无数据状态
     *
     * @param index 页面索引
     * @param page 页面布局
     */
    private fun showNoData(index: Int, page: LinearLayout) {
        // The loading view is detached from any parent before it is re-added, because a view can
        // have only one parent.
        val loadingView = loadingViews[index]
        ViewUtils.removeFromParent(loadingView)
        loadingView.setText(R.string.no_data)
        loadingView.setOnClickListener(null)

        // Its click listener is cleared, so a no-data page has no retry. Only showError installs
        // one.
        page.removeAllViews()
        page.addView(loadingView)
    }

    /**
     * 突出显示标题
     *
     * @param tabView 被选中的标题UI组件
     */
    private fun highlightTab(tabView: UnderlineTextView) {
        // 重置所有标题的样式
        for (titleView in titleViews) {
            // All tabs are cleared first, so only the passed tab ends up underlined and selected.
            titleView.setUnderlineVisible(false)
            titleView.isSelected = false
        }

        // 高亮当前选中的标题
        tabView.setUnderlineVisible(true)
        tabView.isSelected = true
    }

    /**
     * 绑定新闻列表项数据
     *
     * @param view 列表项视图
     * @param position 列表项位置
     * @param bean 新闻数据对象
     */
    private fun bindNewsItem(view: View, position: Int, bean: ChoiceInfo) {
        // Looks up the item's child views once, then applies theme colours and the bean's title
        // and time. The source view is always hidden.
        val holder = SparseViewHolder(view, 0)
        val titleTxt = holder.getView<TextView>(R.id.title)
        val timeTxt = holder.getView<TextView>(R.id.time)
        val sourceTxt = holder.getView<TextView>(R.id.source_id)
        val preTitle = holder.getView<ImageView>(R.id.pre_title_id)
        val root = holder.getView<View>(R.id.item_root_layout_id)

        // 设置主题颜色
        titleTxt.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_news_title))
        timeTxt.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_news_subtitle))
        sourceTxt.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_news_subtitle))
        root.setBackgroundColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_news_bg))

        // 设置视图内容
        titleTxt.text = bean.title
        timeTxt.text = bean.time
        sourceTxt.visibility = View.GONE
        titleTxt.compoundDrawablePadding = ViewUtils.dpToPx(context, 5f)
        preTitle.visibility = View.VISIBLE

        // 根据分类设置图标
        val categoryName = bean.categoryName
        // Maps four category names to icons. For any other category, the icon view stays visible
        // with whatever image the layout gives it.
        when (categoryName) {
            "要闻" -> preTitle.setImageResource(R.mipmap.info_mark1)
            "动态" -> preTitle.setImageResource(R.mipmap.info_mark3)
            "财经" -> preTitle.setImageResource(R.mipmap.info_mark4)
            "市场" -> {
                preTitle.setImageResource(R.mipmap.info_mark2)
            }

            else -> {}
        }

        // Must run after the title text is set, because the indent is prepended to the current
        // text.
        indentTitle(titleTxt, preTitle)
    }

    // 在标题前拼接透明字符，为分类图标留出位置
    private fun indentTitle(titleTxt: TextView, preTitle: View) {
        // Posted to the text view, so the measurement and text change run later on the view's
        // queue, after the text set above.
        titleTxt.post(object : Runnable {
            override fun run() {
                val desiredAreaWidth = 168

                val singleCharWidth = titleTxt.paint.measureText("1")
                // 防止单个字符宽度为 0
                val charWidth = if (singleCharWidth == 0f) ViewUtils.dpToPx(context, 8f).toFloat() else singleCharWidth

                // Example: with a character width of 12 px, 168 / 12 + 1 = 15, so fifteen "1"
                // characters are prepended.
                val indentCount = (desiredAreaWidth / charWidth + 1).toInt()
                val indentStr = StringBuilder()
                for (j in 0 until indentCount) {
                    indentStr.append("1")
                }

                val indent: Spannable = SpannableStringBuilder(indentStr.toString() + titleTxt.text)
                // Only the prepended characters are made transparent. They still take up space,
                // which pushes the visible title to the right.
                indent.setSpan(
                    ForegroundColorSpan(Color.TRANSPARENT),
                    0,
                    indentCount,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                titleTxt.text = indent
            }
        })
    }

    /**
     * 显示错误状态
     *
     * @param bean 标题数据对象
     * @param index 页面索引
     * @param page 页面布局
     */
    private fun showError(bean: InfoTitlesBean, index: Int, page: LinearLayout) {
        // Shows a retry message. Clicking it restores the loading text, removes the listener so it
        // fires only once, and reloads the page.
        val loadingView = loadingViews[index]
        ViewUtils.removeFromParent(loadingView)
        loadingView.setText(R.string.loading_error_click_try_again)
        loadingView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                loadingView.setText(R.string.loading_data_in_child)
                loadingView.setOnClickListener(null)
                // The page now holds only the loading TextView, so hasCachedPage returns false and
                // loadPage sends a new request.
                loadPage(bean, index, page)
            }
        })

        page.removeAllViews()
        page.addView(loadingView)
    }

    /**
     * 创建标题UI组件
     *
     * @param title 标题文本
     * @param index 标题索引
     * @param totalCount 标题总数
     * @return 标题视图
     */
    private fun createTitleView(title: String, index: Int, totalCount: Int): UnderlineTextView {
        // Width comes from calcTabWidth, and height fills the parent.
        val titleView = UnderlineTextView(context)
        val width = calcTabWidth(index, totalCount)
        val params = LinearLayout.LayoutParams(
            width,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        titleView.setLayoutParams(params)
        titleView.setStretchMode(0)
        titleView.setText(title)
        titleView.setTextSize(16f)

        // 设置重心
        val lastIndex = totalCount - 1
        // Start gravity is checked first, so with a single title index 0 also equals lastIndex and
        // still gets start gravity.
        if (index == 0) {
            titleView.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        } else if (index == lastIndex) {
            titleView.setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
        } else {
            titleView.setGravity(Gravity.CENTER)
        }

        // 设置内边距和颜色
        titleView.setSelected(false)
        titleView.setPadding(ViewUtils.dpToPx(context, 10f), 0, ViewUtils.dpToPx(context, 10f), 0)
        titleView.setUnderlineColor(ViewUtils.getThemeColor(context, R.attr.underline_default_checked))
        titleView.setTextColor(ViewUtils.getColorStateList(context, R.color.selector_text_utv))
        return titleView
    }

    /**
     * 加载指定位置的页面
     *
     * @param bean 标题数据对象
     * @param index 当前页面索引
     * @param page 页面容器布局
     */
    private fun loadPage(bean: InfoTitlesBean, index: Int, page: LinearLayout) {
        // Sends a request only when the page has not been loaded. The group id is parsed from the
        // bean's id with NumberUtils.parseInt.
        if (!hasCachedPage(page)) {
            // 获取分组ID
            val groupId = NumberUtils.parseInt(bean.id)

            // 创建加载任务
            val task: Runnable = LoadTask(groupId, index, page, bean)
            // 执行加载任务
            ThreadUtils.executeRequest(task)
        } else {
            PrintUtils.debugLogger.d("HomeInfo", "当前已经有资讯缓存了。")
        }
    }

    /**
     * 创建页面容器布局
     *
     * @return 页面容器布局
     */
    private fun createPageLayout(): LinearLayout {
        // A vertical container that fills the parent's width and wraps its content's height. It
        // holds either the loading view or the news items.
        val layout = LinearLayout(context)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layout.setLayoutParams(params)
        layout.orientation = LinearLayout.VERTICAL
        return layout
    }

    /**
     * Returns false for an empty page or one whose first child is a TextView, meaning the loading,
     * no-data or error view. Any other first child means news has already been shown.
     */
    private fun hasCachedPage(page: LinearLayout): Boolean {
        // 检查页面是否已经加载过数据
        if (page.childCount <= 0 || page.getChildAt(0) is TextView) {
            return false
        }
        // 如果已经有数据，则直接返回
        return true
    }

    // 创建分割线视图
    private fun createDivider(): View {
        // A 1 dp high strip filling the row width, coloured from the theme attribute.
        val divider = TextView(context)
        val width = LinearLayout.LayoutParams.MATCH_PARENT
        val height = ViewUtils.dpToPx(context, 1f)
        divider.layoutParams = LinearLayout.LayoutParams(width, height)
        divider.setBackgroundColor(ViewUtils.getThemeColor(context, R.attr.home_info_divide))
        return divider
    }

    /**
     * 创建加载中视图
     *
     * @return 加载中视图
     */
    private fun createLoadingView(): TextView {
        // A 200 dp high view with centred text. The same object serves as the loading, no-data and
        // error message for its page.
        val loadingView = TextView(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ViewUtils.dpToPx(context, 200f)
        )
        loadingView.setLayoutParams(params)
        loadingView.setTextSize(14f)
        loadingView.setTextColor(ViewUtils.getThemeColor(context, R.attr.optional_title_tab_default))
        loadingView.setGravity(Gravity.CENTER)
        return loadingView
    }

    // 创建默认标题列表
    private val defaultTitles: List<InfoTitlesBean>
        get() {
            // A getter rather than a stored list, so each read returns a new list holding one new
            // bean.
            val defaultGroup = InfoTitlesBean()
            defaultGroup.id = "10"
            defaultGroup.code = "10"
            defaultGroup.name = ""
            defaultGroup.traditionalName = ""
            defaultGroup.weight = "1"
            val tabItems: MutableList<InfoTitlesBean> = ArrayList()
            tabItems.add(defaultGroup)
            return tabItems
        }

    /**
     * ViewPager适配器
     */
    class InfoPagerAdapter(// 页面数据列表
        private var cache: MutableList<out LinearLayout>
    ) : PagerAdapter() {
        /**
         * 判断页面是否来自特定对象
         *
         * @param view 页面视图
         * @param obj  对象
         * @return 是否来自特定对象
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the page view itself as its key, so the view and its key are
            // compared directly.
            return view == obj
        }

        /**
         * 获取页面数量
         *
         * @return 页面数量
         */
        override fun getCount(): Int {
            return cache.size
        }

        /**
         * 实例化页面项
         *
         * @param container 父容器
         * @param position  位置
         * @return 实例化后的页面
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Adds the cached layout instead of inflating a new one, so any news already loaded
            // into it reappears.
            val page = cache[position]
            container.addView(page)
            return page
        }

        /**
         * 销毁页面项
         *
         * @param container  父容器
         * @param position   位置
         * @param view 页面视图
         */
        override fun destroyItem(
            container: ViewGroup,
            position: Int,
            view: Any
        ) {
            // Removes the view from the pager only. The layout stays in the list with its content,
            // so hasCachedPage still sees it as loaded later.
            container.removeView(view as View)
        }
    }

    companion object {
    }
}
