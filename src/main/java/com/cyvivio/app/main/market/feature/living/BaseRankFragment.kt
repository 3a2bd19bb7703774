/*
 * Shared base for the broker-tracking rank lists, which pair a left column of names with a right
 * table of counts. It remembers the tapped row position and keeps exactly one row flagged as
 * selected so both adapters paint it highlighted. It also forwards taps, row changes and sort
 * toggles to an optional BrokerViewCallback. Subclasses sort rows with sortDelta and read the
 * remembered position through loadMarketIds. The request, paging and symbol hooks do nothing here,
 * and createQuoteUpdateCallback runs whenever the view is destroyed.
 */
package com.cyvivio.app.main.market.feature.living

import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import app.util2.PrintUtils
import app.util2.RatioUtils
import com.cyvivio.app.base.list.AbsListStockQuoteFragment
import com.cyvivio.app.main.market.feature.abnormal.BrokerView.BrokerViewCallback
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.main.market.feature.entity.BtSeatRank
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank
import com.cyvivio.app.main.market.quotation.SymbolMark
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.widget.quote.QuoteRowAdapter
import com.cyvivio.app.widget.quote.QuoteRowTableView
import com.cyvivio.app.widget.quote.QuoteSortHeader

/**
 * 券商追踪基类界面
 */
abstract class BaseRankFragment<T> : AbsListStockQuoteFragment<T>() {
    private var selectedPosition = 0//选中的行列表项
    private var listener: BrokerViewCallback? = null
    abstract fun createQuoteUpdateCallback()
    override fun onInitData() {
        super.onInitData()
        setLoading(false)
    }

    fun setListener(callback: BrokerViewCallback?) {
        listener = callback
    }

    protected fun createCleanDataCallback(): BrokerViewCallback? {
        return listener
    }

    /**
     * Row from the left adapter at the remembered position. If the lookup throws, the getter
     * yields null instead.
     */
    val firstMarketId: T?
        get() = try {
            leftAdapter.getItem(selectedPosition) as T
        } catch (e: Exception) {
            null
        }

    override fun isSortable(): Boolean {
        return false
    }

    override fun prepareRequest() {}
    override fun loadData(page: Int, size: Int) {}
    override fun onSymbols(result: MutableList<Symbol>?) {}
    override fun onItemClick(adapter: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Stored first so that loadMarketIds and firstMarketId report this row. BrokerRankFragment
        // uses it to reapply the selection after resorting.
        selectedPosition = position
        val clickedItem = rightAdapter.getItem(position) as T
        try {
            val tag = view?.tag
            if (tag is QuoteRowAdapter.RowHolder<*>) {
                val table = tag.table as QuoteRowTableView<*>
                val cellPosition = table.itemCellSelectedPosition
                listener?.onItemClick(view, clickedItem, position, cellPosition)
                PrintUtils.debugLogger.d("单元格位置：[" + position + ", " + cellPosition + "]")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The finally block runs even if reading the tapped cell throws. The listener still
            // hears of the row change, every other row's flag is cleared, and both adapters redraw
            // the highlight.
            listener?.onItemChanged(rightAdapter.getItem(position) as T, position)
            //更新列表选中得item
            for (item in rightAdapter.items) {
                setItemSelected(item, false)
            }
            setItemSelected(clickedItem, true)
            rightAdapter.notifyDataSetChanged()
            leftAdapter.notifyDataSetChanged()
        }
    }

    override fun removeDuplicates(symbols: MutableList<T>?): MutableList<SymbolMark?> {
        return ArrayList<SymbolMark?>()
    }

    protected fun loadMarketIds(): Int {
        return selectedPosition
    }

    override fun onSortChanged(v: QuoteSortHeader?, column: String?, sort: Int) {
        super.onSortChanged(v, column, sort)
        // desc is true when queryField.desc is 0. Sort types 1, 2 and 3 map to the all, buy and
        // sell keys, and any other type sends nothing. For example, sortType 2 with desc 0 sends
        // onToggle("buy_count", true).
        val desc = queryField.desc == 0
        when (queryField.sortType) {
            1 -> listener?.onToggle("all_count", desc)
            2 -> listener?.onToggle("buy_count", desc)
            3 -> listener?.onToggle("sell_count", desc)
        }
    }

    /**
     * 排序算法
     */
    fun sortDelta(sortType: Int, lCount1: Int, rCount1: Int, lCount2: Int, rCount2: Int): Int {
        // Returns a comparator result from two rows' left and right counts. With desc 1 it
        // subtracts the first row's value from the second's, so larger values come first;
        // otherwise it does the reverse. Example: sortType 1, desc 1, first row 5+3 and second row
        // 2+1 gives 3 - 8 = -5, so the first row stays ahead. Unknown sort types return 0 and keep
        // the existing order.
        return if (queryField.desc
            == 1
        ) {
            when (sortType) {
                1 -> lCount2 + rCount2 - (lCount1 + rCount1) //成交数量
                2 -> lCount2 - lCount1 //买入数量
                3 -> rCount2 - rCount1 //卖出数量
                else -> 0
            }
        } else {
            when (sortType) {
                1 -> lCount1 + rCount1 - (lCount2 + rCount2) //成交数量
                2 -> lCount1 - lCount2 //买入单数
                3 -> rCount1 - rCount2 //卖出单数
                else -> 0
            }
        }
    }

    private fun setItemSelected(item: Any?, isSelected: Boolean) {
        // Only these three row types carry the flag; any other item, or null, is left untouched.
        if (item is BtBrokerRank) {
            item.isSelected = isSelected
        } else if (item is BtSymbolRank) {
            item.isSelected = isSelected
        } else if (item is BtSeatRank) {
            item.isSelected = isSelected
        }
    }

    override fun needsDelayedLoad(): Boolean {
        return false
    }

    override fun syncListViewOffset(exceptView: ListView?, offset: Int) {
        // The offset handed to the base sync is 2 larger than the one received.
        super.syncListViewOffset(exceptView, offset + 2)
    }

    fun formatPrice(value: Float): String {
        return RatioUtils.formatDigits(value.toDouble(), 3, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        createQuoteUpdateCallback()
    }
}
