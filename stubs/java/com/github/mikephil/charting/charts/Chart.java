// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): the part
// shared by the bar and pie charts: data, description, legend, touch switch and the grow-in
// animation. Drawing is plain Canvas work in the subclasses.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

public abstract class Chart<D> extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;
    private D data;
    /** Share of each value drawn, 0..1; the animation runs it up to 1. */
    protected float phase = 1f;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(dp(10));
        textPaint.setColor(Color.DKGRAY);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public D getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** Grows the values in from nothing over {@code durationMillis}. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        phase = 0f;
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    /** Height the legend takes at the bottom, 0 while it is off. */
    protected float legendHeight() {
        return legend.isEnabled() ? textPaint.getTextSize() * 2 : 0;
    }

    /** The legend: a colour square and the data set label, at the bottom left. */
    protected void drawLegend(Canvas canvas, String label, int color) {
        if (!legend.isEnabled() || label == null) {
            return;
        }
        float size = textPaint.getTextSize();
        float bottom = getHeight() - getPaddingBottom() - size / 2;
        float left = getPaddingLeft();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(left, bottom - size, left + size, bottom, paint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(label, left + size * 1.5f, bottom - size * 0.15f, textPaint);
    }

    /** A value as text: whole numbers without decimals, others with two. */
    protected static String format(float value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15f) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }
}
