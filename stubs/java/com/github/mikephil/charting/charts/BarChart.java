// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): a bar chart
// drawn with Canvas: bars from the zero line, the value at each bar end, x labels from the axis
// formatter. Only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        // With no data or no entries this stub draws nothing, unlike MPAndroidChart, which shows
        // its no-data text when the chart has no data.
        if (data == null || data.getDataSet() == null || data.getDataSet().getEntries().isEmpty()) {
            return;
        }
        // Only this one data set is drawn, unlike MPAndroidChart, whose bar chart draws every set
        // in its data.
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = 0f, maxY = 0f;
        for (BarEntry e : entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        float range = maxY - minY;
        if (range == 0f) {
            range = 1f;
        }
        float top = maxY + range * axisLeft.getSpaceTop() / 100f;
        float bottom = minY - range * axisLeft.getSpaceBottom() / 100f;

        float text = textPaint.getTextSize();
        float left = getPaddingLeft() + axisWidth(axisLeft, top, bottom);
        float right = getWidth() - getPaddingRight() - axisWidth(axisRight, top, bottom);
        float contentTop = getPaddingTop() + text * 1.5f;
        float contentBottom = getHeight() - getPaddingBottom() - legendHeight()
                - (xAxis.isEnabled() ? text * 1.8f : 0f);
        if (right <= left || contentBottom <= contentTop) {
            return;
        }
        // x values run from minX - 0.5 to maxX + 0.5, so each bar sits in the middle of its slot.
        float slot = (right - left) / (maxX - minX + 1f);
        float scaleY = (contentBottom - contentTop) / (top - bottom);
        float zeroY = contentBottom - (0f - bottom) * scaleY;

        paint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float cx = left + (e.getX() - minX + 0.5f) * slot;
            float half = slot * data.getBarWidth() / 2f;
            float valueY = zeroY - e.getY() * phase * scaleY;
            paint.setColor(set.getColor(i));
            canvas.drawRect(cx - half, Math.min(zeroY, valueY), cx + half, Math.max(zeroY, valueY), paint);

            textPaint.setColor(data.getValueTextColor());
            float textY = e.getY() >= 0 ? valueY - text * 0.4f : valueY + text * 1.1f;
            canvas.drawText(format(e.getY()), cx, textY, textPaint);
        }

        drawXAxis(canvas, entries, left, right, minX, slot, contentTop, contentBottom);
        drawYAxis(canvas, axisLeft, getPaddingLeft(), Paint.Align.LEFT, top, bottom, contentTop, contentBottom);
        drawYAxis(canvas, axisRight, getWidth() - getPaddingRight(), Paint.Align.RIGHT, top, bottom,
                contentTop, contentBottom);
        drawLegend(canvas, set.getLabel(), set.getColor(0));
    }

    private float axisWidth(YAxis axis, float top, float bottom) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        return Math.max(textPaint.measureText(format(top)), textPaint.measureText(format(bottom)))
                + textPaint.getTextSize() / 2;
    }

    private void drawXAxis(Canvas canvas, List<BarEntry> entries, float left, float right, float minX,
                           float slot, float contentTop, float contentBottom) {
        if (!xAxis.isEnabled()) {
            return;
        }
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(xAxis.getTextColor());
        paint.setStrokeWidth(1f);
        float step = Math.max(1f, xAxis.getGranularity());
        float labelY = contentBottom + textPaint.getTextSize() * 1.3f;
        for (BarEntry e : entries) {
            float offset = e.getX() - minX;
            if (offset % step != 0f) {
                continue;
            }
            float cx = left + (offset + 0.5f) * slot;
            canvas.drawText(xAxis.getFormattedLabel(e.getX()), cx, labelY, textPaint);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(cx, contentTop, cx, contentBottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, contentBottom, right, contentBottom, paint);
        }
    }

    /** The highest and lowest value of the axis range at the top and bottom of the bars' area. */
    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align, float top, float bottom,
                           float contentTop, float contentBottom) {
        // Only the two range ends get a label here, unlike MPAndroidChart, whose y axis spreads
        // its label count of values over the range.
        if (!axis.isEnabled()) {
            return;
        }
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(align);
        canvas.drawText(format(top), x, contentTop + textPaint.getTextSize(), textPaint);
        canvas.drawText(format(bottom), x, contentBottom, textPaint);
    }
}
