package com.cyvivio.app.main.market.feature.entity

/**
 * One seat (trading desk) of the tracked broker in a stock: trade counts, the highest-price and
 * heaviest trades on each side. brokerName is filled in by the client.
 */
data class BtSeatRank(
    var seatid: Int = 0,
    var brokerName: String? = null,
    var buy_count: Int = 0,
    var sell_count: Int = 0,
    var buy_high_count: Int = 0,
    var sell_high_count: Int = 0,

    var buy_high_price: Float = 0f,
    var sell_high_price: Float = 0f,

    var buy_weight_count: Int = 0,
    var sell_weight_count: Int = 0,

    var buy_weight_price: Float = 0f,
    var sell_weight_price: Float = 0f,

    var isSelected: Boolean = false, // 是否选中
)
