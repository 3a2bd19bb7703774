/*
 * Holds a list of views, created on first use, and moves all of them to the same absolute scroll
 * position with scrollTo. ScrollGroupTarget is the interface through which a helper receives fixed
 * and scrolling views, the column gap and the column count.
 */
package com.cyvivio.app.widget.quote;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅的视图滚动事件将被派发（即调用相应的滚动方法）到组内的所有视图。
 * 此类提供了管理这个滚动组以及滚动组视图的方法，如添加视图到组中。
 */
public class ViewScrollGroup {
    
    public static interface ScrollGroupTarget {
        void addFixedView(View v);
        void addScrollView(View v);
        void setGap(int gap);
        void setColumnCount(int count);
    }
    
    // 需要同步滚动的视图集合
    private List<View> views;
 
    void scrollViews(int l, int t) {
        // Nothing happens before the first addView, because the list is created there.
        if (views != null) {
            // 遍历通知所有订阅视图滚动
            for (View v : views) {
                // scrollTo sets absolute offsets, so repeated calls with the same values do not
                // add up.
                v.scrollTo(l, t);
            }
        }
    }
    
    /**
     * 添加需要同步滚动的视图到集合中。
     */
    public void addView(View view) {
        if (views == null) {
            // 初始化为4个单位容量
            views = new ArrayList<View>(4);
        }
        // Duplicates are not checked; a view added twice is scrolled twice.
        views.add(view);
    }
}
