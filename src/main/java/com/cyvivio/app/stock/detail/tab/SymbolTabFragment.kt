/*
 * Shows StockHandicapInfo as content, and an IndexStocksFragment header for every stock except the
 * one matching MarketIndexStocks.HSTECH_INDEX.
 */
package com.cyvivio.app.stock.detail.tab

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.quotation.MarketIndexStocks
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.IndexStocksFragment
import com.cyvivio.app.market.handicap.StockHandicapInfo

class SymbolTabFragment : BaseTabFragment() {
	override fun createHeader(stock: BaseStock, marketType: Int): BaseFragment? {
		val hstechIndex = MarketIndexStocks.HSTECH_INDEX
		// Both marketId and code must match for the header to be dropped; a stock with the same
		// code in another market still gets the header.
		if (hstechIndex.marketId == stock.marketId && hstechIndex.code == stock.code) return null
		return IndexStocksFragment()
	}

	override fun createContent(stock: BaseStock, marketType: Int): AbsHandicapFragment?
			= StockHandicapInfo()
}
