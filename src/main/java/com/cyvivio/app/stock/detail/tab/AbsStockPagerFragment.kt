/*
 * Hosts one stock's detail page: it builds up to four child fragments (handicap "taxis", chart,
 * trade detail "teletext" and related "info"), asks a MarketDataPresenter for quotes, and routes
 * the data it gets back to those children. Presenter and push callbacks update the shared stock
 * and currentSymbol state, then send a Message to mainHandler. handleMessage then fans the update
 * out to whichever children are currently attached. onAttach must run before any callback, because
 * it creates mainHandler. bindViews must run before refresh or enable events, because it sets
 * pageRefresher, scrollView and swipeRefresh. initViews installs the presenter before it adds the
 * children. Scrolling also drives a trade-notice header through the host's TradeNoticeListener.
 */
package com.cyvivio.app.stock.detail.tab

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callback.ViewBinder
import app.util.FeatureAccessUtil
import app.util.OptionalStockUtil
import app.util.RefreshController
import app.util.UiUtil
import app.util2.NumberUtils
import app.util2.PrintUtils
import app.util2.RatioUtils
import app.util2.ThreadUtils
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.chart.AbstractChartFragment
import com.cyvivio.app.chart.ChartStrategyPage
import com.cyvivio.app.chart.StockChartFragment
import com.cyvivio.app.chart.bigchart.StockDataSource
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.fund.flow.FinanceFragment
import com.cyvivio.app.main.market.quotation.CleanDataListenerHost
import com.cyvivio.app.main.market.quotation.MarketIndexStocks
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.QuotationListener
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.ThrottledCleanDataListener
import com.cyvivio.app.main.market.quotation.entity.BrokerSet
import com.cyvivio.app.main.market.quotation.entity.Finance
import com.cyvivio.app.main.market.quotation.entity.MarketInfo
import com.cyvivio.app.main.market.quotation.entity.OtherStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant
import com.cyvivio.app.main.market.quotation.entity.TickPush
import com.cyvivio.app.main.market.quotation.entity.UpDownNum
import com.cyvivio.app.main.market.util.BrokerSetListener
import com.cyvivio.app.main.market.util.EnabledListener
import com.cyvivio.app.main.market.util.FlagListener
import com.cyvivio.app.main.market.util.QuotationUtils
import com.cyvivio.app.main.market.util.SymbolListListener
import com.cyvivio.app.main.market.util.TickPushListener
import com.cyvivio.app.main.market.widget.NewNestedScrollView
import com.cyvivio.app.main.market.widget.NewSwipeRefreshLayout
import com.cyvivio.app.main.market.widget.TitleBar
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.FutureRelatedStocksFragment
import com.cyvivio.app.market.handicap.TeletextBaseFragment
import com.cyvivio.app.market.handicap.TeletextFragment
import com.cyvivio.app.market.monitor.MarketDataPresenter
import com.cyvivio.app.market.monitor.SymbolCallback
import com.cyvivio.app.market.monitor.StockActionView
import com.cyvivio.app.market.monitor.StockDetailView
import com.cyvivio.app.market.monitor.TradeNoticeListener
import dz.astock.shiji.R

/**
 *抽象的pager fragment
 */
public abstract class AbsStockPagerFragment : TeletextBaseFragment(), ViewBinder,
        StockDetailView, QuotationListener, Handler.Callback, StockDataSource, EnabledListener {

    /**
     * Title bar passed in through setMoreContent; onSymbols fills in its title only while the
     * title is "--" or blank.
     */
    private var moreContent: TitleBar? = null
    //下拉刷新控件
    private var swipeRefresh: NewSwipeRefreshLayout? = null
    /**
     * Assigned in bindViews. onEnabledChanged dereferences it with !!, so enable events must not
     * arrive before the views are bound.
     */
    @JvmField protected var scrollView: NewNestedScrollView? = null
    @JvmField protected var shadowLayout: LinearLayout? = null
    /**
     * Built in bindViews around the swipe layout. postRefreshHelper dereferences it with !!, so
     * data callbacks that stop the spinner need bindViews to have run.
     */
    private var pageRefresher: RefreshController? = null
    /**
     * Set by setPresenter during initViews. The background task in requestQuote dereferences it
     * with !!, so no quote request may be made before setPresenter.
     */
    private var presenter: StockActionView? = null
    //交易提醒条的回调
    private var tradeNoticeListener: TradeNoticeListener? = null
    //读取symbol 数据的callback
    private var symbolListener: SymbolCallback? = null
    //订阅的stock
    private var currentSymbol: Symbol? = null
    //底部的更多视图
    @JvmField protected var moreContentView: TextView? = null
    @JvmField protected var infoLayout: FrameLayout? = null

    fun getInfoLayout(): FrameLayout? {
        return infoLayout
    }
    fun getShadowLayout(): LinearLayout? {
        return shadowLayout
    }
    fun getScrollView():NewNestedScrollView?{
        return scrollView
    }
    fun getMoreContentView(): TextView? {
        return moreContentView
    }
    private var mainHandler: Handler? = null

    /**
     * Registered with the host activity by registerCleanable. All four market-phase events funnel
     * into tryRefresh, so a burst of events within one minute triggers at most one quote and chart
     * refresh.
     */
    private val cleanCallback = object : ThrottledCleanDataListener() {

        //距离上次刷新超过1分钟才刷新
        private fun needRefresh(): Boolean {
            // Example: if lastResumeTime is t and an event comes at t+30 s, the gap of 30000 ms
            // fails the check and nothing refreshes. At t+61 s it passes and lastResumeTime moves
            // to that moment, so the next refresh needs another full minute.
            val tempTime = System.currentTimeMillis()
            if (tempTime - lastResumeTime > 60 * 1000L) {
                lastResumeTime = tempTime
                return true
            }
            return false
        }

        private fun tryRefresh() {
            if (needRefresh()) {
                requestQuote()
                refreshChartFragment()
            }
        }

        /**
         * 自动刷新的事件
         */
        override fun handleBetweenCallAuctionAndOpen(context: Context, mi: MarketInfo, serverTime: String) {
            tryRefresh()
        }
        override fun handleInCallAuction(context: Context, mi: MarketInfo, serverTime: String) {
            tryRefresh()
        }
        override fun handleClearData(context: Context, mi: MarketInfo, serverTime: String) {
            tryRefresh()
        }
        override fun handleSyncTrendData(context: Context, mi: MarketInfo, serverTime: String) {
            tryRefresh()
        }
    }
    /**
     * Shared by onResume and the clean-data throttle; both overwrite it with the current time.
     */
    private var lastResumeTime = 0L


    /**
     * 在页面恢复的时候调用
     */
    override fun onResume() {
        super.onResume()
        PrintUtils.debugLogger.d("AbsPagerFragment", "onResume() isFragmentShown=$isVisibleToUser")
        // Because this resets the throttle clock, clean-data events in the first minute after
        // resume do not refresh.
        lastResumeTime = System.currentTimeMillis()
    }

    override fun onPause(){
        super.onPause()
        PrintUtils.debugLogger.d("AbsPagerFragment", "onPause()")
    }

    /** 延时1s刷新 */
    public fun refreshWithDelay() {
        // Runs on the base class handler after one second. Any exception from the request or the
        // chart refresh is caught and printed, so it does not escape the posted task.
        handler.postDelayed({
            try {
                requestQuote()
                refreshChartFragment()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1000L)

    }

    /**
     * 不保存状态
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }


    /**
     * 请求实时报价
     */
    private fun requestQuote() {
        // Copies only the market id and code, so the background task works on a fixed key even if
        // stock's push fields change later.
        val tempStock = SimpleStock(stock.marketId, stock.code)

        // The permission result is read on the calling thread before the request is queued, and it
        // is passed into onStockRefresh.
        val enable = FeatureAccessUtil.isFunctionEnabled(context, tempStock.marketId)

        ThreadUtils.executeRequest(Runnable {
            //请求实时报价
            presenter!!.onStockRefresh(tempStock, enable)
            if (enable) {
                presenter!!.onStockSelected(tempStock)
                //商品实时涨跌家数
                val typeCode = MarketUtils.getTypeCode(tempStock)
                // The first matching branch wins. Markets that use trade codes send
                // stock.tradeCode parsed as an int. Otherwise a type code other than -1 is used.
                // Otherwise overseas markets send their market id, and GEM_INDEX is sent as 2031.
                // If none match, no up/down request is made.
                if (MarketUtils.usesTradeCode(tempStock.marketId)) {
                    presenter!!.onUpDownBatchLoaded(NumberUtils.parseInt(stock.tradeCode))
                } else if (typeCode != -1) {
                    presenter!!.onUpDownBatchLoaded(typeCode)
                } else if (MarketUtils.isOverseasMarket(tempStock.marketId)) {
                    val newMarketId = if (tempStock == MarketIndexStocks.GEM_INDEX)
                        2031 else tempStock.marketId
                    presenter!!.onUpDownLoaded(newMarketId)
                }
                //涡轮数据和权证数据
                if (MarketUtils.hasDetailPage(tempStock.marketId)) {
                    presenter!!.onWarrantLoaded(tempStock)
                }
            }
        })
    }
    //注册接口
    private fun registerCleanable() {
        // Only a host activity that implements CleanDataListenerHost receives cleanCallback. This
        // is called again on every onResumeRefresh, which sets the same listener each time.
        val activity = activity
        if (activity != null && activity is CleanDataListenerHost) {
            activity.setListener(cleanCallback)
        }
    }


    /**
     * Every child fragment gets the same three keys, taken from the fragment's stock, extraFlag
     * and argument fields.
     */
    private fun createArgument(): Bundle {
        val bundle = Bundle()
        bundle.putParcelable("object", stock)
        bundle.putBoolean("what", extraFlag)
        bundle.putInt("arg", argument)
        return bundle
    }

    /**
     * Runs setPresenter first, so with extraFlag set the refresh inside it only reaches children
     * already in the child manager. initFragments then adds any missing ones.
     */
    override fun initViews() {
        //初始化presenter,并且请求当前的报价
        setPresenter(MarketDataPresenter( this))
        //初始化fragment
        initFragments()

        // Only when extraFlag is set does this page listen for clean-data events and post a
        // dispatchShown call for after the current work.
        if (extraFlag) {
            //注册清盘回调
            registerCleanable()
            //通知页面已显示
            post(Runnable {
                dispatchShown()
            })
        }
    }

    override fun bindViews(root: View) {
        //设置下拉刷新
        val swipeRefresh = root.findViewById<NewSwipeRefreshLayout>(R.id.swipe_refresh_layout_id)!!.also { this.swipeRefresh = it }
        //对nested srollview 进行设置
        val scrollView = root.findViewById<NewNestedScrollView>(R.id.scrollview_id)!!.also { this.scrollView = it }
        swipeRefresh.setColorSchemeColors(
                UiUtil.getThemeAttrColor(root.context, R.attr.swipe_refresh_color))
        // This fragment is passed as the ViewBinder, whose bindView method below requests quotes
        // and refreshes every child.
        pageRefresher = RefreshController(swipeRefresh, handler, this)

        scrollView.setOnScrollBottomListener(object : NewNestedScrollView.OnScrollBottomListener {
            // Set when the notice fires on an upward scroll and cleared on a downward one, so
            // onNotice fires once per crossing rather than on every scroll step.
            private var notification = false
            override fun onScrollBottomReached(v: View, scrollY: Int, scrollX: Int, scrollYOldY: Int, scrollYOldX: Int) {
                onNestedScroll(v, scrollY, scrollX, scrollYOldY, scrollYOldX)
            }

            // Clears the loading flag on this fragment and on the info child when a scroll
            // position is reported. onScrollChanged sets it again.
            override fun onScrollPosition(v: View, percent: Int) {
                setLoading(false)
                findInfoFragment()?.setLoading(false)
            }

            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                setLoading(true)
                findInfoFragment()?.setLoading(true)
                //判断是当前是否应该显示交易提示bar
                val noticeHeight = UiUtil.pxToDp(55)
                if (oldt > t) {
                    if (t <= noticeHeight && !notification) {
                        notification = true
                        headerShown = false
                        if (tradeNoticeListener != null && stock != null) {
                            tradeNoticeListener!!.onNotice(stock.code)
                        }
                    }
                } else if (t > oldt && t >= noticeHeight) {
                    if (stock != null) {
                        notification = false
                        headerShown = true
                        if (tradeNoticeListener != null) {
                            bindHeader(tradeNoticeListener!!, stock)
                        }
                    }
                }
                // The subclass hook runs after the header logic, on every scroll change.
                this@AbsStockPagerFragment.onScrollChanged(l, t, oldl, oldt)
            }

        })

        this.swipeRefresh = swipeRefresh
        this.scrollView = scrollView
        //阴影部分
        shadowLayout = root.findViewById(R.id.pager_shadow_layout_id)
        moreContentView = root.findViewById(R.id.tv_more_content)
        infoLayout = root.findViewById(R.id.info_layout_id)
    }

    /**
     * Non-null only when the host context implements FlagListener. onShown then reports true
     * through it.
     */
    private var refreshCallback: FlagListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each callback is kept only if the host context implements that interface; otherwise it
        // becomes null and its uses are skipped.
        tradeNoticeListener = if (context is TradeNoticeListener) context else null
        symbolListener = if (context is SymbolCallback) context else null
        refreshCallback = if (context is FlagListener) context else null
        // Every data callback posts to mainHandler, which runs on the main looper. Callbacks reaching
        // this fragment before onAttach would find mainHandler still null.
        mainHandler = Handler(Looper.getMainLooper(), this)
    }

    protected open fun onNestedScroll(v: View, scrollY: Int, scrollX: Int, scrollYOldY: Int, scrollYOldX: Int) {
    }

    protected open fun onScrollChanged(sl: Int, st: Int, oldl: Int, oldt: Int) {
        //单独抽出来scrollChanged的开放接口
    }

    /**
     * Falls back to lastClose when price is NaN. For example, price NaN and lastClose 12.3 make
     * latestPrice 12.3. The current symbol's warrant is then recalculated at that price and sent
     * to the main thread as a MESSAGE_WARRANT.
     */
    fun onPriceCalculated(symbol: Symbol) {
        if(symbol.price.isNaN()){
            latestPrice = symbol.lastClose
        }else{
            latestPrice = symbol.price
        }
        val mCurrentSymbol = currentSymbol
        if (mCurrentSymbol != null) {
            //牛熊证，窝轮计算
            val symbolWarrant = mCurrentSymbol.symbolWarrant
            symbolWarrant.calculate(latestPrice)
            val msg = Message.obtain()
            msg.what = MESSAGE_WARRANT
            msg.obj = symbolWarrant
            // Needs onAttach to have created mainHandler.
            mainHandler!!.sendMessage(msg)
        }
    }

    /**
     * Runs on the main looper. MESSAGE_PUSH refreshes the handicap, chart and teletext from
     * currentSymbol. The chart symbol list is forwarded only when the message carries a list,
     * which onSymbolPush sends and onSymbols does not. MESSAGE_WARRANT is told apart by the
     * runtime type of obj; a null obj matches nothing, yet the message is still reported as
     * handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MESSAGE_PUSH -> {
                dispatchQuoteUpdate(currentSymbol, null, null, null)
                updateChart(currentSymbol)
                updateTeletext(currentSymbol)
                if (msg.obj is List<*>) {
                    @Suppress("UNCHECKED_CAST")
                    updateChartSymbols(msg.obj as List<Symbol>)
                }
                if (tradeNoticeListener != null && headerShown) {
                    //刷新交易提醒条报价
                    bindHeader(tradeNoticeListener!!, stock)
                }
            }
            MESSAGE_WARRANT -> {
                if (msg.obj is SymbolWarrant) {
                    dispatchQuoteUpdate(currentSymbol, null, null, msg.obj as SymbolWarrant)
                } else if (msg.obj is UpDownNum) {
                    dispatchQuoteUpdate(currentSymbol, msg.obj as UpDownNum, null, null)
                } else if (msg.obj is Finance) {
                    //将过来的财务数据更新在股票信息里
                    if (currentSymbol != null) {
                        // Finance is merged into currentSymbol before the dispatch, so the
                        // handicap receives a symbol that already holds the new figures.
                        currentSymbol!!.copy(msg.obj as Finance)
                    }
                    dispatchQuoteUpdate(currentSymbol, null, msg.obj as Finance, null)
                }
            }
            else -> return false
        }
        return true
    }

    /** 更新盘口fragment的数据。 */
    private fun dispatchQuoteUpdate(symbol: Symbol?, upDownNum: UpDownNum?, finance: Finance?, warrant: SymbolWarrant?) {
        post(Runnable {
            val taxis = findTaxisFragment()
            if (symbol != null && taxis != null) {
                taxis.setSymbol(symbol)
            }
            if (upDownNum != null && taxis != null) {
                taxis.setUpDown(upDownNum)
            }
            if (finance != null && taxis != null) {
                taxis.setFinance(finance)
            }
            if (warrant != null && taxis != null) {
                taxis.setWarrant(warrant)
            }
        })
    }

    /**
     * fragment切换时收到通知，可选择刷新数据。
     */
    override fun onShown(shown: Boolean) {
        super.onShown(shown)
        if (shown) {
            // The global flag is read and then cleared, so only the first page shown after it was
            // set refreshes its current chart.
            onResumeRefresh(OptionalStockUtil.isBoolFlagSet())
            OptionalStockUtil.setBoolFlag(false)
            refreshCallback?.onFlagChanged(true)
        }
        PrintUtils.debugLogger.d("AbsPagerFragment", "onFragmentShown() $stock")
    }

    /**
     * Re-registers for clean data and requests quotes at once. The children are notified 300 ms
     * later.
     */
    private fun onResumeRefresh(refreshChart: Boolean) {
        registerCleanable()
        requestQuote()
        handler.postDelayed(Runnable { notifyFragments(refreshChart) }, 300L)
    }

    override fun onEnabledChanged(enabled: Boolean) {
        // Applies the same intercept setting to both the scroll view and the swipe layout, so they
        // switch together.
        scrollView!!.touchInterceptHelper.setNeedIntercept(enabled)
        swipeRefresh!!.touchInterceptHelper.setNeedIntercept(enabled)
    }

    /** 接收逐笔成交推送。 */
    override fun onTickPush(ticks: List<TickPush>, marketId: Int) {
        //权限判断
        if (!isAdded || !FeatureAccessUtil.isFunctionEnabled(context, stock.marketId)) {
            return
        }
        post( {
            //成交明细
            val items = childFragmentManager.findFragmentByTag("teletext")
            if (items is TickPushListener) {
                items.onTicks(ticks)
            }
            //动态图表
            val chart = childFragmentManager.findFragmentByTag("chart")
            if (chart is TickPushListener) {
                chart.onTicks(ticks)
            }
        })
    }

    /**
     * 商品详情刷新
     */
    override fun onSymbolPush(symbols: List<Symbol>, notify: Int) {
        // Two early exits: the feature is disabled, or onSymbols has not yet supplied a current
        // symbol.
        if (FeatureAccessUtil.isFunctionEnabled(context, stock.marketId)) {
            if (currentSymbol == null) {
                return
            }
        } else {
            return
        }
        //处于loading阶段时不更新
        if (isLoading()) {
            return
        }
        // Every symbol in the batch that matches the page stock is merged into both currentSymbol
        // and stock. The whole batch, matching or not, still goes to the chart through the
        // message.
        for (symbol in symbols) {
            if (stock.isSameAs(symbol)) {
                currentSymbol!!.copyPush(symbol)
                stock.copyPush(symbol)
            }
        }
        val msg = Message.obtain()
        msg.what = MESSAGE_PUSH
        msg.obj = symbols
        mainHandler!!.sendMessage(msg)
    }

    /**
     * Only the first element is used. An empty list just stops the refresh spinner and leaves
     * stock and currentSymbol unchanged.
     */
    public override fun onSymbols(symbols: List<Symbol>) {
        postRefreshHelper()
        if (symbols.isNotEmpty()) {
            stock.copy(symbols[0])
            currentSymbol = symbols[0]
            moreContent?.apply {
                val title = getTitle()
                // Overwrites the title only when it is the "--" placeholder or only whitespace, so
                // a title set elsewhere is kept.
                if (title == "--" || title?.trim()?.isEmpty()==true) {
                    setTitle( QuotationUtils.getDisplayName(this@AbsStockPagerFragment.context, currentSymbol))
                }
            }
            symbolListener?.onSymbol(symbols[0])
            val msg = Message.obtain()
            msg.what = MESSAGE_PUSH
            msg.obj = null
            // A null obj makes handleMessage skip updateChartSymbols for this initial load.
            mainHandler!!.sendMessage(msg)
        }
    }

    /**
     * 更新服务器时间
     */
    override fun onServerTime(serverTime: String) {
        // findTaxisFragment returns null when the fragment is detached, in which case the time is
        // dropped.
        val taxis = findTaxisFragment()
        taxis?.setSourceTag(serverTime)
    }

    /**
     * 商品实时涨跌统计
     */
    override fun onUpDown(upDownNum: UpDownNum?) {
        postRefreshHelper()
        val msg = Message.obtain()
        msg.what = MESSAGE_WARRANT
        msg.obj = upDownNum
        mainHandler!!.sendMessage(msg)
    }

    /**
     * 涡轮、牛熊证数据
     */
    override fun onWarrant(warrant: SymbolWarrant?) {
        // The warrant is calculated only once a price is known; before that it is passed on
        // uncalculated.
        if (warrant != null && !latestPrice.isNaN()) {
            warrant.calculate(latestPrice)
        }
        postRefreshHelper()
        val msg = Message.obtain()
        msg.what = MESSAGE_WARRANT
        msg.obj = warrant
        mainHandler!!.sendMessage(msg)
    }

    /**
     * 接收财务数据
     */
    override fun onFinance(finance: Finance?) {
        // Kept so that getFinance can return the last value, including null.
        this.finance = finance
        postRefreshHelper()
        val msg = Message.obtain()
        msg.what = MESSAGE_WARRANT
        msg.obj = finance
        mainHandler!!.sendMessage(msg)
        financeListener?.onFinanceLoaded(finance)
    }

    /**
     * With extraFlag set, installing a presenter immediately requests quotes and refreshes the
     * existing children.
     */
    override fun setPresenter(presenter: StockActionView) {
        this.presenter = presenter
        if (extraFlag) {
            requestQuote()
            refreshAllFragments()
        }
    }

    override fun onBrokerSet(brokerSet: BrokerSet) {
        //权限判断
        if (FeatureAccessUtil.isFunctionEnabled(context, stock.marketId)) {
            val brokerFragment = childFragmentManager.findFragmentByTag("teletext")
            if (brokerFragment is BrokerSetListener) {
                brokerFragment.onBrokerSet(brokerSet)
            }
        }
    }

    //下拉刷新
    override fun bindView(refreshLayout: View) {
        requestQuote()
        refreshAllFragments()
    }

    /**
     * Each slot is created only when no child with its tag exists, so children the child manager
     * already holds are kept. The handicap uses add and the others use replace. A factory
     * returning null leaves the slot empty and hides its container. The info child is requested
     * only for markets where hasInfoTab is false.
     */
    private fun initFragments() {
        //动态竹节图、成交明细、
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        val taxisFragment: AbsHandicapFragment?
        if (fm.findFragmentByTag(TAG_TAXIS) == null) {
            taxisFragment = createTaxisFragment(stock)
            if (taxisFragment != null) {
                taxisFragment.setArguments(createArgument())
                transaction.add(R.id.taxis_layout_id, taxisFragment, TAG_TAXIS)
            }
        }
        val chartFrag = fm.findFragmentByTag(TAG_CHART)
        if (chartFrag == null) {
            //创建分时图部分
            val chartFragment = createChartFragment(stock)
            if (chartFragment != null) {
                chartFragment.setArguments(createArgument())
                transaction.replace(R.id.chart_layout_id, chartFragment, TAG_CHART)
            }
        }
        if (fm.findFragmentByTag(TAG_TELETEXT) == null) {
            //成交明细和经纪部分
            val teletextFragment = createTeletextFragment(stock)
            if (teletextFragment != null) {
                teletextFragment.setArguments(createArgument())
                transaction.replace(R.id.teletext_layout_id, teletextFragment, TAG_TELETEXT)
                view?.findViewById<View>(R.id.teletext_layout_id)?.visibility=View.VISIBLE
            } else {
                view?.findViewById<View>(R.id.teletext_layout_id)?.visibility=View.GONE
            }
        }
        if (fm.findFragmentByTag(TAG_INFO) == null) {
            //相关联期指
            var infoFragment: BaseFragment? = null
            if(!MarketUtils.hasInfoTab(stock.marketId)) {
                infoFragment = createInfoFragment(stock)
            }
            if (infoFragment != null) {
                infoFragment.setArguments(createArgument())
                transaction.replace(R.id.info_layout_id, infoFragment, TAG_INFO)
                view?.findViewById<View>(R.id.info_layout_id)?.visibility=View.VISIBLE
            } else {
                //有些期货没有相关联期指数据
                view?.findViewById<View>(R.id.info_layout_id)?.visibility = View.GONE
            }
        }
        // commit schedules the transaction, so the new children cannot be found by tag until it
        // executes.
        transaction.commit()
    }

    fun setMoreContent(titleBar: TitleBar?) {
        moreContent = titleBar
    }

    /**
     * 创建图表fragment
     */
    private fun createChartFragment(stock: BaseStock): AbstractChartFragment? {
        PrintUtils.debugLogger.i("AbsPagerFragment", "createChartFragment($stock) from:$fromSource")
        // Exactly "Methods" selects ChartStrategyPage; any other value, including null, selects
        // StockChartFragment.
        return if (TextUtils.equals(fromSource, "Methods")) {
            ChartStrategyPage()
        } else {
            StockChartFragment()
        }
    }

    /**
     * Subclasses return null to leave a section out; initFragments then skips it, and for teletext
     * and info it hides the container.
     */
    protected abstract fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment?
    protected abstract fun createInfoFragment(stock: BaseStock): BaseFragment?
    protected abstract fun createTeletextFragment(stock: BaseStock): BaseFragment?

    /**
     * 刷新所有子页面。
     */
    private fun refreshAllFragments() {
        // Children are visited in handicap, chart, teletext, info order. Only those implementing
        // OnRefreshListener are refreshed.
        val tags = arrayOf(TAG_TAXIS, TAG_CHART, TAG_TELETEXT, TAG_INFO)
        val fm = childFragmentManager
        for (tag in tags) {
            val fragment = fm.findFragmentByTag(tag)
            if (fragment is SwipeRefreshLayout.OnRefreshListener) {
                (fragment as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            }
        }
    }

    /**
     * 通知子页面已显示。
     *
     * @refreshCurrent  为true时刷新当前图表。
     */
    private fun notifyFragments(refreshCurrent: Boolean) {
        // When refreshCurrent is true, the chart gets refreshCurrentChart instead of
        // dispatchShown. Every other BaseFragment child gets dispatchShown.
        if (!isAdded) {
            return
        }
        val tags = arrayOf(TAG_TAXIS, TAG_CHART, TAG_TELETEXT, TAG_INFO)
        val fm = childFragmentManager
        for (tag in tags) {
            val fragment = fm.findFragmentByTag(tag)
            if (refreshCurrent && TextUtils.equals(tag, TAG_CHART)) {
                if (fragment is AbstractChartFragment) {
                    fragment.refreshCurrentChart()
                }
            } else if (fragment is BaseFragment) {
                fragment.dispatchShown()
            }
        }
    }

    private fun findInfoFragment() : BaseFragment?{
        return if (isAdded) {
            val fragment = childFragmentManager.findFragmentByTag(TAG_INFO)
            if (fragment is BaseFragment) {
                fragment
            } else null
        } else null
    }
    private fun findTaxisFragment(): AbsHandicapFragment? {
        return if (isAdded) {
            val fragment = childFragmentManager.findFragmentByTag(TAG_TAXIS)
            if (fragment is AbsHandicapFragment) {
                fragment
            } else null
        } else null
    }
    private fun refreshChartFragment(){
        val chart = childFragmentManager.findFragmentByTag(TAG_CHART)
        if(chart is SwipeRefreshLayout.OnRefreshListener){
            (chart as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
    }
    /**
     * Stops the spinner on the base class handler's thread rather than the calling thread; it
     * needs bindViews to have created pageRefresher.
     */
    private fun postRefreshHelper() {
        handler.post {
            pageRefresher!!.stopRefreshing()
        }
    }
    /**
     * 更新图表的报价
     */
    private fun updateChart(symbol: Symbol?) {
        if (!isAdded) {
            return
        }
        val chartFragment = childFragmentManager.findFragmentByTag(TAG_CHART)
        if (chartFragment is AbstractChartFragment) {
            chartFragment.onSymbolChanged(symbol)
        }
    }

    private fun updateTeletext(symbol: Symbol?) {
        if (!isAdded) {
            return
        }
        val teletextFragment = childFragmentManager.findFragmentByTag(TAG_TELETEXT)
        if (teletextFragment is TeletextFragment) {
            teletextFragment.onSymbolChanged(symbol)
        }
    }

    /**
     * Converts each OtherStock to its SimpleStock in list order. It does nothing unless the info
     * child is a FutureRelatedStocksFragment.
     */
    public fun updateInfoStocks(others: List<OtherStock>) {
        if (!isAdded) {
            return
        }
        val infoFragment = childFragmentManager.findFragmentByTag(TAG_INFO)
        if (infoFragment is FutureRelatedStocksFragment) {
            val stocks = ArrayList<SimpleStock>(others.size)
            for (other in others) {
                stocks.add(other.simpleStock)
            }
            infoFragment.setRelatedStocks(stocks)
        }
    }

    /**
     * 更新图表的推送列表
     */
    private fun updateChartSymbols(symbols: List<Symbol>) {
        if (!isAdded) {
            return
        }
        val chart = childFragmentManager.findFragmentByTag(TAG_CHART)
        if (chart is SymbolListListener) {
            chart.onSymbols(symbols)
        }
    }

    /**
     * 延时检查关联期货页，仅输出日志。
     */
    fun removeStaleFragments(stock: BaseStock?) {
        handler.postDelayed(Runnable {
            try {
                val fm = childFragmentManager
                val infoFragment = fm.findFragmentByTag(TAG_INFO)
                if (infoFragment is FutureRelatedStocksFragment) {
                    PrintUtils.debugLogger.e("AbsPagerFragment", "删除INFO对应的fragment!")
                }
            } catch (e: Exception) {
                if (stock != null) {
                    PrintUtils.debugLogger.info("AbsPagerFragment", "删除当前商品[" + stock.marketId + "," + stock.code + "," + stock.name + "]对应的相关联期货列表布局异常。", e)
                } else {
                    PrintUtils.debugLogger.info("AbsPagerFragment", "删除当前商品（null）相关联期货列表布局异常。", e)
                }
            }
        }, 50L)
    }

    /**
     * Uses lastClose when price is zero or NaN. For example, price 0, lastClose 8.5 and dec 2
     * format 8.5 to two decimals. The subtitle is changePct with the same decimals, and the colour
     * comes from the sign-dependent trend colour for change.
     */
    private fun bindHeader(listener: TradeNoticeListener, stock: BaseStock) {
        val priceStr = RatioUtils.formatDefault(if (RatioUtils.isZeroOrNaN(stock.price)) stock.lastClose else stock.price, stock.dec)
        val subTitle = RatioUtils.formatSignedAmount(stock.changePct, stock.dec)
        val color = UiUtil.getTrendColorByIndex(context, stock.change, R.attr.app_subtitle)
        listener.onTradeNotice(priceStr, subTitle, color)
    }

    /**
     * Null until onSymbols has delivered a non-empty list.
     */
    override fun getSymbol() = currentSymbol
    override fun getFinance() = finance

    override fun getLayoutRes(): Int {
        return R.layout.activity_market_stock_detail_pager
    }

    companion object {
        private const val TAG_TAXIS = "taxis"
        private const val TAG_TELETEXT = "teletext"
        private const val TAG_CHART = "chart"
        private const val TAG_INFO = "info"
        /**
         * what codes shared by the senders and handleMessage; MESSAGE_WARRANT also carries up/down
         * and finance payloads.
         */
        private const val MESSAGE_PUSH = 1
        private const val MESSAGE_WARRANT = 2
    }

    /**
     * True after a downward scroll past the notice threshold. While true, each MESSAGE_PUSH
     * rebinds the trade-notice header with fresh prices.
     */
    private var headerShown=false
    /**
     * Stays NaN until onPriceCalculated runs; onWarrant skips calculation while it is NaN.
     */
    private var latestPrice=Double.NaN
    private var finance:Finance? =null
    private var financeListener: FinanceFragment.FinanceCallback? = null
}
