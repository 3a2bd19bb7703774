/*
 * Requests the stock detail screen makes of its presenter: warrants, up-down counts singly or
 * batched, symbol refresh and finance data.
 */
package com.cyvivio.app.market.monitor;

import app.callback.BasePresenter;

import com.cyvivio.app.main.market.quotation.SimpleStock;

public interface StockActionView extends BasePresenter {
    void onWarrantLoaded(SimpleStock stock);

    void onUpDownLoaded(int market);

    void onUpDownBatchLoaded(int market);

    void onStockRefresh(SimpleStock stock, boolean abnormal);

    void onStockSelected(SimpleStock stock);
}
