/*
 * Handles a symbol lookup for the warning setup screen. On the UI thread it takes the first
 * returned symbol, copies it into the activity's stock, binds a separate fresh copy and refreshes
 * the tips.
 */
package com.cyvivio.app.main.market.warning.activity;

import app.callback.SimpleListener;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

class WarningStockCallback extends SimpleListener<Symbol> {
    final WarningSetUpActivity activity;

    WarningStockCallback(WarningSetUpActivity warningSetUpActivity) {
        this.activity = warningSetUpActivity;
    }

    @Override
    public void onList(final List<Symbol> list, int i, String str) {
        this.activity.runOnUiThread(() -> {
            // Assumes the list holds at least one symbol; the rest of the list is ignored.
            Symbol symbol = list.get(0);
            activity.stock.copyOnly(symbol);
            BaseStock copyWithoutEntrustedData = new BaseStock();
            copyWithoutEntrustedData.copyOnly(symbol);
            activity.bindStock(copyWithoutEntrustedData);
            activity.refreshTips();
        });
    }
}
