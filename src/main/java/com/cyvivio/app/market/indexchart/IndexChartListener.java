/*
 * Receives IndexChartLoader results: per-index klines tagged true for SHHK_04 and false for
 * SZHK_04, the single-stock series from loadKlineFor, and single index quotes.
 */
package com.cyvivio.app.market.indexchart;

import app.callback.LoadCallback;

import com.cyvivio.app.main.market.hkstock.hkhs.entity.HSHKBaseStock;

import java.util.List;

public interface IndexChartListener extends LoadCallback<IndexChartLoader> {
    public void onKlines(List<KlinePoint> list, boolean sh);
    void onKlineSeries(List<KlinePoint> list);
    void onIndexQuote(HSHKBaseStock stock, boolean sh);
}
