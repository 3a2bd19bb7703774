/*
 * Extends AbsStockPagerFragment directly with no info and no teletext fragment, filling only the
 * taxis slot with a UsHandicapFragment.
 */
package com.cyvivio.app.stock.detail.tab

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.UsHandicapFragment

class NewsTabFragment : AbsStockPagerFragment() {
	override fun createInfoFragment(stock: BaseStock): BaseFragment?
			= null

	override fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment?
			= UsHandicapFragment()

	override fun createTeletextFragment(stock: BaseStock): BaseFragment?
			= null
}
