/*
 * Keeps two groups of views scrolling together. Views given to addScrollView are scrolled to the
 * offset passed in. Views given to addFixedView are scrolled to the container's trailing width
 * minus that offset, so the two groups move in opposite directions. The gap and column count set
 * through the target interface feed the trailing width.
 */
package com.cyvivio.app.widget.quote;

import android.view.View;
import android.widget.FrameLayout;

/**
 * 左右滚动同步辅助类。
 */
public class ScrollSyncHelper implements ViewScrollGroup.ScrollGroupTarget {
    // 左侧固定区域同步滚动组，右侧可滚动区域同步滚动组
    private ViewScrollGroup fixedViews, scrollingViews;
    // 表格中显示的数据的列数量
    private int columnCount;
    // 表格列间距
    private int gap;
    // 右侧可滚动区域的容器
    private FrameLayout container;

    ScrollSyncHelper(FrameLayout container) {
        this.container = container;
        this.fixedViews = new ViewScrollGroup();
        this.scrollingViews = new ViewScrollGroup();
    }

    /**
     * 同步滚动两侧界面
     * @param dx x方向距离
     * @param dy y方向距离
     */
    public void scrollBoth(int dx, int dy) {
        fixedViews.scrollViews(dx, dy);
        
        // The second group scrolls only when the container has exactly one child.
        if (container != null && container.getChildCount() == 1) {
            // 可滚动最大距离 = 子视图宽度 - 列间距 × 列数
            int trailingWidth = getTrailingWidth();
            // Example: a child 800 px wide with gap 10 and 4 columns gives 760; at dx 100 the
            // second group scrolls to 660.
            int diff = trailingWidth - dx;
            scrollingViews.scrollViews(diff, dy);
        }
    }
    
    @Override
    public void addScrollView(View view)  {
        fixedViews.addView(view);
    }
    
    @Override
    public void setGap(int gap) {
        this.gap = gap;
    }
    
    @Override
    public void addFixedView(View view) {
        scrollingViews.addView(view);
    }

    /**
     * 可滚动视图滚动最大距离。
     * @return 最大滚动距离，容器为空或无子视图时为0
     */
    public int getTrailingWidth() {
        int result = 0;
        // Only the first child's width is used; before layout getWidth is 0, so the result can be
        // zero or negative.
        if (container != null && container.getChildCount() != 0) {
            result = container.getChildAt(0).getWidth() - gap * columnCount;
        }
        return result;
    }
    
    @Override
    public void setColumnCount(int columnCount) {
        // Zero or negative counts are stored as 1.
        this.columnCount = columnCount > 0 ? columnCount : 1;
    }
}
