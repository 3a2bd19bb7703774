/*
 * Receives UpEvenDownFeed results: socket open, filtered UpEvenDown pushes, quote lists,
 * single-stock symbol and trend data, and onNoData when a result is missing.
 */
package com.cyvivio.app.market.monitor

import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.stock.detail.chart.TrendChartData

interface UpEvenDownListener {
    fun onOpen()
    fun onNoData(type: Int)
    fun onStockInfo(info: TrendChartData?, code: Int, msg: String?)
    fun onLatest(one: UpEvenDown?, type: Int)
    fun onSymbol(symbol: Symbol?, code: Int, msg: String?)
    fun onUpEvenDownList(list: List<UpEvenDown>?, type: Int, status: Int, msg: String?)
    fun onStocks(list: List<BaseStock>?)
}
