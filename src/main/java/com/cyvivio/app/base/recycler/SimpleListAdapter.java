/*
 * BaseListAdapter whose rows come from an ItemRenderer. Each created view is wrapped in a
 * SparseViewHolder, so renderers can look up child views by id.
 */
package com.cyvivio.app.base.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Simple implementation;
 *
 * @param <T> any
 */

public class SimpleListAdapter<T> extends BaseListAdapter<T, SparseViewHolder>{

    private final ItemRenderer<T> renderer;

    public SimpleListAdapter(Context context, List<T> initData, ItemRenderer<T> renderer){
        super(context, initData);
        this.renderer = renderer;
    }

    @Override
    protected final void onBindItem(SparseViewHolder holder, int position) {
        if(null != renderer && holder != null){
            // The position is the one read at bind time, and getItem returns null for any index
            // beyond the data.
            renderer.bindView(holder, getItem(position), position);
        }
    }

    @Override
    protected final SparseViewHolder onCreateItem(ViewGroup parent, int viewType) {
        if(null != renderer){
            View view = renderer.createView(parent, viewType);
            return new SparseViewHolder(view, viewType);
        }
        // Without a renderer no row holder is created, and binding is skipped.
        return null;
    }

}
