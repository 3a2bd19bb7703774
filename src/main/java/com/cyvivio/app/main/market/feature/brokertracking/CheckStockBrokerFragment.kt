/*
 * Shows broker tracking for one stock: setup opens the stock search, and onStockResult copies the
 * chosen stock into defaultStock, updates the name and code views and calls loadData. Broker rank
 * replies go through onBrokerRanks, which drops any reply whose checkKey differs from cacheKey.
 * Selecting a rank row stores the broker in trackingType and brokerName and asks for that broker's
 * figures over 1 day and over cycleDays. Count errors are matched in onError against keys built as
 * marketId|code|days.
 */
package com.cyvivio.app.main.market.feature.brokertracking

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.util2.PrintUtils
import app.util2.ViewUtils
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.feature.BtEntrustBuySellLandscapeActivity
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.main.market.feature.living.BaseRankFragment
import com.cyvivio.app.main.market.feature.living.BrokerRankFragment
import com.cyvivio.app.main.market.feature.living.SeatRankFragment
import com.cyvivio.app.main.market.util.QuotationUtils
import com.cyvivio.app.main.search.activity.SearchActivity
import dz.astock.shiji.R

class CheckStockBrokerFragment(context: Context) : BrokerTrackingBase(context, null) {


    /**
     * Search is started only when the context is an Activity; with any other context no stock is
     * chosen here.
     */
    override fun setupContent(view: View) {
        if (context is Activity) {
            SearchActivity.startFromBrokerTracking(context as Activity, 1002)
        }
    }

    override fun onBrokerRanks(list: List<BtBrokerRank>?, checkKey: String?, code: Int, message: String?) {
        PrintUtils.debugLogger
            .d("BtCheckStock", "经纪阶段排名，checkKey=" + checkKey + "，currCheckKey=" + cacheKey)
        // A null list leaves the ranking status unchanged, while an empty list with a code other
        // than 2018 ends at showSuccessStatus.
        if (list == null) {
            return
        }
        if (checkKey != cacheKey) {
            return
        }
        // Example: three rows with code 0 are dispatched; an empty list with code 0 falls through
        // to showSuccessStatus.
        if (list.size > 0 && code == 0) {
            //成功
            dispatchResult(rankingFragment as BrokerRankFragment, list, code, message)
            return
        }
        // Code 2018 keeps the ranking in its loading state instead of ending the request.
        if (code == 2018) {
            post { rankingFragment?.showLoadingStatus() }
            return
        }
        post { rankingFragment?.showSuccessStatus() }
    }

    override fun refreshRankingFragment() {
        super.refreshRankingFragment()
        presenter?.requestBrokerRank(defaultStock.marketId, defaultStock.code)
    }

    override fun refreshSeatFragment() {
        super.refreshSeatFragment()
        presenter?.requestSeatRank(trackingType, defaultStock.marketId, defaultStock.code)
    }

    /**
     * Only the visible tab is cleared to its empty status and requested again.
     */
    override fun reload() {
        if (isRankingTabShown) {
            rankingFragment?.showEmptyStatus()
            presenter?.requestBrokerRank(defaultStock.marketId, defaultStock.code)
        } else {
            seatFragment?.showEmptyStatus()
            presenter?.requestSeatRank(trackingType, defaultStock.marketId, defaultStock.code)
        }
    }

    override fun onViewReady() {
        super.onViewReady()
        stockNameView!!.text = QuotationUtils.getDisplayName(context, defaultStock)
        stockCodeView!!.text = defaultStock.code
    }

    fun loadData() {
        // Today's count, the phase count, then the phase rank
        presenter?.requestBrokerCount(defaultStock.marketId, defaultStock.code, 1)
        presenter?.requestBrokerCount(defaultStock.marketId, defaultStock.code, cycleDays)
        presenter?.requestBrokerRank(defaultStock.marketId, defaultStock.code)
    }


    override fun getRankingViewId() = R.id.bt_phase_broker_rank_layout_id

    override fun createRankingFragment(): BaseRankFragment<*> {
        return BrokerRankFragment()
    }

    override fun createSeatFragment(): BaseRankFragment<*> {
        return SeatRankFragment()
    }

    override fun getSeatViewId() = R.id.bt_check_stock_seat_detail_layout_id

    override fun <T : Any?> onItemChanged(`object`: T, row: Int) {
        if (`object` is BtBrokerRank) {
            val entity = `object` as BtBrokerRank
            // trackingType is set before the requests, because both calc calls and
            // refreshSeatFragment pass it as the broker id.
            trackingType = entity.brokerid
            brokerName = entity.brokername
            presenter?.requestSymbolBrokerCalc(trackingType, defaultStock.marketId, defaultStock.code, cycleDays)
            presenter?.requestSymbolBrokerCalc(trackingType, defaultStock.marketId, defaultStock.code, 1)
            // The views are changed inside post, so the updates run through the view's message
            // queue.
            post {
                showPlaceholder(true)
                showLoading()
                todayTrackingTitleSideView?.text = "(" + entity.brokername + ")"
                phaseEntrustTitleSideView?.text = "(" + entity.brokername + ")"
            }
        }
    }

    override fun <T : Any?> onItemClick(view: View?, `object`: T, row: Int, column: Int) {
        // Only column 0 opens the activity, passing the stock, brokerid and cycleDays under the
        // keys "object", "arg" and "what".
        if (`object` is BtBrokerRank && column == 0) {
            val intent = Intent(context, BtEntrustBuySellLandscapeActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("object", defaultStock)
            bundle.putInt("arg", `object`.brokerid)
            bundle.putInt("what", cycleDays)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onError(count: Int, key: String?, code: Int, message: String?) {
        // Returns before any view is touched if the view is not created yet.
        if (!isViewCreated) return
        PrintUtils.debugLogger.d("BtCheckStock", "count=" + count + ", " + key + ", code=" + code + ", message=" + message)
        // Example: marketId 1, code "00700" and cycleDays 5 give the keys "1|00700|1" and
        // "1|00700|5".
        val todayCheckKey = defaultStock.marketId.toString() + "|" + defaultStock.code + "|1"
        val phaseCheckKey = defaultStock.marketId.toString() + "|" + defaultStock.code + "|" + cycleDays
        val text1 = ViewUtils.getString(context, R.string.broker_tracking_today_broker_num_title)
        val text2 = ViewUtils.getString(context, R.string.broker_tracking_phase_broker_num_title)
        updateCountViews(count, key, todayCheckKey, phaseCheckKey, text1, text2)
    }

    fun onStockResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val stock = data?.getParcelableExtra<BaseStock>("object")
        if (stock != null) {
            // copy changes defaultStock in place, so every later request and view update uses the
            // new stock.
            defaultStock.copy(stock)
            stockNameView!!.text = QuotationUtils.getDisplayName(context, defaultStock)
            stockCodeView!!.text = defaultStock.code
            // Clears the old ranking before loadData requests the new stock's counts and rank.
            rankingFragment?.showEmptyStatus()
            loadData()
        }
    }
}
