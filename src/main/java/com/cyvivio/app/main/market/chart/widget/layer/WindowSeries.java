package com.cyvivio.app.main.market.chart.widget.layer;

import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The part that the candle layer (CandleSeries) and the bar layers (TurnoverBarElement) share:
 * entries shown in the window offset .. offset + visibleCount, scrolled by one finger and zoomed
 * by two, between the minimum count and the count set by setVisibleCount. The window moves as the
 * line layers and the cross line move theirs, so that bars, lines and cross line stay in step.
 */
public abstract class WindowSeries<T> extends BaseRenderer {

    protected final List<T> data = new CopyOnWriteArrayList<>();
    protected int offset = 0;
    protected int visibleCount;
    private int minVisibleCount;
    private int maxVisibleCount;
    private boolean scrolling = false;
    private float lastSpan = 0;
    private int pinchCenter = 0;
    private float lastTouchX = 0;

    protected WindowSeries(int visibleCount, int minVisibleCount, int maxVisibleCount) {
        this.visibleCount = visibleCount;
        this.minVisibleCount = minVisibleCount;
        this.maxVisibleCount = maxVisibleCount;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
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

    /** Whether a finger may scroll the window now. */
    protected boolean isScrollEnabled() {
        return true;
    }

    /** Called after a scroll has moved the window. */
    protected void onOffsetChanged() {
    }

    private void scrollBy(float distanceX, int step) {
        int before = offset;
        if (distanceX > 0) {
            offset += step;
        } else if (distanceX < 0 && offset > 0) {
            offset -= step;
        }
        offset = Math.min(data.size() - visibleCount + getChartMaxCount(), offset);
        offset = Math.max(offset, 0);
        if (before != offset) {
            onOffsetChanged();
        }
    }

    @Override
    public void onScroll(float distanceX, int step) {
        scrollBy(distanceX, step);
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        if (scrolling || !isScrollEnabled()) {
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
                pinchCenter = pinchCenter(event);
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

    /** The index midway between the two fingers, counted in visible slots. */
    private int pinchCenter(MotionEvent event) {
        float min = Math.min(event.getX(0), event.getX(1));
        float max = Math.max(event.getX(0), event.getX(1));
        int start = (int) (min * visibleCount / getAvailableWidth());
        return offset + start + ((int) (max * visibleCount / getAvailableWidth()) - start) / 2;
    }

    /**
     * Fewer entries: the window narrows by 3 a step and its start moves towards the pinch centre,
     * staying at least 3 entries before it.
     */
    @Override
    public void onZoomIn(int steps) {
        if (visibleCount > minVisibleCount) {
            visibleCount -= scaleY(steps);
            offset += scaleX(steps);
            if (visibleCount + offset < pinchCenter) {
                offset += scaleY(steps);
            }
            visibleCount = Math.max(visibleCount, minVisibleCount);
            offset = offset >= pinchCenter ? pinchCenter - 3 : offset;
            offset = Math.max(offset, 0);
        } else {
            visibleCount = minVisibleCount;
        }
    }

    /**
     * More entries, up to the count set by setVisibleCount; the start moves back, at most to the
     * data size less that count less one.
     */
    @Override
    public void onZoomOut(int steps) {
        if (visibleCount < maxVisibleCount) {
            visibleCount = Math.min(visibleCount + scaleY(steps), maxVisibleCount);
            offset = Math.min(offset - scaleX(steps), data.size() - maxVisibleCount - 1);
            offset = Math.max(offset, 0);
        } else {
            visibleCount = maxVisibleCount;
        }
    }
}
