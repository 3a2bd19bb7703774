/*
 * View pager that can lock paging and whose interception is gated by an InterceptStateController,
 * which is unregistered on detach. Exceptions from the base touch handling are printed and
 * reported as unhandled instead of propagating.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NewViewPager extends ViewPager {
    private boolean canLeftRightScroll;
    private InterceptStateController touchInterceptHelper;

    public NewViewPager(Context context) {
        super(context);
        this.canLeftRightScroll = true;
        initTouchHelper(context);
    }

    private void initTouchHelper(Context context) {
        this.touchInterceptHelper = new InterceptStateController(context, 0);
    }

    public final InterceptStateController getTouchInterceptHelper() {
        return this.touchInterceptHelper;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.touchInterceptHelper.unregister();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            // The base pager sees the event only when paging is enabled and the helper allows
            // interception. If either is off, the pager does not steal touches from its pages.
            return this.canLeftRightScroll && this.touchInterceptHelper.isNeedIntercept() && super.onInterceptTouchEvent(motionEvent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            return super.onTouchEvent(motionEvent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Affects only interception; onTouchEvent still passes events to the base pager.
     */
    public void setCanLeftRightScroll(boolean z) {
        this.canLeftRightScroll = z;
    }

    public NewViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.canLeftRightScroll = true;
        initTouchHelper(context);
    }
}
