/*
 * Receives chart data for display: one-day and five-day trend data, candlestick bars with their
 * volume series, MACD, KDJ and RSI series, and generic indicator data sets, plus refresh and event
 * logging. showKline reports whether the bars were accepted. In ChartPresenter the offset and
 * visible arguments feed calcDrawRange to find the visible window.
 */
package com.cyvivio.app.chart.bigchart;

import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.chart.widget.layer.ChartBarsWidget;
import com.cyvivio.app.stock.detail.chart.TrendChartData;

import java.util.List;

public interface ChartPresenterCallback {
    void showOneDayTrend(TrendChartData data);
    void showFiveDayTrend(TrendChartData data);
    void showIndicatorLine(ChartDataSet dataSet, String code, int decimals, boolean yRangeVisible);

    boolean showKline(List<CandleSeries.KlineBar> bars, int klinePeriod, int offset, boolean visible);

    void showVolume(List<CandleSeries.KlineBar> bars, List<IndicatorData> volumes, String volColor, boolean yRangeVisible);

    void showMacd(List<String> times, List<String> dif, List<ChartBarsWidget.MacdEntry> macd, int offset, boolean visible);
    void showKdj(List<String> times, List<String> k, List<String> d, int offset, boolean visible);
    void showRsi(List<String> times, List<String> rsi1, List<String> rsi2, int offset, boolean visible);

    void refresh();

    void logEvent(int actSource, String name, Object value);
    void logEvent(int actSource, String name, Object... values);
}
