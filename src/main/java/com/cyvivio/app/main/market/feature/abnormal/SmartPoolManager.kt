/*
 * Keeps one websocket open for a stock-selection pool, sends pool, strategy and fund-flow requests
 * over it, and turns the JSON replies into SjStrategyData or StockFund lists for a
 * StockStrategyView. Replies with ReqType 1207 go through fillSymbols, which adds name, price and
 * last close from QuotationRepository before delivery. Replies with ReqType 1415 are delivered
 * directly under type 1L shl 37. The companion object builds the built-in BSTitle set once and
 * caches it, and maps strategy type values to short string codes. Requests are sent only while the
 * socket reports connected, and each OPEN event reloads the titles.
 */
package com.cyvivio.app.main.market.feature.abnormal

import android.content.Context
import android.text.TextUtils
import app.callback.ListResultHandler
import app.callback.ListResultListener
import app.callback.ResponseListener
import app.net.WebSocketClient
import app.util.UiUtil
import app.util2.DateTimeUtils
import app.util2.JsonUtils
import app.util2.PrintUtils
import app.util2.ThreadUtils
import com.cyvivio.app.base.AppConfig
import com.cyvivio.app.module.user.api.CustomerServiceApi
import com.cyvivio.app.main.market.feature.BigOrderUtil
import com.cyvivio.app.main.market.feature.entity.ArtificialStocks
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.feature.entity.StockFund
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.QuotationRepository
import com.cyvivio.app.main.market.quotation.QuotationRequests
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.cyvivio.app.main.market.quotation.entity.MarketInfo
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.QuotationUtils
import org.json.JSONObject

/**
 * 智能选股池：Socket 连接管理、策略数据请求与解析，以及策略标题定义和 typeCode 映射
 */
class SmartPoolManager(private var callback: StockStrategyView?) {

    /**
     * The one socket this manager owns: its observer is registered in init, and close() shuts it
     * down.
     */
    private val connection: PoolSocket = PoolSocket()
    /**
     * Seeded from the cached built-in titles. refreshTitles later clears and refills this same
     * list rather than replacing it, so a list obtained from getTitles follows those updates.
     */
    private val titles: MutableList<BSTitle>? = ArrayList(helper.loadBuiltinTitles())
    private val titleMap = HashMap<Long, BSTitle>()
    /**
     * Set back to 0 whenever a 1207 or 1415 reply is parsed, and passed to fillSymbols as its
     * starting retry count.
     */
    private var retryCount: Int = 0

    init {
        // arg is either a connection event or a parsed JSONObject reply, and ReqType picks the
        // parser. For 1207 and 1415, status 0 with rows is success, status 0 with no rows goes to
        // onStrategyFailed, and any other status goes to onStrategyError.
        connection.addObserver { observe, arg ->
            if (arg === WebSocketClient.EventType.OPEN) {
                PrintUtils.debugLogger.i("恒远选股池", ">>open()")
                // Runs on every OPEN event, reconnects included, and tells the callback with
                // update = true.
                refreshTitles(true)
            } else if (arg === WebSocketClient.EventType.CLOSE) {
                PrintUtils.debugLogger.i("恒远选股池", ">>close()")
            } else if (arg is JSONObject) {
                val reqtype = arg.optInt("ReqType")
                val status = arg.optInt("Status")
                val msg = arg.optString("Msg")

                if (reqtype == 1207) {       //策略数据更新返回
                    PrintUtils.debugLogger.i("恒远选股池", "data>>$arg")
                    try {
                        val data = arg.optJSONObject("Data")
                        val jsonArray = data?.optJSONArray("Body")
                        // A missing Data object or Type field falls back to 0, so the callbacks
                        // below still receive a type value.
                        val type = data?.optLong("Type") ?: 0L
                        val time = data?.optLong("Time") ?: 0L
                        val sjDataList = ArrayList<SjStrategyData>()
                        // A missing Body array gives size 0, which leads to the empty-list branch
                        // after the loop.
                        val size = jsonArray?.length() ?: 0
                        for (i in 0 until size) {
                            val json = jsonArray?.optJSONObject(i)
                            val market = json?.optInt("Market") ?: -1
                            val code = json?.optString("Code") ?: ""
                            val hitTime = json?.optString("HitTime") ?: ""
                            val hitPrice = json?.optDouble("HitPrice") ?: Double.NaN
                            // Converts the HitTime text, read with this pattern, to epoch
                            // milliseconds; both the text and the millis are stored.
                            val hitTimeLong = DateTimeUtils.parseMillisOrNow(
                                hitTime, "yyyy-MM-dd HH:mm:ss"
                            )
                            val chooseMaxRate = json?.optDouble("chooseMaxRate") ?: Double.NaN
                            // Name, price and last close stay empty or zero here, and fillSymbols
                            // fills them from quotation symbols.
                            val sjData = SjStrategyData(
                                market, code, hitTime, hitPrice, null,
                                0.0, 0.0, 0L, hitTimeLong,
                                "", "", 0.0, null, chooseMaxRate, 0
                            )
                            sjDataList.add(sjData)
                        }

                        retryCount = 0
                        // Only this success case goes through fillSymbols, and the callback is
                        // then reached asynchronously from its listener.
                        if (sjDataList.isNotEmpty() && status == 0) {
                            fillSymbols(sjDataList, type, time, msg, retryCount)
                        } else if (sjDataList.isEmpty() && status == 0) {
                            callback?.onStrategyFailed(type, time, msg)
                        } else {
                            callback?.onStrategyError(type, time, status, msg)
                        }
                    } catch (e: Exception) {
                        // Type and time are reported as 0 because the exception may come before
                        // they were read.
                        callback?.onStrategyError(0, 0, status, msg)
                    }
                } else if (reqtype == 1415) {        //热门强龙更新返回
                    PrintUtils.debugLogger.i("恒远选股池热门强龙", "data>>$arg")
                    try {
                        val data = arg.optJSONObject("Data")
                        val jsonArray = data?.optJSONArray("Body")
                        val type = data?.optLong("Type") ?: 0L
                        val time = data?.optLong("Time") ?: 0L
                        val sjDataList = ArrayList<SjStrategyData>()
                        val size = jsonArray?.length() ?: 0
                        PrintUtils.debugLogger.i("恒远选股池热门强龙", "data>>$size")
                        for (i in 0 until size) {
                            val json = jsonArray?.optJSONObject(i)
                            val market = json?.optInt("Market") ?: -1
                            val code = json?.optString("Code") ?: ""
                            val name = json?.optString("Name") ?: ""
                            // SelTime is in seconds. It is multiplied by 1000 for the formatted
                            // hitTime but stored raw in the time slot, so 1700000000 is formatted
                            // from 1700000000000 ms. The 1207 branch stores milliseconds in that
                            // slot.
                            val selTime = json?.optLong("SelTime") ?: 0L
                            val chooseMaxRate = json?.optDouble("chooseMaxRate") ?: Double.NaN
                            val riseRate = json?.optDouble("RiseRate") ?: Double.NaN
                            var selPrice = json?.optDouble("SelPrice") ?: 0.0
                            // A zero SelPrice is stored as NaN, the same value used for the other
                            // missing doubles.
                            if (selPrice == 0.0) {
                                selPrice = Double.NaN
                            }
                            val price = json?.optDouble("price") ?: Double.NaN
                            val hitTime: String = DateTimeUtils.formatWithPattern(
                                selTime * 1000,
                                "yyyy-MM-dd HH:mm:ss"
                            )
                            val typeInt = if (!"".equals(type)) type.toInt() else 0
                            val sjData = SjStrategyData(
                                market, code, hitTime, selPrice,
                                name, price, 0.0, 0L, selTime,
                                "", "", riseRate, null, chooseMaxRate, typeInt
                            )
                            sjDataList.add(sjData)
                        }

                        retryCount = 0
                        if (sjDataList.isNotEmpty() && status == 0) {
                            // Uses the fixed type 1L shl 37, the code paired with "热门强龙" in
                            // loadBuiltinTitles, instead of Data.Type. No symbol lookup is done
                            // because the reply already carries Name and price.
                            callback?.onStrategyListLoaded(
                                sjDataList, true, 1L shl 37, time, 0, msg
                            )
                        } else if (sjDataList.isEmpty() && status == 0) {
                            callback?.onStrategyFailed(1L shl 37, time, msg)
                        } else {
                            callback?.onStrategyError(1L shl 37, time, status, msg)
                        }
                    } catch (e: Exception) {
                        callback?.onStrategyError(0, 0, status, msg)
                    }
                } else if (reqtype == 1200) {     //获取实时资金流
                    try {
                        PrintUtils.debugLogger.log("1200商品资金:$arg")
                        // For 1200 the Data field is a top-level array, mapped directly to
                        // StockFund objects.
                        val data = arg.optJSONArray("Data")
                        val fundList = JsonUtils.jsonArrayToList(data, StockFund::class.java)
                        callback?.onFundsLoaded(fundList)
                    } catch (e: Exception) {
                        PrintUtils.debugLogger.e("1200商品资金流向报错", "data>>${e.message}")
                        callback?.onStrategyError(0, 0, status, msg)
                    }
                }
            }
        }
        // Connects only after the observer is attached, so the observer is already in place when
        // the OPEN event for this connection fires.
        connection.connect()
    }

    fun close() {
        // The callback is cleared before the socket closes, so replies that arrive afterwards
        // reach no view.
        callback = null
        connection.close()
    }

    fun getTitles(): MutableList<BSTitle>? {
        return titles
    }

    fun getBuiltinTitles(): List<BSTitle> {
        // Returns the companion's cached list, so every manager gets the same instance.
        return helper.loadBuiltinTitles()
    }

    fun getDefaultTitleNames(): List<String> {
        // Refills the companion's shared name list on each call and returns it.
        return helper.getStrategyNames()
    }

    /**
     * Builds a new array of title names in list order, the shape indexOfName searches.
     */
    fun getTitleNameArray(): Array<String>? {
        return try {
            if (titles == null) return null
            val size = titles.size
            Array(size) { titles[it].name }
        } catch (e: Exception) {
            null
        }
    }

    fun isTitlesEmpty(): Boolean {
        // titles is assigned a non-null list at construction, so the !! only satisfies its
        // nullable declared type.
        return titles!!.size == 0
    }

    fun getCallback(): StockStrategyView? {
        return callback
    }

    fun refreshTitles(update: Boolean) {
        // The rebuild and the onTitlesLoaded call both run inside the executeRequest block.
        ThreadUtils.executeRequest {
            val builtinTitles = helper.loadBuiltinTitles()
            for (bsTitle in builtinTitles) {
                titleMap[bsTitle.newType] = bsTitle
            }
            // Clearing and refilling keeps the list identity that getTitles callers hold.
            titles!!.clear()
            titles.addAll(builtinTitles)
            titleMap.clear()
            callback?.onTitlesLoaded(titles, update)
        }
    }

    /**
     * 请求选股池数据
     */
    fun requestPoolData(type: Long, time: Long) {
        ThreadUtils.executeRequest {
            if (connection.isConnected()) {
                // time is in milliseconds and is sent as seconds, so 1700000000123 becomes
                // 1700000000.
                val req = QuotationRequests.buildTimeTypeString(type, time / 1000)
                connection.ensureConnected(req)
                PrintUtils.debugLogger.d("恒远选股池", "req=$req")
            } else {
                // In this branch no request is built or kept; only a reconnect is scheduled, so
                // the caller must ask again after reconnecting.
                connection.scheduleReconnect()
            }
        }
    }

    /**
     * 请求选股池实时资金流
     */
    fun requestPrices(list: List<SimpleStock>) {
        ThreadUtils.executeRequest {
            if (connection.isConnected()) {
                // 1200 is the request type, and its reply is handled by the 1200 branch of the
                // observer.
                val req = QuotationRequests.buildStockListString(list, 1200)
                connection.ensureConnected(req)
                PrintUtils.debugLogger.d("恒远获取1200接口内容", "req=$req")
            } else {
                connection.scheduleReconnect()
            }
        }
    }

    /**
     * 发送策略数据获取请求
     */
    fun requestStrategy(time: Long, typeCode: Int) {
        ThreadUtils.executeRequest {
            if (connection.isConnected()) {
                // Like requestPoolData, this converts milliseconds to seconds before building the
                // request.
                val req = QuotationRequests.buildCategoryString(time / 1000, typeCode)
                connection.ensureConnected(req)
                PrintUtils.debugLogger.d("恒远选股池", "req=$req")
            } else {
                connection.scheduleReconnect()
            }
        }
    }

    /**
     * 补充股票详情
     */
    fun fillSymbols(
        sjDataList: List<SjStrategyData>,
        type: Long,
        time: Long,
        msg: String?,
        retryCount: Int?
    ) {
        // Each row becomes a SimpleStock. The returned symbols are matched back by
        // MarketUtils.symbolKey(market, code), and rows with no match keep their blank name and
        // price. On onError or onFailure, a retryCount of 0 makes one recursive call with 1; 1 or
        // null delivers the rows unfilled with success = false. From the observer, which passes 0,
        // there is at most one retry.
        val simpleList = ArrayList<SimpleStock>(sjDataList.size)
        for (d in sjDataList) {
            simpleList.add(SimpleStock(d.market, d.code))
        }
        // A new repository is created for each call, including the retry.
        val req = QuotationRepository()
        req.requestSymbols(simpleList, true, object : ListResultListener<Symbol> {
            override fun onError(code: Int, message: String?) {
                if (retryCount == null || retryCount != 0) {
                    callback?.onStrategyListLoaded(sjDataList, false, type, time, 0, msg)
                } else {
                    val newCount = (retryCount ?: 0) + 1
                    fillSymbols(sjDataList, type, time, msg, newCount)
                }
            }

            override fun onList(symbols: List<Symbol>?, status: Int, message: String?) {
                val canSortList = QuotationUtils.toKeyedMap(symbols)
                PrintUtils.debugLogger.log("请求")
                for (d in sjDataList) {
                    val key = MarketUtils.symbolKey(d.market, d.code)
                    val stock = canSortList[key]
                    if (stock != null) {
                        val symbol = stock as Symbol
                        d.name = symbol.name
                        d.price = symbol.price
                        // The last close value is read with the application context from UiUtil.
                        d.lastClose = symbol.getRealLastClose(UiUtil.getApp())
                    }
                }
                // Reported as success even when some rows found no symbol; the listener's status
                // and message are not used.
                callback?.onStrategyListLoaded(sjDataList, true, type, time, 0, msg)
            }

            override fun onFailure(message: String?) {
                if (retryCount == null || retryCount != 0) {
                    callback?.onStrategyListLoaded(sjDataList, false, type, time, 0, msg)
                } else {
                    val newCount = (retryCount ?: 0) + 1
                    fillSymbols(sjDataList, type, time, msg, newCount)
                }
            }
        })
    }

    /**
     * 请求人工选股数据
     */
    fun fetchArtificialStocks(
        context: Context,
        data: String,
        callback: ListResultHandler<ArtificialStocks>
    ) {
        // The handler passed in here receives the result, not the manager's StockStrategyView.
        CustomerServiceApi().getRecommendedStocks(context, data, callback)
    }

    /**
     * 获取策略名称在标题数组中的索引
     */
    fun indexOfName(titleArray: Array<String>?, name: String?): Int {
        // A null or empty array gives -1. Empty titles never match, and with duplicates the first
        // index wins.
        if (titleArray != null && titleArray.isNotEmpty()) {
            for (i in titleArray.indices) {
                val title = titleArray[i]
                if (!TextUtils.isEmpty(title) && TextUtils.equals(title, name)) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * 获取指定标题
     */
    fun getTitleAt(position: Int): BSTitle? {
        // Out-of-range or negative positions return null instead of throwing.
        return if (titles != null && position >= 0 && position < titles.size) {
            titles[position]
        } else null
    }

    /**
     * 获取当前类型（根据标题名称映射）
     */
    fun typeFromName(name: String): Long {
        // Unlisted names map to 0L. The values line up with getTypeCode: 512 is 1L shl 9
        // ("tsxg-yjzt") and 524288 is 1L shl 19 ("tsxg-cdft").
        return when (name) {
            "游击涨停" -> 512L
            "洗盘结束" -> 256L
            "逆势强龙" -> 1024L
            "超跌反弹" -> 524288L
            "机构拉抬" -> 1L shl 31
            else -> 0L
        }
    }

    /**
     * 获取市场状态
     */
    fun fetchMarketInfo(context: Context, marketId: Int, result: (MarketInfo) -> Unit) {
        // result is called only for a non-null MarketInfo. On other responses the caller gets no
        // call at all.
        val quoRep = QuotationRepository()
        quoRep.loadMarketInfoWithCallback(context, marketId,
            MarketInfoCallback(result))
    }

    /**
     * Socket 内部类：策略数据连接
     */
    class PoolSocket : WebSocketClient("智能选股", AppConfig.getSocketUrl()) {
        // 使用基类默认实现
    }

    /**
     * 策略标题管理
     */
    companion object helper {
        /**
         * Companion state is shared by every SmartPoolManager instance.
         */
        private var poolName: String = "恒远智能选股"
        private val allTitles = mutableListOf<BSTitle>()
        private var titleNames: MutableList<String> = ArrayList()

        public fun getPoolName(): String {
            return poolName
        }

        fun loadBuiltinTitles(): List<BSTitle> {
            // Filled on the first call only; later calls return the same mutable list.
            if (allTitles.isEmpty()) {
                // types[i] is paired with codes[i], names[i] and values[i] by index. The loop runs
                // over types, so only the first types.size entries of names and values are used.
                // For example, index 3 pairs "热门强龙" with 1L shl 37.
                val types = arrayOf("一箭三雕", "动态选股", "特色选股", "热门强龙",
                    "强势调整", "机构优选", "战略选股", "趋势选股")
                val codes = longArrayOf(
                    8589959176, 1L shl 36, 100, 1L shl 37,
                    1L shl 17, 1L shl 30, 96, 2576980377
                )
                val names = arrayOf(
                    arrayListOf("短线操作"), arrayListOf("短线操作"), arrayListOf("短线操作"),
                    arrayListOf("短线操作"), arrayListOf("短线操作"), arrayListOf("短线操作"),
                    arrayListOf("短线操作"), arrayListOf("短线操作"), arrayListOf("短线操作"),
                    arrayListOf("短线操作"), arrayListOf("趋势选股")
                )
                val values = arrayOf(
                    arrayListOf("操盘提醒", "庄家抬轿"), arrayListOf("操盘提醒", "庄家抬轿"),
                    arrayListOf("超跌反弹"), arrayListOf("机构拉抬"),
                    arrayListOf("洗盘结束"), arrayListOf("游击涨停"),
                    arrayListOf("逆势强龙"), arrayListOf("成交量"),
                    arrayListOf("三线狙底", "红黄共振"), arrayListOf("成交量"),
                    arrayListOf("趋势选股")
                )
                for (i in types.indices) {
                    allTitles.add(BSTitle(types[i], codes[i], names[i], values[i]))
                }
            }
            return allTitles
        }

        fun getStrategyNames(): List<String> {
            // Clears and refills the shared titleNames, so every caller sees the same five names
            // in this order.
            val names = arrayOf("机构拉抬", "洗盘结束", "游击涨停", "超跌反弹", "逆势强龙")
            getTitleNameList().clear()
            for (i in names.indices) {
                getTitleNameList().add(names[i])
            }
            return getTitleNameList()
        }

        fun getTitleNameList(): MutableList<String> {
            return titleNames
        }

        /**
         * An unknown type returns an empty BSTitle, never null.
         */
        fun findTitle(type: Long): BSTitle {
            val builtinTitles = loadBuiltinTitles()
            for (title in builtinTitles) {
                if (title.newType == type) {
                    return title
                }
            }
            return BSTitle()
        }

        /**
         * Only 629136L and 629137L produce populated titles; any other type gets an empty BSTitle.
         */
        fun createTitle(name: String, type: Long, position: Int): BSTitle {
            if (type == 629136L) {
                // For 629136L the strategy name and indicator names come from BigOrderUtil for the
                // given position.
                val strategies = arrayListOf<String>(BigOrderUtil.getStrategyName(position))
                val fields = BigOrderUtil.getIndicatorNames(position)
                return BSTitle(name, type, strategies, fields)
            }
            if (type == 629137L) {
                val subTitles = buildSubTitles(type, position)
                return BSTitle(name, type, subTitles[0], subTitles[1])
            }
            return BSTitle()
        }

        private fun buildSubTitles(type: Long, position: Int): List<List<String>> {
            val strategies = ArrayList<List<String>>(2)
            if (type == 629137L) {
                strategies.add(arrayListOf("短线操作"))
                // Positions 8, 0 and any value above 11 add no second list, so the result holds
                // only the "短线操作" entry.
                when (position) {
                    1, 2, 3, 9, 10 -> strategies.add(arrayListOf("操盘提醒", "庄家抬轿"))
                    4 -> strategies.add(arrayListOf("三线狙底", "红黄共振"))
                    5 -> strategies.add(arrayListOf("红黄共振", "趋势跟踪"))
                    6, 7 -> strategies.add(arrayListOf("成交量", "MACD"))
                    11 -> strategies.add(arrayListOf("成交量"))
                }
            }
            return strategies
        }

        fun getTypeCode(type: Long): String {
            // Starts as "qsxg". Each branch then overwrites it, and a type that matches no branch
            // returns "". For example, 1L shl 19 = 524288 gives "tsxg-cdft".
            var code = "qsxg"
            if (2576980377L == type) {
                // Only logs the current code for this one type; the return value is unaffected.
                PrintUtils.debugLogger.log(code)
            }
            if (type == 8589959176) {
                code = "yjsd"
            } else if (type == 1L shl 17) {
                code = "qstz"
            } else if (type == 1L shl 30) {
                code = "xgc-jgyx"
            } else if (type == 1L shl 19) {
                code = "tsxg-cdft"
            } else if (type == 1L shl 36) {
                code = "dtxg"
            } else if (type == 1L shl 31) {
                code = "xgc-tsxg-jglt2"
            } else if (type == 1L shl 8) {
                code = "tsxg-xpjs"
            } else if (type == 1L shl 9) {
                code = "tsxg-yjzt"
            } else if (type == 1L shl 10) {
                code = "tsxg-nsql"
            } else if (type == 1L shl 37) {
                code = "rmql"
            } else if (type == 2576980377L) {
                code = "qsxg"
            } else if (type == 1L shl 6) {
                code = "xgc-zlxg"
            } else {
                code = ""
            }
            return code
        }
    }

    /**
     * 市场状态回调
     */
    private class MarketInfoCallback(
        private val onResult: (MarketInfo) -> Unit
    ) : ResponseListener<MarketInfo> {
        override fun onResponse(info: MarketInfo?, status: Int, msg: String?) {
            // A null MarketInfo is dropped, and status and msg are not used.
            if (info != null) {
                onResult(info)
            }
        }
    }
}
