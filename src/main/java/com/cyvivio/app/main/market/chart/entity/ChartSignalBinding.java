/*
 * Pairs a KlineBar item with an integer index; it has no behavior.
 */
package com.cyvivio.app.main.market.chart.entity;

import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;

public class ChartSignalBinding {
    public CandleSeries.KlineBar item;
    public int index;
}
