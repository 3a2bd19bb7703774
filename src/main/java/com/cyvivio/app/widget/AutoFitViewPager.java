/*
 * A ViewPager whose height follows the child at the current item's index. Each measure pass
 * re-measures that child and fits its height into the parent's height spec. Every page selection
 * requests a new layout, so the height keeps tracking the selected page. An optional
 * TouchInterceptor set from outside can claim touch events before the ViewPager's own swipe check
 * runs.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.bus.callback.TouchInterceptor;

/**
 * 自适应高度的ViewPager(支持其他View拦截事件)
 */
public class AutoFitViewPager extends ViewPager {

    /**
     * Null means no outside interception; it is set through setTouchEventInterceptor.
     */
    private TouchInterceptor touchEventInterceptor;

    public AutoFitViewPager(Context context) {
        this(context, null);
    }

    public AutoFitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 不需要
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page changes which child onMeasure reads, so a relayout is needed
                // for the height to follow it.
                requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 不需要
            }
        });
    }

    /**
     * Example: AT_MOST 600px with a 450px child gives 450, and a 900px child gives 600; EXACTLY
     * always gives the spec size; a null child counts as 0 height.
     */
    private int resolveHeight(int parentHeightMeasureSpec, View child) {
        int parentSpecMode = MeasureSpec.getMode(parentHeightMeasureSpec);
        int parentSpecSize = MeasureSpec.getSize(parentHeightMeasureSpec);

        if (parentSpecMode == MeasureSpec.EXACTLY) {
            return parentSpecSize; // EXACTLY 直接返回
        } else {
            int contentHeight = (child != null) ? child.getMeasuredHeight() : 0;
            if (parentSpecMode == MeasureSpec.AT_MOST) {
                return Math.min(contentHeight, parentSpecSize); // AT_MOST, 取其中较小值
            } else { // UNSPECIFIED
                return contentHeight; // 直接 content height
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When an interceptor returns true, || short-circuits and the ViewPager's own check is
        // skipped; otherwise the ViewPager decides.
        return touchEventInterceptor != null ? touchEventInterceptor.interceptTouch(ev) || super.onInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the pager has a measured width; only the measured height
        // is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int currentItem = getCurrentItem();
        View view = getChildAt(currentItem);
        if (view != null) {
            // Re-measures the child against the pager's own incoming specs, so its measured height
            // respects the same limits.
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }
        // From here on heightMeasureSpec holds a plain pixel height, not a spec.
        heightMeasureSpec = resolveHeight(heightMeasureSpec, view);
        setMeasuredDimension(getMeasuredWidth(), heightMeasureSpec);
    }

    /**
     * 设置回调，自行处理事件拦截
     *
     * @param touchEventInterceptor 回调对象
     */
    public void setTouchEventInterceptor(TouchInterceptor touchEventInterceptor) {
        this.touchEventInterceptor = touchEventInterceptor;
    }
}
