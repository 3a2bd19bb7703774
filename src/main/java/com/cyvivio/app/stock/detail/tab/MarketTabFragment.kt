/*
 * Shows StockHandicapInfo as content and keeps the base default header. A TeletextFragment is
 * added only when MarketUtils reports the stock's market as enabled for the current context;
 * otherwise the teletext slot stays empty.
 */
package com.cyvivio.app.stock.detail.tab

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.StockHandicapInfo
import com.cyvivio.app.market.handicap.TeletextFragment

class MarketTabFragment : BaseTabFragment() {
	override fun createContent(stock: BaseStock, marketType: Int): AbsHandicapFragment?
			= StockHandicapInfo()

	override fun createTeletextFragment(stock: BaseStock): BaseFragment? {
		return if (MarketUtils.isMarketEnabled(context, stock.marketId)) TeletextFragment() else null
	}
}
