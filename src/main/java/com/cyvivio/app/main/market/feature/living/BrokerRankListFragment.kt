/*
 * Shows a ranked list of symbols as a table, with a fixed name-and-code column on the left and
 * seven count and price columns on the right. When a page arrives, onList sorts it by buy and sell
 * counts under the current sort type, marks the row at the index from loadMarketIds() as selected
 * and reports it, then hands the list to the base class. Both adapters read the shared isSelected
 * flag, so the chosen row is painted the same in both columns.
 */
package com.cyvivio.app.main.market.feature.living

import android.graphics.Canvas
import android.graphics.Paint
import app.util2.ViewUtils
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank
import com.cyvivio.app.widget.quote.MultiColumnAdapter
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter
import com.cyvivio.app.widget.quote.QuoteRowAdapter
import com.cyvivio.app.widget.quote.QuoteRowTableView
import com.cyvivio.app.widget.quote.SingleColumnAdapter
import dz.astock.shiji.R

class BrokerRankListFragment : BaseRankFragment<BtSymbolRank>() {
    override fun onList(list: MutableList<BtSymbolRank>?, code: Int, message: String?) {
        // The !! throws if the list is null. The comparator passes both rows' buy_count and
        // sell_count, with queryField.sortType, to sortDelta, so rows are always reordered before
        // selection is applied.
        list!!.sortWith(Comparator { o1, o2-> sortDelta(queryField.sortType, o1.buy_count, o1.sell_count, o2.buy_count, o2.sell_count)})
        // The selection only moves when the index is inside the list: with 5 rows, an index of 5
        // or -1 leaves every flag as it came. Because all flags are cleared first, at most one row
        // ends up selected, and the callback gets that row and its index.
        if (loadMarketIds() >= 0 && loadMarketIds() < list.size) {
            list.forEach { it.isSelected = false }
            list[loadMarketIds()].isSelected = true
            createCleanDataCallback()?.onItemChanged(list[loadMarketIds()], loadMarketIds())
        }
        // Runs after sorting and selection, so the base class receives the list already reordered
        // and marked.
        super.onList(list, code, message)
    }
    override fun createLeftAdapter(): SingleColumnAdapter<BtSymbolRank> {
        return object : QuoteLeftColumnAdapter<BtSymbolRank>(context, this) {
            override fun bindContent(holder: SingleRowHolder?, rank: BtSymbolRank?): Boolean {
                // Row views can be reused, so the background is set on every bind. Otherwise a
                // recycled row could keep the selected colour.
                holder!!.view.apply {
                    setBackgroundColor(
                        ViewUtils.getThemeColor(
                            this@BrokerRankListFragment.context,
                            if (rank != null && rank.isSelected)
                                R.attr.broker_tracking_list_item_selected
                            else
                                R.attr.quote_list_item_bg
                        )
                    )
                    // Only the left padding is changed, to 10 dp; top, right and bottom keep their
                    // current values.
                    val padding = ViewUtils.dpToPx(this@BrokerRankListFragment.context, 10f)
                    setPadding(padding, paddingTop, paddingRight, paddingBottom)
                }
                return  contentFactory.bindContent(
                    holder.view,
                    rank!!.name,
                    rank.code,
                    null
                )
            }
        }
    }

    override fun createRightAdapter(): MultiColumnAdapter<BtSymbolRank> {
        return object : QuoteRowAdapter<BtSymbolRank>(context, this) {
            override fun getTextSize(): Int = 16
            /**
             * Each position maps to one right-hand column. For example, with buy_count 3 and
             * sell_count 2, column 0 shows "5", column 1 shows "3" and column 4 shows "2". Columns
             * 2, 3, 5 and 6 show a formatted price followed by its count in brackets. Any other
             * position shows "--".
             */
            override fun getCellStyle(rank: BtSymbolRank?, position: Int): QuoteRowTableView.QuoteCellStyle {
                val style = QuoteRowTableView.QuoteCellStyle()
                style.color = ViewUtils.getThemeColor(this@BrokerRankListFragment.context, R.attr.broker_tracking_title)
                when(position) {
                    0 -> style.text = "${rank!!.buy_count + rank.sell_count}"
                    1 -> style.text = "${rank!!.buy_count}"
                    2 -> style.text = "${formatPrice(rank!!.buy_high_price)}(${rank.buy_high_count})"
                    3 -> style.text = "${formatPrice(rank!!.buy_weight_price)}(${rank.buy_weight_count})"
                    4 -> style.text = "${rank!!.sell_count}"
                    5 -> style.text = "${formatPrice(rank!!.sell_high_price)}(${rank.sell_high_count})"
                    6 -> style.text = "${formatPrice(rank!!.sell_weight_price)}(${rank.sell_weight_count})"
                    else -> style.text = "--"
                }
                return style
            }
            override fun drawCellBackground(
                table: QuoteRowTableView<BtSymbolRank>?,
                canvas: Canvas?,
                row: Int,
                left: Int,
                top: Int,
                bitmapPaint: Paint?,
                rank: BtSymbolRank?
            ) {
                // Fills the whole cell canvas with the same theme attribute the left column uses,
                // so the selected row reads as one band across both adapters.
                if (rank != null && rank.isSelected) {
                    canvas?.drawColor(
                        ViewUtils.getThemeColor(
                            this@BrokerRankListFragment.context,
                            R.attr.broker_tracking_list_item_selected
                        )
                    )
                } else {
                    canvas?.drawColor(ViewUtils.getThemeColor(this@BrokerRankListFragment.context, R.attr.quote_list_item_bg))
                }
            }
        }
    }

    override fun getItemHeight(): Int = ViewUtils.dpToPx(context, 50f)

    /**
     * Returns the string-array resource bt_stock_rank_titles as an Int.
     */
    override fun createSortClickListener(): Int = R.array.bt_stock_rank_titles

    /** Nothing is cached here, so there is nothing to clear. */
    override fun createQuoteUpdateCallback() {}
}
