/*
 * Holds one stock picked under a strategy index, with its pick time, pick price, gain and latest
 * price, and exposes it through StockItem so quote code can address it by code and market.
 */
package com.cyvivio.app.main.market.feature.entity

import app.callback.StockItem
import com.cyvivio.app.main.market.quotation.MarketUtils

/**
 * marketId has no default, so every construction must supply it.
 */
data class AiStrategyStock(
    var indexType: Int = 0,
    var indexName: String = "",
    var stockName: String = "",
    var stockCode: String = "",
    var marketId: Int,
    var chooseTime: String = "",
    var chooseIncreaseRatio: Float = 0f,
    var choosePrice: Float = 0f,
    var newPrice: Float = 0f,
    var isNew: Boolean = true,
    var isOptional: Boolean = false,
) : StockItem {
    override fun getIStockCode(): String {
        return stockCode
    }

    override fun getIStockMarket(): Int {
        return marketId
    }

    /**
     * Key is built from marketId and stockCode together by MarketUtils.buildKey.
     */
    override fun getKey(): String {
        return MarketUtils.buildKey(marketId, stockCode)
    }
}
