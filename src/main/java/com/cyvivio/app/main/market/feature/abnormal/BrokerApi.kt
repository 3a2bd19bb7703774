/*
 * Sends broker-analysis queries to the app server and hands parsed results to the BrokerView
 * listener, or to a caller's lambda for buy/sell counts and K-lines. Each public request starts
 * its form parameters from buildParams, posts them with shared headers and request settings, and
 * parses the JSON reply into entity lists. A key string built from the request arguments goes with
 * each result, so the receiver can match it to its request. Parse failures and empty lists come
 * back as an empty list with code 2018, while transport errors usually pass the server's code.
 * Symbol ranks are delivered twice, the second time with display names, and a symbol calculation
 * can be delivered again with a price change computed from K-lines.
 */
package com.cyvivio.app.main.market.feature.abnormal

import android.content.Context

import app.callback.ListResultListener
import app.callback.SimpleListener
import app.net.HttpUtils
import app.net.JsonResponseListener
import app.net.QueryBuilder
import app.net.ResponseCallback
import app.net.RetryPolicy
import app.net.RetryPolicyHolder
import app.util2.DateTimeUtils
import app.util2.JsonUtils

import com.cyvivio.app.base.AppConfig
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries
import com.cyvivio.app.main.market.feature.entity.BtBroker
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.main.market.feature.entity.BtBuySellCount
import com.cyvivio.app.main.market.feature.entity.BtSeatRank
import com.cyvivio.app.main.market.feature.entity.BtSymbolBrokerCalc
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.QuotationRepository
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.QuotationUtils

import org.json.JSONObject

/**
 * 券商相关API请求
 */
class BrokerApi(val listener: BrokerView?) {
    companion object {
        /**
         * Sent with every POST; each success callback in this class reads the reply body as a
         * JSONObject.
         */
        private val HEADERS = mapOf("Accept" to "application/json")
        /**
         * One request-settings object shared by every call through postRequest, so changing it
         * affects all broker requests at once.
         */
        private val REQUEST_CONFIG = RetryPolicyHolder(RetryPolicy(30000, 0, 0f))
    }

    /** 构建请求参数 */
    private fun buildParams(): QueryBuilder {
        // A new builder on each call keeps one request's parameters out of another; orgCode is the
        // one field every request shares.
        return QueryBuilder().apply {
            add("orgCode", AppConfig.getAppCode())
        }
    }

    private fun getServerPath(): String {
        return AppConfig.getServerPath()
    }

    /** 请求，返回结果格式必须为 Json Object */
    private fun postRequest(url: String, body: String, callback: ResponseCallback) {
        // Every public request except requestBrokerKlines goes through here; results reach the
        // listener only from the callback's onSuccess or onError.
        HttpUtils.postFormWithPolicy(url, body, HEADERS, REQUEST_CONFIG, callback)
    }

    /**
     * 获取股票成交的出现次数
     *
     * @param brokerId 券商id
     * @param dayCount 交易日数
     */
    fun requestSymbolCount(brokerId: Int, dayCount: Int) {
        // The key echoes the inputs, e.g. broker 12 over 5 days gives 12|5, so the receiver can
        // match the answer to this request.
        val key = "$brokerId|$dayCount"
        val url = "${getServerPath()}/broker_calc/get_symbol_count"
        val params = buildParams().apply {
            add("brokerId", brokerId)
            add("dayCount", dayCount)
        }.build()

        postRequest(url, params, object : JsonResponseListener() {
            override fun onSuccess(json: JSONObject?) {
                if (json != null) {
                    val count = json.optInt("count")
                    // A successful count goes through onBrokerFailure with code 0; if the count
                    // field is missing, optInt gives 0.
                    listener?.onBrokerFailure(count, key, 0, message)
                } else {
                    // A null body is reported as count 0 with code 2018, the code this class uses
                    // for parse failures.
                    listener?.onBrokerFailure(0, key, 2018, message)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                // Transport errors here are reported with code 2018, not with the server's
                // errorCode.
                listener?.onBrokerFailure(0, key, 2018, message)
            }
        })
    }

    /**
     * 获取券商分析详情，包含股票列表
     * @param brokerId 券商id
     */
    fun requestSymbolRank(context: Context, brokerId: Int) {
        // Without a listener or a current filter, no request is sent and no callback fires. The
        // key appends the filter's string form, so requests with different filter settings get
        // different keys.
        listener?.filter?.let { options ->
            val key = "$brokerId|$options"

            val url = "${getServerPath()}/broker_calc/get_symbol_rank"
            val params = buildParams().apply {
                add("brokerId", brokerId)
                add("orderKey", options.symbol)
                // Filter fields map to server parameters as symbol to orderKey, enabled to ascend,
                // sortType to beginPos, offset to count and count to dayCount; requestBrokerRank
                // and requestSeatRank use the same mapping.
                add("ascend", options.enabled)
                add("beginPos", options.sortType)
                add("count", options.offset)
                add("dayCount", options.count)
            }.build()

            postRequest(url, params, object : JsonResponseListener() {
                override fun onSuccess(json: JSONObject?) {
                    try {
                        // A null body or a missing data array throws at !! and lands in the catch,
                        // as does an empty list below, so each of these outcomes becomes code
                        // 2018.
                        val list = JsonUtils.jsonArrayToList(
                            json!!.optJSONArray("data")!!, BtSymbolRank::class.java
                        ).also {
                            if (it.isEmpty()) throw RuntimeException("list is empty")
                        }

                        // First delivery has the raw ranks with the flag false; fillSymbolNames
                        // later delivers these same list objects again with the flag true.
                        listener?.onSymbolRanks(list, key, false, 0, message)

                        // Names are written into these same BtSymbolRank objects, so the list
                        // already handed to the listener changes too.
                        fillSymbolNames(context, list, key, message)
                    } catch (e: Exception) {
                        listener?.onSymbolRanks(listOf(), key, false, 2018, message)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    listener?.onSymbolRanks(listOf(), key, false, errorCode, message)
                }
            })
        }
    }

    // 获取名称
    private fun fillSymbolNames(context: Context, list: List<BtSymbolRank>, key: String, message: String) {
        // One SimpleStock per rank lets the repository look up all the symbols in a single call.
        val stocks = list.map {
            SimpleStock(it.market, it.code)
        }

        val repository = QuotationRepository()
        repository.loadSymbolsByStocks(stocks, object : SimpleListener<Symbol>() {
            override fun onList(
                response: List<Symbol>?, errorCode: Int, errorMsg: String?
            ) {
                // A rank whose market and code key has no entry in this map keeps the name it
                // already had.
                val symbolMap = QuotationUtils.toKeyedMap(response)
                list.forEach { item ->
                    val key1 = MarketUtils.buildKey(item.market, item.code)
                    val symbol = symbolMap[key1]
                    symbol?.also {
                        item.name = QuotationUtils.getDisplayName(context, it as Symbol)
                    }

                }
                // The second delivery, flagged true, happens whatever errorCode the lookup
                // returned; it is the same list as before, with names filled in where a symbol was
                // found.
                listener?.onSymbolRanks(list, key, true, 0, message)
            }
        })
    }

    /**
     * 获取券商指定股票的统计数据
     * @param brokerId 券商id
     * @param fetchKlines 是否再请求K线计算涨跌幅
     */
    fun requestSymbolBrokerCalc(
        brokerId: Int, market: Int, code: String, dayCount: Int, fetchKlines: Boolean = false
    ) {
        // Key example: broker 7, market 1, code 00700 and 20 days give 7|1|00700|20.
        val key = "$brokerId|$market|$code|$dayCount"
        val url = "${getServerPath()}/broker_calc/get_symbol_broker_calc"
        val params = buildParams().apply {
            add("brokerId", brokerId)
            add("market", market)
            add("code", code)
            add("dayCount", dayCount)
        }.build()

        postRequest(url, params, object : JsonResponseListener() {
            override fun onSuccess(json: JSONObject?) {
                try {
                    // The whole body is parsed as one BtSymbolBrokerCalc; a null body becomes the
                    // string "null", and any exception thrown in this block is reported with code
                    // 2018.
                    val item = JsonUtils.fromJson(
                        json.toString(), BtSymbolBrokerCalc::class.java
                    )
                    val list = arrayListOf(item)
                    // Delivered at once with changePct as parsed; when fetchKlines is true, a
                    // second delivery of the same list can follow.
                    listener?.onSymbolBrokerCalc(list, key, 0, message, fetchKlines)

                    if (fetchKlines) {
                        // Asks for dayCount bars with crossDays one larger; e.g. dayCount 5
                        // requests 5 bars with crossDays 6.
                        requestBrokerKlines(market, code, dayCount, dayCount + 1)
                        { klineList, _, _, _ ->
                            if (klineList.size >= 2) {
                                val firstValue = klineList.first().close
                                val lastValue = klineList.last().close
                                if (firstValue != 0f && lastValue != 0F) {
                                    // Percent change from the first to the last close: closes 10
                                    // and 12 give (12 - 10) / 10 * 100 = 20, and the listener then
                                    // gets the same list again. If either close is zero, changePct
                                    // stays as parsed and nothing more is sent.
                                    item.changePct = (lastValue - firstValue) / firstValue * 100
                                    listener?.onSymbolBrokerCalc(list, key, 0, message, fetchKlines)
                                }
                            } else {
                                // With fewer than two bars, including the empty list an error
                                // produces, changePct is cleared but the listener is not called
                                // again.
                                item.changePct = null
                            }
                        }
                    }
                } catch (e: Exception) {
                    // On a parse failure the listener gets an empty list, code 2018 and the
                    // caller's own fetchKlines flag.
                    listener?.onSymbolBrokerCalc(listOf(), key, 2018, message, fetchKlines)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                // This error path forwards errorMsg rather than the callback's message.
                listener?.onSymbolBrokerCalc(listOf(), key, errorCode, errorMsg, fetchKlines)
            }
        })
    }

    /**
     * 获取券商列表
     */
    fun requestBrokers(language: String?) {
        // Delegates with empty content, so both entry points share one endpoint and one parsing
        // path.
        requestBrokersByContent("", language)
    }

    /**
     * 获取券商列表
     * @param content 查询内容
     */
    fun requestBrokersByContent(content: String, language: String?) {
        val url = "${getServerPath()}/broker_quote/get_broker"
        val params = buildParams().apply {
            add("content", content)
            // A null language falls back to zh-Hant.
            add("language", language ?: "zh-Hant")
        }.build()
        postRequest(url, params, object : JsonResponseListener() {
            override fun onSuccess(json: JSONObject?) {
                try {
                    val list = JsonUtils.jsonArrayToList(
                        json!!.optJSONArray("data")!!, BtBroker::class.java
                    ).also {
                        // An empty data array counts as a failure and is reported with code 2018,
                        // not as an empty success.
                        if (it.isEmpty()) throw RuntimeException("list is empty")
                    }
                    listener?.onBrokers(list, 0, message)
                } catch (e: Exception) {
                    listener?.onBrokers(listOf(), 2018, message)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                listener?.onBrokers(listOf(), errorCode, message)
            }
        })
    }

    /**
     * 获取股票下的券商排行
     * @param market 交易所
     * @param code 股票
     */
    fun requestBrokerRank(market: Int, code: String) {
        // Skipped entirely when there is no listener or filter; unlike requestSymbolRank, this
        // also sends the filter's label as language.
        listener?.filter?.let { options ->
            val key = "$market|$code|$options"
            val url = "${getServerPath()}/broker_calc/get_broker_rank"
            val params = buildParams().apply {
                add("market", market)
                add("code", code)
                add("orderKey", options.symbol)
                add("ascend", options.enabled)
                add("beginPos", options.sortType)
                add("count", options.offset)
                add("dayCount", options.count)
                add("language", options.label)
            }.build()

            postRequest(url, params, object : JsonResponseListener() {
                override fun onSuccess(json: JSONObject?) {
                    try {
                        // The data array must be present; if it is missing, !! throws and the
                        // result is reported as 2018.
                        val data = json!!.optJSONArray("data")!!
                        val list = JsonUtils.jsonArrayToList(data, BtBrokerRank::class.java)
                            .also {
                                if (it.isEmpty()) throw RuntimeException("list is empty")
                            }
                        listener?.onBrokerRanks(list, key, 0, message)
                    } catch (e: Exception) {
                        listener?.onBrokerRanks(listOf(), key, 2018, message)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    listener?.onBrokerRanks(listOf(), key, errorCode, message)
                }
            })
        }
    }

    /**
     * 获取券商出现次数
     * @param market 交易所
     * @param code 股票
     * @param dayCount 统计天数
     */
    fun requestBrokerCount(market: Int, code: String, dayCount: Int) {
        val key = "$market|$code|$dayCount"

        val url = "${getServerPath()}/broker_calc/get_broker_count"
        val params = buildParams().apply {
            add("market", market)
            add("code", code)
            add("dayCount", dayCount)
        }.build()
        postRequest(url, params, object : JsonResponseListener() {
            override fun onSuccess(json: JSONObject?) {
                try {
                    // A null body throws at !! and becomes code 2018; a missing count field gives
                    // 0.
                    val count = json!!.optInt("count")
                    // The count is delivered through the listener's onError with code 0; transport
                    // failures below pass the server's errorCode and errorMsg instead.
                    listener?.onError(count, key, 0, message)
                } catch (e: Exception) {
                    listener?.onError(0, key, 2018, message)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                listener?.onError(0, key, errorCode, errorMsg)
            }
        })
    }

    /**
     * 获取券商席位排行
     * @param brokerId 券商id
     * @param market 交易所
     * @param code 股票
     */
    fun requestSeatRank(brokerId: Int, market: Int, code: String) {
        // Works like requestBrokerRank but for one broker, so brokerId leads both the key and the
        // parameters.
        listener?.filter?.let { options ->
            val key = "$brokerId|$market|$code|$options"
            val url = "${getServerPath()}/broker_calc/get_seat_rank"
            val params = buildParams().apply {
                add("brokerId", brokerId)
                add("market", market)
                add("code", code)
                add("orderKey", options.symbol)
                add("ascend", options.enabled)
                add("beginPos", options.sortType)
                add("count", options.offset)
                add("dayCount", options.count)
                add("language", options.label)
            }.build()
            postRequest(url, params, object : JsonResponseListener() {
                override fun onSuccess(json: JSONObject?) {
                    try {
                        val list = JsonUtils.jsonArrayToList(
                            json!!.optJSONArray("data")!!, BtSeatRank::class.java
                        ).also {
                            if (it.isEmpty()) throw RuntimeException("list is empty")
                        }
                        listener?.onSeatRanks(list, key, 0, message)
                    } catch (e: Exception) {
                        listener?.onSeatRanks(listOf(), key, 2018, message)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    listener?.onSeatRanks(listOf(), key, errorCode, message)
                }
            })
        }
    }

    /**
     * 获取在期间买卖股票的券商统计
     * @param brokerId 券商id
     * @param market 交易所
     * @param code 股票
     * @param dayCount 统计天数
     */
    fun requestBuySellCount(
        brokerId: Int,
        market: Int,
        code: String,
        dayCount: Int,
        result: (list: List<BtBuySellCount>, key: String, resultCode: Int, resultMsg: String?) -> Unit
    ) {
        // Results go to the result lambda rather than the listener, so this request still reports
        // back when listener is null.
        val key = "$brokerId|$market|$code|$dayCount"
        val url = "${getServerPath()}/broker_calc/get_symbol_broker_buy_sell_count"
        val params = buildParams().apply {
            add("brokerId", brokerId)
            add("market", market)
            add("code", code)
            add("dayCount", dayCount)
        }.build()
        postRequest(url, params, object : JsonResponseListener() {
            override fun onSuccess(json: JSONObject?) {
                try {
                    val list = JsonUtils.jsonArrayToList(
                        json!!.optJSONArray("data"), BtBuySellCount::class.java
                    ).also {
                        if (it.isEmpty()) throw RuntimeException("list is empty")
                    }
                    // Empty data reaches result as a failure with code 2018, the same as a parse
                    // exception.
                    result(list, key, 0, message)
                } catch (e: Exception) {
                    result(listOf(), key, 2018, message)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                result(listOf(), key, errorCode, errorMsg)
            }
        })
    }

    /**
     * 获取股票K线数据
     *
     * @param market 交易所
     * @param code 股票
     */
    fun requestBrokerKlines(
        market: Int, code: String, size: Int, crossDays: Int,
        callback: (kLines: List<CandleSeries.KlineBar>, key: String, resultCode: Int, resultMsg: String) -> Unit
    ) {
        // The key holds size but not crossDays, so requests that differ only in crossDays share a
        // key.
        val key = "$market|$code|$size"

        // The current date-time is passed to the repository as the date argument of the K-line
        // query.
        val begDate = DateTimeUtils.getNowDateTime()

        val request = object : ListResultListener<KlineDataSet> {
            override fun onFailure(message: String?) {
                // Repository failure reports code 2018, with "list is empty" as the text when no
                // message is given.
                callback(ArrayList(), key, 2018, message ?: "list is empty")
            }

            override fun onList(
                list: List<KlineDataSet>?,
                resultCode: Int,
                resultMsg: String?
            ) {
                try {
                    // A null list throws and is reported as 2018. Only the first data set's bars
                    // are used; an empty set list fails at index 0, and a missing or empty first
                    // set also lands in the catch.
                    val kLineSets = list ?: throw NullPointerException()
                    val kLines = kLineSets[0].klines?.also {
                        if (it.isEmpty()) throw RuntimeException("no result")
                    } ?: throw RuntimeException("no result")

                    // On success the repository's resultCode is passed through unchanged, with
                    // "Success" as the default message.
                    callback(
                        kLines, key, resultCode, resultMsg ?: "Success"
                    )
                } catch (e: Exception) {
                    callback(ArrayList(), key, 2018, resultMsg ?: "no result")
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                // Transport errors keep the repository's errorCode; the message defaults to
                // "response err".
                callback(ArrayList(), key, errorCode, errorMsg ?: "response err")
            }
        }

        // A new QuotationRepository is created on each call, as in fillSymbolNames.
        QuotationRepository().loadKlineData(
            SimpleStock(market, code), crossDays, 0, 10, begDate, request
        )
    }
}
