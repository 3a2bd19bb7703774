/*
 * Renders K-line bars for a scrollable window of a chart and keeps each bar's prices and volume in
 * step with live quote pushes. Bars are put in with setBreakIndexes. updateValueRange sets the Y
 * range of the visible window, either from a rangeProvider or from the window's highs and positive
 * lows. draw then sizes one slot per visible bar, clips to the chart area, draws candles or a
 * close line plus the extreme labels, and calls drawValues outside the clip. Colours and flags are
 * plain fields read at draw time, so setters take effect on the next draw.
 */
package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import app.callback.Keyed;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * K-line series: draws the bars in the window offset .. offset + visibleCount as candles (or as a
 * close line when candle mode is off), marks the highest high and lowest low of the window, and
 * scrolls and zooms that window like the other series.
 */
public class CandleSeries extends WindowSeries<CandleSeries.KlineBar> {

    /**
     * Told when the candle window has been scrolled.
     */
    public interface CandleScrollListener {
        void onCandleLineScroll();
    }

    /**
     * One K-line bar. time is the bar's date-time text, timestamp its time in milliseconds.
     */
    public static class KlineBar implements Keyed {
        private int index;
        private int marketType;
        /**
         * cumulativeVolume is the running day total reported by pushes; volume is this bar's own
         * share, worked out from differences between successive totals.
         */
        private float open, high, low, close, preClose, volume, amount, cumulativeVolume;
        private float upperStart, upperEnd, lowerStart, lowerEnd;
        /**
         * Starts as an empty string, and the setters turn null into an empty string, so getLabel
         * and getKey never return null.
         */
        private String time = "";
        private String timeText = "";
        private long timestamp;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getMarketType() {
            return marketType;
        }

        public void setMarketType(int marketType) {
            this.marketType = marketType;
        }

        public float getOpen() {
            return open;
        }

        public void setOpen(float open) {
            this.open = open;
        }

        public float getHigh() {
            return high;
        }

        public void setHigh(float high) {
            this.high = high;
        }

        public float getLow() {
            return low;
        }

        public void setLow(float low) {
            this.low = low;
        }

        public float getClose() {
            return close;
        }

        public void setClose(float close) {
            this.close = close;
        }

        /**
         * The bar's price is its close.
         */
        public float getPrice() {
            return close;
        }

        public float getPrevClose() {
            return preClose;
        }

        public void setPreClose(float preClose) {
            this.preClose = preClose;
        }

        public float getVolume() {
            return volume;
        }

        public void setVolume(float volume) {
            this.volume = volume;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        /**
         * The day's volume up to this bar, as the quote pushes report it.
         */
        public float getCumulativeVolume() {
            return cumulativeVolume;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time == null ? "" : time;
        }

        public void setTimeText(String timeText) {
            this.timeText = timeText == null ? "" : timeText;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimeMillis(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Axis label: the time text the server sent, else the date-time.
         */
        public String getLabel() {
            // With timeText empty the label falls back to time; with both empty it is the empty
            // string.
            return TextUtils.isEmpty(timeText) ? time : timeText;
        }

        /**
         * Bars are keyed by their time, so the same bar from two loads has one key.
         */
        @Override
        public String getKey() {
            // When timeText is set it takes precedence over time, so the key follows the server's
            // text rather than the date-time.
            return getLabel();
        }

        public String getCode() {
            return getKey();
        }

        /**
         * The bar's time in the given date pattern.
         */
        public String getValue(String pattern) {
            // Builds a new formatter on each call; SimpleDateFormat instances are not thread-safe,
            // so none is shared. An invalid pattern throws IllegalArgumentException.
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp));
        }

        public float getUpperStart() {
            return upperStart;
        }

        public void setUpperStart(float upperStart) {
            this.upperStart = upperStart;
        }

        public float getUpperEnd() {
            return upperEnd;
        }

        public void setUpperEnd(float upperEnd) {
            this.upperEnd = upperEnd;
        }

        public float getLowerStart() {
            return lowerStart;
        }

        public void setLowerStart(float lowerStart) {
            this.lowerStart = lowerStart;
        }

        public float getLowerEnd() {
            return lowerEnd;
        }

        public void setLowerEnd(float lowerEnd) {
            this.lowerEnd = lowerEnd;
        }

        /**
         * Starts a new bar from a quote push: it opens at the last close, and its volume is what
         * was traded since the last bar.
         */
        public void initWith(Symbol symbol, float prevClose, float lastClose, float lastCumulativeVolume) {
            // valid treats NaN and non-positive push values as missing, so a push without a price
            // gives a flat bar at lastClose.
            float price = (float) valid(symbol.price, lastClose);
            this.open = lastClose;
            // High and low span the last close and the pushed price because the bar opens at
            // lastClose. Example: lastClose 10 and price 10.5 give open 10, high 10.5, low 10,
            // close 10.5.
            this.high = Math.max(lastClose, price);
            this.low = Math.min(lastClose, price);
            this.close = price;
            this.cumulativeVolume = (float) valid(symbol.volume, lastCumulativeVolume);
            // Clamped at 0 so a total below the previous one gives no negative volume. Example:
            // last total 1200 and pushed total 1500 give volume 300.
            this.volume = Math.max(0, cumulativeVolume - lastCumulativeVolume);
            // Falls back to prevClose when there is no usable last close (0 or less).
            this.preClose = lastClose > 0 ? lastClose : prevClose;
        }

        /**
         * Moves the bar to the pushed price; the volume grows by what was traded since the last
         * push.
         */
        public void update(Symbol symbol) {
            float price = (float) valid(symbol.price, close);
            close = price;
            high = Math.max(high, price);
            // A low of 0 or less counts as unset and takes the pushed price.
            low = low <= 0 ? price : Math.min(low, price);
            if (!Double.isNaN(symbol.volume)) {
                float total = (float) symbol.volume;
                // Volume grows only when an earlier total exists and the new one is not smaller;
                // otherwise the total is just recorded. Example: cumulative 1500 and push 1800 add
                // 300.
                if (cumulativeVolume > 0 && total >= cumulativeVolume) {
                    volume += total - cumulativeVolume;
                }
                cumulativeVolume = total;
            }
            // Amount only moves up to a larger pushed value; smaller and NaN values are ignored.
            if (!Double.isNaN(symbol.amount) && symbol.amount > amount) {
                amount = (float) symbol.amount;
            }
        }

        private static double valid(double value, double fallback) {
            // Zero and negative values count as missing, so a pushed zero is replaced by the
            // fallback.
            return Double.isNaN(value) || value <= 0 ? fallback : value;
        }

        public String describe() {
            return "KlineBar{" + time + " o=" + open + " h=" + high + " l=" + low + " c=" + close
                    + " pc=" + preClose + " v=" + volume + " a=" + amount + "}";
        }

        @Override
        public String toString() {
            return describe();
        }
    }

    /**
     * Width of one bar slot in pixels, recomputed on every draw; 0 until the first draw.
     */
    private float pointWidth = 0;
    private ChartGridView grid;
    private CandleScrollListener scrollListener;
    private boolean scrollEnabled = true;
    private boolean candleMode = true;
    private boolean candleVisible = true;
    private boolean blankMode = false;
    private boolean useUpDownColors = true;
    /**
     * showZero and showNegative are only exposed to subclasses through isShowZero and
     * isShowNegative; nothing in this class draws with them.
     */
    private boolean showZero = false;
    private boolean showNegative = false;
    private int precision = 2;
    private float topValue, bottomValue;
    /**
     * upBorderColor outlines hollow rising candles; extremeColor colours the high and low labels.
     */
    private int upColor = Color.RED, upBorderColor = Color.RED, downColor = Color.GREEN, extremeColor = Color.GRAY;
    /**
     * evenColor paints every candle when useUpDownColors is off.
     */
    private int evenColor = Color.GRAY;
    private int fillColor = Color.YELLOW, strokeColor = Color.YELLOW, lineColor = Color.BLUE;
    private List<? extends KlineBar> options;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CandleSeries() {
        super(60, 10, 60);
        paint.setStrokeWidth(1.5f);
        // Text size of the extreme labels, in pixels.
        textPaint.setTextSize(24f);
    }

    public void setChart(ChartGridView grid) {
        this.grid = grid;
        setRenderData(grid);
    }

    public ChartGridView getGrid() {
        return grid;
    }

    /**
     * Replaces the bars.
     */
    public void setBreakIndexes(List<KlineBar> bars) {
        // The list is emptied even when bars is null, leaving the series without bars; the
        // elements are copied in, so later adds or removes on the passed list do not show here.
        data.clear();
        if (bars != null) {
            data.addAll(bars);
        }
    }

    /**
     * Bands drawn by subclasses: each entry gives an upper and a lower start and end.
     */
    public void setOptions(List<? extends KlineBar> options) {
        // Stored by reference, unlike setBreakIndexes, so changes to the passed list are seen by
        // anyone reading getOptions.
        this.options = options;
    }

    public List<? extends KlineBar> getOptions() {
        return options;
    }

    /**
     * Sets the CandleScrollListener called from onOffsetChanged; the rangeProvider read in
     * updateValueRange is a separate field.
     */
    public void setRangeProvider(CandleScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setCandleMode(boolean candleMode) {
        this.candleMode = candleMode;
    }

    public void setCandleVisible(boolean candleVisible) {
        this.candleVisible = candleVisible;
    }

    public void setBlankMode(boolean blankMode) {
        this.blankMode = blankMode;
    }

    public boolean isBlankMode() {
        return blankMode;
    }

    public void setUseUpDownColors(boolean useUpDownColors) {
        this.useUpDownColors = useUpDownColors;
    }

    public void setUpColor(int upColor) {
        this.upColor = upColor;
    }

    public void setUpBorderColor(int upBorderColor) {
        this.upBorderColor = upBorderColor;
    }

    public void setDownColor(int downColor) {
        this.downColor = downColor;
    }

    public void setExtremeColor(int extremeColor) {
        this.extremeColor = extremeColor;
    }

    /**
     * Up, even and down colour in one call.
     */
    public void setColors(int up, int even, int down) {
        this.upColor = up;
        this.upBorderColor = up;
        this.evenColor = even;
        this.downColor = down;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setShowZero(boolean showZero) {
        this.showZero = showZero;
    }

    public void setShowNegative(boolean showNegative) {
        this.showNegative = showNegative;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * The highest and lowest price of the window, marked on the chart.
     */
    public void setTopValue(float topValue) {
        this.topValue = topValue;
    }

    public void setBottomValue(float bottomValue) {
        this.bottomValue = bottomValue;
    }

    public int getStartIndex() {
        return offset;
    }

    /**
     * Index of the first bar on screen.
     */
    public int getCurrentIndex() {
        return offset;
    }

    /**
     * Empty slots at the right end of the window.
     */
    public int getPadCount() {
        // Example: offset 50, visibleCount 60 and 100 bars give 10 empty slots; a window fully
        // inside the data gives 0.
        return Math.max(0, offset + visibleCount - data.size());
    }

    public float getPointWidth() {
        return pointWidth;
    }

    /**
     * A candle body shorter than this many pixels is stretched to it, so a bar whose open equals
     * its close still shows as a line.
     */
    protected float getMinHeight() {
        return 1f;
    }

    /**
     * When true, draw clips the candles to the chart area so bars partly scrolled out are cut off.
     */
    protected boolean isClipEnabled() {
        return true;
    }

    @Override
    public void updateValueRange() {
        // A range provider takes precedence; its array gives the max at index 0 and the min at
        // index 1, and a null or shorter array leaves the old range.
        if (rangeProvider != null) {
            float[] range = rangeProvider.getRange(offset, visibleCount);
            if (range != null && range.length >= 2) {
                maxValue = range[0];
                minValue = range[1];
            }
        } else if (data.size() > offset) {
            float max = -Float.MAX_VALUE, min = Float.MAX_VALUE;
            for (int i = offset; i < offset + visibleCount && i < data.size(); i++) {
                KlineBar bar = data.get(i);
                max = Math.max(max, bar.getHigh());
                // Lows of 0 or less are skipped as missing, and if every low is missing min
                // becomes max, a flat range. Example: highs 10 and 12 with lows 9 and 0 give max
                // 12, min 9.
                if (bar.getLow() > 0) {
                    min = Math.min(min, bar.getLow());
                }
            }
            maxValue = max;
            minValue = min == Float.MAX_VALUE ? max : min;
        }
        // The listener is told the range on every call, even when it did not change.
        if (rangeListener != null) {
            rangeListener.onRangeChanged(maxValue, minValue);
        }
    }

    /**
     * maxValue maps to paddingBottom and minValue to paddingBottom plus height, so paddingBottom
     * serves as the top edge. Example: min 10, max 20, height 200, paddingBottom 0: price 15 maps
     * to y 100.
     */
    protected float toY(float value) {
        float range = maxValue - minValue;
        // With an empty range every price goes to the vertical middle instead of dividing by zero.
        if (range == 0) {
            return paddingBottom + getHeight() / 2;
        }
        return (1f - (value - minValue) / range) * getHeight() + paddingBottom;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            if (visible) {
                checkSize();
                // Example: 600 pixels of available width and 60 visible bars give 10-pixel slots;
                // a visibleCount of 0 counts as 1.
                pointWidth = getAvailableWidth() / Math.max(visibleCount, 1);
                boolean clip = isClipEnabled();
                if (clip) {
                    canvas.save();
                    // The clip uses paddingBottom as its top edge, matching the mapping in toY.
                    canvas.clipRect(paddingLeft, paddingBottom, paddingLeft + getWidth(), paddingBottom + getHeight());
                }
                drawContent(canvas, offset, visibleCount);
                if (clip) {
                    canvas.restore();
                }
                // Drawn after restore, so values are not clipped to the chart area.
                drawValues(canvas, offset, visibleCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void drawContent(Canvas canvas, int startIndex, int visibleCount) {
        if (!candleVisible) {
            return;
        }
        int size = data.size();
        float highest = -Float.MAX_VALUE, lowest = Float.MAX_VALUE;
        float highX = 0, lowX = 0;
        float lastX = 0, lastY = 0;
        // Stops at the end of the data, so a window reaching past the last bar leaves its right
        // slots empty, as counted by getPadCount.
        for (int i = 0; i < visibleCount && startIndex + i < size; i++) {
            KlineBar bar = data.get(startIndex + i);
            // Each bar sits in the middle of its slot: with paddingLeft 20 and 10-pixel slots, bar
            // 0 is at x 25 and bar 1 at x 35.
            float centerX = paddingLeft + pointWidth * i + pointWidth / 2;
            // Line mode joins the closes of consecutive bars with lineColor; no candles and no
            // extreme labels are drawn.
            if (!candleMode) {
                float y = toY(bar.getClose());
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(lineColor);
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, centerX, y, paint);
                }
                lastX = centerX;
                lastY = y;
                continue;
            }
            // A bar is rising when it closes above its open, or closes at its open no lower than
            // the previous close; a flat bar below the previous close counts as falling.
            boolean up = bar.getClose() > bar.getOpen()
                    || (bar.getClose() == bar.getOpen() && bar.getClose() >= bar.getPrevClose());
            int color = useUpDownColors ? (up ? upColor : downColor) : evenColor;
            // toY puts higher prices at smaller y, so top comes from the larger of open and close.
            float top = toY(Math.max(bar.getOpen(), bar.getClose()));
            float bottom = toY(Math.min(bar.getOpen(), bar.getClose()));
            if (bottom - top < getMinHeight()) {
                bottom = top + getMinHeight();
            }
            // Half the body is 35% of the slot, at least half a pixel: a 10-pixel slot gives a
            // 7-pixel body.
            float halfBody = Math.max(pointWidth * 0.35f, 0.5f);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            // Upper wick from the high to the body top, lower wick from the body bottom to the
            // low.
            canvas.drawLine(centerX, toY(bar.getHigh()), centerX, top, paint);
            canvas.drawLine(centerX, bottom, centerX, toY(bar.getLow()), paint);
            // Falling candles, and every candle when up/down colours are off, are drawn filled.
            if (up && useUpDownColors) {
                // Rising candles are hollow, outlined in the up border colour.
                paint.setColor(upBorderColor);
                canvas.drawRect(centerX - halfBody, top, centerX + halfBody, bottom, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(centerX - halfBody, top, centerX + halfBody, bottom, paint);
            }
            if (bar.getHigh() > highest) {
                highest = bar.getHigh();
                highX = centerX;
            }
            // Lows of 0 or less never become the lowest mark, as in updateValueRange.
            if (bar.getLow() > 0 && bar.getLow() < lowest) {
                lowest = bar.getLow();
                lowX = centerX;
            }
        }
        // highest stays at -Float.MAX_VALUE only when no candle was drawn; the low label is
        // skipped when every low was 0 or less.
        if (candleMode && highest != -Float.MAX_VALUE) {
            drawExtreme(canvas, highest, highX);
            if (lowest != Float.MAX_VALUE) {
                drawExtreme(canvas, lowest, lowX);
            }
        }
    }

    /**
     * Writes the price next to its bar, turned toward the middle of the chart.
     */
    private void drawExtreme(Canvas canvas, float value, float x) {
        // Decimal places follow precision, with a negative value treated as 0; Locale.US keeps a
        // dot as separator. Example: precision 2 and 12.3 give "12.30".
        String text = String.format(Locale.US, "%." + Math.max(precision, 0) + "f", value);
        textPaint.setColor(extremeColor);
        float textWidth = textPaint.measureText(text);
        float y = toY(value);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the text on the price line, then pushes it down so it stays below the top of the
        // chart area; the next line keeps it above the bottom edge.
        y = Math.max(y + (fm.bottom - fm.top) / 2 - fm.bottom, paddingBottom - fm.top);
        y = Math.min(y, paddingBottom + getHeight() - fm.bottom);
        // A bar in the right half gets its label on the left side, so the text stays within the
        // chart.
        boolean leftSide = x > paddingLeft + getWidth() / 2;
        canvas.drawText(text, leftSide ? x - textWidth - pointWidth / 2 : x + pointWidth / 2, y, textPaint);
    }

    @Override
    protected boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    protected void onOffsetChanged() {
        // Each window shift is forwarded to the listener set with setRangeProvider, when one is
        // set.
        if (scrollListener != null) {
            scrollListener.onCandleLineScroll();
        }
    }

    protected int getFillColor() {
        return fillColor;
    }

    protected int getStrokeColor() {
        return strokeColor;
    }

    protected boolean isShowZero() {
        return showZero;
    }

    protected boolean isShowNegative() {
        return showNegative;
    }
}
