/*
 * Gives access to the ChartRenderer whose draw call gates scrolling, plus count, range and scale
 * hooks.
 */
package com.cyvivio.app.main.market.chart.widget.model;

public interface ChartController {
    ChartRenderer getData();
    void setCount(int count);
    void setRange(int offset, int count);
    void onScale(boolean zoomOut, float x, float y);

    int getCount();
}
