/*
 * RecyclerView adapter that keeps its own list of data and adds one extra footer row once the data
 * fills a page while hasMore is set. Subclasses create and bind the real rows through
 * onCreateItem, onBindItem and optionally getItemType. The footer's text follows footerState,
 * which hosting screens change through showLoadingFooter, showNoMoreFooter and hideFooter. Each of
 * those changes refreshes the whole list.
 */
package com.cyvivio.app.base.recycler;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.bus.callback.ItemBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展一般的RecyclerView Adapter，
 * <ul>
 *     <li>包含加载更多/无数据提示。</li>
 * </ul>
 *
 * @param <T> 数据源类型
 * @param <VH> 主Item类型
 */

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Subclass getItemType values must differ from this, or their rows would be bound as footers.
     */
    private static final int ITEM_TYPE_FOOT_VIEW = 99999;
    private static final int FOOTER_STATE_HAS_MORE = 0;
    private static final int FOOTER_STATE_LOADING = 1;
    /**
     * These values must match the numbers that FooterViewHolder.setFooterState checks.
     */
    private static final int FOOTER_STATE_NO_MORE = 2;

    protected Context context;
    protected List<T> items;
    private int pageSize = 10;
    private int footerState = FOOTER_STATE_HAS_MORE;
    private boolean hasMore = true;
    private ItemBinder<T> listener;

    protected BaseListAdapter(Context context, List<T> initData){
        this.context = context;
        // Rows are copied into a new list, so later clear and addAll calls leave the caller's list
        // untouched.
        this.items = new ArrayList<>();

        if(null != initData && initData.size() > 0){
            this.items.addAll(initData);
        }
        setHasMore(true);
    }

    protected int getItemType(int position) {
        return 0;
    }

    protected abstract VH onCreateItem(ViewGroup parent, int viewType);

    protected abstract void onBindItem(VH holder, int position);

    @Override
    public final int getItemViewType(int position) {
        // With 10 items and page size 10, getItemCount is 11 and position 10 is the footer; with 9
        // items there is no footer, and position 8 is an ordinary row.
        if((position + 1) == getItemCount() && hasMore && isPageFull()){
            return ITEM_TYPE_FOOT_VIEW;
        }else {
            return getItemType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(ITEM_TYPE_FOOT_VIEW == viewType){
            return new FooterViewHolder(getContext());
        }else {
            return onCreateItem(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(ITEM_TYPE_FOOT_VIEW == getItemViewType(position)){
            FooterViewHolder typedHolder = (FooterViewHolder) holder;
            typedHolder.setFooterState(footerState);
        }else {
            // The click handler reports the adapter position read at bind time, together with the
            // item at that index.
            final int layoutPosition = holder.getAdapterPosition();
            holder.itemView.setOnClickListener((v) -> {
                if(null != listener){
                    listener.onItemClick(holder, BaseListAdapter.this.getItem(layoutPosition), layoutPosition);
                }
            });
            onBindItem((VH) holder, layoutPosition);
        }
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // The footer row is counted only while hasMore is set and the data fills at least one
        // page.
        if(hasMore && isPageFull()){
            count++;
        }
        return count;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public T getItem(int position){
        // Indexes at or past the data size, such as the footer's position, return null instead of
        // throwing.
        if(items.size() > position){
            return items.get(position);
        }else {
            return null;
        }
    }

    public boolean isPageFull(){
        return getDataCount() >= pageSize;
    }

    public Context getContext() {
        return context;
    }

    public int getDataCount(){
        return items.size();
    }

    public final List<T> getItems() {
        return items;
    }

    public void setListener(ItemBinder<T> liseter) {
        this.listener = liseter;
    }

    public void showNoMoreFooter(){
        setFooterState(FOOTER_STATE_NO_MORE);
    }

    public void showLoadingFooter(){
        setFooterState(FOOTER_STATE_LOADING);
    }

    public void hideFooter(){
        // Uses the same no-more state as showNoMoreFooter; the footer row stays as long as
        // getItemCount counts it.
        setFooterState(FOOTER_STATE_NO_MORE);
    }

    private void setFooterState(int state){
        footerState = state;
        // Every state change rebinds all rows, so the footer text updates wherever it is.
        notifyDataSetChanged();
    }

    public final void setPageSize(int pageSize) {
        // Sizes of 5 or less become 10: 5 becomes 10, while 6 stays 6.
        if(pageSize <= 5){
            pageSize = 10;
        }
        this.pageSize = pageSize;
    }

    public final void setItems(List<T> items) {
        addItems(items, false);
    }

    public final void addItems(List<T> addItems, boolean append) {
        // A null list is ignored, so setItems(null) keeps the old rows.
        if(null != addItems){
            if(!append){
                items.clear();
            }
            items.addAll(addItems);
            notifyDataSetChanged();
        }
    }
}
