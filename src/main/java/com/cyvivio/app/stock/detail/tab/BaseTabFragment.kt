/*
 * Adapts the three fragment factories of AbsStockPagerFragment to a header/content pair. The info
 * and taxis slots look up the stock's market type from its marketId and pass it to createHeader
 * and createContent. The teletext slot stays empty unless a subclass overrides it.
 */
package com.cyvivio.app.stock.detail.tab

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.market.handicap.AbsHandicapFragment

abstract class BaseTabFragment : AbsStockPagerFragment() {

	override fun createInfoFragment(stock: BaseStock): BaseFragment? {
		val marketType = MarketUtils.getMarketType(stock.marketId)
		return createHeader(stock, marketType)
	}

	override fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment? {
		val marketType = MarketUtils.getMarketType(stock.marketId)
		return createContent(stock, marketType)
	}

	override fun createTeletextFragment(stock: BaseStock): BaseFragment?
			= null

	/**
	 * By default there is no header, so the info slot is empty unless a subclass returns a
	 * fragment.
	 */
	protected open fun createHeader(stock: BaseStock, marketType: Int): BaseFragment?
			= null

	protected abstract fun createContent(stock: BaseStock, marketType: Int): AbsHandicapFragment?
}
