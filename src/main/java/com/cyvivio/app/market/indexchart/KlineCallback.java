/*
 * Converts the first kline data set of a single-stock reply into KlinePoint values and sends them
 * to the IndexChartLoader's listener through onKlineSeries. Errors and failures send an empty list
 * instead.
 */
package com.cyvivio.app.market.indexchart;

import app.callback.ListResultListener;

import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;

import java.util.ArrayList;
import java.util.List;

class KlineCallback implements ListResultListener<KlineDataSet> {
    final IndexChartLoader loader;
    KlineCallback(IndexChartLoader owner) {
        loader = owner;
    }

    @Override
    public void onError(int code, String message) {
        if (loader.listener != null) {
            loader.listener.onKlineSeries(new ArrayList<>(0));
        }
    }

    @Override
    public void onList(List<KlineDataSet> data, int source, String message) {
        KlineDataSet dataSet = data.get(0);
        // Unlike the error paths, a null or empty kline list returns without calling the listener,
        // so the view gets no update for it.
        if (dataSet.klines == null || dataSet.klines.size() <= 0) {
            return;
        }

        int count = dataSet.klines.size();
        List<KlinePoint> list = new ArrayList<>(count);
        // Each bar keeps its price and code, the same mapping used for the two index series.
        for (CandleSeries.KlineBar bar :  dataSet.klines) {
            KlinePoint point = new KlinePoint();
            point.price = bar.getPrice();
            point.code = bar.getCode();
            list.add(point);
        }
        if (loader.listener != null) {
            loader.listener.onKlineSeries(list);
        }
    }

    @Override
    public void onFailure(String message) {
        if (loader.listener != null) {
            loader.listener.onKlineSeries(new ArrayList<>(0));
        }
    }
}
