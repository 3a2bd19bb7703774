/*
 * Queues sub-market and symbol requests through ThreadUtils.executeRequest and sends both kinds of
 * result to one SubMarketListener. Sub-markets arrive through a filtering
 * FuturesSubMarketCallback. Symbols arrive by passing the listener itself, since it is also a
 * ListResultListener of Symbol.
 */
package com.cyvivio.app.market.monitor;

import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.QuotationRepository;

import app.util2.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class StockQuoteLoader implements QuoteSubscriptionListener {
    final SubMarketListener callback;
    public StockQuoteLoader(SubMarketListener callback) {
        this.callback = callback;
    }

    @Override
    public void requestSubMarkets(int parentid) {
        ThreadUtils.executeRequest(() ->{
            new QuotationRepository().loadFuturesSubMarkets(new FuturesSubMarketCallback(StockQuoteLoader.this, parentid));
        });
    }

    @Override
    public void loadCandles(SimpleStock stock, int start, int end, int dim, int subMarket_filter) {
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        ThreadUtils.executeRequest(() ->{
            // end is passed ahead of start here, and the 20 is the same on every call.
            new QuotationRepository().requestSortedSymbols(list, end, start, 20, dim, subMarket_filter, callback);
        });
    }
}
