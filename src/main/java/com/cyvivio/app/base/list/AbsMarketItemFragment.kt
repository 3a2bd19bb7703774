/*
 * Drives a market tab that shows a pager of index quotes, an up/flat/down breadth bar with counts,
 * and a four-tab pager of IndexStocksFragment pages. bindViews finds the views, builds both pagers
 * and the PushHelper; initViews creates the UpEvenDownFeed and, while needRequestData is true,
 * loads the stock list and limit-up data at once. The feed calls back onStocks, which fills the
 * index pager, copies matched quotes into stockList and resubscribes pushes; each accepted push
 * refreshes prices and re-requests data. onLatest resizes the three bar segments in proportion to
 * their counts, and subclasses supply the stocks, the selected index, the refresh rule and the
 * page refresh.
 */
package com.cyvivio.app.base.list

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.quotation.EmptyQuotationListener
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.QuoteSubscription
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.PushHelper
import com.cyvivio.app.main.market.util.QuotationUtils
import com.cyvivio.app.main.market.widget.EvenTextView
import com.cyvivio.app.module.optional.adapter.IndexPagerAdapter
import com.cyvivio.app.market.monitor.UpEvenDownFeed
import com.cyvivio.app.market.monitor.UpEvenDownListener
import com.cyvivio.app.widget.StockIndexLayout
import com.cyvivio.app.widget.UnderlineTextView
import dz.astock.shiji.R
import app.util2.DateTimeUtils
import app.util2.PrintUtils
import app.util2.Throttle
import app.util2.ViewUtils

/**
 * Listens to its own UpEvenDownFeed, which reports stock quotes through onStocks and breadth
 * counts through onLatest.
 */
abstract class AbsMarketItemFragment : BaseFragment(), UpEvenDownListener {
    private var indexViewPager: ViewPager? = null

    /**
     * 上涨、平盘、下跌的布局
     */
    protected var upDownChartLayout: LinearLayout? = null
        private set

    /**
     * 分时图布局
     */
    protected var trendLayout: LinearLayout? = null
        private set

    private var pctViewPager: ViewPager? = null

    protected var viewPagerLayout: LinearLayout? = null
        private set
    protected var rootView: View? = null
        private set

    /**
     * 涨平跌条
     */
    private var upCountText: TextView? = null
    private var evenCountText: TextView? = null
    private var downCountText: TextView? = null

    /**
     * 涨平跌图
     */
    private var upChartView: View? = null
    private var evenChartView: EvenTextView? = null
    private var downChartView: View? = null

    /**
     * 涨跌家数
     */
    private var stockDataLoader: UpEvenDownFeed? = null
    private var currentStock: SimpleStock? = null
    private var pushHelper: PushHelper? = null
    private var indexAdapter: IndexPagerAdapter? = null
    private var pagerAdapter: StockPagerAdapter? = null
    /**
     * Restored from the "need_request_data" saved-state key and true when there is no saved state;
     * when true data loads once in initViews, otherwise on every onShown, and it is also handed to
     * each page fragment.
     */
    private var needRequestData: Boolean = true

    private val tabViews: MutableList<UnderlineTextView> = ArrayList()
    /**
     * Swipe-driven tab selections only show the page when this throttle reports it has elapsed;
     * tab clicks always show it.
     */
    private val throttle = Throttle(100)
    /**
     * BaseStock copies of getSimpleStocks, updated in place by onStocks and watched by the push
     * subscription; while it is empty every push is ignored.
     */
    private val stockList: MutableList<BaseStock> = ArrayList()
    private var pageFragments: MutableList<BaseFragment> = mutableListOf()

    protected abstract fun getLogTag(): String

    /**
     * Builds a subscription over stockList with argument 1; each accepted push refreshes index
     * prices, reruns onOpen and the limit-up request, asks the subclass to refresh the page, then
     * calls the onSymbolListChanged hook.
     */
    private fun createSymbolSubscription(): QuoteSubscription {
        return QuoteSubscription(stockList, 1, object : EmptyQuotationListener() {
            override fun onSymbolPush(list: List<Symbol>, count: Int) {
                // Pushes are dropped while there is nothing subscribed, while loading, or while
                // the fragment is not visible to the user.
                if (stockList.isEmpty() || isLoading || !isVisibleToUser) {
                    return
                }
                post(Runnable { if (null != indexAdapter) indexAdapter!!.refreshPrices(list, 0) })
                onOpen()
                requestLimitUpData()
                refreshPage()
                onSymbolListChanged(list, count)
            }
        })
    }

    /**
     * Subclass hook run after the default push handling; the base version does nothing.
     */
    open fun onSymbolListChanged(list: List<Symbol>, category: Int) {

    }

    /**
     * Styles each StockIndexLayout from theme colours: percent uses the up colour with a red
     * background, price the down colour with green, and the flat second item the even colour with
     * gray.
     */
    private fun setupIndexPager() {
        indexAdapter = object : IndexPagerAdapter(activity) {
            override fun setupPage(stockIndexLayout: StockIndexLayout) {
                val context = requireContext()
                val commonColor = ViewUtils.getThemeColor(context, R.attr.hshk_fund_ggt_name)
                val upColor = ViewUtils.getThemeColor(context, R.attr.up_color)
                val downColor = ViewUtils.getThemeColor(context, R.attr.down_color)
                val evenColor = ViewUtils.getThemeColor(context, R.attr.even_color)

                stockIndexLayout.setPercentColors(commonColor, upColor, R.drawable.bg_shape_r4_red)
                stockIndexLayout.setPriceColors(commonColor, downColor, R.drawable.bg_shape_r4_green)
                stockIndexLayout.setSecondItemFlatColors(commonColor, evenColor, R.drawable.bg_shape_r4_gray)

                // Margins of 4dp go on the inner sides only (first item right, second both, third
                // left), so each gap between items is 8dp.
                val index = ViewUtils.dpToPx(context, 4f)
                stockIndexLayout.setFirstItemMargins(0, 0, index, 0)
                stockIndexLayout.setSecondItemMargins(index, 0, index, 0)
                stockIndexLayout.setThirdItemMargins(index, 0, 0, 0)
            }
        }
        // Only group 0 is seeded, with three empty stocks, so the index pager has a page to show
        // before onStocks delivers real groups.
        val stocks = SparseArray<List<BaseStock>>(2)
        stocks.put(0, BaseStock.createEmptyList(3))
        indexAdapter!!.setStockGroups(stocks)
        indexViewPager!!.offscreenPageLimit = 2
        indexViewPager!!.adapter = indexAdapter
    }

    /**
     * A null or empty result from getSimpleStocks leaves the old stockList and feed request
     * untouched; otherwise stockList is rebuilt and the feed asked to load the same stocks.
     */
    private fun refreshStockList() {
        val stocks = getSimpleStocks()
        if (stocks == null || stocks.isEmpty()) {
            return
        }
        stockList.clear()
        for (s in stocks) {
            stockList.add(BaseStock(s))
        }
        if (stockDataLoader != null) stockDataLoader!!.loadStocks(stocks)
    }

    /**
     * Requests the feed's stock info for currentStock, which may be null if no index was selected.
     */
    private fun requestLimitUpData() {
        PrintUtils.debugLogger.info("沪深请求昨涨停数据：")
        var param = currentStock
        // 该指数改用替代代码请求
        if (param != null && param.marketId == MarketUtils.BLOCK_MARKET && "101" == param.code) {
            param = SimpleStock(57005, "IDX-AGFG-5293")
        }
        if (stockDataLoader != null) stockDataLoader!!.loadStockInfo(context, param)
    }

    /**
     * Skipped whenever the subclass says not to refresh; requires currentStock to be set by
     * initViews before the feed is created.
     */
    override fun onOpen() {
        if (!shouldRefresh()) {
            return
        }
        // Whole seconds: 12_345_678 ms becomes 12_345.
        val now = DateTimeUtils.nowMillis() / 1000
        if (stockDataLoader != null) stockDataLoader!!.requestDaily(
            now,
            currentStock!!
        )
        if (stockDataLoader != null) stockDataLoader!!.requestPeriod(
            now,
            currentStock!!
        )
    }

    protected abstract fun shouldRefresh(): Boolean
    abstract fun refreshPage()

    /**
     * Releases the push helper and closes the feed before handing over to the subclass's
     * initActivity.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (null != pushHelper) pushHelper!!.onDestroyView()
        if (stockDataLoader != null) stockDataLoader!!.close()
        initActivity()
    }

    abstract fun initActivity()

    /**
     * Captures the selected index before the feed exists, so onOpen and requestLimitUpData use it;
     * bindTabClicks only wires tabs already found by bindViews and ends by selecting tab 0.
     */
    override fun initViews() {
        currentStock = getSelectedStock()
        stockDataLoader = UpEvenDownFeed(getLogTag(), this)
        bindTabClicks()

        if (needRequestData) {
            refreshStockList()
            requestLimitUpData()
        }
    }

    /** 选择的指数  */
    protected abstract fun getSelectedStock(): SimpleStock?

    override fun onHidden(hidden: Boolean) {
        super.onHidden(hidden)
        // Only the hidden transition is forwarded here; becoming shown is handled in onShown.
        if (hidden && pushHelper != null) {
            pushHelper!!.onFragmentHidden()
        }
    }

    /**
     * The index pager update is posted; quote copying happens directly, matching stockList entries
     * by key so entries without a match keep their previous values.
     */
    override fun onStocks(stocks: List<BaseStock>?) {
        post({
            val groupsBranch =
                QuotationUtils.splitPages(stocks, 3)
            if (indexAdapter != null) indexAdapter!!.setStockGroups(groupsBranch)
        })

        if (!stockList.isEmpty()) {
            val map: Map<String, BaseStock> =
                QuotationUtils.indexStocks(stocks)
            for (s in stockList) {
                val item = map[s.getKey()]
                if (null != item) s.copy(item)
            }
        }

        if (null != pushHelper) {
            // A fresh subscription is built so pushes cover the stockList just updated.
            pushHelper!!.resubscribe(createSymbolSubscription())
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        if (null != savedInstanceState) {
            needRequestData = savedInstanceState.getBoolean("need_request_data")
        } else {
            needRequestData = true
        }
    }

    protected abstract fun getSimpleStocks(): MutableList<SimpleStock>?

    fun setupTabPager() {
        // Requires getSelectedStock to be non-null; the four pages differ only by their tab number
        // 0 to 3.
        val param: SimpleStock = getSelectedStock()!!
        PrintUtils.debugLogger.info("沪深stock:" + param.code)
        // Clears the pager's children and the page list so a repeat call rebuilds the four pages
        // from scratch.
        pctViewPager!!.removeAllViews()
        pageFragments.clear()
        pageFragments.add(IndexStocksFragment.newInstance(param, 0, getLogTag(), needRequestData))
        pageFragments.add(IndexStocksFragment.newInstance(param, 1, getLogTag(), needRequestData))
        pageFragments.add(IndexStocksFragment.newInstance(param, 2, getLogTag(), needRequestData))
        pageFragments.add(IndexStocksFragment.newInstance(param, 3, getLogTag(), needRequestData))

        // showPage reads pageFragments by tab position, so this list order must stay aligned with
        // tabViews.
        pagerAdapter = StockPagerAdapter(childFragmentManager, pageFragments)
        pctViewPager!!.offscreenPageLimit = 1
        pctViewPager!!.adapter = pagerAdapter

        pctViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                selectTab(position, throttle.isElapsed())
            }

        })
    }

    /**
     * Tab i in tabViews opens pager page i, so tabViews order defines the mapping.
     */
    fun bindTabClicks() {
        var position = 0
        tabViews.forEach {
            // Copied per tab because position keeps changing; a closure over the var itself would
            // see its final value in every listener.
            val index = position
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selectTab(index, true)
                }

            })
            position++
        }
        selectTab(0, true)
    }


    /**
     * 设置涨平跌图的宽度
     *
     * @param view  涨跌平的图
     * @param width 宽度
     */
    private fun setChartWidth(view: View?, width: Int) {
        // Weight is zeroed so the explicit pixel width wins over any weight share; the view must
        // sit in a LinearLayout for the cast to succeed.
        if (view != null) {
            val params = view.layoutParams as LinearLayout.LayoutParams
            params.weight = 0f
            params.width = width
            view.layoutParams = params
            PrintUtils.debugLogger.debug(getLogTag(), "width=$width")

        }
    }

    /**
     * Views are found first because setupIndexPager, setupTabPager and the push helper all read
     * the fields set here; setupViews runs last so subclasses see a fully built screen.
     */
    override fun bindViews(root: View?) {
        rootView = root
        val indexLayout = root!!.findViewById<LinearLayout>(R.id.index_layout_id)
        indexViewPager = root.findViewById(R.id.abs_market_item_index_view_pager_id)
        upDownChartLayout = root.findViewById(R.id.abs_market_item_up_down_chart_layout_id)
        val upDownTitleLayout = root.findViewById<LinearLayout>(R.id.abs_market_item_up_down_title_layout_id)
        //分时图
        trendLayout = root.findViewById(R.id.trend_layout_id)
        val stocksTitleLayout = root.findViewById<LinearLayout>(R.id.index_stocks_title_layout_id)
        pctViewPager = root.findViewById(R.id.abs_market_item_pct_view_pager_id)
        //fragment页面viewpager小面板
        viewPagerLayout = root.findViewById(R.id.ll_viewpager)
        // Cleared so a recreated view does not keep tabs from the old one; the four ids are added
        // in pager order.
        tabViews.clear()
        tabViews.add(root.findViewById<UnderlineTextView>(R.id.abs_market_item_tab1_pct_id)!!)
        tabViews.add(root.findViewById<UnderlineTextView>(R.id.abs_market_item_tab2_pct_id)!!)
        tabViews.add(root.findViewById<UnderlineTextView>(R.id.abs_market_item_tab3_3pct_id)!!)
        tabViews.add(root.findViewById<UnderlineTextView>(R.id.abs_market_item_tab4_3pct_id)!!)
        upCountText = root.findViewById(R.id.abs_market_item_up_down_title_up_id)
        evenCountText = root.findViewById(R.id.abs_market_item_up_down_title_even_id)
        downCountText = root.findViewById(R.id.abs_market_item_up_down_title_down_id)
        upChartView = root.findViewById(R.id.abs_market_item_up_down_chart_up_id)
        evenChartView = root.findViewById(R.id.abs_market_item_up_down_chart_even_id)
        downChartView = root.findViewById(R.id.abs_market_item_up_down_chart_down_id)

        setupIndexPager()
        setupTabPager()

        pushHelper = PushHelper(this, getLogTag(), 1)
        pushHelper!!.onCreate()

        setupViews()
    }

    protected abstract fun setupViews()

    /**
     * Highlights only the tab at position and clears the rest; a position outside the tab list
     * leaves every tab cleared and shows nothing.
     */
    private fun selectTab(position: Int, show: Boolean) {
        var i = 0
        for (v in tabViews) {
            if (position != i) {
                v.setUnderlineVisible(false)
                v.isSelected = false
            } else {
                v.setUnderlineVisible(true)
                v.isSelected = true
                if (show) {
                    showPage(i, v)
                }
            }
            i++
        }
    }

    override fun onShown(shown: Boolean) {
        super.onShown(shown)
        if (!shown) {
            return
        }
        // With needRequestData false the data skipped in initViews is loaded on each show instead.
        if (!needRequestData) {
            refreshStockList()
            onOpen()
            requestLimitUpData()
        }

        // Re-shows the current pager page; this relies on the pager and tabViews both having four
        // entries.
        val index = pctViewPager!!.currentItem
        val view = tabViews[index]
        showPage(index, view)

        if (pushHelper != null) {
            pushHelper!!.onFragmentShown()
        }
    }

    /**
     * Tells the page it is shown before moving the pager to it; tabView is not read.
     */
    private fun showPage(index: Int, tabView: UnderlineTextView?) {
        val page = pageFragments.get(index)
        page.dispatchShown()
        pctViewPager!!.setCurrentItem(index)
    }

    /**
     * Runs on the UI via post; a null entity counts as zero for all three, giving "0家" labels.
     */
    override fun onLatest(entity: UpEvenDown?, errCode: Int) {
        post(Runnable {
            val upCount = if (entity != null) entity.Raise else 0
            val evenCount = if (entity != null) entity.NoChange else 0
            val downCount = if (entity != null) entity.Fall else 0
            upCountText?.text = "上涨" + upCount + "家"
            evenCountText?.text = "平盘" + evenCount + "家"
            downCountText?.text = "下跌" + downCount + "家"

            // Falls back to screen width minus 20dp only when the chart layout was never found.
            val parentWidth: Int = if (upDownChartLayout != null) {
                upDownChartLayout!!.measuredWidth
            } else {
                requireContext().resources.displayMetrics.widthPixels - ViewUtils.dpToPx(
                    requireContext(), 20f
                )
            }
            val total = upCount + evenCount + downCount
            PrintUtils.debugLogger.debug(getLogTag(), "sum=$total")
            // A measured width of 0 (layout not yet measured) or a zero total leaves the bar
            // untouched, which also avoids dividing by zero.
            if (parentWidth != 0 && total != 0) {
                // Widths are truncated: at 1000px with 1/1/1 each segment gets 333px, leaving 1px
                // unused; 300/100/600 gives exactly 300, 100 and 600.
                val upWidth = (parentWidth * (1.0f * upCount / total)).toInt()
                val evenWidth = (parentWidth * (1.0f * evenCount / total)).toInt()
                val downWidth = (parentWidth * (1.0f * downCount / total)).toInt()
                setChartWidth(upChartView, upWidth)
                setChartWidth(evenChartView, evenWidth)
                setChartWidth(downChartView, downWidth)
                // Tells the flat segment whether an up and a down segment sit beside it, based on
                // nonzero counts.
                evenChartView!!.setSides(upCount != 0, downCount != 0)
            }
        })
    }

    /**
     * The list, no-data and symbol callbacks from the feed are deliberately ignored by this base
     * class.
     */
    override fun onUpEvenDownList(
        entities: List<UpEvenDown>?,
        category: Int,
        errCode: Int,
        message: String?
    ) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_abs_market_item
    }

    override fun onNoData(category: Int) {
    }

    override fun onSymbol(symbol: Symbol?, category: Int, SnumberId: String?) {
    }

    /**
     * Serves the prebuilt page list by position, so getItem hands back the same instances that
     * showPage calls dispatchShown on.
     */
    class StockPagerAdapter(fragmentManager: FragmentManager, pager: List<BaseFragment>) :
        FragmentStatePagerAdapter(fragmentManager) {
        private var fragments: List<BaseFragment> = pager

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments.get(position)
        }

        override fun getItemPosition(obj: Any): Int {
            return super.getItemPosition(obj)
        }
    }
}
