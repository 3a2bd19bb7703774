package com.cyvivio.app.main.market.chart.widget.layer;

import java.util.List;

/**
 * Bar layer of volumes and of indicator bars. An entry is either a turnover bar (from 0 up to the
 * turnover, coloured by the price change) or a bar between a low and a high in its own colour.
 */
public class CandleItem extends TurnoverBarElement<CandleItem.CandleEntry> {

    public static class CandleEntry extends TurnoverBarElement.Bar {
        private final float high;
        private final float low;
        private final boolean colored;
        private final int color;

        /**
         * A turnover bar: change is the price change against the previous point.
         */
        public CandleEntry(float change, float turnover) {
            super(turnover);
            this.change = change;
            this.high = Math.max(turnover, 0);
            this.low = Math.min(turnover, 0);
            this.colored = false;
            this.color = 0;
        }

        /**
         * A bar from low to high in the given colour; value is the indicator's own value.
         */
        public CandleEntry(double value, int color, float high, float low) {
            super((float) value);
            this.change = high;
            this.high = high;
            this.low = low;
            this.colored = true;
            this.color = color;
        }

        @Override
        public float getTop() {
            return high;
        }

        @Override
        public float getBottom() {
            return low;
        }

        public int getColor() {
            return color;
        }

        public boolean hasColor() {
            return colored;
        }
    }

    private int style = 0;
    private boolean negative = false;
    private boolean bordered = false;
    private boolean bold = false;

    public CandleItem() {
        candleMode = true;
    }

    public void setEntries(List<CandleEntry> entries) {
        setData(entries);
    }

    /**
     * 0 draws boxes, 2 draws one line per bar.
     */
    public void setStyle(int style) {
        this.style = style;
        setCandleMode(style != 2);
    }

    /**
     * Bars below zero take the down colour.
     */
    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    /**
     * Bars are drawn as outlines.
     */
    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    /**
     * Bars are drawn with a double outline width.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
        if (bold) {
            setLastValue(Math.max(strokeWidth, 1.5f) * 2);
        }
    }

    @Override
    protected int colorOf(CandleEntry entry) {
        if (negative && entry.getTop() <= 0 && entry.getBottom() < 0) {
            return downColor;
        }
        if (entry.hasColor()) {
            return entry.getColor();
        }
        return super.colorOf(entry);
    }

    @Override
    protected boolean isFilled(CandleEntry entry) {
        return fillEnabled && !bordered;
    }
}
