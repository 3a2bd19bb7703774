/*
 * Receives either a loaded candlestick data set or a failure code with message.
 */
package com.cyvivio.app.chart.bigchart;

import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;

public interface KlineDataListener {

    void onDataLoaded(KlineDataSet dataSet);

    void onLoadFailed(int code, String msg);

}
