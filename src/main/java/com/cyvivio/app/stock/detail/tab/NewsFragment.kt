/*
 * Puts a StockNewsFragment in the header slot and a StockHandicapFragment in the content slot, and
 * coordinates the outer scroll view with the news page. createHeader stores the news fragment in
 * newsView, which initViews and the scroll handler then use. bindViews wraps shadowLayout in a
 * FloatingLayoutSwitcher. Each outer scroll change reconfigures the switcher with the news tabs
 * and infoLayout's top, then forwards the offsets to it. The switcher's visibility decides whether
 * the news page may scroll on its own.
 */
package com.cyvivio.app.stock.detail.tab

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.util2.PrintUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.widget.FloatingLayoutSwitcher
import com.cyvivio.app.market.handicap.AbsHandicapFragment
import com.cyvivio.app.market.handicap.StockHandicapFragment
import com.cyvivio.app.fund.flow.StockNewsFragment
import com.github.lzyzsd.jsbridge.BridgeWebView

class NewsFragment: BaseTabFragment() {
	private var shadowHeader: FloatingLayoutSwitcher? = null
	private var newsView: StockNewsFragment? = null

	override fun initViews() {
		super<BaseTabFragment>.initViews()
		newsView?.setScrollListener(object : StockNewsFragment.ScrollListener{
			override fun onScrolledToTop(webView: BridgeWebView?) {
				// When the news page reaches its top, the outer view is pulled back to 1 dp above
				// infoLayout, but only if it is scrolled at or past that point. For example, a top
				// of 600 px with 1 dp equal to 3 px gives t = 597.
				val plateInfoParams = infoLayout!!.top
				val t = plateInfoParams - ViewUtils.dpToPx(context, 1f)
				if (scrollView!!.scrollY >= t) scrollView!!.smoothScrollTo(0, t)
				PrintUtils.DebugLogger.d("A股详情", "资讯滚动到顶部 t=$t, oldt=$plateInfoParams")
			}

			override fun onScrolledAway(webView: BridgeWebView?) {
			}
		})
	}

	override fun createContent(stock: BaseStock, marketType: Int): AbsHandicapFragment?
			= StockHandicapFragment()

	override fun bindViews(view: View) {
		super.bindViews(view)
		shadowLayout!!.orientation = LinearLayout.VERTICAL
		shadowLayout!!.setBackgroundColor(Color.WHITE)
		shadowHeader = FloatingLayoutSwitcher(shadowLayout!!).apply {
			setVisibilityListener(object : FloatingLayoutSwitcher.VisibilityListener {
				override fun onVisibilityChanged(isVisible: Boolean) {
					newsView?.setNestedScrollingEnabled(isVisible)
				}
			})
		}
	}

	override fun createHeader(stock: BaseStock, marketType: Int): BaseFragment? {
		newsView = StockNewsFragment()
		return newsView
	}

	/**
	 * With an empty body, nested scroll events from child views trigger no action here.
	 */
	override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {

	}

	override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
		handleShadowHeaderLayout(t, oldt)
	}

	private fun handleShadowHeaderLayout(t: Int, oldt: Int) {
		PrintUtils.DebugLogger.d("A股详情", "handleShadowHeaderLayout($t, $oldt)")
		if (newsView != null) {
			val tabsContainer = newsView!!.getTabsLayout()
			// The switcher is reconfigured on every scroll because infoLayout's top can change;
			// without newsView, the switcher keeps its previous configuration.
			shadowHeader!!.configure(
					tabsContainer,
					ViewGroup.LayoutParams.MATCH_PARENT,
					infoLayout!!.top
			)
		}
		shadowHeader!!.onScrollChanged(t, oldt)
	}
}
