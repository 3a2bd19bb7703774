/*
 * Single listener for StockQuoteLoader: sub-market lists arrive through onSubMarkets and symbol
 * lists through its ListResultListener side.
 */
package com.cyvivio.app.market.monitor;

import app.callback.ListResultListener;
import app.callback.LoadCallback;

import com.cyvivio.app.main.market.quotation.entity.FuturesSubMarket;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

public interface SubMarketListener extends LoadCallback<QuoteSubscriptionListener>, ListResultListener<Symbol> {
    public void onSubMarkets(List<FuturesSubMarket> subMarkets);
}
