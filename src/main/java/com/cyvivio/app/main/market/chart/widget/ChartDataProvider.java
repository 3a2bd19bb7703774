/*
 * Contract for building indicator points from a list of kline bars for a visible count, and for
 * mapping a touch x to a bar index.
 */
package com.cyvivio.app.main.market.chart.widget;

import com.cyvivio.app.chart.bigchart.IndicatorData;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;

import java.util.List;

public interface ChartDataProvider {
    IndicatorData buildPoints(int visibleCount, List<CandleSeries.KlineBar> data);

    int findIndex(int eventX, int rightMargin, List<CandleSeries.KlineBar> transform);
}
