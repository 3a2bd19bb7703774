/*
 * Shows broker rankings: a left column of broker names and a right table of buy and sell counts
 * with high and weighted prices. Each incoming page is sorted by the current sort settings. The
 * row at the remembered tapped position is then marked selected and reported, and only after that
 * is the list passed to the base class. Both adapters read the same isSelected flag, so the
 * highlight lines up across the two columns.
 */
package com.cyvivio.app.main.market.feature.living

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import app.util2.ViewUtils
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.widget.quote.MultiColumnAdapter
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter
import com.cyvivio.app.widget.quote.QuoteRowAdapter
import com.cyvivio.app.widget.quote.QuoteRowTableView
import com.cyvivio.app.widget.quote.SingleColumnAdapter
import dz.astock.shiji.R

/**
 * 券商排行列表界面
 */
class BrokerRankFragment : BaseRankFragment<BtBrokerRank>() {
    override fun onList(
        result: MutableList<BtBrokerRank>?,
        page: Int,
        more: String?
    ) {
        // result must not be null. buy_count fills sortDelta's left count and sell_count its right
        // count, so sort type 2 orders by buys and 3 by sells.
        result!!.sortWith(Comparator { lData: BtBrokerRank, rData: BtBrokerRank ->
            this.sortDelta(
                queryField.sortType,
                lData.buy_count, lData.sell_count, rData.buy_count, rData.sell_count
            )
        })
        // Selection follows the position, not the broker: whichever row sits at that index after
        // resorting is highlighted and reported to the listener, if one is set. Example: a
        // remembered position of 2 on a 5-row page marks the third sorted row. On a 2-row page
        // nothing is flagged and no callback fires.
        if (loadMarketIds() >= 0 && loadMarketIds() < result.size) {
            for (item in result) {
                item.isSelected = false
            }
            result[loadMarketIds()].isSelected = true
            val callback = createCleanDataCallback()
            callback?.onItemChanged(result[loadMarketIds()], loadMarketIds())
        }
        super.onList(result, page, more)
    }

    override fun createLeftAdapter(): SingleColumnAdapter<BtBrokerRank> {
        return object : QuoteLeftColumnAdapter<BtBrokerRank>(context, this@BrokerRankFragment) {

            override fun bindContent(
                holder: SingleColumnAdapter.SingleRowHolder,
                item: BtBrokerRank?
            ): Boolean {
                val txt = holder.view.findViewById<TextView>(R.id.title_id)
                // Code and mark views are hidden, so the cell shows only the broker name, inset by
                // 10dp.
                holder.view.findViewById<View?>(R.id.code_id)?.visibility = View.GONE
                holder.view.findViewById<View?>(R.id.mark_id)?.visibility = View.GONE
                txt.setPadding(ViewUtils.dpToPx(this@BrokerRankFragment.context, 10f), txt.paddingTop, txt.paddingRight, txt.paddingBottom)
                txt.text = item!!.brokername
                txt.textSize = 16f
                // Background follows the selection flag, the same way drawCellBackground does in
                // the right table.
                holder.view.setBackgroundColor(
                    ViewUtils.getThemeColor(
                        this@BrokerRankFragment.context,
                        if (item?.isSelected == true) R.attr.broker_tracking_list_item_selected else R.attr.quote_list_item_bg
                    )
                )
                return true
            }
        }
    }

    override fun createRightAdapter(): MultiColumnAdapter<BtBrokerRank> {
        return object : QuoteRowAdapter<BtBrokerRank>(context, this@BrokerRankFragment) {
            override fun getCellStyle(
                item: BtBrokerRank?,
                columnIndex: Int
            ): QuoteRowTableView.QuoteCellStyle {
                val style = QuoteRowTableView.QuoteCellStyle()
                style.color = ViewUtils.getThemeColor(this@BrokerRankFragment.context, R.attr.broker_tracking_title)
                // Column 0 always shows the fixed trend label in its own colour. Columns 1, 2 and
                // 5 show total, buy and sell counts, and 3, 4, 6 and 7 show a formatted price
                // followed by its count in brackets. Any other index shows "--".
                when (columnIndex) {
                    0 -> {
                        style.text = ViewUtils.getString(this@BrokerRankFragment.context, R.string.bt_list_trend)
                        style.color = ViewUtils.getThemeColor(this@BrokerRankFragment.context, R.attr.broker_tracking_count)
                    }

                    // The total is the sum of both counts; for example, 12 buys and 8 sells show
                    // "20".
                    1 -> style.text = (item!!.buy_count + item.sell_count).toString()
                    2 -> style.text = item!!.buy_count.toString()
                    3 -> style.text =
                        formatPrice(item!!.buy_high_price).toString() +
                                '(' +
                                item.buy_high_count +
                                ')'

                    4 -> style.text =
                        formatPrice(item!!.buy_weight_price).toString() +
                                '(' +
                                item.buy_weight_count +
                                ')'

                    5 -> style.text = item!!.sell_count.toString()
                    6 -> style.text =
                        formatPrice(item!!.sell_high_price).toString() +
                                '(' +
                                item.sell_high_count +
                                ')'

                    7 -> style.text =
                        formatPrice(item!!.sell_weight_price).toString() +
                                '(' +
                                item.sell_weight_count +
                                ')'

                    else -> style.text = "--"
                }
                return style
            }

            override fun drawCellBackground(
                table: QuoteRowTableView<BtBrokerRank?>?,
                canvas: Canvas?,
                x0: Int,
                y0: Int,
                y1: Int,
                centerLineWidth: Paint?,
                rowData: BtBrokerRank?
            ) {
                // Fills the whole cell canvas. A null row gets the unselected colour, and a null
                // canvas draws nothing.
                if (rowData?.isSelected == true) {
                    canvas?.drawColor(
                        ViewUtils.getThemeColor(
                            this@BrokerRankFragment.context,
                            R.attr.broker_tracking_list_item_selected
                        )
                    )
                } else {
                    canvas?.drawColor(ViewUtils.getThemeColor(this@BrokerRankFragment.context, R.attr.quote_list_item_bg))
                }
            }

            override fun getTextSize(): Int {
                // Kept at 16 to match the text size set on the left column.
                return 16
            }
        }
    }

    override fun getItemHeight(): Int {
        return ViewUtils.dpToPx(context, 35f)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        createQuoteUpdateCallback()
    }

    /**
     * Supplies the resource id of this table's column titles array.
     */
    override fun createSortClickListener(): Int {
        return R.array.bt_broker_rank_titles
    }

    private var cache: HashMap<Any?, Any?>? = null
    /**
     * Empties cache only when it exists. onDestroyView reaches this both through the base class
     * and through its own call.
     */
    override fun createQuoteUpdateCallback() {
        cache?.clear()
    }
}
