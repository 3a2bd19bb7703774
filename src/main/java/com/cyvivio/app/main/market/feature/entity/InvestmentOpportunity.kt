/*
 * Holds one investment opportunity record: index type and name, pick time, price and increase
 * ratio, stock identity and a new flag.
 */
package com.cyvivio.app.main.market.feature.entity

data class InvestmentOpportunity constructor(
    var indexType: Int = 0,
    var indexName: String? = "",
    var name: String? = "",
    var chooseTime: String? = "",
    var choosePrice: Float = 0f,
    var chooseIncreaseRatio: Float = 0f,
    var marketId: Int = -1,
    var stockCode: String? = "",
    var stockName: String = "",
    var isNew: Boolean = false
)
