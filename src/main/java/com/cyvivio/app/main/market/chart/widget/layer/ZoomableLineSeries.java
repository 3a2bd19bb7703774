/*
 * Draws a text label at the position of each visible value in a list of numeric strings and lets
 * the user pan with one finger and zoom with two. startIndex and visibleCount form the visible
 * window that every method shares: gestures move or resize it, updateValueRange then derives
 * maxValue and minValue for it, and draw maps each value into a slot of width
 * availableWidth/visibleCount using that range. A pinching flag set by onMultiTouch stops
 * onTouchMove from panning during a pinch. When the chart supplies a controller, scrolling waits
 * for the controller's callback before moving the window.
 */
package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.main.market.chart.widget.model.ChartController;

import app.util2.NumberUtils;
import app.util2.ViewUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZoomableLineSeries extends BaseRenderer
{
    /**
     * startIndex is the data index of the first slot; visibleCount is the number of slots the
     * width is divided into.
     */
    protected int startIndex = 0;
    protected int visibleCount = 2;
    /**
     * Pointer distance at the last applied zoom step, which is the baseline for the next one.
     */
    protected float lastPinchDistance = 0;


    /**
     * -1 means no fixed width, so draw derives the stroke from the slot width.
     */
    protected float fixedStrokeWidth = -1;

    /**
     * Slot width from the latest draw; computePoint depends on it, so before the first draw every
     * point gets x equal to paddingLeft.
     */
    float stepWidth = 0;

    private int minVisibleCount = 2;
    /**
     * Upper bound for zooming out; setVisibleCount sets it together with visibleCount, and it is 0
     * until then.
     */
    private int maxVisibleCount = 0;
    private boolean pinching = false;
    /**
     * Data index under the middle of the two fingers, recorded when the second pointer goes down.
     */
    private int pinchCenter = 0;
    private String label = "";

    private final List<String> values = new CopyOnWriteArrayList<>();

    public ZoomableLineSeries()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.5f);
        paint.setTextSize(IndicatorUtils.getDrawableById(10));
        paint.setColor(Color.DKGRAY);
    }


    /**
     * Pointer position at the last down or move event; each move is measured from here.
     */
    private PointF lastTouch = new PointF();

    /**
     * A positive distanceX (finger moved left) advances startIndex by scrollDelta; a negative one
     * moves it back only while it is above 0. The result is capped at values.size() - visibleCount
     * + getChartMaxCount() and then raised to at least 0. With 100 values, 40 visible and
     * getChartMaxCount() returning 0, the window can start no later than index 60; a negative cap
     * ends as 0.
     */
    private void applyScroll(final float distanceX, final int scrollDelta)
    {
        if(distanceX > 0)
        {
            startIndex += scrollDelta;
        }
        else if(distanceX < 0)
        {
            if(startIndex > 0)
            {
                startIndex -= scrollDelta;
            }
        }

        int maxStartIndex = values.size() - visibleCount + getChartMaxCount();

        startIndex = Math.min(startIndex, maxStartIndex);

        startIndex = Math.max(startIndex, 0);
    }

    @Override
    public void onTouchMove(MotionEvent event)
    {
        // A pinch is in progress, so one-finger moves must not pan as well.
        if(pinching)
        {
            return;
        }
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float distanceX = lastTouch.x - event.getX();
                // Integer-divides the drag by 10 with a minimum of one step: a 37 px drag moves 3
                // values, a 7 px drag moves 1, and drags under 5 px do not scroll.
                final int scrollDelta = Math.max((int)Math.abs(distanceX)/10, 1);
                if(Math.abs(distanceX) >= 5)
                {
                    onScroll(distanceX, scrollDelta);
                    updateValueRange();
                }

                // Updated on every move, even below the threshold, so tiny movements are dropped
                // rather than added up.
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();

                break;
        }
    }

    @Override
    public void onScroll(final float distanceX, final int scrollDelta)
    {


        // With a marker controller, the controller's callback decides whether the window moves;
        // without one, the scroll applies at once.
        ChartController controller = chart != null ? chart.getMarker() : null;
        if(controller != null)
        {
            controller.getData().draw(distanceX, paddingRight, startIndex, visibleCount, values.size(), this, (resultCode, resultMsg) ->
            {
                // Only result code 0 lets the window move.
                if(resultCode == 0)
                {
                    applyScroll(distanceX, scrollDelta);
                }
            });
        }
        else
        {
            applyScroll(distanceX, scrollDelta);
        }
    }

    /**
     * Turns each pointer x into a slot number by x*visibleCount/availableWidth, truncated, and
     * takes the slot halfway between the two. With an available width of 400, 40 visible, pointers
     * at 100 and 300 and startIndex 50, the slots are 10 and 30, the distance is 20, the center is
     * 20 and the pinch center is 70.
     */
    private int computePinchCenter(MotionEvent event)
    {
        float min = Math.min(event.getX(0), event.getX(1));
        float max = Math.max(event.getX(0), event.getX(1));

        int distance = (int)(max*visibleCount/getAvailableWidth()) - (int)(min*visibleCount/getAvailableWidth());

        int center = (int)(min*visibleCount/getAvailableWidth()) + distance/2;

        final int pinchCenter = startIndex + center;

        return pinchCenter;
    }

    @Override
    public void onMultiTouch(MotionEvent event)
    {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:

                // Blocks one-finger panning until ACTION_UP clears the flag; lifting a single
                // pointer does not clear it.
                pinching = true;

                pinchCenter = computePinchCenter(event);

                lastPinchDistance = pinchDistance(event);

                break;

            case MotionEvent.ACTION_MOVE:

                // A move can arrive with only one pointer, and the distance needs two.
                if (event.getPointerCount() >= 2)
                {
                    float newDistance = pinchDistance(event);

                    float diff = newDistance - lastPinchDistance;

                    // The step count is the pixel change divided by 10, at least one: a 25 px
                    // spread gives 2.
                    int scrollSize = (int)Math.abs(diff)/10;

                    scrollSize = scrollSize >= 1 ? scrollSize : 1;

                    // Changes under 10 px keep the old baseline, so a slow pinch keeps adding up
                    // until it crosses the threshold.
                    if (Math.abs(diff) >= 10)
                    {
                        lastPinchDistance = pinchDistance(event);

                        // Fingers moving together zoom out; fingers moving apart zoom in.
                        if(diff < 0)
                        {
                            onZoomOut(scrollSize);
                        }
                        else
                        {
                            onZoomIn(scrollSize);
                        }
                        // Recomputes the range for the new window before the next draw.
                        updateValueRange();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                pinching = false;
                break;
            default:
                break;
        }
    }

    private float pinchDistance(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Shrinks the window by scaleY(scrollSize) and moves its start forward by scaleX(scrollSize).
     * If the window then ends before the pinch center, the start moves forward by another scaleY
     * step. visibleCount is raised back to minVisibleCount if it fell below it, a start at or past
     * the pinch center is set to three before it, and a negative start becomes 0. At or below the
     * minimum, visibleCount is simply set to the minimum.
     */
    @Override
    public void onZoomIn(int scrollSize)
    {
        if(visibleCount > minVisibleCount)
        {
            visibleCount -= scaleY(scrollSize);

            startIndex += scaleX(scrollSize);

            if(visibleCount + startIndex < pinchCenter)
            {
                startIndex += scaleY(scrollSize);
            }

            visibleCount = visibleCount < minVisibleCount ? minVisibleCount : visibleCount;

            startIndex = startIndex >= pinchCenter ? pinchCenter - 3 : startIndex;

            startIndex = startIndex < 0 ? 0 : startIndex;
        }
        else
        {
            visibleCount = minVisibleCount;
        }
    }

    /**
     * Grows the window by scaleY(scrollSize), moves its start back by scaleX(scrollSize) and caps
     * visibleCount at maxVisibleCount. The start is capped at values.size() - maxVisibleCount - 1
     * (39 for 100 values and a maximum of 60) and then raised to 0 if negative. At or above the
     * maximum, visibleCount is set to the maximum.
     */
    @Override
    public void onZoomOut(int scrollSize)
    {
        if(visibleCount < maxVisibleCount)
        {
            visibleCount += scaleY(scrollSize);

            startIndex -= scaleX(scrollSize);

            visibleCount = visibleCount > maxVisibleCount ? maxVisibleCount : visibleCount;

            startIndex = startIndex >= values.size() - maxVisibleCount - 1 ? values.size() - maxVisibleCount - 1 : startIndex;

            startIndex = startIndex < 0 ? 0 : startIndex;
        }
        else
        {
            visibleCount = maxVisibleCount;
        }
    }

    /**
     * Changes only the current window size and leaves maxVisibleCount as it is, unlike
     * setVisibleCount.
     */
    @Override
    public void onVisibleCountChanged(int visibleCount)
    {
        this.visibleCount = visibleCount;
    }

    /**
     * Copies the given list into the internal one; null is ignored and keeps the previous values.
     */
    public void setValues(List<String> values)
    {
        if(values != null)
        {
            this.values.clear();
            this.values.addAll(values);
        }
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    @Override
    public void setWidth(float width)
    {
        super.setWidth(width);
    }

    @Override
    public void setHeight(float height)
    {
        super.setHeight(height);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The parent draws first, so anything it renders lies beneath the labels.
        super.draw(canvas);
        try
        {
            if(visible)
            {
                // Throws when the padded size is zero or less; the catch below swallows the
                // exception, so nothing, not even drawValues, is drawn in that pass.
                checkSize();

                // Slot width: 400 px over 40 values gives 10 px per value.
                stepWidth = getAvailableWidth()/visibleCount;

                final int valuesSize = values.size();

                // A width set through setFixedStrokeWidth takes precedence over the width scaled
                // from the slot.
                if(fixedStrokeWidth != -1)
                {
                    paint.setStrokeWidth(fixedStrokeWidth);
                }
                else
                {
                    paint.setStrokeWidth(IndicatorUtils.getScaleStep(stepWidth));
                }

                // v is the slot on screen and valuesIndex the data index; slots past the end of
                // the data stay empty.
                for(int v = 0; v < visibleCount && v < valuesSize; v++)
                {
                    int valuesIndex = startIndex + v;
                    if(valuesIndex < valuesSize)
                    {
                        String value = values.get(valuesIndex);

                        // Empty strings and the text null mark gaps and draw nothing.
                        if(!TextUtils.isEmpty(value) && !TextUtils.equals(value, "null"))
                        {
                            PointF point = computePoint(valuesIndex, v);

                            float valX = point.x;
                            float valY = point.y;

                            boolean invalid = false;

                            // computePoint returns (0,0) for an index past the data, so that point
                            // is skipped; a real value mapped exactly to the origin is skipped
                            // too.
                            if(valX == 0 && valY == 0)
                            {
                                invalid = true;
                            }

                            if(!invalid)
                            {
                                double val = NumberUtils.parseDouble(value);

                                // Only values that parse to more than 0 get a label.
                                if (val > 0)
                                {
                                    float textWidth = paint.measureText(label);
                                    float textHeight = ViewUtils.getTextHeight(paint);

                                    // Drops the baseline a quarter of a text height below the
                                    // point; if the text would rise above the top edge, the
                                    // baseline moves to one text height instead.
                                    float positionY = valY + textHeight / 4;

                                    if (positionY < 0 || positionY - textHeight < 0)
                                    {
                                        positionY = textHeight;
                                    }

                                    // Compares against the raw height, not the padded one.
                                    if (valY > height)
                                    {
                                        positionY = height;
                                    }

                                    // Centres the label horizontally on the point.
                                    canvas.drawText(label, valX - textWidth / 2, positionY, paint);
                                }
                            }
                        }
                    }
                }

                // Draws through the inherited three-argument drawValues with the current window,
                // after the labels.
                drawValues(canvas);
            }
        }
        catch(Exception e)
        {
            // Any exception, including a NumberFormatException from non-numeric text in
            // computePoint, ends this pass after printing the stack trace; the next draw starts
            // again from the beginning.
            e.printStackTrace();
        }
    }

    void drawValues(Canvas canvas)
    {
        drawValues(canvas, startIndex, visibleCount);
    }

    @Override
    public void setOffset(int startIndex)
    {
        this.startIndex = startIndex;
    }

    public void setLineColor(int color)
    {
        paint.setColor(color);
    }

    Paint paint;

    @Override
    public void setVisibleCount(int count)
    {
        // Sets both the zoom-out limit and the current window to count.
        maxVisibleCount = count;
        visibleCount = maxVisibleCount;
    }

    @Override
    public void setMinVisibleCount(final int minVisibleCount)
    {
        this.minVisibleCount = minVisibleCount;
    }

    public List<String> getValues()
    {
        return values;
    }

    public void setFixedStrokeWidth(float width)
    {
        fixedStrokeWidth = width;
    }

    /**
     * x centres the value in its slot: stepWidth 10, slot 3 and paddingLeft 5 give 40. y maps the
     * value linearly so that maxValue lands at 0 and minValue at the padded height: with a range
     * of 10 to 20 and a height of 200, a value of 15 lands at 100.
     */
    PointF computePoint(int dataIndex, int chartIndex)
    {
        PointF point = new PointF();

        // An index past the data yields (0,0), which draw treats as invalid.
        if(values.size() - 1 < dataIndex)
        {
            return point;
        }

        String strValue = values.get(dataIndex);

        float posX = (stepWidth * chartIndex + stepWidth/2) + paddingLeft;

        float posY = 1 - (Float.parseFloat(strValue) - minValue) /(maxValue - minValue);

        posY = getHeight() * posY;

        // Values below minValue are held at the bottom; values above maxValue get a negative y and
        // are not clamped.
        if(posY >= getHeight())
        {
            posY = getHeight();
        }

        point.set(posX, posY);

        return point;
    }

    @Override
    public void updateValueRange()
    {
        // With data disabled, the last range stays as it is.
        if(dataEnabled)
        {
            // A provider, when set, replaces the scan below entirely.
            RangeProvider provider = rangeProvider;
            if(provider != null)
            {
                // range[0] is the maximum, range[1] the minimum
                float[] range = provider.getRange(startIndex, visibleCount);
                // A null or short array leaves the previous range in place.
                if(range != null && range.length >= 2)
                {
                    maxValue = range[0];
                    minValue = range[1];
                }
            }
            else
            {
                int size = values.size();
                // A start beyond the data leaves the previous range in place.
                if(size > startIndex)
                {
                    // The first non-gap value seeds both ends even when it is 0 or less. Later
                    // values count toward min only when positive. Gaps are skipped.
                    float min = Float.NaN;
                    float max = Float.NaN;
                    for(int i = startIndex; i < startIndex + visibleCount && i < values.size(); i++)
                    {
                        String strValue = values.get(i);
                        if(TextUtils.isEmpty(strValue) || TextUtils.equals(strValue, "null"))
                        {
                            continue;
                        }
                        // Float.parseFloat throws NumberFormatException on non-numeric text, and
                        // nothing in this method catches it.
                        float value = Float.parseFloat(strValue);
                        if(Float.isNaN(min))
                        {
                            min = value;
                            max = value;
                            continue;
                        }
                        if(value < min && value > 0)
                        {
                            min = value;
                        }
                        // For the values 5, 2, -1, 3, the scan seeds both ends with 5, lowers min
                        // to 2, skips -1 for min and ends with max 5 and min 2.
                        if(!(max > value))
                        {
                            max = value;
                        }
                    }
                    // A window made only of gaps leaves min as NaN and the previous range
                    // untouched.
                    if(!Float.isNaN(min))
                    {
                        maxValue = max;
                        minValue = min;
                    }
                }
            }
        }
    }
}
