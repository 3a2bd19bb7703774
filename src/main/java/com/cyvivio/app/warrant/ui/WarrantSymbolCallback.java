/*
 * Copies a fetched quote snapshot into a page of warrants: onList keys the returned symbols with
 * QuotationUtils.mapByKey and copies each match into the warrant with the same key, leaving
 * warrants without a match unchanged.
 */
package com.cyvivio.app.warrant.ui;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.main.market.util.QuotationUtils;

import java.util.List;
import java.util.Map;

class WarrantSymbolCallback extends SimpleListener<Symbol> {
    final List warrants;

    WarrantSymbolCallback(WarrantListFragment fragment, List list) {
        this.warrants = list;
    }

    @Override
    public void onList(List<Symbol> symbols, int pos, String extraInfo) {
        Map map = QuotationUtils.mapByKey(symbols);
        for (Warrant item : (List<Warrant>) warrants) {
            final Symbol symbol = (Symbol) map.get(item.getKey());
            if (symbol != null) {
                item.copy(symbol);
            }
        }
    }
}
