/*
 * Base for chart layers that share a ChartGridView, whose start and end indices are set from the
 * layer's offset and count, and a max count copied from a non-null ChartState. scaleX and scaleY
 * triple a step count and drive the pinch zoom steps in BrokenLineRenderer.
 */
package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.Canvas;

import com.cyvivio.app.main.market.chart.widget.ChartState;

public abstract class BaseRenderer extends ChartElement {
    protected ChartGridView renderData = null;
    /**
     * Stays 10 until setChart receives a non-null chart or setChartMaxCount is called.
     */
    protected int chartMaxCount = 10;

    /**
     * The canvas is not used here; offset becomes the grid's start index and count is passed
     * unchanged as its end index.
     */
    protected void drawValues(Canvas canvas, int offset, int count) {
        if (renderData != null) {
            renderData.setStartIndex(offset);
            renderData.setEndIndex(count);
        }
    }

    public abstract void setVisibleCount(int maxVisibleCount);

    public abstract void setOffset(int offset);

    public void setChartMaxCount(int value) {
        this.chartMaxCount = value;
    }

    public ChartGridView getRenderData() {
        return renderData;
    }

    public int getChartMaxCount() {
        return chartMaxCount;
    }

    public void setRenderData(ChartGridView renderData) {
        this.renderData = renderData;
    }

    /**
     * A null chart keeps the previous max count.
     */
    @Override
    public void setChart(ChartState chart) {
        super.setChart(chart);
        if (chart != null) {
            setChartMaxCount(chart.getMaxCount());
        }
    }

    /**
     * For example, 2 fingers gives a step of 6 points.
     */
    protected int scaleX(int x) {
        return x * 3;
    }

    protected int scaleY(int y) {
        return y * 3;
    }
}
