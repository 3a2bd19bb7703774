/*
 * Divider decoration for linear lists. It reserves dividerSize pixels after each item, to the
 * right for horizontal lists and below otherwise, and paints a solid strip into that gap. The
 * colour comes from ViewUtils.getThemeColor and the size from a dimension resource, both read once
 * in the constructor. getItemOffsets and onDraw must use the same orientation value so the strips
 * fall inside the reserved space.
 */
package com.cyvivio.app.base.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ViewUtils;

/**
 * RecyclerView添加间隔线处理
 */

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int dividerSize;
    private final int orientation;

    public SpacingItemDecoration(Context context, int dividerResId, int dividerSizeResId, int orientation) {
        // Colour and size are fixed at construction, so a theme or configuration change needs a
        // new decoration.
        this.divider = new ColorDrawable(ViewUtils.getThemeColor(context, dividerResId));
        this.dividerSize = context.getResources().getDimensionPixelSize(dividerSizeResId);
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            // The loop stops before the last visible child, so no strip follows it, although its
            // gap is still reserved.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // For example, a child right edge of 200, right margin 8 and size 2 give a strip
                // from 208 to 210.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + dividerSize;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The strip starts just below the child's bottom margin and spans the parent's
                // width inside its padding.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // The gap is reserved after every item, including the last one.
            rect.set(0, 0, dividerSize, 0);
        } else {
            rect.set(0, 0, 0, dividerSize);
        }
    }
}
