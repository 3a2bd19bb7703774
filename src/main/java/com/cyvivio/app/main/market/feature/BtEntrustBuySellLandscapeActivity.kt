/*
 * Shows a full-screen landscape chart of entrust buy and sell counts for one stock, over a span of
 * 1, 5, 10, 20 or 30 days. readArguments sets the request type, the starting day count and the
 * stock. bindCycleGroup wires the day radio buttons so that each selection updates dayCount and
 * reruns applyStatusBarStyle. That method shows the loading overlay and fires two BrokerApi
 * requests; each callback compares a key built from the current fields so that answers for an
 * older selection are dropped. getView looks each view up once and then reuses it from its cache.
 */
package com.cyvivio.app.main.market.feature

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.resource.ViewIds
import app.util2.NumberUtils
import app.util2.Throttle
import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.feature.abnormal.BrokerApi
import com.cyvivio.app.main.market.feature.widget.BtEntrustBuySellView
import com.cyvivio.app.main.market.quotation.MarketIndexStocks
import com.cyvivio.app.main.market.util.QuotationUtils
import dz.astock.shiji.R

class BtEntrustBuySellLandscapeActivity : BaseActivity() {

    /**
     * Set only by readArguments; every later use dereferences it with !!.
     */
    private var stock: BaseStock? = null
    /**
     * Request type sent to requestBuySellCount and built into that response's check key.
     */
    private var type: Int = 0
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Throttle(300L); the cycle-button click listener consults it before reloading.
     */
    private val clickFilter = Throttle(300L)

    /**
     * Span in days for both requests. The radio group offers only 1, 5, 10, 20 and 30, and
     * getCycleViewId turns any other value into 5.
     */
    private var dayCount = 5

    /**
     * Shows the loading overlay, then starts the buy/sell count request and the price kline
     * request for the current type, stock and dayCount. The overlay is hidden only when the count
     * callback returns, whatever its outcome.
     */
    private fun applyStatusBarStyle() {
        runOnUiThread {
            val loadingLayout = getView(ViewIds.loading_layout_id) as FrameLayout
            loadingLayout.visibility = View.VISIBLE
            val buySellView = getView(ViewIds.buySellViewId) as BtEntrustBuySellView
            buySellView.setLoading(true)
        }
        val brokerApi = BrokerApi(null)
        brokerApi
            .requestBuySellCount(type, stock!!.marketId, stock!!.code, dayCount) { datas, key, code, msg ->
                val checkKey = "$type" + "|" +
                    "${stock!!.marketId}" + "|" +
                    "${stock!!.code}" + "|" +
                    "${dayCount}"
                when {
                    // An empty list, a mismatched key or a nonzero code each end in a toast of
                    // msg, and the chart is not updated.
                    datas.isEmpty() || key != checkKey ||  code != 0-> {
                        showToastText(msg)
                    }
                    else -> {
                        runOnUiThread {
                            val buySellView = getView(ViewIds.buySellViewId) as BtEntrustBuySellView
                            // The day count goes to the view together with the list, so both
                            // describe the same span.
                            buySellView.setDayCount(dayCount)
                            buySellView.setDataList(datas.toMutableList())
                        }
                    }
                }
                // Runs on every branch, so the overlay and the view's loading state are cleared on
                // success, on error and on a stale key.
                runOnUiThread {
                    val loadingLayout = getView(ViewIds.loading_layout_id) as FrameLayout
                    loadingLayout.visibility = View.GONE
                    val buySellView = getView(ViewIds.buySellViewId) as BtEntrustBuySellView
                    buySellView.setLoading(false)
                }
            }

        // The same dayCount fills both numeric arguments. On an empty or mismatched response this
        // callback does nothing, so the previous price line stays.
        brokerApi.requestBrokerKlines(stock!!.marketId, stock!!.code, dayCount, dayCount) { datas, checkKey, code, s ->
            val key = "${stock!!.marketId}|${stock!!.code}|$dayCount"
            if (key == checkKey && datas.size > 0){
                // Each price is formatted to 3 decimals by formatDecimal and then parsed back to a
                // Float.
                val priceList = datas.map { NumberUtils.formatDecimal(it.price.toDouble(), 3, true).toFloat() }
                runOnUiThread {
                    val buySellView = getView(ViewIds.buySellViewId) as BtEntrustBuySellView
                    buySellView.setPriceDataList(priceList)
                }
            }
        }
    }

    /**
     * Maps a cycle radio button id to its day count and reloads. Any other id is ignored.
     */
    private fun onCycleSelected(viewId: Int) {
        when (viewId) {
            R.id.cycle_today_id -> setDayCount(1)
            R.id.cycle_day5_id -> setDayCount(5)
            R.id.cycle_day10_id -> setDayCount(10)
            R.id.cycle_day20_id -> setDayCount(20)
            R.id.cycle_day30_id -> setDayCount(30)
        }
    }

    /**
     * Reverse of onCycleSelected, used to pre-check the button for the incoming dayCount. An
     * unsupported value, such as 0 when the bundle had no "what", checks the 5-day button and also
     * resets the field to 5, so the requests match the checked button.
     */
    private fun getCycleViewId(dayCount: Int): Int {
        return when (dayCount) {
            1 -> R.id.cycle_today_id
            5 -> R.id.cycle_day5_id
            10 -> R.id.cycle_day10_id
            20 -> R.id.cycle_day20_id
            30 -> R.id.cycle_day30_id
            else -> R.id.cycle_day5_id.apply { this@BtEntrustBuySellLandscapeActivity.dayCount = 5 }
        }
    }

    /**
     * Every call triggers a full reload, even when the same span is selected again.
     */
    private fun setDayCount(dayCount: Int) {
        this.dayCount = dayCount
        applyStatusBarStyle()
    }

    override fun initViews() {
        applyStatusBarStyle()
    }

    override fun initListeners() {
        val cycleGroup = findViewById<RadioGroup>(R.id.bt_cycle_day_group_id)
        bindCycleGroup(cycleGroup)
        val buySellView = getView(ViewIds.buySellViewId) as BtEntrustBuySellView
        buySellView.setDayCount(dayCount)
        val backIconView = getView(ViewIds.back_icon_id) as ImageView
        backIconView.setOnClickListener { finish() }
        val stockNameView = getView(ViewIds.stock_name_id) as TextView
        stockNameView.text = QuotationUtils.getDisplayName(this, stock)
        val stockCodeView = getView(ViewIds.stock_code_id) as TextView
        stockCodeView.text = stock!!.code
    }

    /**
     * Android requires window features to be requested before content is set, so the no-title
     * feature and the full-screen flags come before super.onCreate. Landscape is locked here as
     * well.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        super.onCreate(savedInstanceState)
    }

    /**
     * A null bundle leaves type at 0, dayCount at 5 and stock unset. With a bundle, a missing
     * "what" reads as 0, and a missing "object" falls back to MarketIndexStocks.HK_00001_BASE. The
     * stock kept is a new BaseStock filled through copy(temp).
     */
    override fun readArguments(bundle: Bundle?) {
        if (bundle != null) {
            type = bundle.getInt("arg")
            dayCount = bundle.getInt("what")
            val temp = bundle.getParcelable<BaseStock>("object") ?: MarketIndexStocks.HK_00001_BASE
            stock = BaseStock().apply { copy(temp) }
        }

    }

    private fun bindCycleGroup(cycleGroup: RadioGroup) {
        // The button is checked before the listener is attached, so this initial selection does
        // not call onCycleSelected. The first load comes from initViews.
        cycleGroup.check(getCycleViewId(dayCount))
        cycleGroup.setOnCheckedChangeListener { _, checkedId ->
            clickFilter.isElapsed
            onCycleSelected(checkedId)
        }
        // A click reloads only when clickFilter.isElapsed is true.
        val clicker: View.OnClickListener = View.OnClickListener { view ->
            if (clickFilter.isElapsed) {
                onCycleSelected(view.id)
            }
        }
        findViewById<RadioButton>(R.id.cycle_today_id).setOnClickListener(clicker)
        findViewById<RadioButton>(R.id.cycle_day5_id).setOnClickListener(clicker)
        findViewById<RadioButton>(R.id.cycle_day10_id).setOnClickListener(clicker)
        findViewById<RadioButton>(R.id.cycle_day20_id).setOnClickListener(clicker)
        findViewById<RadioButton>(R.id.cycle_day30_id).setOnClickListener(clicker)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bt_entrust_buy_sell_landspace
    }

    /**
     * Looks an id up with findViewById on first use and returns the cached instance afterwards.
     * The cache map itself is created lazily.
     */
    fun getView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

}
