/*
 * Always shows a FuturesHandicapTable as content. The header is a FutureRelatedStocksFragment only
 * when MarketUtils classifies the stock's marketId as a futures market, and is empty otherwise. No
 * teletext fragment is supplied.
 */
package com.cyvivio.app.stock.detail.tab

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.FuturesHandicapTable
import com.cyvivio.app.market.handicap.FutureRelatedStocksFragment

class OverseasTabFragment : BaseTabFragment() {
	override fun createHeader(stock: BaseStock, marketType: Int): BaseFragment?
			= if (MarketUtils.isFutureMarket(stock.marketId)) FutureRelatedStocksFragment() else null

	override fun createContent(stock: BaseStock, marketType: Int): AbsHandicapFragment?
			= FuturesHandicapTable()
}
