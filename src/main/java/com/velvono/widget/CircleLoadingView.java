/*
 * A FrameLayout that fills itself from circle_loading_layout, in both constructors.
 */
package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.res.Layouts;

public class CircleLoadingView extends FrameLayout {

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleLoadingView(Context context) {
        super(context);
        init(context, null);
    }


    private void init(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated views directly to this frame.
        LayoutInflater.from(context).inflate(Layouts.circle_loading_layout, this);
    }
}
