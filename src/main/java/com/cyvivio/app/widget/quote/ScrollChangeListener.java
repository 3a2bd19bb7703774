/*
 * Callback that receives a view's new and previous horizontal and vertical scroll offsets.
 */
package com.cyvivio.app.widget.quote;

/**
 * 滚动距离变化监听器接口。
 */
public interface ScrollChangeListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
