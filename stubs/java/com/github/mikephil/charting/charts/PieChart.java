// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): a pie (ring)
// chart drawn with Canvas: one slice per entry in the data set colours, a hole in the middle, the
// values or percentages on the slices when asked. Only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;
import java.util.Locale;

public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private boolean drawCenterText = true;
    private boolean rotationEnabled = true;
    /** Hole radius in percent of the pie radius. */
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    private float rotationAngle = 270f;
    private float touchStartAngle;
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
        invalidate();
    }

    /** Whether a centre text is drawn; this chart is given none, so the hole stays empty. */
    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    /** Lets a drag turn the pie (only while touch is on). */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
        invalidate();
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieData data = getData();
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float sum = 0f;
        for (PieEntry e : entries) {
            sum += Math.abs(e.getValue());
        }
        if (sum <= 0f) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight();
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0f) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getValue()) / sum * 360f * phase;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        // Only the hole is filled here; MPAndroidChart also draws a translucent ring just outside
        // the hole (55 % of the radius by default), which this stub does not draw.
        float hole = radius * holeRadius / 100f;
        if (hole > 0f) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, paint);
        }
        if (data.isDrawValuesEnabled()) {
            drawValues(canvas, entries, sum, cx, cy, (radius + hole) / 2f);
        }
        // Only the data set label beside the first colour is drawn, whereas MPAndroidChart's pie
        // legend lists one entry per slice with that slice's colour.
        drawLegend(canvas, set.getLabel(), set.getColor(0));
    }

    private void drawValues(Canvas canvas, List<PieEntry> entries, float sum, float cx, float cy, float r) {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float angle = rotationAngle;
        for (PieEntry e : entries) {
            float sweep = Math.abs(e.getValue()) / sum * 360f * phase;
            if (sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                String text = usePercentValues
                        ? String.format(Locale.ROOT, "%.1f %%", e.getValue() / sum * 100f)
                        : format(e.getValue());
                canvas.drawText(text, cx + (float) (r * Math.cos(mid)),
                        cy + (float) (r * Math.sin(mid)) + textPaint.getTextSize() / 3f, textPaint);
            }
            angle += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled() || !rotationEnabled) {
            return super.onTouchEvent(event);
        }
        float a = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchStartAngle = a - rotationAngle;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            rotationAngle = a - touchStartAngle;
            invalidate();
        }
        return true;
    }
}
