/*
 * Keeps the base default of no header and no teletext, and shows a WarrantHandicapInfo as content.
 */
package com.cyvivio.app.stock.detail.tab

import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.WarrantHandicapInfo

class ExtraTabFragment : BaseTabFragment() {
	override fun createContent(stock: BaseStock, marketType: Int): AbsHandicapFragment?
			= WarrantHandicapInfo()
}
