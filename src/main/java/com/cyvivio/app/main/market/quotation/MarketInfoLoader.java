package com.cyvivio.app.main.market.quotation;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

/**
 * Callback receiving MarketInfo results, created with a MarketInfoUpdater.Task.
 */
class MarketInfoLoader extends SimpleListener<MarketInfo> {
    MarketInfoLoader(MarketInfoUpdater.Task owner) {}
}
