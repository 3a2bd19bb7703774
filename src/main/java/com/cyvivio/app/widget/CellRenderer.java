/*
 * Abstract base for drawing one table cell. It holds a value and a position index. Subclasses
 * implement draw, which receives the canvas, paint, host view and a value on each call. The touch
 * hooks do nothing unless overridden.
 */
package com.cyvivio.app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public abstract class CellRenderer<T> {

    protected T value;
    protected int position;

    public CellRenderer(T value) {
        this.value = value;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public abstract void draw(Canvas canvas, Paint paint, View v, T value);

    protected void onTouchDown(MotionEvent event) {

    }

    protected void onTouchMove(MotionEvent event) {

    }

    public T getValue() {
        return value;
    }

    protected void onTouchUp(MotionEvent event) {

    }
}
