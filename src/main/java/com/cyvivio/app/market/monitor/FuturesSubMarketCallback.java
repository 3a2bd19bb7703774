/*
 * Filters a list of futures sub-markets down to those whose parentMarketId equals the parent id
 * given at construction. It delivers the result to the StockQuoteLoader's SubMarketListener.
 */
package com.cyvivio.app.market.monitor;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.FuturesSubMarket;

import java.util.ArrayList;
import java.util.List;

/**
 * 只保留父市场为 parentid 的子市场
 */
class FuturesSubMarketCallback extends SimpleListener<FuturesSubMarket> {
    final StockQuoteLoader stockQuoteLoader;
    final int parentid;

    FuturesSubMarketCallback(StockQuoteLoader loader, int pid) {
        this.stockQuoteLoader = loader;
        this.parentid = pid;
    }

    @Override
    public void onList(List<FuturesSubMarket> body, int lastIndex, String err_msg) {
        if (stockQuoteLoader.callback != null) {
            // The new list is sized to the whole input as an upper bound. For example, with pid 7
            // and entries whose parents are 7, 3 and 7, the listener gets the two with parent 7 in
            // input order; when none match it gets an empty list.
            List<FuturesSubMarket> temp = new ArrayList<>(body.size());
            for (FuturesSubMarket futuresSubMarket : body) {
                if (futuresSubMarket.parentMarketId == parentid) {
                    temp.add(futuresSubMarket);
                }
            }
            stockQuoteLoader.callback.onSubMarkets(temp);
        }
    }
}
