/*
 * Provides a BrokerView whose callbacks all do nothing, so an open subclass can override only the
 * ones it needs. Its one real behaviour is getFilter, which returns a fixed
 * BrokerView.BrokerFilter.
 */
package com.cyvivio.app.main.market.feature.abnormal

import com.cyvivio.app.main.market.feature.entity.BtBroker
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.main.market.feature.entity.BtSeatRank
import com.cyvivio.app.main.market.feature.entity.BtSymbolBrokerCalc
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank

internal open class NoOpRankListener : BrokerView {
    override fun getFilter(): BrokerView.BrokerFilter {
        // The filter arguments are fixed here (empty strings, true, 0, 50, 5). BrokerFilter
        // defines what each slot means, so override this method to change them.
        return BrokerView.BrokerFilter("", true, 0, 50, 5, "")
    }

    /**
     * Errors and broker failures are swallowed unless a subclass overrides them.
     */
    override fun onError(code: Int, message: String?, page: Int, tag: String?) {
    }

    override fun onSeatRanks(ranks: List<BtSeatRank>?, symbol: String?, page: Int, tag: String?) {
    }

    override fun onSymbolBrokerCalc(
        calcs: List<BtSymbolBrokerCalc>?,
        symbol: String?,
        page: Int,
        tag: String?,
        flag: Boolean
    ) {
    }

    override fun onSymbolRanks(
        ranks: List<BtSymbolRank>?,
        symbol: String?,
        isLong: Boolean,
        page: Int,
        tag: String?
    ) {
    }

    override fun onBrokerFailure(code: Int, message: String?, page: Int, tag: String?) {
    }

    override fun onBrokers(brokers: List<BtBroker>?, currentRequest: Int, requestMax: String?) {
    }

    override fun onBrokerRanks(ranks: List<BtBrokerRank>?, symbol: String?, page: Int, tag: String?) {
    }
}
