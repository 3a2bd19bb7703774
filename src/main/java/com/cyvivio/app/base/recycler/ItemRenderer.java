/*
 * Pair of callbacks SimpleListAdapter uses to create row views and bind data into them.
 */
package com.cyvivio.app.base.recycler;

import android.view.View;
import android.view.ViewGroup;

/**
 * 简单的ItemRenderer接口
 */

public interface ItemRenderer<T> {
    void bindView(SparseViewHolder vh, T data, int position);

    View createView(ViewGroup parent, int viewType);
}
