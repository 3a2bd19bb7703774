/*
 * RecyclerView version of the Hong Kong news list, binding title and time into the same row layout
 * and hiding the source line. BaseListAdapter holds the data, supplies items through getItem and
 * calls onCreateItem and onBindItem, while this class only inflates rows and fills their fields. A
 * page size of 10 is passed to BaseListAdapter in the constructor.
 */
package com.cyvivio.app.info.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UiUtil;

import com.cyvivio.app.base.recycler.BaseListAdapter;
import com.cyvivio.app.main.info.bean.HKStockInfoListBean;

import dz.astock.shiji.R;

import java.util.List;

public class HKNewsRecyclerAdapter extends BaseListAdapter<HKStockInfoListBean.NewListBean, HKNewsRecyclerAdapter.HKNewsRecyclerHolder>{

    public HKNewsRecyclerAdapter(Context context, List<HKStockInfoListBean.NewListBean> data) {
        super(context, data);
        // The page size is fixed at 10 for this list.
        setPageSize(10);
    }

    @Override
    protected void onBindItem(HKNewsRecyclerHolder viewHolder, int p) {
        HKStockInfoListBean.NewListBean infoBean = getItem(p);
        viewHolder.titleView.setText(infoBean.getNewTitle());
        viewHolder.timeView.setText(infoBean.getCreateTime());
        // The source line is hidden on every bind because a recycled holder could still show it.
        viewHolder.sourceView.setVisibility(View.GONE);
    }

    @Override
    protected HKNewsRecyclerHolder onCreateItem(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating against the parent without attaching gives the row RecyclerView layout params.
        View       v        = inflater.inflate(R.layout.item_hk_stock_news, parent, false);
        return new HKNewsRecyclerHolder(v);
    }


    static class HKNewsRecyclerHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView sourceView;

        /**
         * Theme colors are resolved once per holder, so recycled rows keep the colors they were
         * created with.
         */
        HKNewsRecyclerHolder(View v) {
            super(v);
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
