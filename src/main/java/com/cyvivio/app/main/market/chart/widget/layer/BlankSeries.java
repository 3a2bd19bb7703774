/*
 * Acts as a candle series that draws nothing: the constructor hides candles and switches on blank
 * mode, content drawing is empty, the minimum height is zero and clipping is off.
 */
package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.Canvas;

public class BlankSeries extends CandleSeries
{
    @Override
    protected void drawContent(Canvas canvas, int startIndex, int visibleCount)
    {}

    @Override
    protected float getMinHeight()
    {
        return 0;
    }

    public static class Options extends KlineBar
    {
    }

    public BlankSeries()
    {
        setCandleVisible(false);
        setBlankMode(true);
    }

    @Override
    protected boolean isClipEnabled()
    {
        return false;
    }
}
