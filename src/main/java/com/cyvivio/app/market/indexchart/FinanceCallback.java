/*
 * Relays a finance list reply to the owning FinanceLoader's listener as onFinanceLoaded, after the
 * SimpleListener base handling has run; nothing is relayed when that listener is null.
 */
package com.cyvivio.app.market.indexchart;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.Finance;

import java.util.List;

class FinanceCallback extends SimpleListener<Finance> {
    final FinanceLoader owner;
    FinanceCallback(FinanceLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onList(List<Finance> data, int source, String fromDescription) {
        super.onList(data, source, fromDescription);
        if (owner.listener != null) {
            owner.listener.onFinanceLoaded(data);
        }
    }
}
