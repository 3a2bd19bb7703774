/*
 * Forwards the outcome of a symbol request to the QuotePresenter's callback: errors go to onError
 * under tag 0, a list goes to onSymbol, and a failure becomes onProgress(0). Each handler does
 * nothing while that callback is null.
 */
package com.cyvivio.app.market.monitor;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

/**
 * Relays the symbol requested by loadTicks under tag 0.
 */
class SymbolRequestCallback extends SimpleListener<Symbol> {
    final QuotePresenter quotePresenter;

    SymbolRequestCallback(QuotePresenter quotePresenter) {
        this.quotePresenter = quotePresenter;
    }

    @Override
    public void onError(int code, String err_msg) {
        if (quotePresenter.callback != null) {
            quotePresenter.callback.onError(0, code, err_msg);
        }
    }

    @Override
    public void onList(List<Symbol> body, int lastIndex, String err_msg) {
        if (quotePresenter.callback != null) {
            // Only the first symbol of the list reaches the callback.
            quotePresenter.callback.onSymbol(body.get(0));
        }
    }

    @Override
    public void onFailure(String msg) {
        if (quotePresenter.callback != null) {
            quotePresenter.callback.onProgress(0);
        }
    }
}
