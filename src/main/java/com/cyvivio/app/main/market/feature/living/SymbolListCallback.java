/*
 * Passes a symbol list result to BigOrderRankingFragment.updateSymbols, together with the index
 * given at construction; other callbacks keep SimpleListener's behaviour.
 */
package com.cyvivio.app.main.market.feature.living;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

class SymbolListCallback extends SimpleListener<Symbol> {

    final BigOrderRankingFragment owner;
    final int index;
    SymbolListCallback(BigOrderRankingFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onList(List<Symbol> list, int requestId, String msg) {
        owner.updateSymbols(list, index);
    }
}
