/*
 * Stock record tied to a strategy; both ids default to -1, and the nullable text fields default to
 * empty.
 */
package com.cyvivio.app.main.market.feature.entity

data class HistoryStock(
    var id: Int = -1,
    var strategyId: Int = -1,
    var market: String? = "",
    var code: String? = "",
    var stockName: String? = "",
    var createTime: String? = "",
    var removeCause: String? = ""
)
