/*
 * Forwards loaded market info to its owning updater task, but only when the owner is set and the
 * list is non-empty. Status and message are ignored.
 */
package com.cyvivio.app.main.market.quotation;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

import java.util.List;

class MarketInfoLoader extends SimpleListener<MarketInfo> {
    private final MarketInfoUpdater.Task owner;

    MarketInfoLoader(MarketInfoUpdater.Task owner) {
        this.owner = owner;
    }

    @Override
    public void onList(List<MarketInfo> list, int status, String message) {
        if (owner != null && list != null && !list.isEmpty()) {
            owner.onMarketInfos(list);
        }
    }
}
