package com.cyvivio.app.main.market.feature.entity

/**
 * A broker's buy and sell trade counts in one stock on one trade day.
 */
data class BtBuySellCount(
    var trade_day: String = "",
    var buy_count: Int = 0,
    var sell_count: Int = 0,
)
