/*
 * Declares the callbacks a strategy screen implements to receive tab titles, funds and strategy
 * lists. Every strategy outcome, whether a list, a failure or an error, carries requestTime and
 * lastDate. Failure has no code, while error does.
 */
package com.cyvivio.app.main.market.feature.abnormal

import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.feature.entity.StockFund
import com.cyvivio.app.main.market.quotation.entity.BSTitle

interface StockStrategyView {
    companion object Holder

    fun onTitlesLoaded(titles: List<BSTitle>?, isBuy: Boolean)
    fun onFundsLoaded(funds: List<StockFund>)
    fun onStrategyListLoaded(list: List<SjStrategyData>, isBuy: Boolean, requestTime: Long, lastDate: Long, code: Int, msg: String?)
    fun onStrategyFailed(requestTime: Long, lastDate: Long, msg: String?)
    fun onStrategyError(requestTime: Long, lastDate: Long, code: Int, msg: String?)
}
