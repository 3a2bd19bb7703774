/*
 * Merges a batch of warrant quotes into rows that a WarrantRankingFragment already shows. Each
 * incoming quote is matched by its key in a shared map and copied into the matching row in place,
 * and the fragment is then asked to redraw its right-hand adapter. Failure and error callbacks do
 * nothing, so the rows keep their earlier values.
 */
package com.cyvivio.app.base.list;

import app.callback.ListResultListener;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;

import java.util.List;
import java.util.Map;

class WarrantQuoteCallback implements ListResultListener<SymbolWarrant> {

    final WarrantRankingFragment fragment;
    final Map symbolMap;

    WarrantQuoteCallback(WarrantRankingFragment fragment, Map symbolMap) {
        this.fragment = fragment;
        this.symbolMap = symbolMap;
    }

    @Override
    public void onList(List<SymbolWarrant> list, int startIndex, String sort) {

        for (SymbolWarrant w : list) {
            String  key = w.getKey();
            // A quote whose key has no row in the map is skipped.
            Symbol val = (Symbol) symbolMap.get(key);
            if (val != null) {
                val.copy(w);
            }
        }

        // Rows were changed in place, so a notify through post is enough to redraw them.
        fragment.post(() -> {
            fragment.getRightAdapter().notifyDataSetChanged();
        });
    }

    @Override
    public void onFailure(String error){}

    @Override
    public void onError(int i, String any){}
}
