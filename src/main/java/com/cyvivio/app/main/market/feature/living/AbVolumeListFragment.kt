/*
 * Shows a list of AB volume-price rows in a two-part quote table: a left column with the price,
 * and right columns with the buy-sell, buy, sell and other counts. Rows are not requested from a
 * server; they arrive through updateList or submitSymbolMarks, which replace priceList, sort it by
 * the current queryField and then either hand over the first page or post a reload. Later pages
 * are served from priceList by loadData after a 300 ms delay. A click passes the row to the
 * registered ResultCallback and flags it as selected in both adapters, whose binders then paint it
 * in the selected theme color.
 */
package com.cyvivio.app.main.market.feature.living

import android.graphics.Canvas
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import app.bus.callback.ResultCallback
import app.util2.NumberUtils
import app.util2.PrintUtils
import app.util2.RatioUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.list.AbsListStockQuoteFragment
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.SymbolMark
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.widget.quote.MultiColumnAdapter
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter
import com.cyvivio.app.widget.quote.QuoteRowAdapter
import com.cyvivio.app.widget.quote.QuoteRowTableView
import com.cyvivio.app.widget.quote.SingleColumnAdapter
import dz.astock.shiji.R

/**
 * AB盘分析
 */
class AbVolumeListFragment : AbsListStockQuoteFragment<AbVolumePriceData>() {
    companion object

    /**
     * The full, sorted data set. Paging, sorting and click lookup all read from this list, and
     * submitSymbolMarks replaces its contents as a whole.
     */
    private val priceList = mutableListOf<AbVolumePriceData>()

    override fun getColumnDivisor() = 3

    override fun createSortClickListener() = R.array.ab_handicap_analysis_titles

    override fun getItemWidth(): Int {
        return ViewUtils.dpToPx(context, 65f)
    }

    override fun getItemHeight(): Int {
        return ViewUtils.dpToPx(context, 28f)
    }

    override fun getHeaderHeight(): Int {
        return ViewUtils.dpToPx(context, 30f)
    }

    override fun getTitleBgColor(): Int {
        return ViewUtils.getThemeColor(context, R.attr.feature_ab_list_title_bg)
    }

    /**
     * The first page is sliceRange(0, 100), so each page holds at most 100 rows.
     */
    override fun getPageSize(): Int {
        return 100
    }

    /**
     * Rows change only through updateList or submitSymbolMarks, so quote push stays off.
     */
    override fun isQuotePushEnabled(): Boolean {
        return false
    }

    override fun onInitData() {
        super.onInitData()
        // Load-more stays enabled so that the base class can ask loadData for the pages of
        // priceList after the first.
        setCanLoadMore(true)
        loadMoreHint?.setPadding(0, 0, 0, 0)
        loadMoreHint?.setTextSize(12f)
    }

    override fun showLoadingStatus() {
        super.showLoadingStatus()
        // The listener is told the list is empty whenever the loading status is shown again.
        itemClickListener?.onEmpty()
    }

    /**
     * No presenter or request is set up here, because the rows are handed in from outside.
     */
    override fun prepareRequest() {
        // 不需要继承请求方法
    }

    /**
     * After 300 ms on the view's queue, delivers rows [start, start+count) clipped to the list
     * size, or onFailure when priceList is empty. For example, with 150 rows, start 100 and count
     * 100 yield rows 100 to 149.
     */
    override fun loadData(start: Int, count: Int) {
        postDelayed(Runnable {
            if (!priceList.isEmpty()) {
                val data = sliceRange(start, count)
                onList(data, 0, "")
            } else {
                onFailure("")
            }
        }, 300L)
    }

    override fun onSymbols(symbols: MutableList<Symbol>?) {
    }

    /**
     * The rows are not symbol quotes, so no symbol marks are produced.
     */
    override fun removeDuplicates(data: MutableList<AbVolumePriceData>?): MutableList<SymbolMark>? = null

    override fun createLeftAdapter(): SingleColumnAdapter<AbVolumePriceData> {
        return object : QuoteLeftColumnAdapter<AbVolumePriceData>(context, this@AbVolumeListFragment) {

            /**
             * Hides the code and mark views, shows the price centered with the market's price
             * digits, and picks the background from isSelected to match drawCellBackground.
             */
            override fun bindContent(holder: SingleColumnAdapter.SingleRowHolder?, data: AbVolumePriceData?): Boolean {
                holder?.view?.findViewById<View>(R.id.code_id)?.visibility = View.GONE
                holder?.view?.findViewById<View>(R.id.mark_id)?.visibility = View.GONE
                val titleView = holder?.view?.findViewById<TextView>(R.id.title_id)!!
                titleView.gravity = Gravity.CENTER
                titleView.text = RatioUtils.formatDefault(data!!.price, MarketUtils.getPriceDigits(data.market))
                titleView.textSize = 12f

                // 选中状态
                val bgColor = ViewUtils.getThemeColor(this@AbVolumeListFragment.context, if (data.isSelected) R.attr.feature_ab_list_item_selected else R.attr.quote_list_item_bg)
                holder.view.setBackgroundColor(bgColor)
                return true
            }
        }
    }

    override fun createRightAdapter(): MultiColumnAdapter<AbVolumePriceData> {
        return object : QuoteRowAdapter<AbVolumePriceData>(context, this@AbVolumeListFragment) {

            override fun getTextSize() = 12

            override fun getCellStyle(data: AbVolumePriceData?, column: Int): QuoteRowTableView.QuoteCellStyle {
                return QuoteRowTableView.QuoteCellStyle().apply {
                    color = ViewUtils.getThemeColor(this@AbVolumeListFragment.context, R.attr.quote_list_item_title)
                    when (column) {
                        0 -> {
                            // Column order is buySellNum, buyNum, sellNum and otherNum, each in
                            // compact form with 2 decimals. Any other column keeps the default
                            // text of QuoteCellStyle.
                            text = NumberUtils.formatCompact(data!!.buySellNum.toDouble(), 2, true)
                        }
                        1 -> {
                            text = NumberUtils.formatCompact(data!!.buyNum.toDouble(), 2, true)
                        }
                        2 -> {
                            text = NumberUtils.formatCompact(data!!.sellNum.toDouble(), 2, true)
                        }
                        3 -> {
                            text = NumberUtils.formatCompact(data!!.otherNum.toDouble(), 2, true)
                        }
                    }
                }
            }

            /**
             * Fills the whole canvas and ignores the left/top/right bounds. The color choice
             * mirrors the left column's selected versus normal background.
             */
            override fun drawCellBackground(view: QuoteRowTableView<AbVolumePriceData>?, canvas: Canvas?, left: Int, top: Int, right: Int, paint: Paint?, data: AbVolumePriceData?) {
                if (data?.isSelected == true) {
                    canvas?.drawColor(ViewUtils.getThemeColor(this@AbVolumeListFragment.context, R.attr.feature_ab_list_item_selected))
                } else {
                    canvas?.drawColor(ViewUtils.getThemeColor(this@AbVolumeListFragment.context, R.attr.quote_list_item_bg))
                }
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The listener gets priceList[position] before the selection flags change. Exceptions
        // thrown while refreshing the adapters are logged, not rethrown.
        itemClickListener?.onResult(priceList[position])

        try {
            markSelected(position, getLeftAdapter().items)
            markSelected(position, getRightAdapter().items)
            getLeftAdapter().notifyDataSetChanged()
            getRightAdapter().notifyDataSetChanged()
        } catch (e: Exception) {
            PrintUtils.DebugLogger.error("AB盘", "列表被点击，刷新选中效果失败！", e)
        }
    }

    /**
     * Clears every flag and then sets the flag at position, so at most one row is selected per
     * list. An out-of-range position throws after the clearing; the exception is logged and all
     * rows are left unselected.
     */
    private fun markSelected(position: Int, data: List<AbVolumePriceData>) {
        try {
            if (data.isNotEmpty()) {
                // 取消上次选中效果
                data.forEach { it.isSelected = false }
                // 选中
                data[position].isSelected = true
            }
        } catch (e: Exception) {
            PrintUtils.DebugLogger.error("AB盘", "列表被点击，刷新选中效果失败！", e)
        }
    }

    /**
     * When this is null, clicks and reloads notify no one.
     */
    private var itemClickListener: ResultCallback<AbVolumePriceData>? = null
    fun setOnItemClickListener(listener: ResultCallback<AbVolumePriceData>?) {
        this.itemClickListener = listener
    }

    /**
     * Copies the references in priceList[begin, min(begin+count, size)) into a new list. For
     * example, with size 30, begin 0 and count 100 give 30 rows, and begin 40 gives an empty list
     * because the range is empty.
     */
    private fun sliceRange(begin: Int, count: Int): MutableList<AbVolumePriceData> {
        if (priceList.isEmpty()) {
            return mutableListOf()
        }

        PrintUtils.DebugLogger.debug("AB盘", "begin=$begin, count=$count")
        val size = priceList.size
        val last = (begin + count).coerceAtMost(size)
        val list = mutableListOf<AbVolumePriceData>()
        for (i in begin until last) {
            list.add(priceList[i])
        }
        return list
    }

    /**
     * A non-empty list is submitted as a first load. A null or empty list only posts
     * showEmptyStatus and leaves priceList unchanged.
     */
    fun updateList(list: MutableList<AbVolumePriceData>?) {
        if (list != null && list.isNotEmpty()) {
            submitSymbolMarks(list, true)
        } else {
            post(Runnable {
                showEmptyStatus()
            })
        }
    }

    /**
     * A null list returns without touching priceList. Otherwise the rows are copied into
     * priceList's own container and sorted. When isFirst is true, the first page goes straight to
     * onList on the calling thread; otherwise a reload from page 0 is posted to the base class.
     */
    fun submitSymbolMarks(list: MutableList<AbVolumePriceData>?, isFirst: Boolean) {
        if (list == null) {
            return
        }

        priceList.clear()
        priceList.addAll(list)

        // 排序
        sortByField(priceList)

        PrintUtils.DebugLogger.debug("AB盘", "列表数量:${priceList.size}")
        // 构造数据
        if (isFirst) {
            if (priceList.isNotEmpty()) {
                onList(sliceRange(0, pageSize), 0, "")
            } else {
                onFailure("")
            }
        } else {
            post(Runnable {
                loadPageFrom(0)
            })
        }
    }

    private fun sortByField(list: MutableList<AbVolumePriceData>) {
        // Uses the sort type and direction currently in queryField. sortWith is stable, so rows
        // that compare equal keep their incoming order.
        list.sortWith(VolumeComparator(queryField.sortType, queryField.desc))
    }

    /**
     * The sort type codes differ from the column order: 0 is price, 1 buyNum, 2 sellNum, 3
     * otherNum and 4 buySellNum. Any other code makes all rows equal, which leaves their order
     * unchanged.
     */
    class VolumeComparator(private val sortType: Int, private val desc: Int) : Comparator<AbVolumePriceData> {
        override fun compare(o1: AbVolumePriceData, o2: AbVolumePriceData): Int {
            val value1: Double
            val value2: Double
            when (sortType) {
                1 -> {
                    value1 = o1.buyNum.toDouble()
                    value2 = o2.buyNum.toDouble()
                }
                2 -> {
                    value1 = o1.sellNum.toDouble()
                    value2 = o2.sellNum.toDouble()
                }
                3 -> {
                    value1 = o1.otherNum.toDouble()
                    value2 = o2.otherNum.toDouble()
                }
                4 -> {
                    value1 = o1.buySellNum.toDouble()
                    value2 = o2.buySellNum.toDouble()
                }
                0 -> {
                    value1 = o1.price
                    value2 = o2.price
                }
                else -> {
                    value1 = 0.0
                    value2 = 0.0
                }
            }

            // Only desc == 1 sorts descending. For example, for buyNum values 5 and 8,
            // 8.compareTo(5) is positive, so the row with 8 comes first; any other desc value
            // sorts ascending.
            if (desc== 1) {
                return value2.compareTo(value1)
            } else {
                return value1.compareTo(value2)
            }
        }

    }
}
