/*
 * Takes a symbol list result and passes its first symbol to the host fragment's price-calculated
 * hook.
 */
package com.cyvivio.app.main.market.activity;

import androidx.fragment.app.Fragment;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.stock.detail.tab.AbsStockPagerFragment;

import java.util.List;

class SymbolResultCallback extends SimpleListener<Symbol> {

    final Fragment host;

    SymbolResultCallback(StockDetailActivity activity, Fragment host) {
        this.host = host;
    }

    @Override
    public void onList(List<Symbol> list, int total, String nextIndex) {
        // The host must be an AbsStockPagerFragment or this cast throws; total and nextIndex are
        // never read.
        AbsStockPagerFragment fragment = (AbsStockPagerFragment) host;
        Symbol symbol = list.get(0);
        fragment.onPriceCalculated(symbol);
    }
}
