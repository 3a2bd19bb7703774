/*
 * Horizontal scroll view that, on each scroll change, first passes the new position to its
 * ScrollSyncHelper via scrollBoth and then forwards the change to an optional
 * ScrollChangeListener. Overscroll effects are turned off in both constructors.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可联动的水平滚动容器
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
    private ScrollSyncHelper linkage;
    private ScrollChangeListener scrollListener;

    public SyncHorizontalScrollView(Context context) {
        super(context);

        init();
    }

    private void init() {
        this.linkage = new ScrollSyncHelper(this);

        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public ScrollSyncHelper getLinkage() {
        return linkage;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // onScrollChanged also fires for programmatic scrolls, so scrollTo calls from code reach
        // the helper too.
        linkage.scrollBoth(l, t);

        if(scrollListener != null){
            scrollListener.onScrollChanged(l,t,oldl,oldt);
        }
    }

    /**
     * 设置滚动事件监听
     * @param listener
     */
    public void setScrollChangeListener(ScrollChangeListener listener){
        this.scrollListener = listener;
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }
}
