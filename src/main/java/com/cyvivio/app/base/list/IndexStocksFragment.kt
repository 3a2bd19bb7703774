/*
 * Shows one ranked stock list for a market board, built by hand as rows in a vertical
 * LinearLayout. restoreState reads the board stock, rank type, title and request flag from the
 * arguments that newInstance writes. initViews then chooses between a one-off related-stock
 * request and a live subscription on BigOrderFeed. The feed answers through onStocks, which posts
 * showStocks to rebuild the title row, one row per stock and a load-more footer. Requests start
 * from initViews, onOpen or onShown, depending on the mode and the flag, and the feed is closed in
 * onDestroyView.
 */
package com.cyvivio.app.base.list

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.util.UiUtil
import app.util2.NumberUtils
import app.util2.PrintUtils
import app.util2.ViewUtils

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.MoreIndexStocksActivity
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.market.monitor.BigOrderFeed

import dz.astock.shiji.R

class IndexStocksFragment : BaseFragment(), BigOrderFeed.Listener {

    private var stockContainer: LinearLayout? = null
    private var titleView: View? = null
    // 0: gainers, 1: losers, 2: 3-minute gainers, 3: 3-minute losers
    private var rankType: Int = 0

    /**
     * Derived in initViews as true for rankType 2 or 3; it selects subscribe over requestRelated
     * and makes the percent column show buyPrice0 instead of changePct.
     */
    private var buyPriceMode: Boolean = false
    private var presenter: BigOrderFeed? = null
    /**
     * Holds the last non-empty result and is passed whole to StockDetailActivity, so the detail
     * screen can page through the same list; an empty result leaves it unchanged.
     */
    private val stocks = mutableListOf<BaseStock>()
    /**
     * The board whose stocks are ranked; BigOrderFeed.getMarketType maps it to the title prefix,
     * and it is sent with every request.
     */
    private var stock: SimpleStock = SimpleStock(0, "")
    private var title: String = ""
    private var requestDataOnStart: Boolean = true
    /**
     * Starts equal to requestDataOnStart and is set true after every onOpen, so only the first
     * onOpen can be held back by it.
     */
    private var visibleRequestPending: Boolean = true

    // 1 for the gainer lists, 0 for the loser lists
    private fun sortOrder(): Int {
        // Example: rankType 2 gives 1 and rankType 3 gives 0.
        return if (rankType == 0 || rankType == 2) 1 else 0
    }

    private fun getMarketTitle(): String {
        val s = when (rankType) {
            1 -> "跌幅榜"
            2 -> "3分钟涨幅"
            3 -> "3分钟跌幅"
            else -> "涨幅榜"
        }
        // Market types 1 to 4 each pick a board prefix, and any other value falls back to the
        // combined one; rankType 1 with market type 2 yields "深证-跌幅榜".
        val header = when (BigOrderFeed.getMarketType(stock)) {
            1 -> "上证-"
            2 -> "深证-"
            3 -> "科创板-"
            4 -> "创业板-"
            else -> "沪深-"
        }
        return "$header$s"
    }

    private fun isBuyPriceMode(): Boolean {
        return buyPriceMode
    }

    private fun showStocks(data: List<BaseStock>?) {
        // Null or empty data keeps only the title row and leaves the stocks list holding the
        // previous result.
        if (data == null || data.isEmpty()) {
            stockContainer!!.removeAllViews()
            stockContainer!!.addView(titleView)
            PrintUtils.debugLogger.debug("NewIndexStocks", "update() no data")
        } else {
            stocks.clear()
            stocks.addAll(data)
            // The container is rebuilt from scratch on every update, with the title first, the
            // stock rows next and the footer last.
            stockContainer!!.removeAllViews()
            stockContainer!!.addView(titleView)

            data.forEachIndexed { index, entity ->
                val vh = createViewHolder(stockContainer!!)
                bindViewHolder(vh, index, entity)
                stockContainer!!.addView(vh.itemView)
            }
            val more = TextView(context)
            more.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 40f))
            more.gravity = Gravity.CENTER
            more.setTextColor(ViewUtils.getThemeColor(context, R.attr.market_abs_child_click_more))
            more.textSize = 14f
            more.setText(R.string.click_load_more)
            stockContainer!!.addView(more)
            // The footer passes the same title, mode, board and sort order on to
            // MoreIndexStocksActivity.
            more.setOnClickListener {
                MoreIndexStocksActivity.start(requireContext(), getMarketTitle(), isBuyPriceMode(), stock, sortOrder())
            }
        }
    }

    override fun onOpen() {
        // In buy-price mode the first request waits for onOpen instead of initViews, and it needs
        // both requestDataOnStart and the pending flag.
        if (buyPriceMode && requestDataOnStart && visibleRequestPending) {
            requestData()
        }
        visibleRequestPending = true
    }

    override fun initViews() {
        buyPriceMode = rankType == 2 || rankType == 3
        // The presenter must exist before requestData runs; calls made earlier fall through the
        // safe calls and do nothing.
        presenter = BigOrderFeed(buyPriceMode, title, this)
        if (!buyPriceMode && requestDataOnStart) {
            requestData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the feed when the view goes away; initViews creates a new one on the next view.
        presenter?.close()
    }

    fun requestData() {
        // The ranked list is fetched once, while the buy-price lists subscribe for updates.
        if (!buyPriceMode) {
            presenter?.requestRelated(sortOrder(), stock)
        }
        else {
            presenter?.subscribe(sortOrder(), stock)
        }
    }

    override fun onStocks(stocks: List<BaseStock>?) {
        // showStocks rebuilds the container's views, so it runs through post rather than inside
        // the feed callback.
        post {
            showStocks(stocks)
        }
    }

    override fun onHidden(on: Boolean) {
        super.onHidden(on)
    }

    override fun onShown(on: Boolean) {
        super.onShown(on)
        // When requests are deferred, every time the fragment becomes visible it requests again.
        if (on && !requestDataOnStart) {
            requestData()
        }
    }

    override fun restoreState(bundle: Bundle?) {
        super.restoreState(bundle)
        // The keys match those written by newInstance. A missing bundle gives an empty stock,
        // rankType 0, the default title and requesting on start.
        stock = bundle?.getParcelable<SimpleStock>("object") ?: SimpleStock(0,"")
        PrintUtils.debugLogger.info("沪深ViewpagerStock:"+stock.code)
        rankType = bundle?.getInt("type") ?: 0
        title = bundle?.getString("title", "涨幅榜") ?: "涨幅榜"
        requestDataOnStart = bundle?.getBoolean("need_request_data") ?: true
        visibleRequestPending = requestDataOnStart
    }

    override fun bindViews(root: View?) {
        root!!
        val containerLayout = root.findViewById<FrameLayout>(R.id.empty_root_layout_id)
        stockContainer =  LinearLayout(context)
        stockContainer!!.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        stockContainer!!.orientation = LinearLayout.VERTICAL
        stockContainer!!.setBackgroundColor(ViewUtils.getThemeColor(context, R.attr.market_abs_child_trend_bg))
        // Inflated with attachToRoot false so that showStocks can add it back after each
        // removeAllViews.
        titleView = LayoutInflater.from(context).inflate(R.layout.item_sj_index_stocks_title_layout ,stockContainer, false)

        containerLayout!!.setBackgroundColor(Color.WHITE)
        containerLayout.addView(stockContainer)

    }

    private fun createViewHolder(parent: ViewGroup?): StockViewHolder {
        PrintUtils.debugLogger.debug("NewIndexStocks", "onCreateViewHolderImpl()")
        val v = LayoutInflater.from(context).inflate(R.layout.item_market_hot_stk, parent, false)
        return StockViewHolder(v)
    }

    private fun bindViewHolder(holder: StockViewHolder, position: Int, stock: BaseStock) {
        PrintUtils.debugLogger.debug("NewIndexStocks", "onBindViewHolderImpl($position)," + stock)
        // The number of decimals for the price comes from the stock's market.
        val digit = MarketUtils.getDecimalDigits(stock.marketId)
        holder.getNameView()?.text = if (TextUtils.isEmpty(stock.name)) "--" else stock.name

        holder.getCodeView()?.text = if (TextUtils.isEmpty(stock.code)) "--" else stock.code
        holder.getPriceView()?.textSize = 18F
        holder.getNameCodeLayout()?.let {
            it.setPadding(ViewUtils.dpToPx(context, 15f), it.paddingTop, it.paddingEnd, it.paddingBottom)
        }

        // Uses the current price when it is neither NaN nor zero, otherwise lastClose, otherwise
        // "--". For example, price 0.0 with lastClose 10.5 shows 10.5 in that market's digits.
        holder.getPriceView()?.text = when {
            !stock.price.isNaN() && stock.price != 0.0 -> NumberUtils.formatDecimal(stock.price, digit, true)
            stock.lastClose.isNaN() -> "--"
            else -> NumberUtils.formatDecimal(stock.lastClose, digit, true)
        }

        val changePct = stock.changePct
        // In buy-price mode the percent cell shows buyPrice0 and is coloured by its own sign,
        // while the price colour still follows changePct.
        val buyPrice0 = if (isBuyPriceMode()) stock.buyPrice0 else stock.changePct
        holder.getChangePctView()?.text = if (buyPrice0.isNaN()) "--" else NumberUtils.formatSignedPercent(buyPrice0, 2)
        val color = UiUtil.getTrendColorByIndex(context, changePct, R.attr.quote_list_item_title)
        val color1 = UiUtil.getTrendColorByIndex(context, buyPrice0, R.attr.quote_list_item_title)
        val changeValue = stock.lastClose
        holder.getPriceView()?.setTextColor(color)
        holder.getChangePctView()?.setTextColor(color1)
        // The position matches an index in stocks, because showStocks fills stocks from the same
        // data before binding.
        holder.itemView.setOnClickListener {
            StockDetailActivity.startActivityWithStocks(activity, Bundle(), stocks, position, "")
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_empty
    }

    override fun onRefresh() {
    }

    companion object {
        /**
         * The stock must be non-null, because the !! throws otherwise. The type is stored under
         * "type" and read back as rankType.
         */
        fun newInstance(stock: SimpleStock?, type: Int, title: String, needRequestData: Boolean): IndexStocksFragment {
            val fragment = IndexStocksFragment()
            val bundle = Bundle()
            PrintUtils.debugLogger.info("沪深ViewpagerStock1:" + stock!!.code)
            bundle.putParcelable("object", stock)
            bundle.putCharSequence("title", title)
            bundle.putInt("type", type)
            bundle.putBoolean("need_request_data", needRequestData)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Only looks up and holds the row's child views, and the RecyclerView base class keeps
     * itemView.
     */
    class StockViewHolder : RecyclerView.ViewHolder {

        private var nameCodeLayout: View? = null
        private val nameView: TextView?
        private val codeView: TextView?
        private val priceView: TextView?
        private val changePctView: TextView?

        fun getNameCodeLayout(): View? {
            return nameCodeLayout
        }

        fun getNameView(): TextView? {
            return nameView
        }

        fun getCodeView(): TextView? {
            return codeView
        }

        fun getPriceView(): TextView? {
            return priceView
        }

        fun getChangePctView(): TextView? {
            return changePctView
        }

        /**
         * findViewById returns null when the layout lacks an id, so every getter is nullable and
         * bindViewHolder uses safe calls.
         */
        constructor(itemView: View) : super(itemView) {
            nameCodeLayout = itemView.findViewById(R.id.stock_name_code_layout_id)
            nameView = itemView.findViewById(R.id.stock_name_id)
            codeView = itemView.findViewById(R.id.stock_code_id)
            priceView = itemView.findViewById(R.id.stk_price)
            changePctView = itemView.findViewById(R.id.stk_change_pct)
        }

    }
}
