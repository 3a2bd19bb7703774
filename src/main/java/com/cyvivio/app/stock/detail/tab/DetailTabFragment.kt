/*
 * Fills the content slot with a DetailListItem and, unlike the base default, also supplies a
 * TeletextFragment; the header keeps the base default of null.
 */
package com.cyvivio.app.stock.detail.tab

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.DetailListItem
import com.cyvivio.app.market.handicap.TeletextFragment

class DetailTabFragment : BaseTabFragment() {
	override fun createContent(stock: BaseStock, marketType: Int): AbsHandicapFragment?
			= DetailListItem()

	override fun createTeletextFragment(stock: BaseStock): BaseFragment?
			= TeletextFragment()
}
