/*
 * Shows two switchable pages in a ViewSwitcher: an AbHandicapFragment fed by the shared
 * AbHandicapManager and a fixed default stock, and an AbnormalFundRankingPanel. Each page is built
 * on its first selection, is appended to the switcher and gets refresh() on later selections. The
 * tab handlers pick children by index 0 and 1, and initViews adds the first page before any click
 * can add the second. The function permission is checked on every resume, and the manager is reset
 * and its cache cleared when the activity is destroyed.
 */
package com.cyvivio.app.main.market.feature

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import app.resource.ViewIds
import app.util.FeatureAccessUtil
import app.util2.ViewUtils
import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.base.ViewController
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.feature.abnormal.AbHandicapManager
import com.cyvivio.app.main.market.feature.abnormal.AbnormalContract
import com.cyvivio.app.main.market.feature.brokertracking.AbHandicapFragment
import com.cyvivio.app.main.market.feature.brokertracking.AbnormalFundRankingPanel
import com.cyvivio.app.main.market.quotation.MarketIndexStocks
import com.cyvivio.app.widget.UnderlineTextView
import dz.astock.shiji.R

class ABHandicapAnalysisActivity : BaseActivity(), AbnormalContract {
    /**
     * Both page fields stay null until their tab is first shown; after that they hold the built
     * controller, and a new selection refreshes it instead of adding another view.
     */
    private var firstPage: ViewController? = null
    /**
     * A single manager instance is handed to the first page and also returned by getPresenter, so
     * both use the same state.
     */
    private var analysisModel: AbHandicapManager? = null
    private var secondPage: ViewController? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_ab_handicap_analysis
    }

    override fun initViews() {
        analysisModel = AbHandicapManager()
        applyStatusBarStyle()
    }

    override fun initListeners() {
        // Both tabs get the same gradient from theme attributes; only the underline visibility and
        // text color differ per tab.
        val stringStart = ViewUtils.getThemeColor(this, R.attr.underline_default_start)
        val stringEnd = ViewUtils.getThemeColor(this, R.attr.underline_default_end)
        findViewById<UnderlineTextView>(ViewIds.feature_ab_tab1_id).setGradientColors(stringStart, stringEnd)
        findViewById<UnderlineTextView>(ViewIds.feature_ab_tab2_id).setGradientColors(stringStart, stringEnd)
        findViewById<ImageView>(ViewIds.back_icon_id).setOnClickListener { finish() }
        findViewById<UnderlineTextView>(ViewIds.feature_ab_tab1_id).setOnClickListener {
            updateTabs(0)
            applyStatusBarStyle()
        }
        findViewById<UnderlineTextView>(ViewIds.feature_ab_tab2_id).setOnClickListener {
            updateTabs(1)
            registerFinishReceiver()
        }
        // This only styles the tabs: page 0 is already on screen because initViews called
        // applyStatusBarStyle.
        updateTabs(0)
    }

    private fun applyStatusBarStyle() {
        if (firstPage == null) {
            firstPage = AbHandicapFragment(this, null, analysisModel)
            val savedState = Bundle()
            // The default stock goes in under the key "object" and is set before getOrCreateView,
            // so the page has it when its view is first created.
            savedState.putParcelable("object", defaultStock)
            firstPage!!.savedState = savedState
            val viewSwitcher = findViewById<android.widget.ViewSwitcher>(ViewIds.feature_ab_view_switcher_id)
            viewSwitcher.addView(firstPage!!.getOrCreateView())
        } else {
            firstPage!!.refresh()
        }
        val viewSwitcher = findViewById<android.widget.ViewSwitcher>(ViewIds.feature_ab_view_switcher_id)
        viewSwitcher.displayedChild = 0
    }
    private fun registerFinishReceiver() {
        if (secondPage == null) {
            secondPage = AbnormalFundRankingPanel(this, null)
            val viewSwitcher = findViewById<android.widget.ViewSwitcher>(ViewIds.feature_ab_view_switcher_id)
            viewSwitcher.addView(secondPage!!.getOrCreateView())
        } else {
            secondPage!!.refresh()
        }
        val viewSwitcher = findViewById<android.widget.ViewSwitcher>(ViewIds.feature_ab_view_switcher_id)
        viewSwitcher.displayedChild = 1
    }
    private fun updateTabs(position: Int) {
        // With position 0, tab 1 is underlined with the checked color and tab 2 uses the normal
        // color; any other value, such as 1, swaps both.
        val checked = position == 0
        findViewById<UnderlineTextView>(ViewIds.feature_ab_tab1_id).isUnderlineVisible = checked
        findViewById<UnderlineTextView>(ViewIds.feature_ab_tab2_id).isUnderlineVisible = !checked
        findViewById<UnderlineTextView>(ViewIds.feature_ab_tab1_id)
            .setTextColor(ViewUtils.getThemeColor(this, if (checked) R.attr.feature_ab_tab_checked else R.attr.feature_ab_tab_normal))
        findViewById<UnderlineTextView>(ViewIds.feature_ab_tab2_id)
            .setTextColor(ViewUtils.getThemeColor(this, if (checked) R.attr.feature_ab_tab_normal else R.attr.feature_ab_tab_checked))
    }

    override fun getPresenter(): AbHandicapManager? {
        return analysisModel
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 1001 with RESULT_OK is handled: the "object" extra, which is null when data
        // is null, goes to the first page, and then that page's onDestroy is called; super runs
        // for every result.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            val `object` = data?.getSerializableExtra("object")
            firstPage?.onDataUpdated(`object`)
            firstPage?.onDestroy()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        analysisModel?.reset()
        analysisModel?.clearCache()
    }

    override fun onResume() {
        super.onResume()
        // Any result other than 1 shows a toast and closes the activity, even when it is returning
        // from the background.
        if (FeatureAccessUtil.checkFunctionPermission(this, "abpfx") != 1) {
            showToast(R.string.contact_us_content)
            finish()
        }
    }

    companion object {
        /**
         * The fixed stock is built from the market id and code of MarketIndexStocks.HK_00001, with
         * a trailing -1.
         */
        private val defaultStock = BaseStock(
            MarketIndexStocks.HK_00001.marketId,
            MarketIndexStocks.HK_00001.code,
            "长和",
            "長和",
            "長和",
            -1
        )
    }
}
