/*
 * View that receives a symbol list with a decimal value, typed as a LoadCallback over
 * RankChangeListener.
 */
package com.cyvivio.app.market.monitor;

import app.callback.LoadCallback;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

public interface SymbolListView extends LoadCallback<RankChangeListener> {
    void onSymbolsLoaded(int decimal, List<Symbol> list);
}
