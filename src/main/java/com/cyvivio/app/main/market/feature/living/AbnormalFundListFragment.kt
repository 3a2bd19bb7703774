/*
 * Lists abnormal fund entries of one type and loads each page through an AbHandicapManager taken
 * from the host context. prepareRequest sets presenter and registers this fragment as its
 * fundListener; until that happens, loadData sends nothing. loadData maps the type, makes sure the
 * optional group cache is loaded, then requests the page with the current sort field and
 * direction. onFundUpdate refreshes the left column on the view's queue, and a click opens the
 * stock detail screen for the row.
 */
package com.cyvivio.app.main.market.feature.living

import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import app.util.ThemeUtil
import app.util.UiUtil
import app.util2.RatioUtils
import app.util2.ViewUtils
import com.cyvivio.app.optional.OptionalManager
import com.cyvivio.app.base.list.AbsListStockQuoteFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.entity.AbnormalFundData
import com.cyvivio.app.main.market.feature.abnormal.AbnormalContract
import com.cyvivio.app.main.market.feature.abnormal.AbHandicapManager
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
class AbnormalFundListFragment : AbsListStockQuoteFragment<AbnormalFundData>(), AbnormalContract.AbnormalFundListener {

    /**
     * This is nullable because restoreState reads it from a possibly null Bundle. loadData
     * evaluates type!! only when presenter is non-null.
     */
    private var type: Int? = 0
    private var presenter: AbHandicapManager? = null

    fun setType(type: Int) {
        this.type = type
    }

    /**
     * User sorting is off, and restoreState sets the sort type to 152.
     */
    override fun isSortable() = false

    override fun removeDuplicates(data: MutableList<AbnormalFundData>?): MutableList<SymbolMark>? = null

    /**
     * Restores type as 0 when the key is missing, or null when there is no bundle, then sets
     * queryField.sortType to 152 for later requests.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        type = savedInstanceState?.getInt("type")
        queryField.sortType = 152
        ThemeUtil.getLanguageForParams(context)
    }

    override fun createSortClickListener() = R.array.abnormal_fund_titles

    override fun getPageSize() = 50
    
    override fun prepareRequest() {
        val presenterProvider = context
        // A presenter exists only when the host context implements AbnormalContract. Otherwise
        // presenter stays null and loadData sends nothing.
        if (presenterProvider is AbnormalContract) {
            presenter = presenterProvider.getPresenter()
            presenter?.fundListener = this
        }
    }

    /**
     * The direction is sent as 1 when queryField.desc is 1 and as 0 otherwise. actualType falls
     * back to 0 without a presenter, but the request call is then skipped as well.
     */
    override fun loadData(start: Int, count: Int) {
        val sortDesc = (queryField.desc == 1)
        val actualType = presenter?.mapSortType(type!!) ?: 0
        OptionalManager.groupCache.ensureCacheLoaded()
        presenter?.requestAbnormalFund(requireContext(), actualType, start, count,
                if (sortDesc) 1 else 0, queryField.sortType, null)
    }

    override fun onSymbols(symbols: MutableList<Symbol>?) {
    }

    /**
     * The refresh is posted to the view's queue, and only the left adapter is notified.
     */
    override fun onFundUpdate() {
        post(Runnable {
            getLeftAdapter().notifyDataSetChanged()
        })
    }
    
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The right adapter's item at position is copied into a new BaseStock before the detail
        // screen opens.
        val baseStock = BaseStock()
        baseStock.copy(getRightAdapter().getItem(position))
        StockDetailActivity.startWithSingleStock(context, baseStock)
    }
    
    // 内部适配器
    override fun createLeftAdapter(): SingleColumnAdapter<AbnormalFundData> {
        return object : QuoteLeftColumnAdapter<AbnormalFundData>(context, this@AbnormalFundListFragment) {
            /**
             * Pads the cell content on the left by UiUtil.pxToDp(12), then returns whatever
             * contentFactory reports for binding the name and code.
             */
            override fun bindContent(holder: SingleColumnAdapter.SingleRowHolder?, data: AbnormalFundData?): Boolean {
                // margin
                contentFactory.setContentPadding(holder!!.view, UiUtil.pxToDp(12), 0, 0, 0)
                return contentFactory.bindContent(holder.view, data!!.name, data.code, null)
            }
        }
    }

    override fun createRightAdapter(): MultiColumnAdapter<AbnormalFundData> {
        return object : QuoteRowAdapter<AbnormalFundData>(context, this@AbnormalFundListFragment) {

            override fun getTextSize() = 16

            /**
             * Every cell starts as "--" in the title color, so unmatched columns show "--". Column
             * 0 has two lines: the price, then the change with "%" appended only when the
             * formatter did not return "--". Its color comes from getTrendColor on riselow.
             */
            override fun getCellStyle(data: AbnormalFundData?, column: Int): QuoteRowTableView.QuoteCellStyle {
                return QuoteRowTableView.QuoteCellStyle().apply {
                    color = ViewUtils.getThemeColor(this@AbnormalFundListFragment.context, R.attr.quote_list_item_title)
                    text = "--"

                    when (column) {
                        0 -> {
                            val value = RatioUtils.formatDefault(data!!.now, MarketUtils.getPriceDigits(data.market))
                            color = UiUtil.getTrendColor(this@AbnormalFundListFragment.context, data.riselow)
                            val p = RatioUtils.formatDefault(data.riselow, 2)
                            text = "$value\r\n${if (p != "--") p + "%" else p}"
                        }
                        1 -> {
                            // Columns 1 to 5 show moneyin, buyrate, sellrate, buyvolume and
                            // sellvolume in that order. The rates get "%" only when they are
                            // formatted.
                            text = RatioUtils.formatAmountCapped(data!!.moneyin, 2, true, null)
                        }
                        2 -> {
                            val p = RatioUtils.formatDefault(data!!.buyrate, 2)
                            text = if ("--" != p) p + "%" else p
                        }
                        3 -> {
                            val p = RatioUtils.formatDefault(data!!.sellrate, 2)
                            text = if ("--" != p) p + "%" else p
                        }
                        4 -> {
                            text = RatioUtils.formatAmountDefault(data!!.buyvolume.toDouble(), true, null)
                        }
                        5 -> {
                            text = RatioUtils.formatAmountDefault(data!!.sellvolume.toDouble(), true, null)
                        }
                    }
                }
            }
        }
    }
}
