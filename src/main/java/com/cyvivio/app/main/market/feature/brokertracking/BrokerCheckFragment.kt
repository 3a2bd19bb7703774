/*
 * A broker-tracking screen that follows one broker. It loads the broker list, makes the first
 * broker current, and for that broker requests symbol counts for one day and for cycleDays, plus
 * the symbol rank list. Picking a broker elsewhere (onBrokerPicked) or picking a stock row
 * (onItemChanged) changes the shared state: trackingType holds the broker id as an Int, together
 * with brokerName, brokers, selectedIndex and defaultStock. The presenter then issues new
 * requests. Result callbacks discard stale or failed data and post view updates to run later.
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
import com.cyvivio.app.main.market.feature.BrokerSearchActivity
import com.cyvivio.app.main.market.feature.entity.BtBroker
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank
import com.cyvivio.app.main.market.feature.living.BaseRankFragment
import com.cyvivio.app.main.market.feature.living.BrokerRankListFragment as BtSymbolRankFragment
import com.cyvivio.app.main.market.feature.living.SeatRankFragment

import dz.astock.shiji.R

class BrokerCheckFragment(context: Context) : BrokerTrackingBase(context, null) {
    /**
     * Index into brokers; it becomes -1 when a picked broker is not in the list, and the range
     * check in onDestroy then ignores it.
     */
    private var selectedIndex = 0
    private var brokers: MutableList<BtBroker> = ArrayList()

    /**
     * Issues both count requests and the rank request, then shows loading until the results
     * arrive. The count keys rebuilt in onBrokerFailure follow the same "id|days" pattern.
     */
    private fun onCycleSelected(trackingType1: Int) {
        presenter?.requestSymbolCount(trackingType1, 1)
        presenter?.requestSymbolCount(trackingType1, cycleDays)
        presenter?.requestSymbolRank(context, trackingType1)
        showLoading()
    }

    /**
     * Opens the broker search with the current broker id under "arg" and its name under "arg1",
     * using request code 1003; onBrokerPicked reads a BtBroker from the "object" extra of such a
     * result.
     */
    override fun setupContent(view: View) {
        if (context is Activity) {
            val intent = Intent(context, BrokerSearchActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("arg", trackingType)
            bundle.putString("arg1", brokerName)
            intent.putExtras(bundle)
            (context as Activity).startActivityForResult(intent, 1003)
        }
    }

    /**
     * Rebuilds the today key and the phase key; for example, trackingType 12 and cycleDays 5 give
     * "12|1" and "12|5". It passes both keys, with this variant's titles, to updateCountViews.
     */
    override fun onBrokerFailure(status: Int, message: String?, requestCode: Int, requestKey: String?) {
        val todayRequestKey = "$trackingType|1"
        val phaseRequestKey = "$trackingType|$cycleDays"
        val todayTitle = ViewUtils.getString(context, R.string.broker_tracking_today_broker_num_title2)
        val phaseTitle = ViewUtils.getString(context, R.string.broker_tracking_phase_broker_num_title2)
        updateCountViews(status, message, todayRequestKey, phaseRequestKey, todayTitle, phaseTitle)
    }

    /**
     * After the base refresh, the rank list is fetched again for the current broker.
     */
    override fun refreshRankingFragment() {
        super.refreshRankingFragment()

        presenter?.requestSymbolRank(context, trackingType)
    }

    override fun refreshSeatFragment() {
        super.refreshSeatFragment()

        // Seat ranking is fetched for the stock held in defaultStock.
        presenter?.requestSeatRank(trackingType, defaultStock.marketId, defaultStock.code)
    }

    /**
     * Refetches only the data of the tab currently shown.
     */
    override fun reload() {
        if (isRankingTabShown) {
            presenter?.requestSymbolRank(context, trackingType)
        } else {
            presenter?.requestSeatRank(trackingType, defaultStock.marketId, defaultStock.code)
        }
    }

    override fun onViewReady() {
        super.onViewReady()

        // Clears defaultStock, then retitles the base views with this variant's strings.
        defaultStock.copy(BaseStock())
        todayBrokerNumView!!.setText(R.string.broker_tracking_today_broker_num_title2)
        phaseBrokerNumView!!.setText(R.string.broker_tracking_phase_broker_num_title2)
        phaseEntrustTitleView!!.setText(R.string.bt_phase_entrust_title2)

        todayTotalNumTitleView!!.setText(R.string.bt_phase_entrust_total_num_title)
        phaseEntrustTotalNumTitleView!!.setText(R.string.bt_phase_entrust_total_num_title2)
        rankingTab!!.setText(R.string.bt_phase_ranking_tab2)
    }

    /**
     * When no brokers are loaded, it requests the list; otherwise it restores trackingType from
     * selectedIndex when that index is valid and re-requests the counts and ranks.
     */
    override fun onDestroy() {
        if (brokers.isEmpty()) {
            presenter?.requestBrokers(language)
        } else {
            if (selectedIndex in 0 until brokers.size) {
                trackingType = brokers[selectedIndex].brokerId.toInt()
            }

            onCycleSelected(trackingType)
        }
    }

    override fun getRankingViewId() = R.id.bt_phase_stock_rank_layout_id

    override fun getSeatViewId() = R.id.bt_check_broker_seat_detail_layout_id

    /**
     * onSymbolRanks casts rankingFragment to this type, so both must stay the same class.
     */
    override fun createRankingFragment(): BaseRankFragment<*> {
        return BtSymbolRankFragment()
    }

    override fun createSeatFragment(): BaseRankFragment<*> {
        return SeatRankFragment()
    }

    /**
     * Only a BtSymbolRank row is handled. Its market, code and name go into defaultStock (the name
     * into all three name fields), and broker calculations are requested for cycleDays and for one
     * day.
     */
    override fun <T> onItemChanged(o: T, position: Int) {
        if (o is BtSymbolRank) {
            defaultStock.marketId = o.market
            defaultStock.code = o.code

            defaultStock.name = o.name
            defaultStock.twName = o.name
            defaultStock.enName = o.name
            presenter?.requestSymbolBrokerCalc(trackingType, defaultStock.marketId, defaultStock.code, cycleDays, true)
            presenter?.requestSymbolBrokerCalc(trackingType, defaultStock.marketId, defaultStock.code, 1, true)

            post(
                    object: Runnable {
                        override fun run() {
                            showPlaceholder(true)
                            showLoading()

                            if (todayTrackingTitleSideView != null) {
                                // A null name is shown as "(--)".
                                val name = if (defaultStock.name == null) "--" else defaultStock.name
                                todayTrackingTitleSideView!!.text = "($name)"
                            }
                            if (phaseEntrustTitleSideView != null) {
                                val name = if (defaultStock.name == null) "--" else defaultStock.name
                                phaseEntrustTitleSideView!!.text = "($name)"
                            }
                        }
                    }
            )
        }
    }

    /**
     * A null list throws; an empty list or a nonzero requestCode is ignored. Otherwise the list is
     * stored, and its first broker becomes current at index 0.
     */
    override fun onBrokers(list: List<BtBroker>?, requestCode: Int, requestKey: String?) {
        if (list == null) {
            throw NullPointerException()
        }

        if (list.isNullOrEmpty() || requestCode != 0) {
            return
        }
        this.brokers.clear()
        this.brokers.addAll(list)

        val broker = list[0]
        trackingType = broker.brokerId.toInt()
        brokerName = broker.name

        selectedIndex = 0
        onCycleSelected(trackingType)

        // The broker's name and id are shown through post, after the requests have been issued.
        post(
                object: Runnable {
                    override fun run() {
                        stockNameView?.text = broker.name
                        stockCodeView?.text = broker.brokerId
                    }
                }
        )
    }

    override fun onSymbolRanks(list: List<BtSymbolRank>?, checkKey: String?, noRank: Boolean, requestCode: Int, requestKey: String?) {
        if (list == null) {
            return
        }

        // A rank result whose checkKey differs from the current trackingCacheKey is dropped before
        // loading is hidden.
        val currCheckKey = trackingCacheKey
        PrintUtils.Logger.d("BtCheckBroker", "股票阶段排名，checkKey=$checkKey，currCheckKey=$currCheckKey")
        // A rank result whose checkKey differs from the current trackingCacheKey is dropped before
        // loading is hidden, so it cannot overwrite the current list.
        if (checkKey != currCheckKey) {
            PrintUtils.Logger.e("BtCheckBroker", "股票阶段排名，与当前checkKey不匹配！")
            return
        }

        hideLoading()
        // For an empty list or a nonzero code, code 2018 shows the empty state and any other code
        // shows the success state with no rows.
        if (list.size <= 0 || requestCode != 0) {
            if (requestCode == 2018) {
                post(object: Runnable {
                    override fun run() {
                        rankingFragment?.showEmptyStatus()
                    }
                })

            } else {
                post(object: Runnable {
                    override fun run() {
                        rankingFragment?.showSuccessStatus()
                    }
                })
            }

            return
        }

        // With noRank, the list is only redrawn and the side titles are taken from the first item;
        // an empty name is shown as "(--)".
        if (noRank) {
            post(object: Runnable {
                override fun run() {
                    val dataProvider = if (rankingFragment != null) rankingFragment!!.getLeftAdapter() else null
                    if (dataProvider == null) throw NullPointerException()

                    dataProvider.notifyDataSetChanged()
                    val o = if (rankingFragment != null) rankingFragment!!.firstMarketId else null
                    if (o != null && o is BtSymbolRank) {
                        if (todayTrackingTitleSideView != null) {
                            val o1 = o
                            val name = if (o1.name == "") "(--)" else "(${o1.name})"
                            todayTrackingTitleSideView!!.text = name
                        }
                        if (phaseEntrustTitleSideView != null) {
                            val o1 = o
                            val name = if (o1.name == "") "(--)" else "(${o1.name})"
                            phaseEntrustTitleSideView!!.text = name
                        }
                    }
                }
            })

        } else {
            dispatchResult(rankingFragment as BtSymbolRankFragment, list, requestCode, requestKey)
        }
    }

    /**
     * An absent extra leaves everything unchanged. A picked broker becomes current, and
     * selectedIndex follows its position in brokers or becomes -1.
     */
    fun onBrokerPicked(requestCode: Int, resultCode: Int, data: Intent?) {
        val broker: BtBroker? = data?.getParcelableExtra("object")
        if (broker != null) {
            trackingType = broker.brokerId.toInt()
            brokerName = broker.name
            selectedIndex = brokers.indexOfFirst { it.brokerId == broker.brokerId }
            stockNameView!!.text = brokerName
            stockCodeView!!.text = broker.brokerId

            rankingFragment?.showLoadingStatus()
            onCycleSelected(trackingType)
        }
    }
}
