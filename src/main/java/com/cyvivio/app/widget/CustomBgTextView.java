/*
 * An AppCompatTextView with the same renderer hook: when a CellRenderer is attached, each draw
 * sets the background colour to transparent and lets the renderer paint with a dark grey
 * stroke-style paint before the text is drawn over it. Touches are not forwarded here.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomBgTextView  extends AppCompatTextView {

    private Paint borderPaint;

    /**
     * Raw type, so a renderer of any value type fits; draw receives its getValue().
     */
    private CellRenderer absCustomCanvas;

    public CustomBgTextView(Context context) {
        super(context);
        initPaint(context);
    }

    public CustomBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CustomBgTextView(Context context, AttributeSet attrs, int defAttrStyle) {
        super(context, attrs, defAttrStyle);
        initPaint(context);
    }

    private void initPaint(Context context) {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.DKGRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (absCustomCanvas != null) {

            setBackgroundColor(Color.TRANSPARENT);

            absCustomCanvas.draw(canvas, borderPaint, this, absCustomCanvas.getValue());
        }

        super.onDraw(canvas);
    }

    public <T> void setAbsCustomCanvas(CellRenderer<T> absCustomCanvas) {
        this.absCustomCanvas = absCustomCanvas;

        // Queues a redraw so the new renderer is used on the next frame.
        postInvalidate();
    }
}
