package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;

import app.callback.Keyed;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * K-line series: draws the bars in the window offset .. offset + visibleCount as candles (or as a
 * close line when candle mode is off), marks the highest high and lowest low of the window, and
 * scrolls and zooms that window like the other series.
 */
public class CandleSeries extends BaseRenderer {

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
        private float open, high, low, close, preClose, volume, amount, cumulativeVolume;
        private float upperStart, upperEnd, lowerStart, lowerEnd;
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
            return TextUtils.isEmpty(timeText) ? time : timeText;
        }

        /**
         * Bars are keyed by their time, so the same bar from two loads has one key.
         */
        @Override
        public String getKey() {
            return getLabel();
        }

        public String getCode() {
            return getKey();
        }

        /**
         * The bar's time in the given date pattern.
         */
        public String getValue(String pattern) {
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
            float price = (float) valid(symbol.price, lastClose);
            this.open = lastClose;
            this.high = Math.max(lastClose, price);
            this.low = Math.min(lastClose, price);
            this.close = price;
            this.cumulativeVolume = (float) valid(symbol.volume, lastCumulativeVolume);
            this.volume = Math.max(0, cumulativeVolume - lastCumulativeVolume);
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
            low = low <= 0 ? price : Math.min(low, price);
            if (!Double.isNaN(symbol.volume)) {
                float total = (float) symbol.volume;
                if (cumulativeVolume > 0 && total >= cumulativeVolume) {
                    volume += total - cumulativeVolume;
                }
                cumulativeVolume = total;
            }
            if (!Double.isNaN(symbol.amount) && symbol.amount > amount) {
                amount = (float) symbol.amount;
            }
        }

        private static double valid(double value, double fallback) {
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

    protected final List<KlineBar> data = new CopyOnWriteArrayList<>();
    protected int offset = 0;
    protected int visibleCount = 60;
    private int minVisibleCount = 10;
    private int maxVisibleCount = 60;
    private float pointWidth = 0;
    private ChartGridView grid;
    private CandleScrollListener scrollListener;
    private boolean scrollEnabled = true;
    private boolean candleMode = true;
    private boolean candleVisible = true;
    private boolean blankMode = false;
    private boolean useUpDownColors = true;
    private boolean showZero = false;
    private boolean showNegative = false;
    private int precision = 2;
    private float topValue, bottomValue;
    private int upColor = Color.RED, upBorderColor = Color.RED, downColor = Color.GREEN, extremeColor = Color.GRAY;
    private int evenColor = Color.GRAY;
    private int fillColor = Color.YELLOW, strokeColor = Color.YELLOW, lineColor = Color.BLUE;
    private List<? extends KlineBar> options;
    private boolean scrolling = false;
    private float lastSpan = 0;
    private float lastTouchX = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CandleSeries() {
        paint.setStrokeWidth(1.5f);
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
        data.clear();
        if (bars != null) {
            data.addAll(bars);
        }
    }

    public List<KlineBar> getData() {
        return data;
    }

    /**
     * Bands drawn by subclasses: each entry gives an upper and a lower start and end.
     */
    public void setOptions(List<? extends KlineBar> options) {
        this.options = options;
    }

    public List<? extends KlineBar> getOptions() {
        return options;
    }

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

    @Override
    public void setVisibleCount(int count) {
        this.maxVisibleCount = count;
        this.visibleCount = count;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    @Override
    public void onVisibleCountChanged(int count) {
        this.visibleCount = count;
    }

    @Override
    public void setMinVisibleCount(int minVisibleCount) {
        this.minVisibleCount = minVisibleCount;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public int getStartIndex() {
        return offset;
    }

    /**
     * Index of the last bar on screen.
     */
    public int getCurrentIndex() {
        int last = Math.min(offset + visibleCount, data.size()) - 1;
        return Math.max(last, 0);
    }

    /**
     * Empty slots at the right end of the window.
     */
    public int getPadCount() {
        return Math.max(0, offset + visibleCount - data.size());
    }

    public float getPointWidth() {
        return pointWidth;
    }

    protected float getMinHeight() {
        return 1f;
    }

    protected boolean isClipEnabled() {
        return true;
    }

    @Override
    public void updateValueRange() {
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
                if (bar.getLow() > 0) {
                    min = Math.min(min, bar.getLow());
                }
            }
            maxValue = max;
            minValue = min == Float.MAX_VALUE ? max : min;
        }
        if (rangeListener != null) {
            rangeListener.onRangeChanged(maxValue, minValue);
        }
    }

    protected float toY(float value) {
        float range = maxValue - minValue;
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
                pointWidth = getAvailableWidth() / Math.max(visibleCount, 1);
                boolean clip = isClipEnabled();
                if (clip) {
                    canvas.save();
                    canvas.clipRect(paddingLeft, paddingBottom, paddingLeft + getWidth(), paddingBottom + getHeight());
                }
                drawContent(canvas, offset, visibleCount);
                if (clip) {
                    canvas.restore();
                }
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
        for (int i = 0; i < visibleCount && startIndex + i < size; i++) {
            KlineBar bar = data.get(startIndex + i);
            float centerX = paddingLeft + pointWidth * i + pointWidth / 2;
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
            boolean up = bar.getClose() > bar.getOpen()
                    || (bar.getClose() == bar.getOpen() && bar.getClose() >= bar.getPrevClose());
            int color = useUpDownColors ? (up ? upColor : downColor) : evenColor;
            float top = toY(Math.max(bar.getOpen(), bar.getClose()));
            float bottom = toY(Math.min(bar.getOpen(), bar.getClose()));
            if (bottom - top < getMinHeight()) {
                bottom = top + getMinHeight();
            }
            float halfBody = Math.max(pointWidth * 0.35f, 0.5f);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(centerX, toY(bar.getHigh()), centerX, top, paint);
            canvas.drawLine(centerX, bottom, centerX, toY(bar.getLow()), paint);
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
            if (bar.getLow() > 0 && bar.getLow() < lowest) {
                lowest = bar.getLow();
                lowX = centerX;
            }
        }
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
        String text = String.format(Locale.US, "%." + Math.max(precision, 0) + "f", value);
        textPaint.setColor(extremeColor);
        float textWidth = textPaint.measureText(text);
        float y = toY(value);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        y = Math.max(y + (fm.bottom - fm.top) / 2 - fm.bottom, paddingBottom - fm.top);
        y = Math.min(y, paddingBottom + getHeight() - fm.bottom);
        boolean leftSide = x > paddingLeft + getWidth() / 2;
        canvas.drawText(text, leftSide ? x - textWidth - pointWidth / 2 : x + pointWidth / 2, y, textPaint);
    }

    private void scrollBy(float distanceX, int step) {
        int before = offset;
        if (distanceX > 0) {
            offset += step;
        } else if (distanceX < 0 && offset > 0) {
            offset -= step;
        }
        offset = Math.min(data.size() - visibleCount + getMaxValue2(), offset);
        offset = Math.max(offset, 0);
        if (before != offset && scrollListener != null) {
            scrollListener.onCandleLineScroll();
        }
    }

    @Override
    public void onScroll(float distanceX, int step) {
        scrollBy(distanceX, step);
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        if (scrolling || !scrollEnabled) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = lastTouchX - event.getX();
                if (Math.abs(dx) >= 5) {
                    onScroll(dx, Math.max((int) Math.abs(dx) / 10, 1));
                    updateValueRange();
                }
                lastTouchX = event.getX();
                break;
        }
    }

    @Override
    public void onMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                scrolling = true;
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_UP:
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) {
                    return;
                }
                float diff = span(event) - lastSpan;
                if (Math.abs(diff) >= 10) {
                    lastSpan = span(event);
                    int steps = Math.max((int) Math.abs(diff) / 10, 1);
                    if (diff < 0) {
                        onZoomOut(steps);
                    } else {
                        onZoomIn(steps);
                    }
                    updateValueRange();
                }
                break;
        }
    }

    private static float span(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Fewer bars, keeping the right end of the window in place.
     */
    @Override
    public void onZoomIn(int steps) {
        if (visibleCount > minVisibleCount) {
            int end = offset + visibleCount;
            visibleCount = Math.max(visibleCount - scaleY(steps), minVisibleCount);
            offset = Math.max(end - visibleCount, 0);
        } else {
            visibleCount = minVisibleCount;
        }
    }

    /**
     * More bars, up to the count set by setVisibleCount, keeping the right end in place.
     */
    @Override
    public void onZoomOut(int steps) {
        if (visibleCount < maxVisibleCount) {
            int end = offset + visibleCount;
            visibleCount = Math.min(visibleCount + scaleY(steps), maxVisibleCount);
            offset = Math.max(end - visibleCount, 0);
        } else {
            visibleCount = maxVisibleCount;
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
