/*
 * Debounces scroll changes into start and settle callbacks. The ScrollChangeListener from
 * createScrollListener reposts this Runnable 250 ms ahead on every change, so run fires only after
 * 250 ms without movement, reports the last x and resets the state for the next scroll.
 */
package com.cyvivio.app.widget.quote;

import android.os.Handler;
import android.os.Looper;

/**
 * 处理ScrollView的结束滚动事件
 */
public final class ScrollEndDispatcher implements Runnable{
    private final ScrollEndCallback callback;
    private final Handler handler;
    private ScrollChangeListener scrollListener;

    private int firstScrollValue = 0;
    private int lastScrollValue = 0;

    ScrollEndDispatcher(ScrollEndCallback callback, Handler handler){
        this.callback = callback;

        this.handler = handler != null ? handler :  new Handler(Looper.getMainLooper());

        if(callback != null){
            // The forwarding listener is fetched once here, so later changes to what
            // provideScrollListener returns are not picked up.
            scrollListener = callback.provideScrollListener();
        }
    }

    @Override
    public void run() {
        if(callback != null){
            callback.onScrollSettled(lastScrollValue);
        }

        firstScrollValue = 0;
        lastScrollValue = 0;
    }

    ScrollChangeListener createScrollListener(){
        return new ScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // A scroll counts as started at the first non-zero x since the last settle;
                // changes that leave x at 0 do not count.
                if(firstScrollValue == 0 && l != 0){
                    //首次出现滚动值时，表示滚动开始了
                    firstScrollValue = l;

                    if(callback != null){
                        callback.onScrollStarted(l);
                    }
                }

                lastScrollValue = l;

                handler.removeCallbacks(ScrollEndDispatcher.this);
                handler.postDelayed(ScrollEndDispatcher.this,250);

                if(scrollListener != null){
                    scrollListener.onScrollChanged(l, t, oldl, oldt);
                }
            }
        };
    }

    public interface ScrollEndCallback{
        void onScrollStarted(int scrollX);
        void onScrollSettled(int scrollX);

        /**
         * 最终提供的滚动事件
         * @return
         */
        ScrollChangeListener provideScrollListener();
    }
}
