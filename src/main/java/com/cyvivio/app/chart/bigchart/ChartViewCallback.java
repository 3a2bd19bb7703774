/*
 * Host side of the presenter: supplies the chart view and selected chart id, and receives trend,
 * candlestick and refresh notices plus log events.
 */
package com.cyvivio.app.chart.bigchart;

import com.cyvivio.app.main.market.chart.widget.SimpleQuotationChartView;

public interface ChartViewCallback {
    int getChartTypeId();

    // K线图绘制完成后回调
    void onKlineShown();

    void onTrendPrepared();

    void onRefreshed();

    SimpleQuotationChartView getChartView();

    void logEvent(int pageId, String logKey, Object params);
    void logEvent(int pageId, String logKey, Object... extras);
}
