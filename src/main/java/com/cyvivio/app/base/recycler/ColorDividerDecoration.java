/*
 * Item decoration that reserves fixed space around each item and paints solid-colour dividers into
 * it. Below each visible child except the last, it draws a horizontal line as thick as
 * dividerSize. For grids it also draws one vertical line, on either the left or the right side of
 * the child. getItemOffsets and drawDividers use the same bounds, so the lines fall inside the
 * reserved gaps.
 */
package com.cyvivio.app.base.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 针对 GridLayoutManager 添加宫格样式分隔线。
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable dividerDrawable;
    /**
     * These are per-item insets (left, top, right), with dividerSize as the bottom inset; they are
     * not a drawing rectangle.
     */
    private final Rect bounds;
    private final int dividerSize;

    public ColorDividerDecoration(int color, int dividerSize) {
        this.dividerDrawable = new ColorDrawable(color);
        this.dividerSize = dividerSize;
        // This constructor reserves space only below each item.
        this.bounds = new Rect(0, 0, 0, dividerSize);
    }

    public ColorDividerDecoration(int color, int dividerLeft, int dividerTop, int dividerRight, int dividerSize) {
        this.dividerDrawable = new ColorDrawable(color);
        this.dividerSize = dividerSize;
        this.bounds = new Rect(dividerLeft, dividerTop, dividerRight, dividerSize);
    }

    private void drawDividers(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        boolean isGridLayout = parent.getLayoutManager() instanceof GridLayoutManager;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin and spans the parent's width
            // inside its padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            // lastItem,不显示间隔线
            if (dividerDrawable != null && i != childCount - 1) {
                dividerDrawable.setBounds(left + 0, top, right - 0, bottom);
                dividerDrawable.draw(canvas);
            }
            if ((isGridLayout && dividerDrawable != null)) {
                final int leftChild = child.getLeft() - params.leftMargin;
                final int rightChild = child.getRight() + params.rightMargin;
                // The left side takes precedence: if both insets are non-zero, only the left line
                // is drawn. For example, a left inset of 4 gives a 4px strip touching the child's
                // left edge.
                if (bounds.left != 0) {
                    // left内间隔线
                    dividerDrawable.setBounds(leftChild - bounds.left, child.getTop(), leftChild, child.getBottom());

                    dividerDrawable.draw(canvas);
                } else if (bounds.right != 0) {
                    // right内的间隔线
                    dividerDrawable.setBounds(rightChild, child.getTop(), rightChild+ bounds.right,  child.getBottom());

                    dividerDrawable.draw(canvas);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints before the item views, so the dividers sit underneath them.
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = bounds.left;
        outRect.top = bounds.top;
        outRect.right = bounds.right;
        outRect.bottom = bounds.bottom;
    }

}
