/*
 * Shows news entries in a ListView from a fixed pool of rows inflated ahead of time, instead of
 * recycling convertView. The constructor sizes the pool from maxCount, lowered to the item count
 * when there are fewer items and capped at 20, and inflates that many rows up front; getView picks
 * the row at position modulo count and rewrites its title and time. setItems refills the list in
 * place and grows the pool toward the smallest of maxCount, item count and 20, never shrinking it.
 * With more items than rows, positions that differ by count share one row view.
 */
package com.cyvivio.app.info.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.UiUtil;

import com.cyvivio.app.main.info.bean.HKStockInfoListBean;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class HKNewsAdapter extends BaseAdapter {

    private final List<HKNewsHolder> holders;
    private final List<HKStockInfoListBean.NewListBean> items;

    private int count;

    private final Context context;
    private final int maxCount;

    /**
     * The list is kept by reference, and setItems clears and refills this same list.
     */
    public HKNewsAdapter(Context context, List<HKStockInfoListBean.NewListBean> items,int maxCount) {
        this.items   = items;
        this.count   = maxCount;
        this.context  = context;
        this.maxCount = maxCount;
        if (items!=null) {
            int size = items.size();
            // A null or empty list leaves count at maxCount; for example maxCount 15 with 8 items
            // gives 8, with 30 items gives 15, and maxCount 50 with 100 items gives 20 after the
            // cap below.
            if(size>0){
                if(size<count){
                    count = size;
                }
            }
        }
        if(count>=20){
            count = 20;
        }
        holders = new ArrayList<>(count);
        for(int i=0;i<count;i++){
            LayoutInflater inflater = LayoutInflater.from(context);
            View           view     = inflater.inflate(R.layout.item_hk_stock_news, null);
            holders.add(new HKNewsHolder(view));
        }
    }
    /**
     * A null list is ignored. The pool grows toward maxCount, capped at 20; if there are more items
     * than that, several positions share a row.
     */
    public void setItems(List<HKStockInfoListBean.NewListBean> items){
        if (items!=null) {
            this.items.clear();
            this.items.addAll(items);
            // For example maxCount 10 with 25 items gives a target of 10, and maxCount 40 with 25
            // items gives 20.
            int target = Math.min(Math.min(maxCount, this.items.size()), 20);
            while (holders.size() < target) {
                holders.add(new HKNewsHolder(LayoutInflater.from(context).inflate(R.layout.item_hk_stock_news, null)));
            }
            // count is only ever raised to match the pool, so getView spreads positions over every
            // row that exists.
            if (holders.size() > count) {
                count = holders.size();
            }
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        // Reports every item, not the pool size, so the list can show more positions than there
        // are rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public HKStockInfoListBean.NewListBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For example with count 5, position 7 reuses row 2.
        HKNewsHolder holder   = holders.get(position%count);
        View       view   = holder.rootView;
        //根据position取出对应的动态
        HKStockInfoListBean.NewListBean infoBean = items.get(position);
        holder.titleView.setText(infoBean.getNewTitle());
        holder.timeView.setText(infoBean.getCreateTime());
        // The source line is hidden on every bind.
        holder.sourceView.setVisibility(View.GONE);
        return view;
    }

    static class HKNewsHolder {
        TextView titleView;
        TextView timeView;
        TextView sourceView;
        View     rootView;

        /**
         * Colors come from the theme attributes of the view's context once, when the row is
         * created.
         */
        HKNewsHolder(View v) {
            rootView    = v;
            titleView   = v.findViewById(com.mobile.auth.R.id.title);
            timeView    = v.findViewById(com.mobile.auth.R.id.time);
            sourceView  = v.findViewById(R.id.source_id);
            View rootLayout = v.findViewById(R.id.item_root_layout_id);
            Context context = v.getContext();
            int titleColor = UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_news_title);
            int subtitleColor = UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_news_subtitle);
            int rootColor = UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_news_bg);
            titleView.setTextColor(titleColor);
            timeView.setTextColor(subtitleColor);
            sourceView.setTextColor(subtitleColor);
            rootLayout.setBackgroundColor(rootColor);
        }
    }
}
