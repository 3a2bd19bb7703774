/*
 * Nested scroll view that hands diagonal and sideways drags to its children and reports scrolling
 * to one listener. Interception is gated by an InterceptStateController built per instance, which
 * is unregistered on detach. Each scroll change forwards the raw offsets and signals when the last
 * child's bottom meets the viewport. It also restarts a 50 ms timer whose run() reports the
 * settled position.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

import com.cyvivio.app.widget.quote.ScrollChangeListener;
import com.cyvivio.app.widget.quote.SyncScrollView;

public class NewNestedScrollView extends NestedScrollView implements Runnable {
    private float downX;
    private float downY;
    private OnScrollBottomListener scrollBottomListener;
    private int scrollY = 0;
    private InterceptStateController touchInterceptHelper;

    public interface OnScrollBottomListener extends SyncScrollView.ScrollBottomListener {
    }

    public NewNestedScrollView(Context context) {
        super(context);
        initTouchHelper(context);
    }

    private void initTouchHelper(Context context) {
        this.touchInterceptHelper = new InterceptStateController(context, 1);
    }

    public OnScrollBottomListener getOnScrollBottomListener() {
        return this.scrollBottomListener;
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
        if (!this.touchInterceptHelper.isNeedIntercept()) {
            return false;
        }
        int action = motionEvent.getAction();
        // Action 0 is ACTION_DOWN, which remembers the start point for the angle test. Action 2 is
        // ACTION_MOVE; any other action resets the disallow flag and defers to the base class.
        if (action == 0) {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
        } else if (action != 2) {
            requestDisallowInterceptTouchEvent(false);
            return super.onInterceptTouchEvent(motionEvent);
        } else {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            float abs = Math.abs(x - this.downX);
            float abs2 = Math.abs(y - this.downY);
            // A move yields only when both deltas pass the touch slop and the drag is more than 30
            // degrees off vertical, meaning dx/dy is above tan 30°, about 0.577. Example: dx 40
            // and dy 60 give 0.67, so the child keeps the gesture; dx 20 and dy 60 give 0.33, so
            // the base scroll view may take it.
            double tan = Math.tan(Math.toRadians(30.0d));
            double d = 0.0d;
            if (abs2 != 0.0f) {
                d = abs / abs2;
            }
            float scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (abs >= scaledTouchSlop && abs2 >= scaledTouchSlop && (abs > abs2 || (abs2 > abs && d > tan))) {
                // Sets the disallow flag on this view and up its parent chain, so the rest of the
                // gesture stays with the child.
                requestDisallowInterceptTouchEvent(true);
                return false;
            }
        }
        requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(motionEvent);
    }


    @Override
    protected void onScrollChanged(int i, int i2, int i3, int i4) {
        // Pixels between the viewport bottom and the last child's bottom; 0 means scrolled to the
        // end. This needs at least one child.
        int bottom = getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY());
        this.scrollY = i2;
        // Debounce: each change cancels the pending run(), so onScrollPosition fires only once
        // scrolling has paused for 50 ms.
        removeCallbacks(this);
        postDelayed(this, 50L);
        ScrollChangeListener scrollChangeListener = this.scrollBottomListener;
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(i, i2, i3, i4);
        }
        // At the bottom the listener gets onScrollBottomReached, and the base onScrollChanged is
        // not called for this event.
        if (bottom == 0 && this.scrollBottomListener != null) {
            this.scrollBottomListener.onScrollBottomReached(this, i, i2, i3, i4);
            return;
        }
        super.onScrollChanged(i, i2, i3, i4);
    }

    @Override
    public void run() {
        if (this.scrollBottomListener != null) {
            this.scrollBottomListener.onScrollPosition(this, this.scrollY);
        }
    }

    public void setOnScrollBottomListener(OnScrollBottomListener onScrollBottomListener) {
        this.scrollBottomListener = onScrollBottomListener;
    }

    public NewNestedScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initTouchHelper(context);
    }

    public NewNestedScrollView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initTouchHelper(context);
    }
}
