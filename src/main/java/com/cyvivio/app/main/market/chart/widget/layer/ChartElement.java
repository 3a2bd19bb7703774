/*
 * Forms the base node of a tree of chart layers, holding each layer's size, padding, value range,
 * offsets, decimal places and optional range callbacks. The width, height and padding setters push
 * the same values down to every child. draw walks the children and gives any child without a
 * positive padded size its parent's padded size before drawing it. The touch, scroll, zoom and
 * visible-count hooks do nothing here, so a subclass such as the zoomable line series overrides
 * only what it handles.
 */
package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.cyvivio.app.main.market.chart.widget.ChartState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChartElement
{
    /**
     * Raw outer height and width; getHeight and getWidth subtract the padding from these. maxValue
     * and minValue hold the value range that the zoomable line series maps onto the vertical axis.
     */
    protected float height = 0, width = 0, maxValue = 0, minValue = 0;

    int paddingLeft = 0, paddingTop, paddingBottom, paddingRight;

    /**
     * visible gates drawing in the zoomable line series; dataEnabled gates its range recomputation
     * in updateValueRange.
     */
    boolean visible = true, dataEnabled = true;

    RangeProvider rangeProvider = null;
    RangeListener rangeListener = null;

    protected ChartState chart;

    /**
     * Number of decimal places, 2 until setDecimals changes it.
     */
    private int decimals = 2;

    protected float offsetX;

    protected float offsetY;

    /**
     * Copy-on-write list, so draw and the size and padding setters iterate a snapshot, and a child
     * added or removed meanwhile neither breaks the loop nor shows up in it.
     */
    private final CopyOnWriteArrayList<ChartElement> children = new CopyOnWriteArrayList<>();

    /**
     * Draws the children in insertion order. A child whose padded size is zero or less gets this
     * element's padded size: height 300 with paddingTop 20 and paddingBottom 10 hands a height of
     * 270 to such a child, which then subtracts its own padding again.
     */
    public void draw(Canvas canvas)
    {
        for(ChartElement element : children)
        {
            if(element.getHeight() <= 0 && getHeight() > 0)
            {
                element.setHeight(getHeight());
            }
            if(element.getWidth() <= 0 && getWidth() > 0)
            {
                element.setWidth(getWidth());
            }
            element.draw(canvas);
        }
    }

    /**
     * Throws IllegalArgumentException when the padded height or width is zero or less, with height
     * checked first; for example, height 100 with paddingTop 60 and paddingBottom 40 gives 0 and
     * fails.
     */
    protected void checkSize()
    {
        if( getHeight() <= 0 )
        {
            throw new IllegalArgumentException("coordinateHeight can't be zero or smaller than zero");
        }

        if( getWidth() <= 0 )
        {
            throw new IllegalArgumentException("coordinateWidth can't be zero or smaller than zero");
        }
    }

    /**
     * Empty here; the zoomable line series overrides it to recompute maxValue and minValue for its
     * visible window.
     */
    public void updateValueRange()
    {

    }

    /**
     * Returns the live list rather than a copy, so changes made through it bypass the duplicate
     * check in addChild.
     */
    public List<ChartElement> getChildren()
    {
        return children;
    }

    public void setOffsetY(float offsetY)
    {
        this.offsetY = offsetY;
    }

    public void setMaxValue(float maxValue)
    {
        this.maxValue = maxValue;
    }

    public void setMinValue(float minValue)
    {
        this.minValue = minValue;
    }

    /**
     * Gives the same result as getWidth, but is public.
     */
    public float getAvailableWidth()
    {
        return width - paddingLeft - paddingRight;
    }

    public int getPaddingTop()
    {
        return paddingTop;
    }

    public int getPaddingLeft()
    {
        return paddingLeft;
    }

    public int getPaddingBottom()
    {
        return paddingBottom;
    }

    /**
     * Padded height, raw height minus top and bottom padding; it is negative when the padding
     * exceeds the raw height.
     */
    protected float getHeight()
    {
        return height - paddingTop - paddingBottom;
    }

    protected float getWidth()
    {
        return width - paddingLeft - paddingRight;
    }

    public float getMaxValue()
    {
        return maxValue;
    }


    public float getMinValue()
    {
        return minValue;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setOffsetX(float offsetX)
    {
        this.offsetX = offsetX;
    }

    public int getDecimals()
    {
        return decimals;
    }

    /**
     * The zoom, touch, scroll and visible-count hooks below are empty, so an element that ignores
     * gestures needs no override.
     */
    public void onZoomIn(int scrollSize)
    {

    }

    public void onZoomOut(int scrollSize)
    {

    }

    public void onTouchMove(MotionEvent event)
    {

    }

    float getOffsetX()
    {
        return offsetX;
    }

    float getOffsetY()
    {
        return offsetY;
    }

    /**
     * Passes the top padding to every child, and each child's own setter passes it further down.
     */
    public void setPaddingTop(int paddingTop)
    {
        this.paddingTop = paddingTop;

        for(ChartElement candleSeries : getChildren())
        {
            candleSeries.setPaddingTop(paddingTop);
        }
    }

    public void removeChild(ChartElement child)
    {
        children.remove(child);
    }

    public void setWidth(float width)
    {
        this.width = width;

        for(ChartElement candleSeries : getChildren())
        {
            candleSeries.setWidth(width);
        }
    }

    /**
     * Skips a child that is already present by equals, so adding it twice does not draw it twice.
     */
    public void addChild(ChartElement child)
    {
        if(!children.contains(child))
        {
            children.add(child);
        }
    }

    /**
     * Stores the raw height and hands the same raw value to each child, unlike draw, which hands
     * down the padded height.
     */
    public void setHeight(float height)
    {
        this.height = height;

        for(ChartElement candleSeries : getChildren())
        {
            candleSeries.setHeight(height);
        }
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setRangeProvider(RangeProvider rangeProvider)
    {
        this.rangeProvider = rangeProvider;
    }

    public void setRangeListener(RangeListener rangeListener)
    {
        this.rangeListener = rangeListener;
    }

    public void onMultiTouch(MotionEvent event)
    {

    }

    public void onScroll(float distanceX, int scrollDelta)
    {

    }

    public void onVisibleCountChanged(int count)
    {

    }

    public void setMinVisibleCount(int minVisibleCount)
    {
    }

    public void setLayout(float x, float y, int count)
    {
        setOffsetX(x);
        setOffsetY(y);
        setMaxValue(x);
        setMinValue(y);
        onVisibleCountChanged(count);
        setMinVisibleCount(count);
    }

    public void setDecimals(int decimals)
    {
        this.decimals = decimals;
    }

    public void setDataEnabled(boolean enabled)
    {
        this.dataEnabled = enabled;
    }

    /**
     * The arguments run left, bottom, right, top, not the usual left, top, right, bottom; every
     * child receives the same four values in the same order.
     */
    public void setPadding(int paddingLeft, int paddingBottom, int paddingRight, int paddingTop)
    {
        this.paddingLeft = paddingLeft;

        this.paddingBottom = paddingBottom;

        this.paddingRight = paddingRight;

        this.paddingTop = paddingTop;

        for(ChartElement candleSeries : getChildren())
        {
            candleSeries.setPadding(paddingLeft, paddingBottom, paddingRight, paddingTop);
        }
    }

    public void setChart(ChartState chart)
    {
        this.chart = chart;
    }

    /**
     * Hands the shared chart state to this element, as setChart does.
     */
    public void setInjectionObject(ChartState chart)
    {
        setChart(chart);
    }

    /**
     * Supplies the value range for a window of data; the zoomable line series ignores a null array
     * or one with fewer than two entries.
     */
    public interface RangeProvider
    {
        float[] getRange(int startIndex, int visibleCount);
    }

    public interface RangeListener
    {
        void onRangeChanged(float start, float end);
    }
}
