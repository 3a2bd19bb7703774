/*
 * Callback interface notified with the newly selected Symbol.
 */
package com.cyvivio.app.market.teletext;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

/**
 * Symbol选择listeners。
 */
public interface SymbolSelectListener {

    void onSymbolChanged(Symbol symbol);

}
