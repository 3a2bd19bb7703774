/*
 * Swipe-to-refresh layout whose interception is gated by its own InterceptStateController, which
 * is unregistered when the view detaches.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class NewSwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean interceptAll = false;
    private InterceptStateController touchInterceptHelper;

    public NewSwipeRefreshLayout(Context context) {
        super(context);
        initTouchHelper(context);
    }

    private void initTouchHelper(Context context) {
        this.touchInterceptHelper = new InterceptStateController(context, 2);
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
        // Short-circuits: the base refresh logic sees the event only when the helper allows
        // interception, and then decides for itself. interceptAll is set false in both
        // constructors, so it never forces interception here.
        return this.interceptAll || (this.touchInterceptHelper.isNeedIntercept() && super.onInterceptTouchEvent(motionEvent));
    }

    public NewSwipeRefreshLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.interceptAll = false;
        initTouchHelper(context);
    }
}
