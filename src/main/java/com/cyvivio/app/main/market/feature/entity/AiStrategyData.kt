/*
 * Holds one strategy type with its name, its stock-picking conditions and its picked stocks; both
 * lists start empty but may be null.
 */
package com.cyvivio.app.main.market.feature.entity

data class AiStrategyData (
    /**
     * 类型
     */
    var type: Int = 0,

    /**
     * 类型名
     */
    val typeName: String = "",

    /**
     * 选股条件
     */
    var types: List<Any>? = ArrayList(),

    /**
     * 股票标的
     */
    var stocks: MutableList<AiStrategyStock>? = ArrayList()
)
