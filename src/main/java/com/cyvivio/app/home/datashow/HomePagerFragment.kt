/*
 * Builds the home page: it binds the views, creates the helpers for each section (hot videos, live
 * teacher banner, data cards, tool tabs, the embedded info fragment) and wires their clicks to
 * other screens. A HotVideoListener loads the data and reports back through the LiveDataCallback
 * methods. Each of those posts its UI update to the main thread, because callbacks can arrive on
 * any thread. initViews must run after bindViews, since it dereferences the views bound there, and
 * it must create the presenter before refreshData calls it. EventBus registration spans onAttach
 * to onDetach, so onMessageEvent can trigger a reload or a row rebind while the fragment is
 * attached.
 */
package com.cyvivio.app.home.datashow

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.ColorDividerDecoration
import com.cyvivio.app.base.recycler.InsetItemDecoration
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.fund.flow.HomeInfoFragment
import com.cyvivio.app.index.cache.IndexAccess
import com.cyvivio.app.main.info.activity.HKInfoContentActivity
import com.cyvivio.app.main.info.activity.InfoActivity
import com.cyvivio.app.main.info.activity.SpecialInfoContentActivity
import com.cyvivio.app.main.info.bean.InfoTabItemBean
import com.cyvivio.app.main.info.bean.InfoTitlesBean
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.AllLivingActivity
import com.cyvivio.app.main.market.feature.CustomerServiceLivingActivity
import com.cyvivio.app.main.market.feature.Emoticons
import com.cyvivio.app.main.market.feature.FutureIndexWarningActivity
import com.cyvivio.app.main.market.feature.TodayLivingActivity
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.abnormal.SmartPoolManager
import com.cyvivio.app.main.market.feature.abnormal.TabBar
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.LcType
import com.cyvivio.app.main.market.feature.entity.LcTypeLives
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingFlow
import com.cyvivio.app.main.market.quotation.MarketIndexStocks
import com.cyvivio.app.main.market.quotation.MarketSyncManager
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.SymbolMark
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.cyvivio.app.main.market.widget.NewNestedScrollView
import com.cyvivio.app.main.search.activity.SearchActivity
import com.cyvivio.app.main.user.activity.LoginActivity
import com.cyvivio.app.main.user.bean.GetGiftInfo
import com.cyvivio.app.main.web.activity.BarrichClassWebActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.RoundCornerImageView
import com.cyvivio.app.widget.UnderlineTextView
import com.cyvivio.app.widget.dialog.GetPermissionDialog
import dz.astock.shiji.R
import app.util.AccountManager
import app.util.AppUtil
import app.util.FeatureAccessUtil
import app.util.OptionalStockUtil
import app.util.RefreshController
import app.util.ThemeUtil
import app.bus.event.IntPair
import app.util2.BitmapLoader
import app.util2.DateTimeUtils
import app.util2.ImageLoader
import app.util2.NumberUtils
import app.util2.PrintUtils
import app.util2.ViewUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Fragment for home pager. */
class HomePagerFragment : BaseFragment(), LiveDataCallback {

    private var searchView: View? = null
    private var bannerView: ImageView? = null
    private var bannerArrowView: ImageView? = null

    private var livingRecycler: RecyclerView? = null
    /**
     * Besides feeding the list, this adapter's item count decides whether the "more" links open
     * AllLivingActivity or show the contact dialog.
     */
    private var livingAdapter: SimpleRecyclerAdapter<Living>? = null
    /**
     * Created in bindViews and reset in onDestroyView, so a new view gets a fresh banner.
     */
    private var livingPresenter: LiveFlowBanner? = null

    private var toolTabs: TabBar<InfoTitlesBean, InfoTabItemBean>? = null

    private var refreshHelper: RefreshController? = null

    private var nestedScrollView: NewNestedScrollView? = null

    /**
     * The single loader for every section. It is created in initPresenter and shared with
     * topHelper, and refreshData, tab selection and stopPresenter all call it.
     */
    private var mainPresenter: HotVideoListener? = null

    private var warnLayout: LinearLayout? = null
    private var warnMsgView: TextView? = null
    private var warnTimeView: TextView? = null

    /**
     * Created in bindViews. Its listener is set only later, in initPresenter.
     */
    private var topHelper: HotVideoSection? = null
    private var needHideLayout: View? = null
    private var titleLayout: FrameLayout? = null

    private var dataShowHelper: DataShowCard? = null

    private var infoFragment: HomeInfoFragment? = null

    /**
     * Kept so a running animator can be cancelled both when the animation restarts and when the
     * view is destroyed.
     */
    private var bannerAnimator: ValueAnimator? = null

    /**
     * The banner animator repeats forever, so it is cancelled here; otherwise it would keep
     * writing layout params to the arrow of a destroyed view. The shared bitmap cache of the live
     * list is also emptied.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pauseUpdates()
        bannerAnimator?.cancel()
        bannerAnimator = null
        LivingApi.clearBitmaps()
        livingPresenter?.reset()
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the register call in onAttach. Registering twice without this unregister
        // would make EventBus throw.
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        pauseUpdates()
    }

    override fun onResume() {
        super.onResume()
        resumeUpdates()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration starts at attach, so onMessageEvent can receive IntPair events even before
        // views exist. Its handlers only use null-safe members or refreshData.
        EventBus.getDefault().register(this)
    }

    override fun onHidden(flag: Boolean) {
        super.onHidden(flag)
        pauseUpdates()
    }

    override fun onShown(flag: Boolean) {
        super.onShown(flag)
        resumeUpdates()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_home_pager
    }

    override fun initViews() {
        // Seeds the shared stock holder, which openKline reads later, so openKline's fallback
        // stock is used only if something clears the holder.
        MarketSyncManager.getInstance().setIndices(2002, -1)
        OptionalStockUtil.stockHolder.set(
            BaseStock(MarketIndexStocks.HK_00001)
        )
        // Must come first: refreshData at the end dereferences mainPresenter with !!, and the hot
        // video section gets its listener here.
        initPresenter()
        initTradeButtons()
        initLivingList()
        initDataShow()
        initToolTabs()
        initInfoFragment()

        // Runs after the init calls because it uses views from bindViews and the livingPresenter,
        // and it needs all of them non-null.
        bindListeners()

        refreshData()
    }

    override fun bindViews(view: View?) {
        // view!! throws if bindViews is handed a null view, and every later findViewById relies on
        // this.
        searchView = view!!.findViewById(R.id.search_et_input_id)

        livingRecycler = view.findViewById(R.id.barrich_class_recycler_view_id)

        nestedScrollView = view.findViewById(R.id.home_nested_scroll_view_id)
        warnLayout = view.findViewById(R.id.home_warn_recently_layout_id)
        warnMsgView = view.findViewById(R.id.home_warn_recently_msg_id)
        warnTimeView = view.findViewById(R.id.home_warn_recently_msg_time_id)
        topHelper = HotVideoSection(
            activity,
            view,
            view.findViewById(R.id.home_hot_video_recycler_view_id)
        )
        needHideLayout = view.findViewById(R.id.home_need_hide_layout_id)

        titleLayout = view.findViewById(R.id.barrich_class_title_layout_id)
        val refreshLayout = view.findViewById<SwipeRefreshLayout>(
            R.id.home_swipe_refresh_layout_id
        )
        // The refresh action shows the spinner and reloads everything. The spinner is stopped only
        // in onLivingFlowLoaded, so it stays visible until the live-flow result arrives, whatever
        // the other loads do.
        refreshHelper = RefreshController(
            refreshLayout,
            Handler(Looper.getMainLooper()), {
                refreshLayout.isRefreshing = true
                refreshData()
            }
        )

        bannerView = view.findViewById(R.id.home_banner_id)
        bannerArrowView = view.findViewById(R.id.home_banner_arrow_id)
        ViewUtils.setAspectRatio(
            bannerView,
            5.0142856f
        )
        // Posted so the arrow animation starts from the message queue after binding finishes, not
        // while views are still being looked up.
        post { startBannerAnimation() }

        livingPresenter = LiveFlowBanner(context, view)

        needHideLayout?.run {
            // The hideable block is shown only when payment is not enabled for this context.
            this.visibility = if (AccountManager.isPayEnabled(this.context)) View.GONE else View.VISIBLE
        }
    }

    /**
     * 播放banner箭头动画
     */
    private fun startBannerAnimation() {
        // Both values are converted to pixels once, and each frame reuses them.
        val maxMove = ViewUtils.dpToPx(context, 15f)
        val initLeftMargin = ViewUtils.dpToPx(context, 20f)
        // The animator counts 0 to maxMove over 1s, then reverses, and repeats forever after a 1s
        // delay. With the margin set to 20dp minus the offset, the arrow's right margin swings
        // between 20dp and 5dp. For example, at the peak offset of 15dp it sits at 5dp.
        val animator = ValueAnimator.ofInt(0, maxMove).apply {
            duration = 1000
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                val offset = it.animatedValue as Int
                val params = bannerArrowView!!.layoutParams as FrameLayout.LayoutParams
                params.rightMargin = initLeftMargin - offset
                bannerArrowView!!.layoutParams = params
            }
            startDelay = 1000
        }
        // Cancelling the old animator first keeps two animators from fighting over the same margin
        // if this runs again.
        bannerAnimator?.cancel()
        bannerAnimator = animator
        animator.start()
    }

    private fun initTradeButtons() {
        // Only menu group 0 is handled. Clicks 1 to 3 share one gate keyed by a feature name:
        // status 2 sends the user to login, status 0 shows the contact dialog, and any other
        // status opens the chart with index 0, 1 or 2 in that order. Click 0 reuses the live
        // list's item count as its gate, and click 4 goes straight to customer service.
        HomeMenuView(context).bindMenu(view) { typeId, clickId ->
            if (typeId == 0) {
                when (clickId) {
                    0 -> {
                        // The same check as the "more" link in bindListeners: an empty live list
                        // means no access, so the contact dialog is shown instead.
                        if (livingAdapter != null && livingAdapter!!.dataSize > 0) {
                            context.startActivity(Intent(context, AllLivingActivity::class.java))
                        } else {
                            FeatureAccessUtil.showContactUsDialog(context, view)
                        }
                    }
                    1 -> {
                        when (IndexAccess.getStatus(
                            context,
                            "短线操作"
                        )) {
                            2 -> LoginActivity.startLoginActivity(
                                context
                            )
                            0 -> FeatureAccessUtil.showContactUsDialog(
                                context, view
                            )
                            else -> {
                                openKline(0)
                            }
                        }
                    }
                    2 -> {
                        when (IndexAccess.getStatus(
                            context,
                            "中线操作"
                        )) {
                            2 -> LoginActivity.startLoginActivity(
                                context
                            )
                            0 -> FeatureAccessUtil.showContactUsDialog(
                                context, view
                            )
                            else -> {
                                openKline(1)
                            }
                        }
                    }
                    3 -> {
                        when (IndexAccess.getStatus(
                            context,
                            "主战系统"
                        )) {
                            2 -> LoginActivity.startLoginActivity(
                                context
                            )
                            0 -> FeatureAccessUtil.showContactUsDialog(
                                context, view
                            )
                            else -> {
                                openKline(2)
                            }
                        }
                    }
                    4 -> CustomerServiceLivingActivity.launcher2.start(context)
                }
            }
        }
    }

    fun stopPresenter() {
        // Only forwards to the presenter's server time load, and does nothing before initPresenter
        // runs.
        mainPresenter?.loadServerTime()
    }

    private fun pauseUpdates() {
    }

    private fun resumeUpdates() {
    }

    private fun initInfoFragment() {
        // The fragment manager restores child fragments on recreation, so an existing "info"
        // fragment is reused; adding a new one would stack a second copy in the same container.
        val existing = childFragmentManager.findFragmentByTag("info") as? HomeInfoFragment
        if (existing != null) {
            infoFragment = existing
            return
        }
        // The two boolean arguments are read by HomeInfoFragment, and their keys must match the
        // ones it expects.
        infoFragment = HomeInfoFragment().apply {
            val args = Bundle()
            args.putBoolean("what", false)
            args.putBoolean("what1", true)
            arguments = args
        }
        // commit is asynchronous, so refreshData right after this may still see a fragment that is
        // not yet attached.
        childFragmentManager.beginTransaction()
            .add(R.id.home_info_layout_id, infoFragment!!, "info")
            .commit()
    }

    private fun initDataShow() {
        dataShowHelper = DataShowCard(
            context, view!!.findViewById(
                R.id.home_data_show_root_layout_id
            )
        )
    }

    private fun initLivingList() {
        livingRecycler!!.apply {
            // Nested scrolling is off, so the list scrolls with the enclosing NewNestedScrollView
            // instead of on its own.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL, false
            )
        }
        livingAdapter = SimpleRecyclerAdapter<Living>(
            context,
            R.layout.item_home_living,
            ArrayList()
        ) { v: View, item: Living, _ ->
            val name = v.findViewById<TextView>(R.id.living_title_id)
            val time = v.findViewById<TextView>(R.id.living_time_id)
            val content = v.findViewById<TextView>(R.id.living_content_id)
            val headMarkView = v.findViewById<View>(R.id.living_head_id) as RoundCornerImageView
            val loadingView = v.findViewById<ProgressBar>(R.id.living_head_mark_id)
            name.text = item.teacherName
            // pushTime is converted to a Long before formatting, so it must hold a numeric value.
            time.text = LivingApi.formatTime(item.pushTime.toLong())
            // A null message is bound as empty text instead of failing inside the emoticon
            // replacement.
            content.text = Emoticons.replaceEmoticons(context, item.message ?: "")
            // The spinner on the avatar shows only inside the service window. Rows rebind when the
            // event with code 10 arrives, which updates this state.
            loadingView.visibility =
                if (DateTimeUtils.isInServiceWindow()) View.VISIBLE else View.INVISIBLE
            val url = item.header
            // The URL is stored as a tag so the async callback can tell whether this recycled row
            // still shows the same item.
            headMarkView.tag = url
            // Rows without a header URL are cleared.
            if (!TextUtils.isEmpty(url)) {
                // A cached bitmap is shown at once. Otherwise the image is fetched, cached under
                // its link, and set on the main thread via post unless the row shows another item.
                val cache = LivingApi.getBitmap(url)
                if (cache != null) {
                    headMarkView.setImageBitmap(cache)
                } else {
                    BitmapLoader.loadBitmapAsync(url, object : BitmapLoader.SimpleBitmapCallback() {
                        override fun onBitmapLoaded(link: String?, bitmap: Bitmap?) {
                            if (bitmap != null) {
                                LivingApi.putBitmap(link!!, bitmap)
                                post { if (headMarkView.tag == url) headMarkView.setImageBitmap(bitmap) }
                            }
                        }
                    })
                }
            } else {
                headMarkView.setImageBitmap(null)
            }
            // Tapping the avatar does something only for items flagged bigCoffee. Other avatars
            // ignore the tap.
            headMarkView.setOnClickListener {
                if (item.bigCoffee) {
                    AppUtil.openGreatMaster(context, item)
                }
            }
        }.also {
            // Opens the tapped item. getItem!! assumes the position is still inside the adapter's
            // current list.
            it.setOnItemClickListener { _, _, position, _ ->
                TodayLivingActivity.start(
                    context,
                    livingAdapter!!.getItem(position)!!
                )
            }
        }
        // 分割线
        val color = ViewUtils.getThemeColor(
            context,
            R.attr.home_living_divide
        )
        // A 1dp divider in the themed colour is drawn between rows.
        val decoration = ColorDividerDecoration(color, ViewUtils.dpToPx(context, 1f))
        livingRecycler!!.addItemDecoration(decoration)
        livingRecycler!!.adapter = livingAdapter
    }

    private fun initToolTabs() {
        // TabBar owns the tab strip and the item list below it. This creator tells it how to build
        // tabs and rows and what to do on selection.
        toolTabs = TabBar(
            context,
            view!!.findViewById<HorizontalScrollView>(R.id.tool_hor_scroll_view_id),
            view!!.findViewById<LinearLayout>(R.id.tool_hor_tab_layout_id)!!,
            view!!.findViewById<RecyclerView>(R.id.tool_recycler_view_id)!!,
            object : TabBar.TabCreator<InfoTitlesBean, InfoTabItemBean> {

                override fun createAdapter(): SimpleRecyclerAdapter<InfoTabItemBean> {
                    val adapter = SimpleRecyclerAdapter<InfoTabItemBean>(
                        context,
                        R.layout.item_home_tools,
                        ArrayList()
                    ) { view, data, _ ->
                        val title = view.findViewById<TextView>(R.id.tool_title_id)
                        val time = view.findViewById<TextView>(R.id.tool_time_id)
                        val head = view.findViewById<ImageView>(R.id.tool_head_id)
                        title.text = data.title
                        // Server times in "yyyy-MM-dd HH:mm:ss" are shown with seconds as
                        // "yyyy.MM.dd - HH:mm:ss".
                        time.text = DateTimeUtils.reformat(
                            data.time,
                            "yyyy-MM-dd HH:mm:ss",
                            "yyyy.MM.dd - HH:mm:ss"
                        )
                        // Rows without an image are left as they are. A recycled row can keep the
                        // previous item's picture.
                        if (data.img != null) {
                            ImageLoader.loadImageCached(context, data.img, head)
                        }
                    }
                    adapter.setOnItemClickListener { _, _, position, _ ->
                        val item = adapter.getItem(position)!!
                        // Items with a non-empty strId open in SpecialInfoContentActivity, and all
                        // others in the default content screen.
                        if (!TextUtils.isEmpty(item.strId)) {
                            HKInfoContentActivity.startWithClass(
                                context, item, SpecialInfoContentActivity::class.java
                            )
                        } else {
                            HKInfoContentActivity.start(context, item)
                        }
                    }
                    return adapter
                }

                override fun createTabView(position: Int, data: InfoTitlesBean): UnderlineTextView {
                    val tab = UnderlineTextView(context)
                    // Each tab wraps its text, fills the strip's height and keeps 15dp to the next
                    // tab.
                    tab.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply {
                        marginEnd = ViewUtils.dpToPx(context, 15f)
                    }
                    tab.gravity = Gravity.CENTER
                    tab.text = data.name
                    tab.setStretchMode(2)
                    tab.setUnderlineSize(
                        ViewUtils.dpToPx(context, 5f),
                        ViewUtils.dpToPx(context, 3f)
                    )
                    return tab
                }

                // Selecting a tab asks the presenter for that tab's items by its numeric id. The
                // result returns through onInfoTabsLoaded, and a null title is ignored.
                override fun onTabSelected(position: Int, data: InfoTitlesBean?) {
                    // 重新拉取
                    data?.run {
                        mainPresenter?.loadInfoTabs(NumberUtils.parseInt(data.id))
                    }
                }

                // A getter, so the colours are read from the current theme each time TabBar asks
                // for the style.
                override val style: TabBar.TabStyle get() {
                    // 颜色
                    val indicatorColor = ViewUtils.getThemeColor(
                        context, R.attr.underline_default_checked
                    )
                    val defaultColor = ViewUtils.getThemeColor(
                        context, R.attr.home_tool_title_default
                    )
                    val checkedColor = ViewUtils.getThemeColor(
                        context, R.attr.home_tool_title_checked
                    )
                    val divideColor = ViewUtils.getThemeColor(
                        context, R.attr.home_tool_divide
                    )
                    return TabBar.TabStyle(
                        defaultColor,
                        checkedColor,
                        utvDefaultColor = indicatorColor,
                        divideColor = divideColor
                    )
                }

                override fun bindRecyclerView(recyclerView: RecyclerView) {
                    // Only the fourth inset argument is non-zero (10dp), so the rows get spacing
                    // on one side only.
                    recyclerView.addItemDecoration(
                        InsetItemDecoration(
                            0, 0, 0,
                            ViewUtils.dpToPx(context, 10f)
                        )
                    )
                }
            }
        )
    }

    fun refreshData() {
        // Starts every section load at once, and results arrive through the callbacks below. It
        // runs from initViews, pull-to-refresh and the event with code 2.
        mainPresenter!!.loadAll()
        infoFragment?.refresh()
    }

    private fun bindListeners() {
        // Scroll movement calls setLoading(true), and a scroll-state report calls
        // setLoading(false). Reaching the bottom does nothing.
        nestedScrollView!!.setOnScrollBottomListener(object : NewNestedScrollView.OnScrollBottomListener {
            override fun onScrollBottomReached(
                view: View?,
                x: Int,
                y: Int,
                oldX: Int,
                oldY: Int
            ) {
            }

            override fun onScrollPosition(view: View?, state: Int) {
                setLoading(false)
            }

            override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
                setLoading(true)
            }

        })
        searchView!!.setOnClickListener {
            SearchActivity.startFromAll(context)
        }
        val openWarningClick = View.OnClickListener {
            // 打开预警
            if (FeatureAccessUtil.checkFunctionPermission(context, "yx-zbyj") == 0) {
                FeatureAccessUtil.showContactUsDialog(context, view)
            } else {
                FutureIndexWarningActivity.startWarning(context, 0)
            }
        }
        val warningTextClick = View.OnClickListener {
            // 打开预警
            if (FeatureAccessUtil.checkFunctionPermission(context, "yx-zbyj") == 0) {
                FeatureAccessUtil.showContactUsDialog(context, view)
            } else {
                val msg = warnMsgView!!.text.toString()
                // flag is 0 only when a real warning is displayed, and 1 for empty text or the
                // placeholder that onPairReceived writes. The screen then opens with 1 xor flag.
                // For example, a real message gives 1 xor 0 = 1, and the placeholder gives 1 xor 1
                // = 0.
                val flag = if (!TextUtils.isEmpty(msg) &&
                    !(TextUtils.equals("当前没有预警信息，立即去设置", msg))
                ) 0 else 1
                FutureIndexWarningActivity.startWarning(context, 1 xor flag)
            }
        }
        // The icon and both text views share the message-aware handler. The settings button always
        // opens the warning screen with 0.
        view?.findViewById<View>(R.id.fiw_iv_id)?.setOnClickListener(warningTextClick)
        view?.findViewById<View>(R.id.fiw_top_setting_id)?.setOnClickListener(openWarningClick)
        warnMsgView!!.setOnClickListener(warningTextClick)
        warnTimeView!!.setOnClickListener(warningTextClick)

        // The card background is picked once here by dark mode, so a later theme switch needs a
        // fresh view to take effect.
        warnLayout?.setBackgroundResource(
            if (ThemeUtil.isDarkMode(context))
                R.drawable.layer_shape_conner_r6_p10_tb_black
            else R.drawable.layer_shape_conner_r6_p10_tb
        )

        val root = view
        val moreLivingText = root?.findViewById<TextView>(R.id.barrich_class_title_more_id)
        val moreInfoText = root?.findViewById<TextView>(R.id.home_info_title_more_id)
        val moreInfoText2 = root?.findViewById<TextView>(R.id.home_info_check_more_id)
        val moreTextHotVideo = root?.findViewById<TextView>(R.id.home_hot_video_more_id)
        val moreTextTool = root?.findViewById<TextView>(R.id.tool_more_id)
        moreLivingText?.setOnClickListener {
            if (livingAdapter != null && livingAdapter!!.dataSize > 0) {
                context.startActivity(Intent(context, AllLivingActivity::class.java))
            } else {
                FeatureAccessUtil.showContactUsDialog(context, root)
            }
        }
        // 热门视频
        moreTextHotVideo?.setOnClickListener {
            // Builds an H5 URL for the classes page from the account settings and opens it in the
            // class web screen.
            val path = AccountManager.getH5Url(context, "/classes.html")
            BarrichClassWebActivity.open(context, path)
        }
        val openInfo = View.OnClickListener {
            InfoActivity.start(context, 10)
        }
        moreInfoText?.setOnClickListener(openInfo)
        moreInfoText2?.setOnClickListener(openInfo)
        moreTextTool?.setOnClickListener {
            InfoActivity.start(context, 11)
        }

        bannerView?.setOnClickListener {
            // Gated on its own permission key. With access, the statistics page opens with an
            // empty title.
            if (FeatureAccessUtil.checkFunctionPermission(activity, "yx-gppk") == 0) {
                FeatureAccessUtil.showContactUsDialog(activity, rootView)
            } else {
                // 股票统计
                WebActivity.startWebPage(context,
                    AccountManager.getH5PathUrl(context, "/quantitative-statistics.html"),
                    "")
            }
        }
        // Enables the banner's touch and click handling last, after all other listeners are in
        // place.
        livingPresenter?.run {
            setupTouchListener()
            setupClick()
        }
    }

    private fun openKline(symbolId: Int) {
        // The same number is passed here and to startForMethod below, and the two must match.
        val title = SmartPoolManager.createTitle("", 629136, symbolId)
        // Falls back to a fixed stock only when the shared holder is empty.
        val mark = OptionalStockUtil.stockHolder.get() ?: SimpleStock(1001, "000001")
        // 设置日K属性。
        title.klineCycleId = R.id.chart_day_k
        // The title is published in a shared holder before the detail screen starts, so it has to
        // be set before the launch.
        OptionalStockUtil.titleHolder.set(title)
        // 跳转
        StockDetailActivity.startForMethod(
            context,
            BaseStock(mark.marketId, mark.code),
            629136
        )
    }

    private fun initPresenter() {
        // The presenter receives this fragment as its callback and is also handed to the hot video
        // section, so both drive the same loader.
        mainPresenter = HotVideoListener(this).also {
            topHelper?.listener = it
        }
    }

    // 预警信息
    override fun onPairReceived(pair: Pair<String, String>) {
        // The time is shortened to minute precision. A second value that is the text "null" or
        // empty becomes the placeholder that warningTextClick compares against, so both strings
        // must stay identical.
        post {
            warnTimeView?.text =
                DateTimeUtils.reformat(pair.first,
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy.MM.dd - HH:mm"
                )
            warnMsgView?.text =
                if (pair.second == "null" || pair.second == "")
                    "当前没有预警信息，立即去设置"
                else pair.second
        }
    }

    override fun onDataShowLoaded(
        contents: List<DataShow>,
        time: String,
        code: Int,
        message: String?
    ) {
        post {
            // The status code and message are passed on, and the card decides what to show on
            // failure.
            dataShowHelper?.bindData(contents, time, code, message)
        }
    }

    override fun onGiftInfoLoaded(info: GetGiftInfo?, code: Int, message: String?) {
        // A null info shows nothing. Otherwise the dialog check is posted so it runs on the main
        // thread.
        info?.run {
            post(GiftPermissionTask(info, this@HomePagerFragment))
        }
    }

    /** 课程直播状态 */
    override fun onLivingFlowLoaded(
        sources: List<LivingFlow>,
        code: Int,
        message: String?
    ) {
        // Stopped first and unconditionally, so pull-to-refresh ends even when the result is empty
        // or failed.
        post { refreshHelper?.stopRefreshing() }
        PrintUtils.debugLogger.log("课程详情进")
        // Only the first source is used, and only on code 0. An empty list or error changes
        // nothing else.
        if (!sources.isEmpty() && code == 0) {
            val data = sources[0]
            PrintUtils.debugLogger.log("课程详情：${data.name}")
            if (data.name.isNotEmpty()) {
                post {
                    // The banner is bound only when the teacher id is non-zero and both dates are
                    // present. A named source that lacks any of them leaves the banner untouched.
                    if (data.teacherId != 0 &&
                        !TextUtils.isEmpty(data.beginDate) &&
                        !TextUtils.isEmpty(data.endDate)) {
                        livingPresenter?.run {
                            // Built with bigCoffee false, so the banner's live entry never opens
                            // the master page on avatar tap.
                            val live = Living(
                                data.teacherId,
                                data.name,
                                header = data.header,
                                bigCoffee = false
                            )
                            bindLiveData(live, handler)
                        }
                        livingPresenter?.setDateRange(data.beginDate, data.endDate)
                    }
                }
            } else {
                post {
                    // An empty name starts the banner's polling instead of binding a live entry.
                    livingPresenter?.startPolling()
                }
            }
        }
    }

    /**
     * Picks at most one dialog. With a non-empty product list, the first product counts when its
     * ttl is non-zero and its name is non-empty. With first login it gets the combined days,
     * package and product message, and without first login the product-only one. If the product
     * does not count, first login alone gives the package message. An empty list without a
     * counting product and first login shows nothing. A null list with first login gives the
     * package message.
     */
    private class GiftPermissionTask(
        private val info: GetGiftInfo,
        private val fragment: HomePagerFragment
    ) : Runnable {
        override fun run() {
            if (info.giftProductList != null) {
                if (info.giftProductList.size > 0) {
                    val child = info.giftProductList[0]
                    if (child.ttl != 0 && child.productName.length > 0 && info.isFirstLogin) {
                        GetPermissionDialog(
                            fragment.context,
                            "获得" + info.days + "日" + info.packageName + "，" +
                                child.productName + "选股池" + child.ttl + "日使用权限"
                        ).show()
                    } else if (child.ttl != 0 && child.productName.length > 0) {
                        GetPermissionDialog(
                            fragment.context,
                            "获得" + child.productName + "选股池" + child.ttl + "日使用权限"
                        ).show()
                    } else if (info.isFirstLogin) {
                        GetPermissionDialog(
                            fragment.context,
                            "获得" + info.days + "日" + info.packageName
                        ).show()
                    }
                }
            } else if (info.isFirstLogin) {
                GetPermissionDialog(
                    fragment.context,
                    "获得" + info.days + "日" + info.packageName
                ).show()
            }
        }
    }

    override fun onLivingLoaded(
        items: List<Living>,
        code: Int,
        message: String?
    ) {
        post {
            // The whole list is replaced. The title row is shown only when the new list has items,
            // so an empty result hides the section.
            livingAdapter!!.replaceItems(items)
            if (livingAdapter!!.dataSize > 0) {
                titleLayout!!.visibility = View.VISIBLE
            } else {
                titleLayout!!.visibility = View.GONE
            }
        }
    }

    /** 信息、工具 tab 栏 */
    override fun onInfoTitlesLoaded(
        titles: List<InfoTitlesBean>,
        code: Int,
        message: String?
    ) {
        // Titles are applied only on success with a non-empty list. Any other result clears the
        // tabs, and that clearing is posted too.
        if (titles.isNotEmpty() && code == 0) { // 成功
            post {
                toolTabs?.setTitles(titles)
            }
        } else {
            // 其他结果
            post {
                toolTabs?.setTitles(emptyList())
            }
        }
    }

    override fun onInfoTabsLoaded(
        tabItems: List<InfoTabItemBean>,
        code: Int,
        position: Int,
        message: String?
    ) {
        // The code and position are ignored, so a failed load still replaces the current items
        // with whatever list arrived.
        post {
            toolTabs?.setItems(tabItems)
        }
    }

    override fun onLcTypesLoaded(
        infos: List<LcType>,
        code: Int,
        message: String?
    ) {
        post {
           // Code and message are not checked, and the section receives the list as delivered.
           topHelper?.setTypes(infos)
        }
    }

    override fun onLcTypeLivesLoaded(
        sources: List<LcTypeLives>, code: Int,
        position: Int, message: String?
    ) {
        post {
            topHelper?.setHotVideos(sources)
        }
    }

    /**
     * Delivered on the main thread. Code 2 reloads every section, and code 10 only rebinds the
     * live rows, for example to update the avatar spinners. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: IntPair) {
        if (event.first == 2) {
            refreshData()
        } else if (event.first == 10) {
            livingAdapter?.notifyDataSetChanged()
        }
    }
}
