/*
 * Forwards the option group list from loadOptionGroups to OptionLoader's view unchanged, and skips
 * delivery when the view is null; errors and failures are left to SimpleListener's own handling.
 */
package com.cyvivio.app.market.option;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.OptionGroup;

import java.util.List;

class OptionGroupCallback extends SimpleListener<OptionGroup> {
    final OptionLoader owner;
    OptionGroupCallback(OptionLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onList(List<OptionGroup> data, int source, String fromDescription) {
        if (owner.view != null) {
            owner.view.onOptionGroups(data);
        }
    }
}
