/*
 * Starts the five-day trend fetch once a session-time request finishes, whatever the outcome:
 * error, failure and a returned list all lead to the same call, and the list is ignored.
 */
package com.cyvivio.app.chart.bigchart;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;

import java.util.List;

class KlineRefreshCallback extends SimpleListener<SymbolOCTime> {
    final StockBigChartManager owner;

    KlineRefreshCallback(StockBigChartManager owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int errorId, String msg) {
        owner.fetchFiveDayTrendData();
    }

    @Override
    public void onList(List<SymbolOCTime> list, int page, String msg) {
        owner.fetchFiveDayTrendData();
    }

    @Override
    public void onFailure(String msg) {
        owner.fetchFiveDayTrendData();
    }
}
