package com.cyvivio.app.main.market.feature.entity

/**
 * One broker's trading in a stock over the tracked days: trade counts, the highest-price and
 * heaviest trades on each side. Same fields as BtSymbolRank, keyed by broker.
 */
data class BtBrokerRank(
    var brokerid: Int = 0,
    var brokername: String = "",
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
