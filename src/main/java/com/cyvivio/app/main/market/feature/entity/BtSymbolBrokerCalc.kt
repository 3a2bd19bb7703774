package com.cyvivio.app.main.market.feature.entity

/**
 * A broker's trading in one stock over the tracked days, against all brokers' trading in it.
 * changePct is the stock's change over those days, filled in by the client from K-lines.
 */
data class BtSymbolBrokerCalc(
    var buy_count: Int = 0,
    var sell_count: Int = 0,
    var all_buy_count: Int = 0,
    var all_sell_count: Int = 0,
    var buy_high: Double = 0.0,
    var sell_high: Double = 0.0,
    var changePct: Float? = null,
)
