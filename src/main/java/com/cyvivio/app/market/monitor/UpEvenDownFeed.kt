/*
 * Follows UpEvenDown records for one stock over a WebSocket and loads quote data, reporting
 * everything to an UpEvenDownListener. The socket is created and connected as soon as the object
 * is built. Its observer turns ReqType 1260 pushes into UpEvenDown lists limited to a single day.
 * requestDaily and requestPeriod ask for those pushes through sendRequest, while loadStocks and
 * loadStockInfo fetch quotes and trend data through QuotationRepository and answer through
 * separate listener methods.
 */
package com.cyvivio.app.market.monitor

import android.content.Context
import app.callback.ListResultListener
import app.net.WebSocketClient
import app.util2.JsonUtils
import app.util2.PrintUtils
import app.util2.ThreadUtils
import com.cyvivio.app.base.AppConfig
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.quotation.QuotationRepository
import com.cyvivio.app.main.market.quotation.QuotationRequests
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.QuotationUtils
import com.cyvivio.app.stock.detail.chart.TrendChartData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer
import org.json.JSONObject

class UpEvenDownFeed(val tag: String, val listener: UpEvenDownListener?) {

    /**
     * Built eagerly and never replaced; since init already connects it, close() should be called
     * once the feed is no longer needed.
     */
    private val socket: WebSocketClient = WebSocketClient(tag, AppConfig.getSocketUrl())

    init {
        socket.addObserver(object : Observer {
            override fun update(o: Observable?, arg: Any) {
                if (WebSocketClient.EventType.OPEN == arg) {
                    PrintUtils.debugLogger.i(tag, ">>open()")
                    listener?.onOpen()
                } else if (WebSocketClient.EventType.CLOSE == arg) {
                    PrintUtils.debugLogger.i(tag, ">>close()")
                } else if (arg is JSONObject) {
                    PrintUtils.debugLogger.i(tag, ">>receive>>$arg")
                    val reqType = arg.optInt("ReqType")
                    val status = arg.optInt("Status")
                    val msg = arg.optString("Msg")
                    if (reqType == 1260) {
                        val data = arg.optJSONObject("Data")
                        if (data != null) {
                            // Market, Code and Type come once per message and are copied onto each
                            // parsed entry below.
                            val market = data.optInt("Market")
                            val code = data.optString("Code")
                            val type = data.optInt("Type")
                            val staticList = data.optJSONArray("StaticList")
                            if (staticList != null) {
                                val list = JsonUtils.jsonArrayToList(staticList, UpEvenDown::class.java)
                                val array = ArrayList<UpEvenDown>()
                                val last = list.last() as UpEvenDown
                                // Formatting uses the device's default locale and time zone, so
                                // which entries count as the same day depends on the device
                                // setting.
                                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                // Keep only the entries from the same day as the last one
                                list.forEach { ued ->
                                    ued.market = market
                                    ued.code = code
                                    ued.type = type
                                    // With last.Time in the evening, an entry from earlier that
                                    // day is kept, while one from just before the previous
                                    // midnight is dropped even if only a minute older.
                                    if (isSameDay(last.Time, ued.Time, sdf)) {
                                        array.add(ued)
                                    }
                                }

                                // Type 0 reports only the first same-day entry via onLatest; any
                                // other type, or an empty filtered array, goes to onUpEvenDownList
                                // together with Status and Msg.
                                if (type == 0 && array.isNotEmpty()) {
                                    listener?.onLatest(array[0], type)
                                } else {
                                    listener?.onUpEvenDownList(array, type, status, msg)
                                }
                            }
                        } else {
                            // The 1 here separates a push without Data from the 0 that loadStocks
                            // sends on a load error.
                            listener?.onNoData(1)
                        }
                    }
                }
            }
        })
        socket.connect()
    }

    fun close() {
        socket.close()
    }

    // Timestamps are in seconds
    private fun isSameDay(timeStamp1: Long, timeStamp2: Long, sdf: SimpleDateFormat): Boolean {
        // Multiplying by 1000 gives the milliseconds Date expects, e.g. 86400 becomes 86400000.
        return sdf.format(Date(timeStamp1 * 1000))  == sdf.format(Date(timeStamp2 * 1000))
    }

    fun requestDaily(dayTime: Long, stock: SimpleStock) {
        // Requests use period 0 here and 3 in requestPeriod; the data comes back later through the
        // socket observer, not as a return value.
        sendRequest(0, dayTime, stock)
    }

    fun requestPeriod(dayTime: Long, stock: SimpleStock) {
        sendRequest(3, dayTime, stock)
    }

    private fun sendRequest(period: Int, time: Long, stock: SimpleStock) {
        // The request is built and logged on the calling thread; the connection check and send run
        // inside ThreadUtils.executeRequest, and when not connected the request is dropped after
        // scheduling a reconnect.
        val request = QuotationRequests.buildStockTypedTimeRequest(period, time, stock).toString()
        PrintUtils.debugLogger.d(tag, "request>>$request")
        ThreadUtils.executeRequest {
            if (socket.isConnected) {
                socket.ensureConnected(request)
            } else {
                socket.scheduleReconnect()
            }
        }
    }

    fun loadStocks(stocks: List<SimpleStock>?) {
        ThreadUtils.executeRequest {
            val repository = QuotationRepository()
            repository.loadSymbolsSorted(stocks, object : ListResultListener<Symbol> {
                override fun onError(errorCode: Int, msg: String) {
                    // On error the listener gets three placeholder stocks from createEmptyList(3)
                    // plus onNoData(0); onFailure sends the placeholders without onNoData.
                    listener?.onStocks(BaseStock.createEmptyList(3))
                    listener?.onNoData(0)
                }

                override fun onList(list: List<Symbol>, requestCode: Int, extraInfo: String) {
                    val usList: List<BaseStock> = QuotationUtils.toBaseStocks(list)
                    listener?.onStocks(usList)
                }

                override fun onFailure(message: String) {
                    listener?.onStocks(BaseStock.createEmptyList(3))
                }
            })
        }
    }

    fun loadStockInfo(context: Context?, stock: SimpleStock?) {
        if (stock == null || context == null) return
        // The symbol and trend-chart requests start independently, so onSymbol and onStockInfo may
        // arrive in either order and each can fail alone; 2018 is the code reported when only a
        // message is available.
        val repository = QuotationRepository()
        repository.requestSymbols(arrayListOf(stock), true, object : ListResultListener<Symbol> {
            override fun onError(errorCode: Int, msg: String?) {
                listener?.onSymbol(null, errorCode, msg)
            }

            override fun onList(list: List<Symbol>?, requestCode: Int, extraInfo: String?) {
                listener?.onSymbol(list?.get(0), requestCode, extraInfo)
            }

            override fun onFailure(message: String?) {
                listener?.onSymbol(null, 2018, message)
            }
        })

        repository.loadTrendChart(context, stock, object : ListResultListener<TrendChartData> {
            override fun onError(errorCode: Int, msg: String?) {
                listener?.onStockInfo(null, errorCode, msg)
            }

            override fun onList(list: List<TrendChartData>?, requestCode: Int, extraInfo: String?) {
                val info = list?.get(0)
                listener?.onStockInfo(info, requestCode, extraInfo)
            }

            override fun onFailure(message: String?) {
                listener?.onStockInfo(null, 2018, message)
            }
        })
    }
}
