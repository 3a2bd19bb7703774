/*
 * Scroll listener that records the first and last visible adapter positions on every scroll. When
 * scrolling stops, it reports reaching the bottom or the top to subclass hooks. On the first
 * scroll, onScrolled detects the layout manager type and caches it; each later scroll reads
 * positions through that type. onScrollStateChanged compares those saved positions with the
 * adapter's item count. onScrolledDown and onScrolledUp receive the last or first visible
 * position, not dy.
 */
package com.cyvivio.app.base.recycler;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 滚动监听，判断是否滑到列表顶部或底部。
 */

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private int firstVisible;
    private int lastVisible;
    private int[] lastPositions;
    /**
     * Detected on the first onScrolled call and reused afterwards.
     */
    private LayoutType layoutType;

    protected abstract void onScrolledUp(int dy);
    protected abstract void onReachTop(View view);
    protected abstract void onScrolledDown(int dy);
    protected abstract void onReachBottom(View view);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutType == null) {
            // Grid must be checked first because GridLayoutManager extends LinearLayoutManager;
            // otherwise grids would be treated as linear.
            if (layoutManager instanceof GridLayoutManager) {
                layoutType = LayoutType.GridLayout;
            } else if (layoutManager instanceof LinearLayoutManager) {
                layoutType = LayoutType.LinearLayout;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutType = LayoutType.StaggeredGridLayout;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutType) {
            case LinearLayout:
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                break;
            case GridLayout:
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                lastVisible = gridLayoutManager.findLastVisibleItemPosition();
                firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                break;
            case StaggeredGridLayout:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (lastPositions == null) {
                    // One array, sized to the span count, is reused for both queries. The largest
                    // last position and the smallest first position give the visible range.
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisible = findMaxPosition(lastPositions);
                staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions);
                firstVisible = findMinPosition(lastPositions);
                break;
        }
        // A positive dy means the content moved toward the end; a dy of 0 is reported as scrolling
        // up.
        if (dy > 0) {
            onScrolledDown(lastVisible);
        } else {
            onScrolledUp(firstVisible);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // layoutManager节点数
        int itemCount = layoutManager.getChildCount();
        int lastVisibleItemPosition = layoutManager.getItemCount() - 1; // 节点从零开始

        //如果当前是非滚动状态，且最大可见位置和节点数相差无几
        if(itemCount > 0  && (newState == RecyclerView.SCROLL_STATE_IDLE)
                && lastVisible >= lastVisibleItemPosition) {
            onReachBottom(recyclerView);

        } else if(itemCount > 0 && (newState == RecyclerView.SCROLL_STATE_IDLE) && firstVisible <= 0){
            onReachTop(recyclerView);

        }
    }

    private int findMaxPosition(int[] positions) {
        // Assumes a span count of at least 1, so index 0 exists.
        int max = positions[0];
        for (int value : positions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private int findMinPosition(int[] positions) {
        int min = positions[0];
        for (int value : positions) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    public enum LayoutType {
        LinearLayout,
        StaggeredGridLayout,
        GridLayout
    }
}
