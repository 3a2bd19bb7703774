/*
 * One indicator series with its title, timestamps and two flags; both flags start false and
 * nothing here changes them.
 */
package com.cyvivio.app.chart.bigchart;

import com.cyvivio.app.main.market.chart.entity.ChartDataSet;

import java.util.List;

public class IndicatorData {
    public String title;
    public ChartDataSet series;
    public List<Long> times;
    public boolean hasData = false;
    public boolean isDirty = false;

    public IndicatorData() {
        this(null);
    }

    public IndicatorData(String title) {
        this.title = title;
    }
}
