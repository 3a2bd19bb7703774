/*
 * A Runnable that OptionalManager.loadQuotesAsync hands to ThreadUtils.executeRequest. It rebuilds
 * SimpleStock keys from each bean's marketId and code, then requests quotes with a forced refresh,
 * and the results go to listener.
 */
package com.cyvivio.app.optional

import app.callback.ListResultListener
import app.util2.PrintUtils
import com.cyvivio.app.main.market.quotation.QuotationRepository
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.optional.entity.OptionalBean

internal class OptionalQuoteLoader(private val list: List<OptionalBean>, private val listener: ListResultListener<Symbol>) :
    Runnable {
    override fun run() {
        try {
            val stocks = ArrayList<SimpleStock>(list.size)
            for (bean in list) {
                stocks.add(SimpleStock(bean.marketId, bean.code))
            }
            val quotationRepository = QuotationRepository()
            quotationRepository.requestSymbols(stocks, true, listener)
        } catch (e: Exception) {
            PrintUtils.errorLogger.error("Optional", "滑动结束后请求相关的行情数据异常。", e)
        }
    }

}
