/*
 * Moves the children of a scrolling target LinearLayout into a separate floating LinearLayout once
 * the scroll passes a configured offset, and moves them back when the scroll returns. configure
 * supplies the target, the floating height and the offset. Until configure is called the offset
 * stays -1 and scroll events are ignored. The visible flag keeps the last reported state, so the
 * listener hears only changes and not every scroll step.
 */
package com.cyvivio.app.main.market.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 当目标布局的滚动位置到达指定位置时，可以使用另外一个浮动布局时的工具类
 *
 * 目标滚动布局交换子控件到浮动布局
 */
public final class FloatingLayoutSwitcher {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private final LinearLayout layout;
    private LinearLayout targetLayout;
    private int switchPosition = -1;
    private int targetHeight;
    private VisibilityListener listener;

    public FloatingLayoutSwitcher(@NonNull LinearLayout floatingLayout) {
        layout = floatingLayout;
        if (floatingLayout == null) {
            throw new NullPointerException("浮动布局不能为null。");
        }
    }

    public void configure(LinearLayout targetLayout, int targetHeight, int switchPosition) {
        this.targetLayout = targetLayout;
        this.targetHeight = targetHeight;
        this.switchPosition = switchPosition;
    }

    // 上个可见状态，避免频繁处理
    private boolean visible = false;

    /**
     * 目标滚动布局滚动事件出发
     * @param currentY y方向滚动量
     * @param oldY 上一次滚动量
     */
    public void onScrollChanged(int currentY, int oldY) {
        if (switchPosition == -1) {
            return;
        }

        // Direction comes from comparing currentY with oldY, and equal values change nothing.
        // Example with switchPosition 300: scrolling from 280 to 310 shows the floating layout,
        // and scrolling from 320 to 290 hides it.
        if (currentY > oldY) {
            if (currentY >= switchPosition && targetLayout != null) {
                moveChildren(targetLayout, layout);
                layout.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = layout.getLayoutParams();
                // Height is forced to targetHeight only when it differs, which avoids a relayout
                // on every scroll event.
                if (params != null && params.height != targetHeight) {
                    params.height = targetHeight;
                    layout.setLayoutParams(params);
                }

                if (!visible) {
                    visible = true;
                    if (listener != null) {
                        listener.onVisibilityChanged(visible);
                    }
                }
            }
        } else if (oldY > currentY) {
            if (currentY <= switchPosition) {
                if (targetLayout != null) {
                    moveChildren(layout, targetLayout);
                }
                layout.setVisibility(View.GONE);
                if (visible) {
                    visible = false;
                    if (listener != null) {
                        listener.onVisibilityChanged(visible);
                    }
                }
            }
        }
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
    }

    private void moveChildren(LinearLayout src, LinearLayout target) {
        // A non-empty target means the children already moved on an earlier event, so only a
        // relayout is requested. This keeps repeated scroll events from moving the views twice.
        if (target.getChildCount() > 0) {
            target.requestLayout();
            return;
        }
        int srcCount = src.getChildCount();
        // Children are copied to a list first because removing a view from src shifts the indexes
        // of the remaining views.
        List<View> srcChildren = new ArrayList<>(srcCount);
        // 目标清空
        target.removeAllViews();

        // 保存子视图链接
        for (int i = 0; i < srcCount; i++) {
            srcChildren.add(src.getChildAt(i));
        }

        // 交换
        for (int i = 0; i < srcCount; i++) {
            View childView = srcChildren.get(i);
            src.removeView(childView);
            target.addView(childView);
        }
    }
}
