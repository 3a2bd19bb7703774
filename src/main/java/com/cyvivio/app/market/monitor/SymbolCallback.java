/*
 * Callback that receives a single Symbol.
 */
package com.cyvivio.app.market.monitor;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

public interface SymbolCallback {
    void onSymbol(Symbol symbol);
}
