/*
 * Abstract bar layer over WindowSeries: setData replaces the entries, updateValueRange turns the
 * visible window into maxValue and minValue, toY maps values between them to pixels, and draw lays
 * one bar per slot from left to right. WindowSeries calls updateValueRange after each touch scroll
 * or zoom step, so draw sees a range that matches the window. Subclasses choose thin line bars or
 * rectangles through candleMode and can override colorOf and isFilled.
 */
package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/**
 * Bar layer: one vertical bar per entry in the window offset .. offset + visibleCount, each from
 * its bottom to its top value, coloured by its direction. Volume bars (CandleItem) and MACD bars
 * (ChartBarsWidget) build on it.
 */
public abstract class TurnoverBarElement<T extends TurnoverBarElement.Bar> extends WindowSeries<T> {

    /**
     * One bar. value is what the bar shows; change decides its colour (above 0 up, below 0 down).
     */
    public static class Bar {
        protected float value;
        protected float change;

        /**
         * change starts equal to value, so a plain bar is coloured by its own sign.
         */
        public Bar(float value) {
            this.value = value;
            this.change = value;
        }

        public float getValue() {
            return value;
        }

        public float getChange() {
            return change;
        }

        /**
         * Top and bottom are clipped at 0 so each bar grows from the zero line: value -3 gives top
         * 0 and bottom -3, value 4 gives top 4 and bottom 0.
         */
        public float getTop() {
            return Math.max(value, 0);
        }

        public float getBottom() {
            return Math.min(value, 0);
        }
    }

    protected float pointWidth = 0;
    protected float strokeWidth = -1;
    protected boolean fillEnabled = true;
    protected boolean useMinValue = false;
    protected boolean candleMode = false;
    protected int upColor = Color.RED, evenColor = Color.GRAY, downColor = Color.GREEN;
    protected final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected TurnoverBarElement() {
        super(2, 2, 0);
        barPaint.setStrokeWidth(1.5f);
    }

    public void setData(List<T> entries) {
        // A null list is ignored and the previous entries stay; otherwise the list is replaced,
        // keeping order.
        if (entries != null) {
            data.clear();
            data.addAll(entries);
        }
    }

    /**
     * Bars actually on screen: the window, cut at the end of the data.
     */
    public int getDrawCount() {
        // For example 100 entries, offset 90 and a window of 20 give 10; an offset past the end
        // gives 0 rather than a negative count.
        return Math.max(0, Math.min(visibleCount, data.size() - offset));
    }

    public float getPointWidth() {
        return pointWidth;
    }

    /**
     * Colours of rising, flat and falling bars.
     */
    public void setGradient(int upColor, int evenColor, int downColor) {
        this.upColor = upColor;
        this.evenColor = evenColor;
        this.downColor = downColor;
    }

    public void setColors(int upColor, int evenColor, int downColor) {
        setGradient(upColor, evenColor, downColor);
    }

    public void setLineColor(int color) {
        barPaint.setColor(color);
    }

    /**
     * Outline width of hollow bars.
     */
    public void setLastValue(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setFillEnabled(boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
    }

    /**
     * With true the range goes down to the smallest value, else it starts at 0.
     */
    public void setUseMinValue(boolean useMinValue) {
        this.useMinValue = useMinValue;
    }

    public void setCandleMode(boolean candleMode) {
        this.candleMode = candleMode;
    }

    protected int colorOf(T entry) {
        float change = entry.getChange();
        // A change of exactly 0, including -0f, fails both tests and takes the even colour.
        return change > 0 ? upColor : change < 0 ? downColor : evenColor;
    }

    /**
     * Bars of rising entries are drawn hollow when fill is off.
     */
    protected boolean isFilled(T entry) {
        return fillEnabled;
    }

    @Override
    public void updateValueRange() {
        if (dataEnabled) {
            // A provider overrides the computed range: range[0] is taken as the maximum and
            // range[1] as the minimum; a null or shorter array keeps the previous range.
            if (rangeProvider != null) {
                float[] range = rangeProvider.getRange(offset, visibleCount);
                if (range != null && range.length >= 2) {
                    maxValue = range[0];
                    minValue = range[1];
                }
            } else if (data.size() > offset) {
                float max = -Float.MAX_VALUE, min = Float.MAX_VALUE;
                for (int i = offset; i < offset + visibleCount && i < data.size(); i++) {
                    T entry = data.get(i);
                    max = Math.max(max, entry.getTop());
                    min = Math.min(min, entry.getBottom());
                }
                maxValue = max;
                // For example values 5, -2 and 3 give max 5 and min -2; values 1 and 4 give max 4
                // and min 0, since Bar bottoms stop at 0.
                minValue = useMinValue ? min : Math.min(0, min);
            }
        }
        // The listener is told even when dataEnabled is off, and then gets the values already
        // held.
        if (rangeListener != null) {
            rangeListener.onRangeChanged(maxValue, minValue);
        }
    }

    protected float toY(float value) {
        float range = maxValue - minValue;
        // A flat range would divide by zero, so every value maps to the bottom edge.
        if (range == 0) {
            return paddingBottom + getHeight();
        }
        // Linear map with maxValue at paddingBottom and minValue a full height below it: with max
        // 10, min -5 and height 150, value 0 lands 100 px below paddingBottom.
        return (1f - (value - minValue) / range) * getHeight() + paddingBottom;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            if (visible) {
                checkSize();
                pointWidth = getAvailableWidth() / Math.max(visibleCount, 1);
                float half = Math.max(pointWidth * 0.35f, 0.5f);
                // A positive width from setLastValue wins; otherwise one eighth of the slot, at
                // least 1 px.
                float line = strokeWidth > 0 ? strokeWidth : Math.max(1f, pointWidth / 8);
                int size = data.size();
                for (int i = 0; i < visibleCount && offset + i < size; i++) {
                    T entry = data.get(offset + i);
                    // Slot centre: with paddingLeft 10 and 8 px slots, the third bar (i 2) sits at
                    // x 30.
                    float centerX = paddingLeft + pointWidth * i + pointWidth / 2;
                    float top = toY(entry.getTop());
                    float bottom = toY(entry.getBottom());
                    // A zero bar maps top and bottom to one y; the 1 px minimum keeps it visible.
                    if (bottom - top < 1) {
                        bottom = top + 1;
                    }
                    barPaint.setColor(colorOf(entry));
                    barPaint.setStrokeWidth(line);
                    if (!candleMode) {
                        // Thin bars: one line per entry.
                        barPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawLine(centerX, top, centerX, bottom, barPaint);
                    } else {
                        barPaint.setStyle(isFilled(entry) ? Paint.Style.FILL : Paint.Style.STROKE);
                        canvas.drawRect(centerX - half, top, centerX + half, bottom, barPaint);
                    }
                }
                drawValues(canvas, offset, visibleCount);
            }
        } catch (Exception e) {
            // Any exception ends this frame's drawing and is only printed.
            e.printStackTrace();
        }
    }
}
