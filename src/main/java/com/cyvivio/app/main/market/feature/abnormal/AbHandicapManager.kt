/*
 * Fetches and caches AB handicap rows (per-price buy/sell volumes), abnormal fund lists and K-line
 * data for market screens. Handicap and fund requests run on the request executor and are sent
 * over the handicapStore socket. Their replies come back into update() as JSON and are routed by
 * ReqType to parsers that fill the caches and notify handicapListener or fundListener. Stock
 * quotes and K-lines go through QuotationRepository callbacks instead. Cached handicap entries are
 * keyed by date_code_forDays, and tradeDate records which day they belong to.
 */
package com.cyvivio.app.main.market.feature.abnormal

import android.content.Context
import android.util.Pair

import app.callback.Keyed
import app.callback.ListResultListener
import app.callback.ResponseListener
import app.callback.SimpleListener
import app.net.WebSocketClient
import app.util.AccountManager
import app.util.FeatureAccessUtil
import app.util2.DateTimeUtils
import app.util2.ListUtils
import app.util2.PrintUtils
import app.util2.ThreadUtils

import com.cyvivio.app.base.AppConfig
import com.cyvivio.app.optional.NoOpOptionalListener
import com.cyvivio.app.optional.OptionalManager
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.feature.entity.AbHandicapData
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import com.cyvivio.app.main.market.feature.entity.AbnormalFundData
import com.cyvivio.app.main.market.quotation.MarketCache
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.QuotationRepository
import com.cyvivio.app.main.market.quotation.QuotationRequests
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.optional.entity.NewOptionalGroup

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer

import org.json.JSONObject

/**
 * In init the manager registers as an observer of its own socket client, so replies to every
 * request sent by postRequest come back through update().
 */
class AbHandicapManager : Observer {

    private val quoteClient = QuotationRepository()
    /**
     * Keys come from buildHandicapKey, so an entry is only found again on the same calendar day,
     * for the same code and day span.
     */
    private val handicapCache = mutableMapOf<String, AbHandicapData>()
    /**
     * Keys take the form stockKey_period_count_date, built identically in requestKline and
     * getKline.
     */
    private val klineCache = mutableMapOf<String, KlineDataSet>()
    /**
     * Remembers only the most recent requestHandicap call; parseHandicap reads it to choose the
     * cache key, so a reply is filed under the latest requested code and date.
     */
    private val keyHolder = AbHandicapKey()
    /**
     * Set only when a handicap reply is stored; while it differs from today, cached entries are
     * treated as stale.
     */
    private var tradeDate: String? = null
    private val handicapStore: AbHandicapCache = AbHandicapCache("abHandicap")

    init {
        handicapStore.addObserver(this)
    }

    /**
     * Non-JSON notifications are ignored. ReqID is passed on as the day span, and parsing moves
     * off the notifying thread; ReqType values other than 1254 and 1255 are dropped.
     */
    override fun update(o: Observable?, c: Any?) {
        if (c == null || c !is JSONObject) return
        val result = c as JSONObject
        val status = result.optInt("status", 0)
        val msg = result.optString("Msg", "")
        val reqType = result.optInt("ReqType", 0)
        val forDays = result.optInt("ReqID", 0)
        ThreadUtils.execute({
            if (reqType == 1254) {
                parseHandicap(result, status, msg, reqType, forDays)
            } else if (reqType == 1255) {
                //异动列表
                parseAbnormalFund(result, status, msg, reqType)
            }
        })
    }

    /**
     * Month and day are not zero-padded, so keys look like 2024-3-5; every cache key uses this
     * method, which keeps them consistent.
     */
    private fun getTodayDate(): String {
        val format = SimpleDateFormat("yyyy-M-d", Locale.getDefault())
        return format.format(Date())
    }

    /**
     * Only the socket is disconnected; the caches, tradeDate and both listeners are kept.
     */
    fun reset() {
        handicapStore.disconnect()
    }

    /**
     * Uses the sorted-symbols call when the feature is enabled for the stock's market and the
     * single-symbol call otherwise; both report through the same callback.
     */
    private fun loadStockHandicap(context: Context, stock: BaseStock) {
        val simpleStock = SimpleStock(stock.marketId, stock.code)
        val callback = object : ListResultListener<Symbol> {
            // Errors still deliver an empty BaseStock, so the listener hears back on every path.
            override fun onError(code: Int, msg: String?) {
                handicapListener?.onStock(BaseStock())
            }

            override fun onList(list: List<Symbol>?, code: Int, msg: String?) {
                val stock = BaseStock()
                val symbol = list?.get(0)
                stock.copyOnly(symbol)
                // buyPrice0 takes the symbol's high and sellPrice0 its low; both become NaN when
                // the list is null.
                stock.buyPrice0 = symbol?.high ?: Double.NaN
                stock.sellPrice0 = symbol?.low ?: Double.NaN
                handicapListener?.onStock(stock)
            }

            override fun onFailure(msg: String?) {
                handicapListener?.onStock(BaseStock())
            }

        }
        if (FeatureAccessUtil.isFunctionEnabled(context, simpleStock.marketId)) {
            val list = ArrayList<SimpleStock>()
            list.add(simpleStock)
            quoteClient.loadSymbolsSorted(list, callback)
        } else {
            quoteClient.loadSymbolForStock(simpleStock, callback)
        }
    }

    fun requestStockHandicap(context: Context, stock: BaseStock) {
        postTask(Runnable {
            loadStockHandicap(context, stock)
        })
    }

    /**
     * A cached same-day entry is replayed right away, but a fresh request is still posted. The
     * listener can therefore get onHandicapType first and onHandicap later.
     */
    fun requestHandicap(marketId: Int, stockCode: String, forDays: Int) {
        val todayDate = getTodayDate()
        val key: String = buildHandicapKey(forDays, stockCode, todayDate)
        val oldData = handicapCache[key]
        // The key holder must be filled before the request is posted, so that parseHandicap files
        // the reply under this request's key.
        keyHolder.setDate(todayDate)
        keyHolder.setCode(stockCode)
        keyHolder.setType(forDays)
        //如果有数据，又还是同一天的数据，就被认为没有改变，直接取出来就行了
        if (oldData != null && todayDate == tradeDate) {
            handicapListener?.onHandicapType(oldData, forDays)
        }
        // This runs after the lookup above. A stale entry was never replayed, because that branch
        // needs todayDate to equal tradeDate.
        if (tradeDate != todayDate && handicapCache.isNotEmpty()) {
            PrintUtils.debugLogger.log(
                "AB盘缓存的日期[" + tradeDate + "]与当前的日期["
                        + todayDate + "]不匹配，需要清空缓存重新请求"
            )
            handicapCache.clear()
        }
        postTask(Runnable {
            val request =
                QuotationRequests.buildStockCycleString(marketId, stockCode, forDays)
            postRequest(request)
        })
    }

    /**
     * For example, date D, code 600000 and 5 days give D_600000_5, the same layout
     * AbHandicapKey.getKey produces.
     */
    private fun buildHandicapKey(forDays: Int, stockCode: String, todayDate: String): String {
        return todayDate + "_" + stockCode + "_" + forDays
    }

    /**
     * stocks is only used when forDays is not -1; for -1 the list is built from the user's
     * optional groups.
     */
    fun requestAbnormalFund(
        context: Context,
        forDays: Int,
        sortType: Int,
        order: Int,
        column: Int,
        size: Int,
        stocks: List<Pair<Int, String>>?
    ) {
        postTask(
            StockRequestTask(
                forDays, context, sortType, order, column,
                size, stocks
            )
        )
    }

    /**
     * Maps -1 to -1, 1 to 7700, 2 to 2002, 3 to 2007, 4 to 2015 and 5 to 2010. Any other value,
     * such as 0 or 6, returns 0.
     */
    fun mapSortType(forDays: Int): Int {
        when (forDays) {
            -1 -> {
                return -1
            }

            1 -> {
                return 7700
            }

            2 -> {
                return 2002
            }

            3 -> {
                return 2007
            }

            4 -> {
                return 2015
            }

            5 -> {
                return 2010
            }
        }
        return 0
    }

    /**
     * Only logs whether the send succeeded, treating code 0 as success; the reply data itself
     * arrives through update().
     */
    private class RequestLogCallback(private val request: String) :
        ResponseListener<String> {

        override fun onResponse(json: String?, code: Int, msg: String?) {
            if (code == 0) {
                PrintUtils.debugLogger.d("AbHandicap", "请求发送成功\n" + request + "\n" + msg)
            } else {
                PrintUtils.debugLogger.d("AbHandicap", "请求发送失败\n" + request + "\n" + msg)
            }
        }
    }

    private inner class StockRequestTask(
        private val type: Int,
        private val context: Context,
        private val column: Int,
        private val order: Int,
        private val sortType: Int,
        private val size: Int,
        private val stocks: List<Pair<Int, String>>?
    ) : Runnable {
        /**
         * Builds a sorted-list request and sends it through postRequest.
         */
        override fun run() {
            // Type -1 means the request covers the user's optional stocks instead of the caller's
            // list.
            if (type == -1) {
                //拉取默认股票的时候，如果没有一个登录默认股票，需要初始化
                val optionals =
                    OptionalManager.groupCache.getSimpleStocks()
                // If the group cache holds no stocks, the groups are loaded first and the request
                // is built in onGroupsLoaded from the refreshed cache. The loaded list and status
                // are not inspected.
                if (optionals == null || optionals.isEmpty()) {
                    val sessionCode = AccountManager.getSessionCode(context)
                    val manager = OptionalManager(sessionCode,
                        object : NoOpOptionalListener() {
                            override fun onGroupsLoaded(
                                list: List<NewOptionalGroup>,
                                status: Int,
                                msg: String?
                            ) {
                                val target =
                                    OptionalManager.groupCache.getSimpleStocks()
                                val stocks = convertStocks(target)
                                val request = QuotationRequests.buildSortedListString(
                                    type, column, order, sortType, size, stocks
                                )
                                postRequest(request)
                            }
                        })
                    manager.loadGroups()
                } else {
                    //自选股转换为(市场, 代码)列表
                    val stocks = convertStocks(optionals)
                    val request = QuotationRequests.buildSortedListString(
                        type, column, order, sortType, size, stocks
                    )
                    postRequest(request)
                }
            } else {
                // Any other type sends the caller's stocks unchanged, null included.
                val request =
                    QuotationRequests.buildSortedListString(type, column, order, sortType, size, stocks)
                postRequest(request)
            }
        }
    }

    /**
     * Keeps the input order, pairing each market id with its code.
     */
    private fun convertStocks(list: List<SimpleStock>): MutableList<Pair<Int, String>> {
        val stocks = ArrayList<Pair<Int, String>>()
        for (mark in list) {
            stocks.add(Pair(mark.marketId, mark.code))
        }
        return stocks
    }

    /**
     * Every request shares the one socket. The callback only logs the send; responses reach
     * update().
     */
    private fun postRequest(request: String) {
        handicapStore.connectWithCallback(request, RequestLogCallback(request))
    }

    /**
     * A cached data set for today is replayed first, then a fetch always follows. The fetch passes
     * fixed arguments 100, 1 and 0; count only affects the cache key and the listener calls.
     */
    fun requestKline(
        stock: SimpleStock, period: Int, count: Int, beginTime: String,
        endTime: String
    ) {
        val key = stock.key + "_" + period + "_" + count + "_" + getTodayDate()
        val kline = klineCache[key]
        PrintUtils.debugLogger.d("AB盘", "K线数据key=$key")
        if (kline != null) {
            handicapListener?.onKline(kline, period, count)
        }
        postTask(Runnable {
            QuotationRepository().loadKlineDataRaw(
                stock,
                100,
                1,
                period,
                0,
                beginTime,
                endTime,
                object : ListResultListener<KlineDataSet> {
                    override fun onError(code: Int, msg: String?) {
                        handicapListener?.onError(code, msg)
                    }

                    override fun onList(list: List<KlineDataSet>?, code: Int, msg: String?) {
                        // Only the first data set is used. When it is non-null it goes to the
                        // listener and into klineCache, so later getKline calls return it.
                        val dataSet = list?.get(0)
                        if (dataSet != null) {
                            handicapListener?.onKlineFailure(dataSet, period, count)
                            klineCache[key] = dataSet
                        }
                        PrintUtils.debugLogger.d("AB盘", "拿到了K线数据$dataSet")
                    }

                    override fun onFailure(msg: String?) {
                        // Transport failures are reported as code 2018, the same code
                        // parseHandicap uses for a non-zero status.
                        handicapListener?.onError(2018, msg)
                    }

                })
        })
    }

    /**
     * Every request and load in this class is queued through the request executor, never run on
     * the caller's thread.
     */
    private fun postTask(runnable: Runnable) {
        ThreadUtils.executeRequest(runnable)
    }

    /**
     * Returns {start, now} as yyyy-MM-dd HH:mm:ss strings. It reads today's cached handicap, and
     * both strings are empty when there is none or it has no rows.
     */
    fun getTimeRange(code: String, forDays: Int): Array<String> {
        val handicap = handicapCache[buildHandicapKey(forDays, code, getTodayDate())]
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val volumeList = handicap?.volumeList
        return if (handicap != null && !volumeList.isNullOrEmpty()) {
            val list = ArrayList<AbVolumePriceData>()
            list.addAll(volumeList)
            list.sortWith(TimeComparator)
            // Now minus getDefaultMarket() hours; for example, a value of 1 subtracts 3,600,000
            // ms.
            val time2 = DateTimeUtils.nowMillis() - MarketCache.getDefaultMarket() * 3600000
            val value2 = sdf.format(Date(time2))
            // Row times are in seconds. The earliest row after sorting gives the start, unless it
            // is 0, in which case the start of time2's day is used.
            val s = list[0].time * 1000
            if (s == 0L) {
                val nowMillis = DateTimeUtils.dayStartMillisOf(time2)
                val value1 = sdf.format(Date(nowMillis))
                arrayOf(value1, value2)
            } else {
                val value1 = sdf.format(Date(s))
                arrayOf(value1, value2)
            }
        } else {
            arrayOf("", "")
        }
    }

    /**
     * Sorts by ascending time, which puts the earliest row at index 0.
     */
    private object TimeComparator : Comparator<AbVolumePriceData> {
        override fun compare(o1: AbVolumePriceData, o2: AbVolumePriceData): Int {
            return if (o1.time < o2.time) {
                -1
            } else if (o1.time == o2.time) {
                0
            } else {
                1
            }
        }
    }

    /**
     * Uses the same condition as the cached replay in requestHandicap: an entry exists and
     * tradeDate is today.
     */
    fun hasHandicap(forDays: Int, stockCode: String): Boolean {
        val todayDate = getTodayDate()
        val key: String = buildHandicapKey(forDays, stockCode, getTodayDate())
        val handicapData = handicapCache[key]
        return handicapData != null && todayDate == tradeDate
    }

    /**
     * The key includes today's date, so entries fetched on an earlier day are not returned.
     */
    fun getKline(stockKey: String, period: Int, count: Int): KlineDataSet? {
        val key = stockKey + "_" + period + "_" + count + "_" + getTodayDate()
        return klineCache[key]
    }

    /**
     * Rows are built from Data even when the status is non-zero, but they are only delivered on
     * success. Missing numeric fields read as 0, or NaN for price.
     */
    private fun parseHandicap(
        result: JSONObject, status: Int, msg: String, reqType: Int, forDays: Int
    ) {
        if (reqType != 1254) return
        val dataArray = result.optJSONArray("Data")
        val handicap = AbHandicapData()
        handicap.days = forDays
        if (dataArray != null) {
            val volumeList = ArrayList<AbVolumePriceData>()
            val length = dataArray.length()
            for (i in 0 until length) {
                val item = dataArray.optJSONObject(i)
                val data = AbVolumePriceData(
                    time = item.optLong("time"), price = item.optDouble("price"),
                    buyNum = item.optLong("buy"), sellNum = item.optLong("sell"), buySellNum = item.optLong("buysell"),
                    otherNum = item.optLong("unmateched")
                )
                volumeList.add(data)
            }
            handicap.volumeList = volumeList
        }
        if (status == 0) {
            // The reply is cached, and tradeDate advanced, only when its ReqID matches the last
            // requested day span.
            if (keyHolder.getType() == forDays) {
                tradeDate = keyHolder.getDate()
                handicapCache[keyHolder.getKey()] = handicap
            }
            // The listener is told whether or not the reply was cached; when Data was absent, the
            // volume callback gets an empty list.
            handicapListener?.onHandicap(handicap)
            val volumeList = handicap.volumeList
            handicapListener?.onVolumePrice((if (volumeList != null) volumeList else emptyList()), forDays)
        } else {
            // A non-zero status is reported as 2018 together with the server's Msg.
            handicapListener?.onFailure(2018, msg)
        }
    }

    /**
     * A non-zero status goes to onError with that status, while missing or empty Data goes to
     * onFailure. Otherwise onList gets the items at once, and names are filled in later by
     * fetchNames.
     */
    private fun parseAbnormalFund(result: JSONObject, status: Int, msg: String, reqType: Int) {
        if (reqType != 1255) return
        if (status == 0) {
            val dataArray = result.optJSONArray("Data")
            if (dataArray != null) {
                var data: MutableList<AbnormalFundData> = ArrayList()
                var symbols: MutableList<SimpleStock> = ArrayList()
                val length = dataArray.length()
                for (i in 0 until length) {
                    val item = dataArray.optJSONObject(i)
                    val abnormalFund = parseAbnormalItem(item)
                    symbols.add(SimpleStock(abnormalFund.market, abnormalFund.code))
                    data.add(abnormalFund)
                }
                if (data.isNotEmpty()) {
                    // Started before onList, so the listener first receives items without names
                    // and learns of the filled names through onFundUpdate.
                    fetchNames(symbols, data)
                    fundListener?.onList(data, 0, msg)
                } else {
                    fundListener?.onFailure(msg)
                }
            } else {
                fundListener?.onFailure(msg)
            }
        } else {
            fundListener?.onError(status, msg)
        }
    }

    /**
     * Matches symbols to items by MarketUtils.getStockKey and writes name, twname and
     * commoditycode into the same objects handed to onList. Items without a match keep empty
     * names.
     */
    private fun fetchNames(stocks: List<SimpleStock>, data: List<AbnormalFundData>) {
        //拉取数据后，给每只股票一个名称
        quoteClient.requestSymbols(
            stocks, false,
            object : SimpleListener<Symbol>() {
                override fun onList(
                    list: MutableList<Symbol>?,
                    status: Int,
                    msg: String?
                ) {
                    if (!list.isNullOrEmpty() && status == 0) {
                        var stockMap = ListUtils.listToMap(list)
                        for (item in data) {
                            val stock = stockMap[MarketUtils.getStockKey(item.market, item.code)]
                            if (stock is Symbol) {
                                item.name = stock.name
                                item.twname = stock.twName
                                item.commoditycode = stock.commodityCode
                            }

                        }
                        // Only fires when the symbol lookup returned a non-empty list with status
                        // 0.
                        fundListener?.onFundUpdate()
                    }
                }
            })
    }

    /**
     * Absent fields default as org.json does: an empty code, market 0, NaN for the doubles and 0
     * for the volumes.
     */
    private fun parseAbnormalItem(item: JSONObject): AbnormalFundData {
        val code = item.optString("code")
        val market = item.optInt("market")
        val price = item.optDouble("price")
        var rise = item.optDouble("rise")
        val buyVol = item.optLong("buyVol")
        val sellVol = item.optLong("sellVol")
        val buyRate = item.optDouble("buyRate")
        val sellRate = item.optDouble("sellRate")
        val captical = item.optDouble("captical")
        return AbnormalFundData(
            0, code,
            market = market, now = price,
            riselow = rise, buyvolume = buyVol, sellvolume = sellVol, buyrate = buyRate, sellrate = sellRate,
            moneyin = captical
        )
    }

    /**
     * Receives handicap, volume, K-line and stock results; while it is null, those results are
     * dropped.
     */
    var handicapListener: AbnormalContract.AbnormalCallback? = null

    /**
     * getKey has the same layout as buildHandicapKey, so parseHandicap stores replies where
     * requestHandicap and hasHandicap look for them.
     */
    class AbHandicapKey : Keyed {
        private var date = ""
        private var code = ""
        private var type = 0

        fun getDate(): String {
            return date
        }

        fun setDate(date: String) {
            this.date = date
        }

        fun setCode(code: String) {
            this.code = code
        }

        fun getType(): Int {
            return type
        }

        fun setType(type: Int) {
            this.type = type
        }

        override fun getKey(): String {
            return date + "_" + code + "_" + type
        }
    }

    /**
     * Socket client on AppConfig.getSocketUrl(); its message size limit is twice the base
     * client's.
     */
    class AbHandicapCache(name: String) : WebSocketClient(
        name,
        AppConfig.getSocketUrl()
    ) {
        override fun describe(): Array<String> {
            return arrayOf("status", "Msg")
        }

        override fun getMaxMessageSize(): Int {
            return (super.getMaxMessageSize() * 2.0f).toInt()
        }
    }

    /**
     * Receives abnormal fund lists, failures and name updates; while it is null, they are dropped.
     */
    var fundListener: AbnormalContract.AbnormalFundListener? = null
    /**
     * tradeDate and keyHolder are kept, so hasHandicap stays false until a new reply is stored.
     */
    fun clearCache() {
        klineCache.clear()
        handicapCache.clear()
    }
}
