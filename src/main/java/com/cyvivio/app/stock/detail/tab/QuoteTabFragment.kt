/*
 * Keeps the base defaults of no header and no teletext, and shows a ForexHandicapTable as content.
 */
package com.cyvivio.app.stock.detail.tab

import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.ForexHandicapTable

class QuoteTabFragment : BaseTabFragment() {
	override fun createContent(stock: BaseStock, marketType: Int): AbsHandicapFragment?
			= ForexHandicapTable()
}
