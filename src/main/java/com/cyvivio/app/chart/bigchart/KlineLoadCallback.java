/*
 * Turns a session-time request's outcome into an intraday trend fetch: a list passes its first
 * entry, while an error or failure passes null so the fetch still runs.
 */
package com.cyvivio.app.chart.bigchart;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;

import java.util.List;

class KlineLoadCallback extends SimpleListener<SymbolOCTime> {
    final StockBigChartManager owner;

    KlineLoadCallback(StockBigChartManager owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int errorId, String msg) {
        owner.fetchIntradayTrend(null);
    }

    @Override
    public void onList(List<SymbolOCTime> list, int page, String method) {
        // Expects at least one entry; an empty list throws here.
        owner.fetchIntradayTrend(list.get(0));
    }

    @Override
    public void onFailure(String msg) {
        owner.fetchIntradayTrend(null);
    }
}
