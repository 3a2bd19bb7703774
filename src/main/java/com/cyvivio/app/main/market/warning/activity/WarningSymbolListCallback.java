/*
 * Passes each pushed symbol list straight to the warning setup activity; only the symbol push
 * callback is overridden, and no thread switch happens here.
 */
package com.cyvivio.app.main.market.warning.activity;

import com.cyvivio.app.main.market.quotation.EmptyQuotationListener;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

class WarningSymbolListCallback extends EmptyQuotationListener {
    final WarningSetUpActivity activity;

    WarningSymbolListCallback(WarningSetUpActivity warningSetUpActivity) {
        this.activity = warningSetUpActivity;
    }


    @Override
    public void onSymbolPush(List<Symbol> list, int i) {
        this.activity.onSymbolsLoaded(list);
    }
}
