package com.cyvivio.app.base.list;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

/**
 * Forwards a symbol list result to the host fragment's onSymbols; requestStockDetails uses it.
 */
class SymbolListCallback extends SimpleListener<Symbol> {
    final AbsListStockQuoteFragment host;

    SymbolListCallback(AbsListStockQuoteFragment host) {
        this.host = host;
    }

    @Override
    public void onList(List<Symbol> list, int start, String msg) {
        host.onSymbols(list);
    }
}
