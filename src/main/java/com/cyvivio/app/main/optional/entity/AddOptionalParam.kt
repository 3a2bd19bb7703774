/*
 * Describes a stock to add to a group; getKey parses marketCode to an Int and joins it with
 * stockCode through MarketUtils.buildKey.
 */
package com.cyvivio.app.main.optional.entity

import app.callback.Keyed
import app.util2.NumberUtils

import com.cyvivio.app.main.market.quotation.MarketUtils

data class AddOptionalParam(var groupId: Int = 0, var marketCode: String = "", var stockCode: String = "", ) : Keyed {
    override fun getKey(): String {
        return MarketUtils.buildKey(NumberUtils.parseInt(marketCode), stockCode)
    }
}
