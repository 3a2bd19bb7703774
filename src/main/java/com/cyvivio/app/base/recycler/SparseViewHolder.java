/*
 * ViewHolder that caches child-view lookups by id, so repeated getView calls for the same id skip
 * findViewById.
 */
package com.cyvivio.app.base.recycler;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link android.util.SparseArray} to item cache views.
 */

public class SparseViewHolder extends RecyclerView.ViewHolder {

    // cached views
    private final SparseArray<View> views = new SparseArray<>();

    /**
     * viewType is accepted but not stored.
     */
    public SparseViewHolder(View itemView, final int viewType) {
        super(itemView);
    }

    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    public final <T extends View> T getView(final int viewId) {
        // find in map cache
        View view = views.get(viewId);
        if (view != null) return (T) view;

        // find in layout
        view = itemView.findViewById(viewId);
        // A missing id stores null, which reads back as a cache miss, so the next call searches
        // the layout again.
        views.put(viewId, view);

        return (T) view;
    }
}
