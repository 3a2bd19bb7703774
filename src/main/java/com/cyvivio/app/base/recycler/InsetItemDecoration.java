/*
 * Item decoration that adds the same fixed inset around every item. In a grid layout it drops the
 * right inset for the last column of each row.
 */
package com.cyvivio.app.base.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class InsetItemDecoration extends RecyclerView.ItemDecoration {
    private Rect insets;

    public InsetItemDecoration(int left, int top, int right, int bottom){
        insets = new Rect(left, top, right, bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = insets.left;
        outRect.top = insets.top;
        outRect.right = insets.right;
        outRect.bottom = insets.bottom;

        // 网格布局中每行最后一列不留右边距
        if(parent.getLayoutManager() instanceof GridLayoutManager){
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int position = parent.getChildAdapterPosition(view);
            int spanSize = layoutManager.getSpanCount();
            // With 3 spans, positions 2, 5 and 8 get no right inset; this assumes every item takes
            // exactly one span.
            if (position % layoutManager.getSpanCount() == spanSize - 1) {
                outRect.right = 0;
            }
        }
    }

}
