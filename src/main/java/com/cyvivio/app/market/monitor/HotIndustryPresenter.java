/*
 * Takes hot-industry page parameters, loads their stocks on a background thread with a fresh
 * HotSymbolLoader, and lets HotStockResultCallback pass the results to the IndustryView.
 */
package com.cyvivio.app.market.monitor;

import android.util.SparseArray;

import app.util2.ThreadUtils;

import com.cyvivio.app.main.market.quotation.StockPageParams;

public class HotIndustryPresenter implements HotStockView {
    final IndustryView view;

    public HotIndustryPresenter(IndustryView view) {
        this.view = view;
    }

    @Override
    public void onHotIndustries(final SparseArray<StockPageParams> hotArray) {
        // The key-0 parameters are kept so the callback can choose between sorted and default
        // display.
        final StockPageParams stock = hotArray.get(0);
        ThreadUtils.executeRequest(() -> {
            HotSymbolLoader loader = new HotSymbolLoader();
            loader.loadHotStocks(hotArray, new HotStockResultCallback(HotIndustryPresenter.this, stock));
        });
    }

    @Override
    public void quit() {
    }
}
