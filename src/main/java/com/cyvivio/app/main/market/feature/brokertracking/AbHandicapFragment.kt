/*
 * Shows an AB handicap panel for one stock: a header with name, code and coloured price, bid and
 * ask, a volume-price chart, a child list of price levels, cycle buttons for 1 to 30 days, and
 * checkboxes choosing which chart series show. loadCycle asks the AbHandicapManager for the stock
 * and day count. The manager answers through onHandicap for fresh data, onHandicapType for cached
 * data, and onVolumePrice, onKline and onStock. Each answer is dropped unless its days (and, for
 * K-lines, its type) match the current days and cycleType. The loading overlay clears only once
 * both onHandicap and onEmpty have fired since the last showLoading.
 */
package com.cyvivio.app.main.market.feature.brokertracking

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import app.util.UiUtil
import app.bus.callback.ResultCallback
import app.util2.DateTimeUtils
import app.util2.PrintUtils
import app.util2.RatioUtils
import app.util2.Throttle
import app.util2.ViewUtils

import com.cyvivio.app.base.ViewController
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.entity.Field
import com.cyvivio.app.main.market.feature.entity.AbHandicapData
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import com.cyvivio.app.main.market.feature.living.AbVolumeListFragment
import com.cyvivio.app.main.market.feature.abnormal.AbnormalContract
import com.cyvivio.app.main.market.feature.abnormal.AbHandicapManager
import com.cyvivio.app.main.market.feature.widget.VolumePriceView
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet
import com.cyvivio.app.main.market.util.QuotationUtils
import com.cyvivio.app.main.search.activity.SearchActivity

import dz.astock.shiji.R

/**
 * Serves as the manager's callback and as the list's item-click callback, which is registered in
 * onViewCreated and delivered to onResult.
 */
class AbHandicapFragment(
  context: Context, parentView: ViewGroup?,
  val dataSource: AbHandicapManager?
) : ViewController(context, parentView), AbnormalContract.AbnormalCallback,
  ResultCallback<AbVolumePriceData> {

  private var stockNameView: TextView? = null
  private var stockCodeView: TextView? = null
  private var titleView: TextView? = null
  private var volumeListFragment: AbVolumeListFragment? = null
  private var volumePriceView: VolumePriceView? = null

  /**
   * The four marks switch the buy-sell, buy, sell and other series in applyChartFlags, in that
   * order.
   */
  private var mark1CheckBox: CheckBox? = null
  private var mark2CheckBox: CheckBox? = null
  private var mark3CheckBox: CheckBox? = null
  private var mark4CheckBox: CheckBox? = null
  /**
   * Toggles the K-line trend overlay on the chart.
   */
  private var trendCheckBox: CheckBox? = null

  private var progressBarLayout: View? = null

  /**
   * Set by loadCycle from hasHandicap and passed to the list with each onVolumePrice batch.
   */
  private var cacheHit = false

  /**
   * This flag and listUpdated are reset together by showLoading; onHandicap sets this one and
   * onEmpty sets listUpdated.
   */
  private var dataReceived = false
  private var listUpdated = false

  /**
   * Shared by the checked-change and click listeners of the cycle buttons.
   */
  private val throttle = Throttle(300)

  /**
   * Filled with copy in bindStock, so every later request reads this same instance.
   */
  private val stock = BaseStock()

  /**
   * The defaults, 5 days with cycleType 1, match what selectCycle sets for the 5-day button.
   */
  private var days = 5

  /**
   * 1 for 1, 3 and 5 days, 2 for 10 days, 3 for 20 and 30 days; sent as the K-line type and used
   * to filter onKline.
   */
  private var cycleType = 1

  companion object {
    private const val TAG = "AB盘"
  }

  /**
   * Without this registration no manager callback reaches this controller.
   */
  override fun onViewReady() {
    dataSource?.handicapListener = this
  }

  override fun onVisible() {
    // Reuses the request path in onDestroy: refreshes the stock header, then reloads the current
    // cycle.
    onDestroy()
  }

  override fun onDestroy() {
    // Keeps the current days, so a repeat call reloads the same cycle.
    dataSource?.requestStockHandicap(context, stock)
    loadCycle(days)
  }

  override fun createView(inflater: LayoutInflater): View? {
    // Passing parentView as root attaches the inflated layout to it.
    return inflater.inflate(R.layout.item_ab_handicap_analysis, parentView)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    stockNameView = view.findViewById(R.id.stock_name_id)
    stockCodeView = view.findViewById(R.id.stock_code_id)
    titleView = view.findViewById(R.id.feature_ab_title_id)
    volumePriceView = view.findViewById(R.id.feature_ab_chart_id)

    mark1CheckBox = view.findViewById(R.id.feature_ab_mark1_id)
    mark2CheckBox = view.findViewById(R.id.feature_ab_mark2_id)
    mark3CheckBox = view.findViewById(R.id.feature_ab_mark3_id)
    mark4CheckBox = view.findViewById(R.id.feature_ab_mark4_id)
    trendCheckBox = view.findViewById(R.id.feature_ab_trend_id)

    progressBarLayout = view.findViewById(R.id.progress_bar_layout_id)
    val cycleDayGroup = view.findViewById<RadioGroup>(R.id.cycle_day_group_id)

    bindCycleRadios(view, cycleDayGroup)
    bindMarkListeners()

    // The body of showLoading is queued with post, so the fields it touches are read when it runs
    // rather than here.
    showLoading()

    // The child list exists only when the context is a FragmentActivity; otherwise
    // volumeListFragment stays null and every ?. call on it does nothing.
    if (context is FragmentActivity) {
      volumeListFragment = AbVolumeListFragment()
      val bundle = Bundle()
      bundle.putParcelable("object", Field(4, 1))
      bundle.putBoolean("arg", false)
      volumeListFragment!!.setArguments(bundle)
      volumeListFragment!!.setOnItemClickListener(this)
      val fragmentTransaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
      fragmentTransaction.add(R.id.feature_ab_list_layout_id, volumeListFragment!!)
      // Allowed even after state is saved, at the cost that the transaction may not survive a
      // restore.
      fragmentTransaction.commitAllowingStateLoss()
    }

    // The name, the code and the search icon share one listener that opens search with request
    // code 1001.
    val searchClickListener =
      View.OnClickListener { if (context is Activity) SearchActivity.startFromAbHandicap(context as Activity?, 1001) }
    val searchView = view.findViewById<ImageView>(R.id.search_id)
    stockNameView!!.setOnClickListener(searchClickListener)
    stockCodeView!!.setOnClickListener(searchClickListener)
    searchView!!.setOnClickListener(searchClickListener)

    // With no saved state this is null, and bindStock shows the "--" placeholders.
    val data: BaseStock? = savedInstanceState?.getParcelable("object")
    bindStock(data)
  }

  override fun onDataUpdated(data: Any?) {
    if (data is BaseStock) {
      bindStock(data)
    }
  }

  /**
   * Uses the same type and days filter as onKline, but passes klineDataSet on as is, including
   * null.
   */
  override fun onKlineFailure(klineDataSet: KlineDataSet?, klineType: Int, days: Int) {
    PrintUtils.debugLogger.debug(TAG, "AB盘使用K线[$klineType]的请求回包数据，周期=$days, 当前展示周期=${this.days}")
    if (klineType == cycleType && days == this.days) {
      volumePriceView?.setKlineDataSet(klineDataSet)
    }
  }

  /**
   * Unlike onError, this also removes the loading overlay.
   */
  override fun onFailure(errorCode: Int, content: String?) {
    hideLoading()
    showToast(content)
  }

  /**
   * The price colour follows stock.change, while bid and ask are coloured by their gap to
   * lastClose. For example, bid 9.98 against lastClose 10.00 gives a trend colour for -0.02. All
   * three values use the market's price digits, and marketId must be non-null.
   */
  private fun bindStock(stock: BaseStock?) {
    val titleFormat = ViewUtils.getString(context, R.string.feature_ab_title)
    if (stock != null) {
      val digit = MarketUtils.getPriceDigit(stock.marketId!!)
      val priceColor = UiUtil.getTrendColor(context, stock.change)
      val buyPriceColor = UiUtil.getTrendColor(context, stock.buyPrice0 - stock.lastClose)
      val sellPriceColor = UiUtil.getTrendColor(context, stock.sellPrice0 - stock.lastClose)
      stockNameView!!.text = QuotationUtils.getDisplayName(context, stock)
      stockCodeView!!.text = stock.code
      titleView!!.text = ViewUtils.fromHtml(
        String.format(
          titleFormat!!,
          "<font color='" + ViewUtils.colorToHex(priceColor) + "'>" + RatioUtils.formatDefault(
            stock.price,
            digit
          ) + "</font>  ",
          "<font color='" + ViewUtils.colorToHex(buyPriceColor) + "'>" + RatioUtils.formatDefault(
            stock.buyPrice0,
            digit
          ) + "</font>  ",
          "<font color='" + ViewUtils.colorToHex(sellPriceColor) + "'>" + RatioUtils.formatDefault(
            stock.sellPrice0,
            digit
          ) + "</font>"
        )
      )
      // Copies rather than reassigns, so the stock used by requests stays the same object.
      this.stock.copy(stock)
    } else {
      stockNameView!!.text = "--"
      stockCodeView!!.text = "--"
      titleView!!.text = String.format(titleFormat!!, "--", "--", "--")
      // A null stock resets the fields to a fresh BaseStock.
      this.stock.copy(BaseStock())
    }
  }

  private fun bindCycleRadios(view: View, cycleDayGroup: RadioGroup) {
    // This path ignores the isElapsed result and always calls selectCycle; the click path below
    // calls selectCycle only when isElapsed returns true.
    cycleDayGroup.setOnCheckedChangeListener { radioGroup: RadioGroup?, id: Int ->
      throttle.isElapsed()
      selectCycle(id)
    }
    val onClickListener = View.OnClickListener { v: View ->
      if (throttle.isElapsed()) {
        selectCycle(v.id)
      }
    }
    val day = view.findViewById<RadioButton>(R.id.cycle_day1_id)
    day.setOnClickListener(onClickListener)
    val day3 = view.findViewById<RadioButton>(R.id.cycle_day3_id)
    day3.setOnClickListener(onClickListener)
    val day5 = view.findViewById<RadioButton>(R.id.cycle_day5_id)
    day5.setOnClickListener(onClickListener)
    val day10 = view.findViewById<RadioButton>(R.id.cycle_day10_id)
    day10.setOnClickListener(onClickListener)
    val day20 = view.findViewById<RadioButton>(R.id.cycle_day20_id)
    day20.setOnClickListener(onClickListener)
    val day30 = view.findViewById<RadioButton>(R.id.cycle_day30_id)
    day30.setOnClickListener(onClickListener)
  }

  /**
   * Sets days before anything else, so responses for the previous cycle fail the days checks in
   * the callbacks. stock.code and marketId must be non-null here. Results come back through
   * onHandicap or onHandicapType.
   */
  private fun loadCycle(date: Int) {
    days = date
    showLoading()
    cacheHit = dataSource?.hasHandicap(days, stock.code!!) ?: false
    // The list is blanked only when no cached handicap exists for this cycle.
    if (volumeListFragment != null && volumeListFragment!!.isActive && !cacheHit) {
      volumeListFragment!!.showEmptyStatus()
    }

    // applyChartFlags sets this back to false when new data is applied.
    volumePriceView?.setClickedDataCleared(true)

    dataSource?.requestHandicap(stock.marketId!!, stock.code!!, days)
  }

  private fun selectCycle(id: Int) {
    // For example, the 10-day button shows the 5m trend label, sets cycleType 2 and loads 10 days.
    // Unknown ids change nothing.
    when (id) {
      R.id.cycle_day1_id -> {
        trendCheckBox?.setText(R.string.feature_ab_1m_trend)
        cycleType = 1
        loadCycle(1)
      }
      R.id.cycle_day3_id -> {
        trendCheckBox?.setText(R.string.feature_ab_1m_trend)
        cycleType = 1
        loadCycle(3)
      }
      R.id.cycle_day5_id -> {
        trendCheckBox?.setText(R.string.feature_ab_1m_trend)
        cycleType = 1
        loadCycle(5)
      }
      R.id.cycle_day10_id -> {
        trendCheckBox?.setText(R.string.feature_ab_5m_trend)
        cycleType = 2
        loadCycle(10)
      }
      R.id.cycle_day20_id -> {
        trendCheckBox?.setText(R.string.feature_ab_60m_trend)
        cycleType = 3
        loadCycle(20)
      }
      R.id.cycle_day30_id -> {
        trendCheckBox?.setText(R.string.feature_ab_60m_trend)
        cycleType = 3
        loadCycle(30)
      }
    }
  }

  private fun bindMarkListeners() {
    // Keeps at least one of the four marks checked
    val markListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
      if (!isChecked) {
        // Re-checking the button fires this listener again with isChecked true, so applyChartFlags
        // runs once more with the final state.
        if (!mark1CheckBox!!.isChecked && !mark2CheckBox!!.isChecked && !mark3CheckBox!!.isChecked && !mark4CheckBox!!.isChecked) {
          buttonView?.isChecked = true
        }
      }
      applyChartFlags()
    }
    mark1CheckBox!!.setOnCheckedChangeListener(markListener)
    mark2CheckBox!!.setOnCheckedChangeListener(markListener)
    mark3CheckBox!!.setOnCheckedChangeListener(markListener)
    mark4CheckBox!!.setOnCheckedChangeListener(markListener)
    // When checked, the overlay uses the manager's cached K-line if either end of the time range
    // is empty; otherwise it requests that range. Unchecking clears the K-line data.
    trendCheckBox!!.setOnCheckedChangeListener { _, isChecked: Boolean ->
      volumePriceView?.setTrendVisible(isChecked)
      if (isChecked) {
        val timeRange = dataSource?.getTimeRange(stock.code!!, days)
        // Throws if dataSource is null or returns no range.
        if (timeRange?.get(0)!!.isEmpty() || timeRange!![1].isEmpty()) {
          onKline(dataSource!!.getKline(stock.key, cycleType, days), cycleType, days)
        } else {
          dataSource!!.requestKline(stock.simpleStock!!, cycleType, days, timeRange!![0], timeRange!![1])
        }
        PrintUtils.debugLogger.debug(TAG, "时间起点" + timeRange!![0] + ", 时间结点" + timeRange!![1])
      } else {
        volumePriceView?.clearKlineData()
      }
    }
  }

  override fun onStock(stockData: BaseStock?) {
    // Stock updates arriving before the view exists are dropped; later ones are posted so
    // bindStock runs through the handler.
    if (isViewCreated) {
      handler.post { bindStock(stockData) }
    }
  }

  override fun onHandicap(vpd: AbHandicapData?) {
    PrintUtils.debugLogger.debug(TAG, "接收到AB盘分析数据" + vpd + ", days=" + vpd?.days + ", 实际days=" + days)
    dataReceived = true
    // If onEmpty has not fired yet, hiding the overlay is left to onEmpty.
    if (true && listUpdated) {
      hideLoading()
    }
    applyHandicapData(vpd, false)
  }

  /**
   * Applies the flags first so even stale or null data triggers a redraw. For data matching the
   * current days, each series' peak goes to the chart. The tallest peak becomes the bar scale;
   * with no list, or all peaks zero, the scale is 0. Example: peaks 120, 300, 80, 0 give a scale
   * of 300.
   */
  private fun applyHandicapData(vpd: AbHandicapData?, fromCache: Boolean) {
    applyChartFlags()
    if (vpd == null || vpd.days != this@AbHandicapFragment.days) {
      volumePriceView?.postInvalidate()
      return
    }
    val volumeResult: AbVolumeSummary
    var barMaxVolume = 0L
    if (vpd.volumeList != null) {
      volumeResult = computeExtremes(vpd.volumeList!!)
      val maxVolume = Math.max(
        Math.max(volumeResult.volumes!![0], volumeResult.volumes!![1]),
        Math.max(volumeResult.volumes!![2], volumeResult.volumes!![3])
      )
      PrintUtils.debugLogger.debug(
        TAG,
        "AB盘，数量：" + volumeResult.volumes!![0] + ", " + volumeResult.volumes!![1] + ", " + volumeResult.volumes!![2] + ", " + volumeResult.volumes!![3] + ", 价格：" + volumeResult.prices!![0] + ", " + volumeResult.prices!![1] + ", " + volumeResult.prices!![2] + ", " + volumeResult.prices!![3]
      )
      volumePriceView?.setVolumePriceArrays(volumeResult.volumes!!, volumeResult.prices!!)
      if (maxVolume != 0L) {
        barMaxVolume = maxVolume
      }
    }
    volumePriceView?.updateVolumePriceBars(vpd.volumeList, barMaxVolume)
    // Only fresh data triggers a K-line load here; the cached path loads its K-line in
    // onHandicapType.
    if (trendCheckBox != null && trendCheckBox!!.isChecked && !fromCache) {
      val timeRange = dataSource?.getTimeRange(stock.code!!, days)
      if (timeRange?.get(0)!!.isEmpty() || timeRange!![1].isEmpty()) {
        onKline(dataSource!!.getKline(stock.key, cycleType, days), cycleType, days)
      } else {
        dataSource!!.requestKline(stock.simpleStock!!, cycleType, days, timeRange!![0], timeRange!![1])
      }
      PrintUtils.debugLogger.debug(
        TAG,
        "K线请求时间begin=" + timeRange!![0] + ", end=" + timeRange!![1] + "，周期days=" + vpd.days
      )
    }
  }

  /**
   * For each of the four series, keeps the largest count and the price where it occurs. Ties keep
   * the earlier row. A series whose counts are never above 0 stays at volume 0 and price 0, as
   * does every series for an empty list. Example: buyNum 50 at 10.1, then 80 at 10.2, then 80 at
   * 10.3 gives 80 at 10.2.
   */
  private fun computeExtremes(volumePriceList: List<AbVolumePriceData>): AbVolumeSummary {
    var buySellPrice = 0f
    var buyPrice = 0f
    var sellPrice = 0f
    var otherPrice = 0f
    var buySellVolume = 0L
    var buyNum = 0L
    var sellNum = 0L
    var otherNum = 0L
    for (volumePriceData in volumePriceList) {
      if (isGreater(buySellVolume, volumePriceData.buySellNum)) {
        buySellVolume = volumePriceData.buySellNum
        buySellPrice = volumePriceData.price.toFloat()
      }
      if (isGreater(buyNum, volumePriceData.buyNum)) {
        buyNum = volumePriceData.buyNum
        buyPrice = volumePriceData.price.toFloat()
      }
      if (isGreater(sellNum, volumePriceData.sellNum)) {
        sellNum = volumePriceData.sellNum
        sellPrice = volumePriceData.price.toFloat()
      }
      if (isGreater(otherNum, volumePriceData.otherNum)) {
        otherNum = volumePriceData.otherNum
        otherPrice = volumePriceData.price.toFloat()
      }
    }
    val volumeResult = AbVolumeSummary()
    volumeResult.volumes = arrayOf(buySellVolume, buyNum, sellNum, otherNum)
    volumeResult.prices = arrayOf(buySellPrice, buyPrice, sellPrice, otherPrice)
    return volumeResult
  }

  /**
   * Parallel arrays indexed 0 to 3 as buy-sell, buy, sell, other.
   */
  class AbVolumeSummary {
    var volumes: Array<Long>? = null
    var prices: Array<Float>? = null
  }

  override fun onVolumePrice(vplist: List<AbVolumePriceData>?, days: Int) {
    PrintUtils.debugLogger.debug(TAG, "接收到AB盘量价列表数据，数量：" + vplist?.size + ", days=" + days + ", 实际days=" + this@AbHandicapFragment.days)
    if (isViewCreated && days == this@AbHandicapFragment.days) {
      // Passes the list a mutable copy together with the cache flag set by the latest loadCycle.
      volumeListFragment?.submitSymbolMarks(vplist?.toMutableList(), cacheHit)
    }
  }

  /**
   * The cached path. applyHandicapData runs with fromCache true, so it skips any K-line request;
   * the current-days branch below then fills the list and reads the cached K-line directly.
   */
  override fun onHandicapType(vpd: AbHandicapData?, days: Int) {
    PrintUtils.debugLogger.debug(TAG, "AB盘使用周期" + days + "日的缓存数据")
    applyHandicapData(vpd, true)
    if (isViewCreated && days == this@AbHandicapFragment.days) {
      val volumePriceList = vpd?.volumeList
      if (volumePriceList != null && !volumePriceList.isEmpty()) {
        // Copies into a new list so the list fragment does not hold the manager's list.
        val initialVolume: MutableList<AbVolumePriceData> = ArrayList()
        initialVolume.addAll(volumePriceList)
        volumeListFragment?.updateList(initialVolume)
      }
      if (trendCheckBox!!.isChecked) {
        var dataSet: KlineDataSet? = null
        if (dataSource != null) {
          dataSet = dataSource!!.getKline(stock.key, cycleType, days)
        }
        onKline(dataSet, cycleType, days)
      }
    }
  }

  override fun onKline(klineDataSet: KlineDataSet?, klineType: Int, days: Int) {
    PrintUtils.debugLogger.debug(TAG, "AB盘使用K线[" + klineDataSet?.klineType + "]的缓存数据，周期=" + days + ", 当前展示周期=" + this@AbHandicapFragment.days)
    if (klineType == cycleType && days == this@AbHandicapFragment.days) {
      // A null data set is replaced by an empty one, so the chart still receives a value.
      volumePriceView!!.setKlineDataSet(klineDataSet ?: KlineDataSet())
    }
  }

  /**
   * Leaves the loading overlay showing, unlike onFailure.
   */
  override fun onError(errorCode: Int, content: String?) {
    showToast(content)
  }

  /**
   * Called when a list item is clicked. data must be non-null, and its time is in seconds, scaled
   * by 1000 for formatting. The clicked level is then marked on the chart.
   */
  override fun onResult(data: AbVolumePriceData?) {
    PrintUtils.debugLogger.debug(
      TAG,
      "被点击的数据价格" + data?.price + ", " + "时间" + DateTimeUtils.formatWithPattern(
        data?.time!! * 1000L,
        "yyyy-MM-dd HH:mm:ss"
      )
    )
    volumePriceView?.setVolumePriceDataClicked(data)
  }

  /**
   * The list-side counterpart of onHandicap: the overlay hides here only if handicap data has
   * already arrived.
   */
  override fun onEmpty() {
    listUpdated = true
    if (true && dataReceived) {
      hideLoading()
    }
    PrintUtils.debugLogger.info(TAG, "列表更新完成！")
  }

  /**
   * Does nothing before the view exists.
   */
  private fun applyChartFlags() {
    if (isViewCreated) {
      volumePriceView?.setBuySellVisible(mark1CheckBox!!.isChecked)
      volumePriceView?.setBuyVisible(mark2CheckBox!!.isChecked)
      volumePriceView?.setSellVisible(mark3CheckBox!!.isChecked)
      volumePriceView?.setOtherVisible(mark4CheckBox!!.isChecked)
      volumePriceView?.setClickedDataCleared(false)
      volumePriceView?.postInvalidate()
    }
  }

  /**
   * A strict comparison, which is why computeExtremes keeps the first of equal counts.
   */
  private fun isGreater(current: Long, candidate: Long): Boolean = candidate > current

  /**
   * Resetting both flags means each new load needs both onHandicap and onEmpty again before the
   * overlay hides.
   */
  private fun showLoading() {
    post {
      dataReceived = false
      listUpdated = false
      progressBarLayout?.visibility = View.VISIBLE
      volumePriceView?.setLoadingShown(true)
      volumeListFragment?.showEmptyStatus()
    }
  }

  /**
   * Leaves the two flags alone; only showLoading resets them.
   */
  private fun hideLoading() {
    post {
      progressBarLayout?.visibility = View.GONE
      volumePriceView?.setLoadingShown(false)
    }
  }

}
