/*
 * Vertical scroll view that forwards every scroll change to a ScrollSyncHelper and a
 * ScrollBottomListener, and 50 ms after scrolling pauses reports the settled y and whether the
 * bottom was reached. While its InterceptStateController asks for interception, it backs off on
 * sideways moves so that children get the gesture. The controller is created in the constructors
 * and unregistered on detach.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import app.util2.PrintUtils;
import com.cyvivio.app.main.market.widget.InterceptStateController;

/**
 * 可联动的垂直滚动容器
 */
public class SyncScrollView extends ScrollView implements Runnable {
    private ScrollSyncHelper linkage;
    private Handler handler;
    private ScrollBottomListener scrollBottomListener;

    private float downX , downY;
    private InterceptStateController touchInterceptHelper;

    /**
     * Latest scroll coordinates and the ones before them, saved for onScrollBottomReached.
     */
    private Point lastScrollOrigin;
    private Point lastScrollExtent;
    private int scrollY;

    public SyncScrollView(Context context) {
        super(context);

        init();

        touchInterceptHelper = new InterceptStateController(context,1);

        scrollY = 0;
    }

    private void init() {
        this.linkage = new ScrollSyncHelper(this);

        this.setOverScrollMode(OVER_SCROLL_NEVER);
        this.setFadingEdgeLength(0);

        this.handler = new Handler(Looper.getMainLooper());

        lastScrollOrigin = new Point();
        lastScrollExtent = new Point();
    }

    public ScrollSyncHelper getLinkage() {
        return linkage;
    }

    public final InterceptStateController getTouchInterceptHelper(){
        return touchInterceptHelper;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        touchInterceptHelper.unregister();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the controller does not ask for interception, this view never intercepts, so
        // children receive every move.
        if(touchInterceptHelper.isNeedIntercept()){
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = Math.abs(ev.getX() - downX);
                    float y = Math.abs(ev.getY() - downY);
                    double angle = Math.toRadians(30);
                    double r = Math.tan(angle);
                    double radius = 0;
                    // A move counts as sideways when both offsets reach the touch slop and dx/dy
                    // exceeds tan 30°, about 0.577. With a slop under 20, dx 30 and dy 40 give
                    // 0.75 and are left to the child, while dx 20 and dy 50 give 0.4 and fall
                    // through to normal scrolling. dy 0 already fails the slop test.
                    if (y != 0) {
                        radius = x / y;
                    }
                    int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    //0 水平向右, 90 垂直向上
                    if (x >= mTouchSlop && y >= mTouchSlop && (x > y || (x < y && radius > r))) {
                        //当水平角度在30度以内时视为需要左右滑动
                        requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                    break;
            }
            // All other cases clear the disallow request and use ScrollView's own intercept
            // decision.
            requestDisallowInterceptTouchEvent(false);
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        lastScrollOrigin.set(l,t);
        lastScrollExtent.set(oldl,oldt);

        this.scrollY = t;

        // Each change pushes run back by 50 ms, so run fires once scrolling has paused.
        handler.removeCallbacks(this);
        handler.postDelayed(this,50);

        if(scrollBottomListener != null){
            scrollBottomListener.onScrollChanged(l, t, oldl, oldt);
        }

        linkage.scrollBoth(l, t);
    }

    @Override
    public void run() {
        if(scrollBottomListener != null){
            scrollBottomListener.onScrollPosition(this, scrollY);
            // The bottom is reached when the last child's bottom equals the visible height plus
            // scroll y; e.g. child bottom 2000, height 800 and scroll 1200 give 0.
            int off = getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY());
            if (off == 0) {
                PrintUtils.debugLogger.d("SyncScrollView","触发滚动到底部操作");
                scrollBottomListener.onScrollBottomReached(this,lastScrollOrigin.x, lastScrollOrigin.y, lastScrollExtent.x, lastScrollExtent.y);
            }
        }
    }


    /**
     * 设置滚动事件监听
     * @param listener
     */
    public void setOnScrollBottomListener(ScrollBottomListener listener){
        this.scrollBottomListener = listener;
    }

    public static interface ScrollBottomListener extends ScrollChangeListener{
        /**
         * 当滚动停下时更新滚动的y值
         * @param scrollView
         * @param scrollY
         */
        void onScrollPosition(View scrollView,int scrollY);
        /**
         * 当滚动到底部时的操作
         * @param scrollView
         * @param x
         * @param y
         * @param oldx
         * @param oldy
         */
        void onScrollBottomReached(View scrollView, int x, int y, int oldx, int oldy);
    }

    public SyncScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        touchInterceptHelper = new InterceptStateController(context,1);
    }
}
