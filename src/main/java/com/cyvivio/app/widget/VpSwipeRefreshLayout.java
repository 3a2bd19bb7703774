/*
 * Decides for each gesture whether the refresh layout may intercept: the down point is recorded,
 * and once a move proves horizontal, the rest of the gesture is left to the children. Every other
 * case goes to SwipeRefreshLayout's own interception.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 排除横向滑动和下拉刷新控件的事件冲突
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float downY, downX;
    private boolean isHorizontalSwipe;
    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isHorizontalSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once flagged, further moves of this gesture are refused without measuring again.
                // Up, cancel or the next down clears the flag.
                if (isHorizontalSwipe) {
                    return false;
                }
                final float y = ev.getY();
                final float xDiff = Math.abs(ev.getX() - downX);
                final float yDiff = Math.abs(y - downY);
                // A horizontal move must pass the slop and outrun the vertical travel. With an 8
                // px slop, dx 20 and dy 5 count as horizontal, but dx 20 and dy 25 do not.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    isHorizontalSwipe = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isHorizontalSwipe = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
