/*
 * Declares the two requests a StockQuoteLoader serves: loading the sub-markets of a parent market,
 * and loadCandles for one stock.
 */
package com.cyvivio.app.market.monitor;

import app.callback.BasePresenter;

import com.cyvivio.app.main.market.quotation.SimpleStock;

public interface QuoteSubscriptionListener extends BasePresenter {

    /**
     * 加载指定父市场下的子市场
     */
    public void requestSubMarkets(int marketid);

    public void loadCandles(SimpleStock stock, int start, int end, int dimension, int subMarket_filter);
}
