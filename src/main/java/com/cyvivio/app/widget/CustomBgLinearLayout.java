/*
 * A LinearLayout that lets an attached CellRenderer paint it and follow its touches. When a
 * renderer is present, each draw sets the background colour to transparent and lets the renderer
 * draw with a shared stroke-style border paint, its own value and this view, before the normal
 * LinearLayout drawing. Touch phases are also forwarded to the renderer. Without a renderer the
 * layout draws and handles touches as a plain LinearLayout.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CustomBgLinearLayout extends LinearLayout {

    private Paint borderPaint;

    /**
     * Raw type so a renderer of any value type can be stored; draw always receives that renderer's
     * own getValue().
     */
    private CellRenderer absCustomCanvas;

    public CustomBgLinearLayout(Context context) {
        super(context);
        initPaint();
    }

    public CustomBgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CustomBgLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.DKGRAY);
        borderPaint.setStyle(Paint.Style.STROKE);

        // ViewGroups skip onDraw by default; turning that off lets the renderer paint.
        setWillNotDraw(false);
    }

    /**
     * Returns the live paint, so changes to its colour or width reach the renderer on the next
     * draw.
     */
    public final Paint getPaint() {
        return borderPaint;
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

        postInvalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (absCustomCanvas != null) {
            // Touch phases are forwarded to the renderer, with CANCEL reported as up. Down is always
            // claimed so the later phases arrive; otherwise the return value comes from LinearLayout.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    absCustomCanvas.onTouchDown(event);
                    super.onTouchEvent(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    absCustomCanvas.onTouchMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    absCustomCanvas.onTouchUp(event);
                    break;
            }
        }

        return super.onTouchEvent(event);
    }
}
