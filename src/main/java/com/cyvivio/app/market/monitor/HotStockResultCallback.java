/*
 * Turns the loader's one-element result list into IndustryView calls, reading the view through the
 * presenter at each call.
 */
package com.cyvivio.app.market.monitor;

import android.util.SparseArray;

import app.callback.ListResultListener;

import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.quotation.StockPageParams;

import java.util.List;

class HotStockResultCallback implements ListResultListener<SparseArray<List<HotStock>>> {
    final HotIndustryPresenter presenter;
    final StockPageParams stock;

    HotStockResultCallback(HotIndustryPresenter presenter, StockPageParams stock) {
        this.presenter = presenter;
        this.stock = stock;
    }

    @Override
    public void onError(int status, String message) {
        if (presenter.view != null) {
            // An error shows the no-data state with argument 2; onFailure below ignores plain
            // failures.
            presenter.view.onNoData(2);
        }
    }

    @Override
    public void onList(List<SparseArray<List<HotStock>>> data, int status, String msg) {
        if (presenter.view != null) {
            // A totalCount of exactly 1 in the key-0 parameters sends the data to
            // onHotStocksSorted, otherwise to onHotStocks. Only element 0 is read, matching the
            // one-element list HotSymbolLoader builds.
            if (stock.totalCount == 1) {
                presenter.view.onHotStocksSorted(data.get(0));
            } else {
                presenter.view.onHotStocks(data.get(0));
            }
        }
    }

    @Override
    public void onFailure(String errorMsg) {

    }
}
