/*
 * A ViewPager whose touch handling setNoScroll can switch off. When noScroll is set, both
 * onInterceptTouchEvent and onTouchEvent return false, so swipes neither change pages nor consume
 * events. Pages can still be changed from code through setCurrentItem. The scrollTo and
 * setCurrentItem overrides only delegate to ViewPager.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends androidx.viewpager.widget.ViewPager {

    private boolean noScroll = false;
    public NoScrollViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context)
    {
        super(context);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // Returning false here leaves touches to the child pages instead of the pager.
        if (noScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(arg0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        if (noScroll) {
            return false;
        } else {
            return super.onTouchEvent(arg0);
        }
    }
}
