/*
 * Reduces a symbol list result to its first element and passes it to a ValueListener; a null
 * listener drops the result. Errors and failures use SimpleListener's own handling.
 */
package com.cyvivio.app.market.warrant.loader;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.ValueListener;

import java.util.List;

class FirstSymbolCallback extends SimpleListener<Symbol> {
    final ValueListener<Symbol> listener;

    FirstSymbolCallback(WarrantLoader loader, ValueListener<Symbol> listener) {
        this.listener = listener;
    }

    @Override
    public void onList(List<Symbol> data, int status, String msg) {
        if (listener != null) {
            listener.onResult(data.get(0));
        }
    }
}
