/*
 * Owns one IndustryQuoteModel for its whole life. The constructor connects it, each loadMarketData
 * call runs a fresh HotSymbolLoader against it, and release disconnects it, so page loads belong
 * between construction and release.
 */
package com.cyvivio.app.market.monitor;

import android.util.SparseArray;

import app.callback.BasePresenter;

import com.cyvivio.app.main.market.feature.abnormal.IndustryQuoteModel;
import com.cyvivio.app.main.market.quotation.StockPageParams;

public class QuoteManager implements BasePresenter {
    private IndustryQuoteModel dataModel;

    public QuoteManager() {
        dataModel = new IndustryQuoteModel();
        dataModel.connect();
    }

    public void loadMarketData(SparseArray<StockPageParams> params, HotSymbolLoader.PageListener listener) {
        HotSymbolLoader loader = new HotSymbolLoader();
        loader.loadHotStocksPage(dataModel, params, listener);
    }

    public void release() {
        dataModel.disconnect();
    }
}
