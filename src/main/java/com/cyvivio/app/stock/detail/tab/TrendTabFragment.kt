/*
 * Shows StockHandicapInfo as content with no header and no teletext; its createHeader override
 * returns null, the same result as the base default.
 */
package com.cyvivio.app.stock.detail.tab

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.StockHandicapInfo

class TrendTabFragment : BaseTabFragment() {
	override fun createContent(stock: BaseStock, marketType: Int): AbsHandicapFragment?
			= StockHandicapInfo()

	override fun createHeader(stock: BaseStock, marketType: Int): BaseFragment?
			= null
}
