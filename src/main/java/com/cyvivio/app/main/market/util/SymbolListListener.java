/*
 * Callback interface that receives a list of Symbol objects through one method.
 */
package com.cyvivio.app.main.market.util;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

public interface SymbolListListener {

    void onSymbols(List<Symbol> symbols);
}
