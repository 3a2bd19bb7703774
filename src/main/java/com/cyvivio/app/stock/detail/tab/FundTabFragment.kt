/*
 * Extends AbsStockPagerFragment directly rather than BaseTabFragment, so no market type is looked
 * up. The info slot is empty, the taxis slot holds an HkCasFragment and the teletext slot a
 * TeletextFragment.
 */
package com.cyvivio.app.stock.detail.tab

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.HkCasFragment
import com.cyvivio.app.market.handicap.TeletextFragment

class FundTabFragment : AbsStockPagerFragment() {
	override fun createInfoFragment(stock: BaseStock): BaseFragment?
			= null

	override fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment?
			= HkCasFragment()

	override fun createTeletextFragment(stock: BaseStock): BaseFragment?
			= TeletextFragment()
}
