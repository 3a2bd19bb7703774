/*
 * Relays each repository symbol callback unchanged to the presenter's symbolCallback, reading the
 * field at call time and doing nothing when it is null. ConstituentStockPresenter.loadSymbols uses
 * it, including for the second stage of the constituent plugin load.
 */
package com.cyvivio.app.market.monitor;

import app.callback.ListResultListener;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

class StockListForwarder implements ListResultListener<Symbol> {
    final ConstituentStockPresenter presenter;

    StockListForwarder(ConstituentStockPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(int code, String msg) {
        if (presenter.symbolCallback != null) {
            presenter.symbolCallback.onError(code, msg);
        }
    }

    @Override
    public void onList(List<Symbol> data, int status, String msg) {
        if (presenter.symbolCallback != null) {
            presenter.symbolCallback.onList(data, status, msg);
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        if (presenter.symbolCallback != null) {
            presenter.symbolCallback.onFailure(errorMsg);
        }
    }
}
