/*
 * A WebView that joins Android nested scrolling as a child, so an enclosing scrolling parent can
 * take part of each vertical drag. Every NestedScrollingChild method hands off to one
 * NestedScrollingChildHelper. The touch handler starts a nested scroll on DOWN. On each MOVE it
 * offers the drag to the parent, then scrolls itself as far as its scroll position allows and
 * passes the rest back to the parent. The parent's movement of this view is added up in
 * nestedOffsetY and applied to every later event in the gesture, until UP, CANCEL or a pointer
 * change ends the nested scroll.
 */
package com.cyvivio.app.main.web;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class NestedScrollWebView extends BridgeWebView implements NestedScrollingChild {
    /**
     * Created in initChildHelper; every nested-scrolling override calls it, so none of them can
     * run before it is set.
     */
    private NestedScrollingChildHelper childHelper;
    /**
     * Finger y from the last event, corrected by how far the parent moved this view, so the next
     * delta measures only the finger's own travel.
     */
    private int lastMotionY;
    /**
     * Output array reused on every MOVE; index 1 receives how far the parent shifted this view in
     * the window.
     */
    private final int [] scrollOffset = new int[2];
    /**
     * Output array reused on every MOVE; index 1 receives the part of the drag the parent took
     * before this view scrolled.
     */
    private final int [] consumed = new int[2];
    /**
     * Total parent shift of this view during the current gesture; reset on DOWN and added to each
     * event so the WebView sees steady coordinates.
     */
    private int nestedOffsetY;

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildHelper();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildHelper();
    }

    private void initChildHelper() {
        // Must be assigned before the next call, since the overridden setNestedScrollingEnabled
        // calls into the helper.
        childHelper = new NestedScrollingChildHelper(this);
        // 启用嵌套滑动，这一步很重要，必须设置这个父View才能接收到子View传递过来的事件
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean response = false;

        // The MOVE and UP branches shift and pass on this copy, so the parent offsets never change
        // the caller's event.
        MotionEvent motionEvent = MotionEvent.obtain(event);
        int action = MotionEventCompat.getActionMasked(event);
        // Reset before the shift below, so a new gesture never carries the previous gesture's
        // offset.
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        int y = (int)event.getY();

        motionEvent.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);//开始寻找支持NestedScrolling父类，直接调用Api就行
                // DOWN passes the original event; its offset would be zero anyway.
                response = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved up, so the content should scroll down,
                // e.g. lastMotionY 500 and y 480 give 20.
                int deltaY = lastMotionY - y;
                if (dispatchNestedPreScroll(0, deltaY, consumed, scrollOffset)) {
                    // If the parent took 8 of the 20 pixels, 12 remain for this view and for the
                    // parent afterwards.
                    deltaY -= consumed[1];
                    motionEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // Taking the shift out of the stored y keeps a parent move from being counted as
                // finger travel on the next event.
                lastMotionY = y - scrollOffset[1];
                int oldY = getScrollY();
                // Scrolling cannot go above the top, e.g. oldY 0 and deltaY -15 give newScrollY 0,
                // dyConsumed 0 and dyUnconsumed -15, which go to the parent below.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;
                // Offers the leftover to the parent after this view's share, which lets a parent
                // move when the page is already at its top.
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    lastMotionY -= scrollOffset[1];
                    motionEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                // The WebView performs its own scrolling from the shifted copy, not from
                // getScrollY arithmetic above.
                response = super.onTouchEvent(motionEvent);
                motionEvent.recycle();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                stopNestedScroll();//调用结束嵌套滚动
                response = super.onTouchEvent(motionEvent);
                break;
            default:
                break;
        }

        return response;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }
}
