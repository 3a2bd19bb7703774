/*
 * Shows a market screen with two three-column grids of HotStock blocks, a limit-up versus
 * limit-down panel, a price trend line with its change rate, and three index tabs. setupViews must
 * run first: it installs a HotIndustryPresenter through setPresenter, wires the grids and headers,
 * fires both page requests and selects tab 0. The presenter answers through the IndustryView
 * callbacks: onHotStocks and onHotStocksSorted post the first SparseArray entry's list into the
 * two adapters, and the same lists back the item clicks. onLatest, onUpEvenDownList and
 * onStockInfo fill the trend panel, and tabIndex, written only by switchTab, drives
 * getSelectedStock and getLogTag.
 */
package com.cyvivio.app.base.list

import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.UiUtil
import app.util2.NumberUtils
import app.util2.PrintUtils
import app.util2.RatioUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.entity.HotStock
import com.cyvivio.app.main.market.activity.MoreHotListActivity
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.entity.Field
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.quotation.MarketIndexStocks
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.StockPageParams
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.widget.TrendLineView
import com.cyvivio.app.main.market.widget.UpEvenDownLineView
import com.cyvivio.app.stock.detail.chart.TrendChartData
import com.cyvivio.app.market.monitor.HotIndustryPresenter
import com.cyvivio.app.market.monitor.HotStockView
import com.cyvivio.app.market.monitor.IndustryView
import com.cyvivio.app.widget.SectionLayout
import com.cyvivio.app.widget.UnderlineTextView
import dz.astock.shiji.R

class HotPlateFragment : AbsMarketItemFragment(), IndustryView {
    /**
     * Selected index tab, 0 to 2. Only switchTab writes it; getLogTag and getSelectedStock read
     * it.
     */
    private var tabIndex = 0
    /**
     * Epoch milliseconds of the last tab tap. The starting 0 lets the first tap through.
     */
    private var lastRefreshTime = 0L
    /**
     * Minimum gap in milliseconds between accepted tab taps.
     */
    private val refreshIntervalMillis = 500
    private var industryHeader: View? = null
    private var conceptHeader: View? = null
    private var tabHs: UnderlineTextView? = null
    private var tabCy: UnderlineTextView? = null
    private var tabKc: UnderlineTextView? = null
    /**
     * Set by setPresenter at the start of setupViews. Both request methods dereference it with !!,
     * so neither may run before that.
     */
    private var quoteRequester: HotStockView? = null
    private var upDownRateText: TextView? = null
    private var yesterdayUpDownRateText: TextView? = null
    private var rvIndustry: RecyclerView? = null
    private var rvConcept: RecyclerView? = null
    private var industryAdapter: SimpleRecyclerAdapter<HotStock>? = null
    private var conceptAdapter: SimpleRecyclerAdapter<HotStock>? = null
    private var upDownLineView: UpEvenDownLineView? = null
    private var trendLineView: TrendLineView? = null
    /**
     * Replaced by onHotStocksSorted, which hands it to the concept adapter. The concept click
     * listener indexes it by position.
     */
    private var conceptItemClick: MutableList<HotStock> = ArrayList()
    /**
     * Replaced by onHotStocks, which hands it to the industry adapter. The industry click listener
     * indexes it by position.
     */
    private var industryItemClick: MutableList<HotStock> = ArrayList()

    private fun buildHotConceptRequest(): StockPageParams? {
        // Only desc and sortType are read from this Field. The numbers are passed through
        // unchanged.
        val field = Field(201, 1)
        val params = StockPageParams()
        params.pageSize = 6
        params.pageIndex = 1
        params.offset = 0
        params.filterType = field.desc
        params.sortOrder = MarketUtils.getSortOrder(field.sortType)
        // count 5 and totalCount 1 are the only values that differ from buildHotIndustryRequest.
        params.count = 5
        params.totalCount = 1
        return params
    }

    private fun buildHotIndustryRequest(): StockPageParams? {
        val field = Field(201, 1)
        val params = StockPageParams()
        params.pageSize = 6
        params.pageIndex = 1
        params.offset = 0
        params.filterType = field.desc
        params.sortOrder = MarketUtils.getSortOrder(field.sortType)
        // count 3 and totalCount 0 are the only values that differ from buildHotConceptRequest.
        params.count = 3
        params.totalCount = 0
        return params
    }

    override fun getSimpleStocks(): MutableList<SimpleStock>? {
        return MarketUtils.getIndexStocks()
    }

    override fun getLogTag(): String {
        var logTag = "沪深"

        // Tabs 1 and 2 replace the default label. Tab 0, or any other value, keeps it.
        when (tabIndex) {
            1 -> logTag = "创业板"
            2 -> logTag = "科创板"
        }

        return logTag
    }

    override fun getSelectedStock(): SimpleStock? {
        PrintUtils.debugLogger.info("沪深：$tabIndex")
        val stock: SimpleStock?

        when (tabIndex) {
            2 -> stock = MarketIndexStocks.STAR_50_INDEX
            1 -> stock = MarketIndexStocks.CHINEXT_INDEX
            else -> stock = SimpleStock(MarketUtils.BLOCK_MARKET, "101")
        }
        return stock

    }

    override fun setupViews() {
        // Must come first, because requestConceptData and requestLimitUpData at the end of this
        // method dereference quoteRequester.
        setPresenter(HotIndustryPresenter(this))
        industryHeader = rootView!!.findViewById(R.id.rmhy_id)
        conceptHeader = rootView!!.findViewById(R.id.hot_concept_id)
        tabHs = rootView!!.findViewById(R.id.tv_hs)
        tabCy = rootView!!.findViewById(R.id.tv_cy)
        tabKc = rootView!!.findViewById(R.id.tv_kc)
        rvIndustry = rootView!!.findViewById(R.id.rv_hot_industry)
        rvConcept = rootView!!.findViewById(R.id.rv_hot_concept)

        val industryText = industryHeader!!.findViewById<TextView>(R.id.sub_title_id)
        val conceptText = conceptHeader!!.findViewById<TextView>(R.id.sub_title_id)

        upDownRateText = trendLayout!!.findViewById(R.id.trend_up_down_rate_id)
        yesterdayUpDownRateText = trendLayout!!.findViewById(R.id.trend_yesterday_up_down_rate_id)
        upDownLineView = trendLayout!!.findViewById(R.id.trend_up_down_line_id)
        trendLineView = trendLayout!!.findViewById(R.id.trend_yesterday_up_down_line_id)
        // Detaches the trend content block from trendLayout. The four views found above stay
        // referenced by fields, and the callbacks still write to them.
        var rootView = trendLayout!!.findViewById<LinearLayout>(R.id.trend_content_layout_id)
        trendLayout!!.removeView(rootView)

        var viewPager = viewPagerLayout
        var params = viewPager!!.layoutParams
        // Makes the pager as tall as the whole display, in pixels.
        params.height = ViewUtils.getDisplayMetrics(context).heightPixels;

        viewPagerLayout!!.setLayoutParams(params);



        // Each header gets its icon removed, its mark blanked and its title text set.
        setChartWidth(industryHeader!!, R.string.hot_industry_title)
        setChartWidth(conceptHeader!!, R.string.hot_concept)


        // Three items per grid row.
        rvIndustry!!.layoutManager = GridLayoutManager(context, 3)
        industryAdapter = object : SimpleRecyclerAdapter<HotStock>(
            requireContext(),
            R.layout.item_hq_hot_plate,
            conceptItemClick,
            bindAction = { itemView: View, data: HotStock, index: Int ->
                val tvBlockName = itemView.findViewById<TextView>(R.id.tv_block_name)!!
                val tvAvgRise = itemView.findViewById<TextView>(R.id.tv_avg_rise)!!
                val tvStrName = itemView.findViewById<TextView>(R.id.tv_str_name)!!
                tvBlockName.text = data.BlockName
                tvAvgRise.text = RatioUtils.formatSignedAmount(data.AvgRise, 2)
                tvAvgRise.setTextColor(
                    UiUtil.getTrendColorByIndex(
                        activity,
                        data.AvgRise,
                        R.attr.quote_list_item_title
                    )
                )
                tvStrName.text = data.StrName
            }
        ) {}

        // Position i indexes industryItemClick, the same list onHotStocks passes to this adapter.
        // Once that callback has run, the rows and the clicks agree. The tapped block opens
        // through getBaseStockForBlock.
        industryAdapter!!.setOnItemClickListener { adapterView, view, i, l ->
            StockDetailActivity.startWithSingleStock(
                activity,
                industryItemClick.get(i).getBaseStockForBlock()
            )
        }
        rvIndustry!!.adapter = industryAdapter

        rvConcept!!.layoutManager = GridLayoutManager(context, 3)
        conceptAdapter = object : SimpleRecyclerAdapter<HotStock>(
            requireContext(),
            R.layout.item_hq_hot_plate,
            industryItemClick,
            bindAction = { itemView: View, data: HotStock, index: Int ->
                val tvBlockName = itemView.findViewById<TextView>(R.id.tv_block_name)!!
                val tvAvgRise = itemView.findViewById<TextView>(R.id.tv_avg_rise)!!
                val tvStrName = itemView.findViewById<TextView>(R.id.tv_str_name)!!
                tvBlockName.text = data.BlockName
                tvAvgRise.text = RatioUtils.formatSignedAmount(data.AvgRise, 2)
                tvAvgRise.setTextColor(
                    UiUtil.getTrendColorByIndex(
                        activity,
                        data.AvgRise,
                        R.attr.quote_list_item_title
                    )
                )
                tvStrName.text = data.StrName
            }
        ) {}

        // Position i indexes conceptItemClick, the list onHotStocksSorted passes to this adapter.
        conceptAdapter!!.setOnItemClickListener { adapterView, view, i, l ->
            StockDetailActivity.startWithSingleStock(
                activity,
                conceptItemClick.get(i).getBaseStockForBlock()
            )
        }
        rvConcept!!.adapter = conceptAdapter
        // Order matters: the header and tab listeners go first, then both data requests, then
        // switchTab(0) to draw the default tab and set tabIndex.
        bindTabClickListeners()
        requestConceptData()
        requestLimitUpData()
        switchTab(0)
    }

    /**
     * Returns the industry adapter, which onHotStocks uses to push new rows.
     */
    fun setupIndexPager(): SimpleRecyclerAdapter<HotStock>? {
        return industryAdapter
    }

    /**
     * Re-issues both page requests and leaves the tab selection as it is.
     */
    override fun refreshPage() {
        requestConceptData()
        requestLimitUpData()
    }

    /**
     * Returns the concept adapter, which onHotStocksSorted uses to push new rows.
     */
    fun createSymbolSubscription(): SimpleRecyclerAdapter<HotStock>? {
        return conceptAdapter
    }

    override fun onHotStocks(sparseArray: SparseArray<MutableList<HotStock>>?) {
        // Expects a non-null array with at least one key, since the !! and keyAt(0) throw
        // otherwise. Only the list at the first key is shown.
        PrintUtils.debugLogger.info("板塊概念updateHotStock：" + sparseArray!!.size() + ",keyAt:" + sparseArray.get(sparseArray.keyAt(0)).size)
        // The field swap and replaceItems run together in the posted runnable, so the click list
        // and the displayed rows change at the same moment.
        post(Runnable {
            industryItemClick = sparseArray.get(sparseArray.keyAt(0))
            setupIndexPager()!!.replaceItems(industryItemClick)

        })

    }

    override fun setPresenter(quoteRequester: HotStockView?) {
        this.quoteRequester = quoteRequester
    }

    override fun onHotStocksSorted(sparseArray: SparseArray<MutableList<HotStock>>?) {
        // Has the same non-null and non-empty precondition as onHotStocks. It drives the concept
        // grid instead.
        PrintUtils.debugLogger.info("板塊概念updateHotTwoStock：" + sparseArray!!.size() + ",keyAt:" + sparseArray.get(sparseArray.keyAt(0)).size)
        post(Runnable {
            conceptItemClick = sparseArray.get(sparseArray.keyAt(0))
            createSymbolSubscription()!!.replaceItems(conceptItemClick)
        })
    }

    override fun shouldRefresh(): Boolean {
        return true
    }


    /**
     * A null update leaves the label untouched. Example: RasieLimit 45 and FallLimit 3 show as
     * 45:3 under the heading, each number in its theme color.
     */
    override fun onLatest(upEvenDown: UpEvenDown?, i: Int) {
        super.onLatest(upEvenDown, i)
        if (upEvenDown != null) {
            post(Runnable {
                val upColor = ViewUtils.getThemeColor(context, R.attr.up_color)
                val downColor = ViewUtils.getThemeColor(context, R.attr.down_color)
                upDownRateText!!.text = ViewUtils.fromHtml(
                    "涨跌停对比<br/>" +
                            "<font color='" + upColor + "'>" + upEvenDown.RasieLimit + "</font>:" + "" +
                            "<font color='" + downColor + "'>" + upEvenDown.FallLimit + "</font>"
                )


            })

        }
    }

    override fun onUpEvenDownList(
        upEvenDownList: List<UpEvenDown>?,
        upDateCount: Int,
        index: Int,
        message: String?
    ) {
        super.onUpEvenDownList(upEvenDownList, upDateCount, index, message)


        // count comes from the incoming list even when an empty list is drawn. For example, index
        // 2 with 10 entries gives setData(empty list, 10).
        val count = upEvenDownList?.size ?: 0

        // Only index 0 with data plots points. Any other index, or a null or empty list, clears
        // the line.
        if (upEvenDownList == null || upEvenDownList.isEmpty() || index != 0) {
            this.upDownLineView?.setData(java.util.ArrayList(), count)
        } else {
            this.upDownLineView?.setData(upEvenDownList, count)
        }
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * Tells the presenter to quit. The ?. makes this do nothing when setupViews has not set a
     * presenter.
     */
    override fun initActivity() {
        quoteRequester?.quit()
    }

    override fun onSymbol(symbol: Symbol?, index: Int, message: String?) {
        super.onSymbol(symbol, index, message)
        PrintUtils.debugLogger.debug(getLogTag(), "行情数据>>$symbol")

    }

    override fun onStockInfo(chartData: TrendChartData?, index: Int, message: String?) {
        // Only index 0 drives the trend panel. Other indices and null data are ignored.
        if (chartData == null || index != 0) {
            return
        }
        val quotes = chartData.nowPrices
        val preClose = chartData.prevClose
        val size = quotes.size
        // The line is drawn even when preClose is 0. The rate label below needs a non-zero
        // preClose and at least one price.
        trendLineView?.setData(
            quotes,
            chartData.maxPrice.toFloat(),
            chartData.minPrice.toFloat(),
            size
        )
        if (preClose != 0.0 && quotes.size > 0) {
            // The latest price is the last entry of nowPrices.
            val lastOne = quotes.get(quotes.size - 1).toDouble()
            val newRate = RatioUtils.changeRate(lastOne, preClose)
            val colorRes: Int
            var negative = false

            // A NaN or non-negative rate uses up_color. For example, a rate of -0.02 picks
            // down_color and sets negative, so isUp becomes false.
            colorRes = if (java.lang.Double.isNaN(newRate) || newRate >= 0) {
                R.attr.up_color
            } else {
                negative = true
                R.attr.down_color
            }
            val preColor = ViewUtils.getThemeColor(context, colorRes)
            val isUp = !negative
            // The label text, line color and redraw are applied together in one posted runnable.
            post(Runnable {
                yesterdayUpDownRateText!!.setText(
                    ViewUtils.fromHtml(
                        "昨涨停  今表现<br/>" +
                                "<font color='" + preColor + "'>" + NumberUtils.formatPercent(
                            newRate,
                            2,
                            true
                        ) + "</font>"
                    )
                )
                trendLineView?.setTrendColor(preColor, isUp)
                trendLineView?.postInvalidate()
            })
        }
    }

    /**
     * Sets no width. The icon is GONE, so it gives up its space. The mark is INVISIBLE, so it
     * keeps its space. Then the title text is set.
     */
    fun setChartWidth(header: View, titleResId: Int) {
        val icon = header.findViewById<View>(R.id.icon_id)!!
        icon.visibility = View.GONE
        val mark = header.findViewById<View>(R.id.mark_id)!!
        mark.visibility = View.INVISIBLE
        val title = header.findViewById<TextView>(R.id.title_id)!!
        title.setText(titleResId)
    }

    // Lets a tab switch through only once per refresh interval.
    fun refreshStockList(): Boolean {
        val now = System.currentTimeMillis()
        // The timestamp moves even when a tap is rejected. After an accepted tap at t=1000, a tap
        // at 1300 is rejected (300 < 500) but resets the timer, so a tap at 1700 is rejected too
        // (400 < 500).
        val shouldRefresh = now - lastRefreshTime >= refreshIntervalMillis
        lastRefreshTime = now
        return shouldRefresh
    }

    /**
     * Sends the count-3 request from buildHotIndustryRequest under key 0.
     */
    fun requestConceptData() {
        val params =
            SparseArray<StockPageParams?>(1)
        val indexParams = buildHotIndustryRequest()

        // Sets pageSize to 6 again, the value the builder already set.
        indexParams!!.pageSize = 6

        params.put(0, indexParams)
        quoteRequester!!.onHotIndustries(params)
    }


    /**
     * Follows the same path as requestConceptData, with the count-5 request from
     * buildHotConceptRequest. Both go through onHotIndustries.
     */
    fun requestLimitUpData() {
        val params =
            SparseArray<StockPageParams?>(1)
        val indexParams = buildHotConceptRequest()

        indexParams!!.pageSize = 6

        params.put(0, indexParams)
        quoteRequester!!.onHotIndustries(params)
    }

    /**
     * An index other than 0, 1 or 2 changes no tab state, but setupTabPager and bindTabClicks
     * still run.
     */
    fun switchTab(index: Int) {
        if (index == 0) {
            tabHs!!.setUnderlineVisible(true)
            tabCy!!.setUnderlineVisible(false)
            tabKc!!.setUnderlineVisible(false)
            tabHs!!.setTextColor(
                ViewUtils.getThemeColor(
                    activity,
                    R.attr.strategy_ai_select_checked_color
                )
            )
            tabCy!!.setTextColor(
                ViewUtils.getThemeColor(
                    activity,
                    R.attr.strategy_ai_select_default_color
                )
            )
            tabKc!!.setTextColor(
                ViewUtils.getThemeColor(
                    activity,
                    R.attr.strategy_ai_select_default_color
                )
            )
            tabIndex = 0
        } else if (index == 1) {
            tabHs!!.setUnderlineVisible(false)
            tabCy!!.setUnderlineVisible(true)
            tabKc!!.setUnderlineVisible(false)
            tabHs!!.setTextColor(
                ViewUtils.getThemeColor(
                    activity,
                    R.attr.strategy_ai_select_default_color
                )
            )
            tabCy!!.setTextColor(
                ViewUtils.getThemeColor(
                    activity,
                    R.attr.strategy_ai_select_checked_color
                )
            )
            tabKc!!.setTextColor(
                ViewUtils.getThemeColor(
                    activity,
                    R.attr.strategy_ai_select_default_color
                )
            )
            tabIndex = 1
        } else if (index == 2) {
            tabHs!!.setUnderlineVisible(false)
            tabCy!!.setUnderlineVisible(false)
            tabKc!!.setUnderlineVisible(true)
            tabHs!!.setTextColor(
                ViewUtils.getThemeColor(
                    activity,
                    R.attr.strategy_ai_select_default_color
                )
            )
            tabCy!!.setTextColor(
                ViewUtils.getThemeColor(
                    activity,
                    R.attr.strategy_ai_select_default_color
                )
            )
            tabKc!!.setTextColor(
                ViewUtils.getThemeColor(
                    activity,
                    R.attr.strategy_ai_select_checked_color
                )
            )
            tabIndex = 2
        }

        // Runs after tabIndex is set, so anything it reads sees the new tab.
        setupTabPager()

        bindTabClicks()
    }

    fun bindTabClickListeners() {
        // Header taps open MoreHotListActivity with section 0. The industry header passes 3 and
        // the concept header 5, matching the count of each header's request.
        industryHeader!!.setOnClickListener { v: View? ->
            MoreHotListActivity.start(
                activity,
                SectionLayout.SectionData(0),
                3
            )
        }

        conceptHeader!!.setOnClickListener { v: View? ->
            MoreHotListActivity.start(
                activity,
                SectionLayout.SectionData(0),
                5
            )
        }


        // Each tab tap is gated by refreshStockList. A rejected tap changes nothing on screen.
        tabHs!!.setOnClickListener { v: View? ->
            if (refreshStockList()) {
                switchTab(0)
            }
        }
        tabCy!!.setOnClickListener { v: View? ->
            if (refreshStockList()) {
                switchTab(1)
            }
        }
        tabKc!!.setOnClickListener { v: View? ->
            if (refreshStockList()) {
                switchTab(2)
            }
        }
    }
}
