/*
 * Relays each symbol-list outcome, with the same arguments, to the symbolCallback of a
 * ConstituentStockPresenter. The field is looked up on every call, and the call is skipped when it
 * is null.
 */
package com.cyvivio.app.market.monitor;

import app.callback.ListResultListener;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

class SymbolRelayListener implements ListResultListener<Symbol> {
    final ConstituentStockPresenter presenter;

    SymbolRelayListener(ConstituentStockPresenter presenter) {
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
            // Neither body nor lastIndex is copied or checked, so the receiver sees exactly what
            // the request returned.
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
