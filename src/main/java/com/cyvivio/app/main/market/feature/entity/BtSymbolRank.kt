/*
 * Holds buy and sell counts and prices for one market and code as a mutable data class whose
 * defaults let every field be omitted, with market starting at -1.
 */
package com.cyvivio.app.main.market.feature.entity

/**
 * Equality and copy cover every field, including isSelected and name, so two ranks differing only
 * in selection are not equal.
 */
data class BtSymbolRank(
    var market: Int = -1,
    var code: String = "",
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
    var name: String = "", // 股票名称
)
