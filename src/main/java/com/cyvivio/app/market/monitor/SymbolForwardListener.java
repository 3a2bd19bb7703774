/*
 * Passes each onList, onError and onFailure call, with the same arguments, to the
 * ConstituentStockPresenter's symbolCallback. The field is read at every call rather than
 * captured, and the call is dropped when it is null.
 */
package com.cyvivio.app.market.monitor;

import app.callback.ListResultListener;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

class SymbolForwardListener implements ListResultListener<Symbol> {
    final ConstituentStockPresenter presenter;

    SymbolForwardListener(ConstituentStockPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(int code, String err_msg) {
        if (presenter.symbolCallback != null) {
            //成分股
            presenter.symbolCallback.onError(code, err_msg);
        }
    }

    @Override
    public void onList(List<Symbol> body, int lastIndex, String err_msg) {
        if (presenter.symbolCallback != null) {
            // body, lastIndex and err_msg go through untouched.
            presenter.symbolCallback.onList(body, lastIndex, err_msg);
        }
    }

    @Override
    public void onFailure(String msg) {
        if (presenter.symbolCallback != null) {
            presenter.symbolCallback.onFailure(msg);
        }
    }
}
