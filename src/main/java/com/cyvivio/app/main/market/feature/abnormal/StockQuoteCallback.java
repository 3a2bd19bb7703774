/*
 * Fills a prepared list of FpsSymbol rows with quote data. onList indexes the returned Symbols by
 * key, copies each match into the row with the same key, and then forwards the whole stored list
 * to the presenter's listener. Errors and failures pass straight through to that same listener.
 */
package com.cyvivio.app.main.market.feature.abnormal;

import app.callback.Keyed;
import app.callback.ListResultListener;

import com.cyvivio.app.main.market.feature.entity.FpsSymbol;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.QuotationUtils;

import java.util.List;
import java.util.Map;

class StockQuoteCallback implements ListResultListener<Symbol> {

    final StrategyPresenter owner;
    final List symbols;
    StockQuoteCallback(StrategyPresenter owner, List symbols) {
        this.owner = owner;
        this.symbols = symbols;
    }

    @Override
    public void onError(int requestId, String msg) {
        owner.listener.onError(requestId, msg);
    }

    @Override
    public void onList(List<Symbol> list, int requestId, String msg) {
        Map<String, ? super Keyed> mapData = QuotationUtils.toKeyedMap(list);
        for (Object obj : symbols) {
            FpsSymbol item = (FpsSymbol) obj;
            // A row with no matching quote keeps its existing data and still stays in the
            // forwarded list.
            Symbol stock = (Symbol) mapData.get(item.getKey());
            if (stock != null) {
                item.copy(stock);
            }
        }
        owner.listener.onList(symbols, requestId, msg);
    }

    @Override
    public void onFailure(String msg) {
        owner.listener.onFailure(msg);
    }
}
