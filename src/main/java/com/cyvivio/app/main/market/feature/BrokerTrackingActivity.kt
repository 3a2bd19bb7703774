/*
 * Hosts the stock and broker pages of broker tracking in one ViewSwitcher, with two tabs that pick
 * the shown page and move the underline. Both pages are built and start loading as soon as the
 * listeners are set up. Results of the screens they open come back through onActivityResult to the
 * page that asked.
 */
package com.cyvivio.app.main.market.feature

import android.content.Intent
import android.view.View
import android.widget.ViewSwitcher
import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.main.market.feature.brokertracking.BrokerCheckFragment
import com.cyvivio.app.main.market.feature.brokertracking.CheckStockBrokerFragment
import com.cyvivio.app.widget.UnderlineTextView
import dz.astock.shiji.R

/**
 * 券商追踪: a stock's brokers and a broker's stocks, one tab each, on the two-tab screen that
 * ABHandicapAnalysisActivity uses for 买卖力道.
 */
class BrokerTrackingActivity : BaseActivity() {
    private var stockPage: CheckStockBrokerFragment? = null
    private var brokerPage: BrokerCheckFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_ab_handicap_analysis
    }

    override fun initListeners() {
        val switcher = findViewById<ViewSwitcher>(R.id.feature_ab_view_switcher_id)
        stockPage = CheckStockBrokerFragment(this)
        brokerPage = BrokerCheckFragment(this)
        // Child order matters: the stock page is child 0 and the broker page child 1, matching the
        // tab indexes used below.
        switcher.addView(stockPage!!.getOrCreateView())
        switcher.addView(brokerPage!!.getOrCreateView())
        stockPage!!.loadData()
        // BrokerCheckFragment's onDestroy asks for the broker list, then the first broker's ranks.
        brokerPage!!.onDestroy()
        val tabs = listOf(findViewById<UnderlineTextView>(R.id.feature_ab_tab1_id), findViewById(R.id.feature_ab_tab2_id))
        tabs[0].text = "查股票"
        tabs[1].text = "查券商"
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                switcher.displayedChild = index
                // Only the clicked tab keeps its underline.
                tabs.forEach { it.isUnderlineVisible = it == tab }
            }
        }
        // Sets the starting state through the same listener: stock page shown, first tab
        // underlined.
        tabs[0].performClick()
        findViewById<View>(R.id.back_icon_id).setOnClickListener { finish() }
    }

    override fun initViews() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1002: the stock searched for; 1003: the broker picked.
        if (requestCode == 1002) {
            stockPage?.onStockResult(requestCode, resultCode, data)
        } else if (requestCode == 1003) {
            brokerPage?.onBrokerPicked(requestCode, resultCode, data)
        }
    }
}
