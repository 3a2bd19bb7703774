package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.Canvas;

import com.cyvivio.app.main.market.chart.widget.ChartState;

public abstract class BaseRenderer extends ChartElement {
    protected ChartGridView renderData = null;
    protected int maxValue2 = 10;

    /**
     * Forwards the window to renderData, with count passed as the end index exactly as given.
     */
    protected void drawValues(Canvas canvas, int offset, int count) {
        if (renderData != null) {
            renderData.setStartIndex(offset);
            renderData.setEndIndex(count);
        }
    }

    public abstract void setVisibleCount(int maxVisibleCount);

    public abstract void setOffset(int offset);

    public void setMaxValue(int value) {
        this.maxValue2 = value;
    }

    public ChartGridView getRenderData() {
        return renderData;
    }

    public int getMaxValue2() {
        return maxValue2;
    }

    public void setRenderData(ChartGridView renderData) {
        this.renderData = renderData;
    }

    /**
     * A null chart keeps the previous max value.
     */
    @Override
    public void setChart(ChartState chart) {
        super.setChart(chart);
        if (chart != null) {
            setMaxValue(chart.getMaxCount());
        }
    }

    /**
     * Each step moves three points, so 2 fingers shift by 6.
     */
    protected int scaleX(int x) {
        return x * 3;
    }

    protected int scaleY(int y) {
        return y * 3;
    }
}
