/*
 * Keeps a market-ranking feed over a WebSocket and fills the ranked stocks with quote data before
 * handing them to a Listener. When constructed with connect true, the init block opens the socket
 * and registers an observer. Pushes with ReqType 1269 become BaseStock entries, and fillQuotes
 * adds names and prices from QuotationRepository before calling onStocks. subscribe and
 * subscribeRange send ranking requests over that socket for the category getMarketType picks.
 * requestRelated and requestRelatedRange instead fetch a one-off list through QuotationRepository
 * for the markets getRelatedIndices returns, and both paths report through the same onStocks
 * callback.
 */
package com.cyvivio.app.market.monitor

import app.callback.ListResultListener
import app.callback.SimpleListener
import app.net.WebSocketClient
import app.util2.PrintUtils
import com.cyvivio.app.base.AppConfig
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.quotation.QuotationRepository
import com.cyvivio.app.main.market.quotation.QuotationRequests
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.QuotationUtils
import java.util.Observable
import java.util.Observer
import org.json.JSONObject

/**
 * With connect false no socket is created, so the subscribe methods and close do nothing, while
 * the requestRelated methods still work through QuotationRepository.
 */
class BigOrderFeed(connect: Boolean, val tag: String, val listener: Listener?) {

    interface Listener {
        fun onOpen()
        /**
         * Called for socket pushes and for requestRelated results alike, so a receiver cannot tell
         * which path produced a list.
         */
        fun onStocks(stocks: List<BaseStock>?)
    }

    /**
     * Stays null unless the constructor got connect true; every use below goes through a null
     * check or a null-safe call.
     */
    private var socket: WebSocketClient? = null

    companion object {

        /**
         * Read once when the companion object is first used and shared by every instance, so a
         * later change to the configured URL is not seen by new feeds.
         */
        private val serverPath: String = AppConfig.getSocketUrl()

        // Sorts the stock into an index category; stocks of other markets fall back to 0
        fun getMarketType(stock: SimpleStock): Int {
            // For example, marketId 0 with code "000688" gives 3 and any other code gives 1;
            // marketId 1000 with "399006" gives 4, any other code 2.
            when (stock.marketId) {
                0 -> {
                    return if ("000688" == stock.code) {
                        3
                    } else {
                        1
                    }
                }
                1000 -> {
                    return if ("399006" == stock.code) {
                        4
                    } else {
                        2
                    }
                }
            }
            return 0
        }

        // Markets whose stocks are requested for the stock's category
        fun getRelatedIndices(stock: SimpleStock): List<SimpleStock> {
            // Each SimpleStock carries only a market id with an empty code: category 1 asks for
            // markets 1 and 7, category 2 for 1001 and 1008, categories 3 and 4 narrow to one of
            // those, and category 0 combines all four.
            return when(getMarketType(stock)) {
                3 -> arrayListOf(SimpleStock(7, ""))
                4 -> arrayListOf(SimpleStock(1008, ""))
                1 -> arrayListOf(SimpleStock(1, ""), SimpleStock(7, ""))
                2 -> arrayListOf(SimpleStock(1001, ""), SimpleStock(1008, ""))
                0 -> {
                    val result = ArrayList<SimpleStock>(4)
                    result.add(SimpleStock(1, ""))
                    result.add(SimpleStock(7, ""))
                    result.add(SimpleStock(1001, ""))
                    result.add(SimpleStock(1008, ""))
                    return result
                }
                else -> arrayListOf(SimpleStock(0, ""))
            }
        }
    }

    init {
        if (connect) {
            socket = WebSocketClient(tag, serverPath)
            socket?.setName(tag)
            socket?.addObserver(object : Observer {
                override fun update(o: Observable?, arg: Any) {
                    if (WebSocketClient.EventType.OPEN == arg) {
                        PrintUtils.debugLogger.i(tag, ">>open()")
                        listener?.onOpen()
                    } else if (WebSocketClient.EventType.CLOSE == arg) {
                        PrintUtils.debugLogger.i(tag, ">>close()")
                    } else if (arg is JSONObject) {
                        PrintUtils.debugLogger.i(tag, ">>receive>>$arg")
                        // Only ReqType 1269 is handled; optInt yields 0 when the key is missing,
                        // so any other message is logged and dropped.
                        val reqType = arg.optInt("ReqType")
                        if (reqType == 1269) {
                            val data = arg.optJSONObject("Data")
                            if (data != null) {

                                // CurCount only sets the initial capacity; the loop length comes
                                // from HSSortLists, so a count that disagrees with the array
                                // changes nothing else.
                                val count = data.optInt("CurCount")
                                val entityList = ArrayList<BaseStock>(count)
                                val symbolList: ArrayList<SimpleStock> = ArrayList(count)
                                val hsSortLists = data.optJSONArray("HSSortLists")
                                if (hsSortLists != null) {
                                    for (i in 0 until hsSortLists.length()) {
                                        val item = hsSortLists.optJSONObject(i)
                                        // Entries that are not JSON objects are skipped in both
                                        // lists, so entityList and symbolList stay index-aligned.
                                        if (item != null) {
                                            val marketId = item.optInt("Market")
                                            val code = item.optString("Code")
                                            val info = BaseStock(marketId, code)
                                            // The ranking figure is kept in buyPrice0; optDouble
                                            // returns NaN when Value is absent.
                                            info.buyPrice0 = item.optDouble("Value")
                                            entityList.add(info)
                                            symbolList.add(SimpleStock(marketId, code))
                                        }
                                    }
                                }

                                fillQuotes(entityList, symbolList)

                            } else {
                                fillQuotes(emptyList(), emptyList())
                            }
                        }
                    }
                }
            })
            socket?.connect()
        } else {
            socket = null
        }
    }

    private fun fillQuotes(list: List<BaseStock>, symbols: List<SimpleStock>) {
        // With an empty symbols list no request is made and no callback fires, so a push without
        // Data or without usable entries produces no onStocks call.
        if (symbols.isNotEmpty()) {
            // Every outcome of the quote request ends in onStocks with the same list, so ranked
            // entries are delivered even when quotes fail; on success the BaseStock objects are
            // updated in place.
            QuotationRepository().requestSymbols(symbols, true, object : SimpleListener<Symbol>() {
                override fun onError(errorCode: Int, msg: String?) {
                    listener?.onStocks(list)
                }

                override fun onList(quotes: MutableList<Symbol>?, requestCode: Int, extraInfo: String?) {
                    // Quotes are matched by stock.key; a ranked stock without a matching quote
                    // keeps only its market, code and buyPrice0.
                    val map = QuotationUtils.toKeyedMap(quotes)
                    for (stock in list) {
                        val quote = map[stock.key]
                        if (quote != null) {
                            val symbol = quote as Symbol
                            stock.name = symbol.name
                            stock.price = symbol.price
                            stock.lastClose = symbol.lastClose
                        }
                    }
                    listener?.onStocks(list)
                }

                override fun onFailure(message: String?) {
                    listener?.onStocks(list)
                }
            })
        }
    }

    fun requestRelatedRange(type: Int, begin: Int, count: Int, stock: SimpleStock) {
        // The request targets the related markets of the stock rather than the stock itself; type,
        // begin and count pass through unchanged.
        val symbols = getRelatedIndices(stock)
        val repository = QuotationRepository()
        repository.requestSymbolsDefault(symbols, type, begin, count, object : ListResultListener<Symbol> {
            override fun onError(errorCode: Int, msg: String?) {
                PrintUtils.debugLogger.d(tag, "code=$errorCode, msg=$msg")
                listener?.onStocks(emptyList())
            }

            override fun onList(list: List<Symbol>?, requestCode: Int, extraInfo: String?) {
                // A null or empty list, or a requestCode other than 0, ends with no callback,
                // while onError and onFailure report an empty list.
                if (!list.isNullOrEmpty() && requestCode == 0) {
                    val result = ArrayList<BaseStock>(list.size)
                    list.forEach {
                        // marketId, code and lastClose are set from the Symbol before bs.copy(it)
                        // is applied to the same object.
                        val bs = BaseStock()
                        bs.marketId = it.market
                        bs.code = it.code
                        bs.lastClose = it.lastClose
                        bs.copy(it)
                        result.add(bs)
                        PrintUtils.debugLogger.d(tag, "bs=$bs")
                    }
                    listener?.onStocks(result)
                }
            }

            override fun onFailure(message: String?) {
                PrintUtils.debugLogger.d(tag, "msg=$message")
                listener?.onStocks(emptyList())
            }
        })
    }

    fun requestRelated(type: Int, stock: SimpleStock) {
        requestRelatedRange(type, 0, 10, stock)
    }

    fun subscribeRange(type: Int, begin: Int, count: Int, symbol: SimpleStock) {
        // The category is sent as the market argument of the report request; e.g. marketId 1000
        // with code "399006" sends 4.
        val marketType = getMarketType(symbol)
        // When the socket is missing or not connected the request is not kept, only a reconnect is
        // scheduled, so it has to be sent again later, for example from onOpen.
        if (socket != null && socket!!.isConnected) {
            val reportRequest = QuotationRequests.buildReportRequest(0, marketType, type, begin, count).toString()
            socket?.ensureConnected(reportRequest)
            PrintUtils.debugLogger.d(tag, "req=$reportRequest")
        } else {
            socket?.scheduleReconnect()
        }
    }

    fun subscribe(type: Int, stock: SimpleStock) {
        // Like requestRelated, asks for the first 10 entries from offset 0.
        subscribeRange(type, 0, 10, stock)
    }

    fun close() {
        socket?.close()
    }
}
