/*
 * Shows broker seat rankings: a left column of seat ids and a right table whose first column names
 * the broker. The remaining columns give buy and sell counts with high and weighted prices. Each
 * incoming page is sorted by sortDelta under the current sort settings and passed straight to the
 * base class. Unlike the broker list, no row is reselected or reported here, so isSelected flags
 * change only through taps. Both adapters paint the row background from that same flag.
 */
package com.cyvivio.app.main.market.feature.living

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import app.util2.ViewUtils
import com.cyvivio.app.main.market.feature.entity.BtSeatRank
import com.cyvivio.app.widget.quote.MultiColumnAdapter
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter
import com.cyvivio.app.widget.quote.QuoteRowAdapter
import com.cyvivio.app.widget.quote.QuoteRowTableView
import com.cyvivio.app.widget.quote.SingleColumnAdapter
import dz.astock.shiji.R

/**
 * 券商席位列表界面
 */
class SeatRankFragment : BaseRankFragment<BtSeatRank>() {
    override fun onList(
        result: MutableList<BtSeatRank>?,
        page: Int,
        more: String?
    ) {
        // result must not be null. buy_count and sell_count fill sortDelta's left and right
        // counts, so sort type 1 orders by their sum, 2 by buys and 3 by sells.
        result!!.sortWith(Comparator { lData: BtSeatRank, rData: BtSeatRank ->
            this.sortDelta(
                queryField.sortType,
                lData.buy_count, lData.sell_count, rData.buy_count, rData.sell_count
            )
        })
        super.onList(result, page, more)
    }

    override fun createLeftAdapter(): SingleColumnAdapter<BtSeatRank> {
        return object : QuoteLeftColumnAdapter<BtSeatRank>(context, this) {
            override fun bindContent(holder: SingleColumnAdapter.SingleRowHolder, item: BtSeatRank?): Boolean {
                val txt = holder.view.findViewById<TextView>(R.id.title_id)
                // Background follows the selection flag; a null item gets the unselected colour.
                holder.view.setBackgroundColor(
                    ViewUtils.getThemeColor(
                        this@SeatRankFragment.context,
                        if (item?.isSelected == true) R.attr.broker_tracking_list_item_selected else R.attr.quote_list_item_bg
                    )
                )
                // Code and mark views are hidden and the title is inset 10dp, so only the seat id
                // shows.
                holder.view.findViewById<View?>(R.id.code_id)?.visibility = View.GONE
                holder.view.findViewById<View?>(R.id.mark_id)?.visibility = View.GONE
                txt.setPadding(ViewUtils.dpToPx(this@SeatRankFragment.context, 10f), txt.paddingTop, txt.paddingRight, txt.paddingBottom)
                txt.text = item!!.seatid.toString()
                txt.textSize = 16f
                return true
            }
        }
    }

    override fun createRightAdapter(): MultiColumnAdapter<BtSeatRank> {
        return object : QuoteRowAdapter<BtSeatRank>(context, this@SeatRankFragment) {
            override fun getCellStyle(
                item: BtSeatRank?,
                columnIndex: Int
            ): QuoteRowTableView.QuoteCellStyle {
                val style = QuoteRowTableView.QuoteCellStyle()
                style.color = ViewUtils.getThemeColor(this@SeatRankFragment.context, R.attr.broker_tracking_title)
                when (columnIndex) {
                    // Column 0 names the seat's broker, or shows "--" when brokerName is null.
                    // Column 1 totals buys and sells; for example, 7 and 5 give "12".
                    0 -> style.text = item!!.brokerName ?: "--"
                    1 -> style.text = (item!!.buy_count + item.sell_count).toString()
                    2 -> style.text = item!!.buy_count.toString()
                    // Price columns join the formatted price with its count in brackets; for
                    // example, a count of 4 appends "(4)" to the price text.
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
                table: QuoteRowTableView<BtSeatRank?>?,
                canvas: Canvas?,
                x0: Int, y0: Int, y1: Int,
                centerLineWidth: Paint?,
                rowData: BtSeatRank?
            ) {
                // A null row draws the unselected colour; a null canvas draws nothing.
                if (rowData?.isSelected == true) {
                    canvas?.drawColor(
                        ViewUtils.getThemeColor(
                            this@SeatRankFragment.context,
                            R.attr.broker_tracking_list_item_selected
                        )
                    )
                } else {
                    canvas?.drawColor(ViewUtils.getThemeColor(this@SeatRankFragment.context, R.attr.quote_list_item_bg))
                }
            }

            override fun getTextSize(): Int {
                // Matches the 16 used for the left column's text size.
                return 16
            }
        }
    }

    override fun getItemHeight(): Int {
        // Rows are 35dp tall, converted to pixels for the current display.
        return ViewUtils.dpToPx(context, 35f)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        createQuoteUpdateCallback()
    }

    override fun createSortClickListener(): Int {
        // Resource id of the seat table's column titles.
        return R.array.bt_seat_rank_titles
    }

    private var cache: HashMap<Any?, Any?>? = null
    override fun createQuoteUpdateCallback() {
       // Clears cache only when it has been set; this is also reached from the base onDestroyView.
       cache?.clear()
    }
}
