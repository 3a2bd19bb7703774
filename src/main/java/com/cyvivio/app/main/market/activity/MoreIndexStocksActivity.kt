/*
 * Shows a paged list of stocks for one SimpleStock, fetched through a BigOrderFeed in one of two
 * modes chosen by the type flag: subscribing, or plain range requests. start() packs the stock,
 * title, page argument and flag into extras, readArguments unpacks them, and initContent builds
 * the header layout and creates the feed. Rows come back through onStocks, which switches to the
 * UI thread and hands them to the list base class; refresh and load more recompute the offset and
 * repeat the request in the same mode.
 */
package com.cyvivio.app.main.market.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import app.util.UiUtil
import app.util2.NumberUtils
import app.util2.PrintUtils
import app.util2.ViewUtils

import com.cyvivio.app.base.recycler.AbsRecyclerViewActivity
import com.cyvivio.app.base.recycler.BaseListAdapter
import com.cyvivio.app.base.recycler.InsetItemDecoration
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.base.list.IndexStocksFragment
import com.cyvivio.app.market.monitor.BigOrderFeed

import dz.astock.shiji.R

class MoreIndexStocksActivity : AbsRecyclerViewActivity<BaseStock>(), BigOrderFeed.Listener {
    private var stock: SimpleStock = SimpleStock(0, "")
    private var page = 1
    private var typeFlag: Boolean = false
    private var pageSize: Int = 20
    /**
     * Row index the next request starts from: 0 on refresh, the loaded row count on load more.
     */
    private var offset = 0
    private var title: String = ""

    private var dataLoader: BigOrderFeed? = null

    private val stockList: MutableList<BaseStock> = mutableListOf()

    /**
     * Called by the feed; it subscribes to the current range regardless of the type flag.
     */
    override fun onOpen() {
        dataLoader?.subscribeRange(page, offset, pageSize, stock)
    }

    override fun onStocks(stocks: List<BaseStock>?) {
        // Feed callbacks are moved to the main thread before touching the list; a null or empty
        // result is reported as a failure with an empty message.
        runOnUiThread {
            if (stocks.isNullOrEmpty()) {
                onFailure("")
            } else {
                onList(stocks, 0, "")
            }
        }
    }

    override fun initContent() {
        setTitle(title)

        // 往recyclerView上部添加标题布局
        val customFrame = LinearLayout(this)
        val frameParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        customFrame.layoutParams = frameParams
        customFrame.orientation = LinearLayout.VERTICAL
        LayoutInflater.from(this).inflate(R.layout.item_sj_index_stocks_title_layout, customFrame, true)
        val recyclerViewFrame = findViewById<FrameLayout>(R.id.recycle_view_root_layout_id)
        (recyclerView.parent as? ViewGroup)?.removeView(recyclerView)
        customFrame.addView(recyclerView)
        recyclerViewFrame.addView(customFrame, 0)

        // Only the non-subscribing mode requests data here. In subscribing mode the first rows
        // arrive through onOpen or onRefresh.
        dataLoader = BigOrderFeed(typeFlag, "", this)
        if (!typeFlag) {
            dataLoader?.requestRelatedRange(page, offset, pageSize, stock)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dataLoader?.close()
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return InsetItemDecoration(0, 0, 0, 0)
    }

    override fun createAdapter(): BaseListAdapter<BaseStock, out RecyclerView.ViewHolder> {
        class StocksAdapter(context: Context, dataSet: MutableList<BaseStock>) :
            BaseListAdapter<BaseStock, IndexStocksFragment.StockViewHolder>(context, dataSet) {
            override fun onBindItem(
                holder: IndexStocksFragment.StockViewHolder,
                position: Int
            ) {
                val stock = adapter.getItem(position)
                val priceDigits = MarketUtils.getPriceDecimals(stock.marketId)
                holder.getNameView()?.text =
                    if (!TextUtils.isEmpty(stock.name)) stock.name else "--"
                holder.getCodeView()?.text =
                    if (TextUtils.isEmpty(stock.code)) "--" else stock.code
                holder.getPriceView()?.textSize = 18f
                // Only the start padding is widened to 15 dp; the other sides keep their current
                // values.
                holder.getNameCodeLayout()?.let {
                    it.setPadding(
                        ViewUtils.dpToPx(
                            context,
                            15f
                        ), it.paddingTop,
                        it.paddingEnd, it.paddingBottom
                    )
                }
                // A real, non-zero price is shown; otherwise the last close, or "--" if that is
                // NaN too. For example, price 0.0 and last close 12.34 shows 12.34 at the market's
                // decimals.
                if (!stock.price.isNaN() && stock.price != 0.0) {
                    holder.getPriceView()?.text =
                        NumberUtils.formatDecimal(stock.price, priceDigits, true)
                } else {
                    holder.getPriceView()?.text = if (stock.lastClose.isNaN())
                        "--" else NumberUtils.formatDecimal(
                        stock.lastClose,
                        priceDigits,
                        true
                    )
                }

                // 涨跌幅
                val changePct = stock.changePct

                // 角标文字
                val buyText: Double

                // The badge shows buyPrice0 in subscribing mode and the change percent otherwise,
                // both formatted as a signed percent, so the two colours may differ: the price
                // follows the change percent and the badge follows its own value.
                if (typeFlag) {
                    buyText = stock.buyPrice0
                } else {
                    buyText = stock.changePct
                }
                // 角标文字
                holder.getChangePctView()?.text =
                    if (!buyText.isNaN()) NumberUtils.formatSignedPercent(buyText, 2) else "--"
                // 涨跌幅
                val heartColor =
                    UiUtil.getTrendColorByIndex(context, changePct, R.attr.quote_list_item_title)
                //角标颜色
                val buyColor =
                    UiUtil.getTrendColorByIndex(context, buyText, R.attr.quote_list_item_title)
                holder.getPriceView()?.setTextColor(heartColor)
                holder.getChangePctView()?.setTextColor(buyColor)

                // A tap opens the detail screen with the full item list and this row's position.
                holder.itemView.setOnClickListener {
                    StockDetailActivity.startActivityWithStocks(
                        activity,
                        Bundle(),
                        this.items,
                        position,
                        ""
                    )
                }
            }

            override fun onCreateItem(
                parent: ViewGroup,
                viewType: Int
            ): IndexStocksFragment.StockViewHolder {
                PrintUtils.debugLogger.d("NewIndexStocks", "onCreateViewHolderImpl()")
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_market_hot_stk, parent, false)
                return IndexStocksFragment.StockViewHolder(view)
            }

            /**
             * Row 0 gets type 0 and the rest type 1, but onCreateItem inflates the same layout for
             * every type.
             */
            override fun getItemType(position: Int): Int {
                return if (position == 0) {
                    0
                } else {
                    1
                }
            }
        }
        return StocksAdapter(this, stockList)
    }

    override fun onRefresh() {
        // Refresh starts again from row 0 in the same mode as the first load.
        offset = 0
        if (this.typeFlag){
            dataLoader?.subscribeRange(page, offset, pageSize, stock)
        }else{
            dataLoader?.requestRelatedRange(page, offset, pageSize, stock)
        }
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        // Keys match those written by start(); the fallback values apply only when the bundle
        // itself is null, since Bundle.getInt and getBoolean return 0 and false for a missing key.
        stock = arguments?.getParcelable<SimpleStock>("object") ?: SimpleStock(0, "")
        page = arguments?.getInt("arg") ?: 1
        typeFlag = arguments?.getBoolean("type") ?: false
        title = arguments?.getString("title") ?: ""
    }

    override fun onLoadMoreItem(lastItem: BaseStock?) {
        // For example, with 20 rows loaded the next request starts at offset 20 for another 20;
        // with no last item it starts from 0.
        val currentTotal = if (lastItem != null) {
            adapter.dataCount
        } else {
            0
        }
        offset = currentTotal
        if (this.typeFlag){
            dataLoader?.subscribeRange(page, offset, pageSize, stock)
        }else{
            dataLoader?.requestRelatedRange(page, offset, pageSize, stock)
        }
    }

    companion object {
        fun start(
            context: Context,
            title: String,
            typeFlag: Boolean,
            stock: SimpleStock,
            arg: Int
        ) {
            val bundle = Bundle().apply {
                putParcelable("object", stock)
                putString("title", title)
                putInt("arg", arg)
                putBoolean("type", typeFlag)
            }
            val intent = Intent(context, MoreIndexStocksActivity::class.java)
            // The new-task flag lets start() be called with a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
