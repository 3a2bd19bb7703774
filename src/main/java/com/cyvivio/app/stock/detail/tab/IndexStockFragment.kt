/*
 * Shows a BlockStockFragment header and an IndexHandicapFragment as content. It also makes
 * moreContentView visible, so a tap opens SymbolListActivity with the list of stocks behind this
 * entry.
 */
package com.cyvivio.app.stock.detail.tab

import android.view.View
import app.util.UiUtil
import app.util2.NumberUtils
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.SymbolListActivity
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.BlockStockFragment
import com.cyvivio.app.stock.detail.page.handicap.IndexHandicapFragment
import dz.astock.shiji.R

class IndexStockFragment : BaseTabFragment() {
	override fun createHeader(stock: BaseStock, marketType: Int): BaseFragment? {
		// This runs inside createHeader, so moreContentView must already be non-null by then or
		// the !! throws.
		moreContentView!!.visibility = View.VISIBLE
		moreContentView!!.setOnClickListener(object : View.OnClickListener{
			override fun onClick(v: View?) {
				// The title uses the captured stock. The fields below read the fragment's stock at click
				// time.
				val title = stock.name + UiUtil.getResString(R.string.index_stocks)
				// A nonzero blockId wins; otherwise tradeCode is parsed as a number. For example,
				// blockId 0 with tradeCode "123" gives a list id of 123.
				val listId = if (this@IndexStockFragment.stock.blockId != 0) this@IndexStockFragment.stock.blockId else NumberUtils.parseInt(this@IndexStockFragment.stock.tradeCode)
				val simpleStock = SimpleStock(listId, this@IndexStockFragment.stock.code, 3)
				SymbolListActivity.launchForStockType(activity, simpleStock, title, 3)
			}
		})
		return BlockStockFragment(stock)
	}

	override fun createContent(stock: BaseStock, marketType: Int): AbsHandicapFragment?
			= IndexHandicapFragment()
}
