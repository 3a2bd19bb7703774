/*
 * Turns one group's quote response into OptionalBean rows, stores them in
 * OptionalManager.groupStocksCache under the group ID, and reports through the callback.
 * OptionalManager.fetchQuotes builds one for each request.
 */
package com.cyvivio.app.optional

import android.content.Context
import app.util.FeatureAccessUtil
import app.callback.ListResultListener
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.app.main.optional.entity.OptionalBean

class OptionalQuoteListener(private val context: Context, private val group: NewOptionalGroup, private val callback: OptionalListener?) : ListResultListener<Symbol> {
    /**
     * Falls back to the last cached rows, so a failed refresh still shows earlier quotes; with
     * nothing cached the group is reported as removed.
     */
    override fun onError(code: Int, message: String?) {
        val stocks = OptionalManager.groupStocksCache[group.id]
        if (stocks == null || stocks.isEmpty()) {
            callback?.onRemoved(group.id)
        } else {
            callback?.onLoaded(group.id, stocks)
        }
    }

    override fun onList(list: List<Symbol>?, code: Int, message: String?) {
        // A null or empty list returns with no callback, leaving the cache and callers unchanged.
        if (list == null || list.isEmpty()) return
        val beans = ArrayList<OptionalBean>()
        for (symbol in list) {
            val bean = OptionalBean()
            if (FeatureAccessUtil.checkMarketPermission(context, symbol.market) == 1) {
                bean.copyOnly(symbol)
            } else {
                bean.copySymbolDetail(symbol)
            }
            beans.add(bean)
        }
        OptionalManager.groupStocksCache[group.id] = beans
        callback?.onLoaded(group.id, beans)
    }

    /**
     * Stores an empty list, so a later onError for this group also reports it as removed.
     */
    override fun onFailure(message: String?) {
        OptionalManager.groupStocksCache[group.id] = emptyList()
        callback?.onRemoved(group.id)
    }
}
