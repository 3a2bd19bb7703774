/*
 * A WrapContentHeightViewPager that, from either constructor, hands itself to
 * AppUtil.disallowInterceptTouch right after the superclass is built; touch interception itself is
 * left to the superclass.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.util.AppUtil;

public class AllTouchViewPager extends WrapContentHeightViewPager {
    public AllTouchViewPager(Context context) {
        super(context);
        setupTouchHandling();
    }
    private void setupTouchHandling() {
        AppUtil.disallowInterceptTouch(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }
    public AllTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchHandling();
    }
}
