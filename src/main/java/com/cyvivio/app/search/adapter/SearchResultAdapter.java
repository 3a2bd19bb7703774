/*
 * RecyclerView adapter showing stock search results, each row with a name, a code, an optional
 * market icon and an add/remove button. It keeps one list and mutates it in place: replaceResults
 * swaps the contents, and the owner must notify the adapter afterwards because no notify call
 * happens here. Row taps and button taps are passed to two optional ItemBinder listeners along
 * with the holder, bean and position.
 */
package com.cyvivio.app.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bus.callback.ItemBinder;
import app.util.UiUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.main.search.bean.SearchBean;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchViewHolder> {

    private final Context context;
    private final List<SearchBean> results;
    private ItemBinder<SearchBean> addClickListener;
    private ItemBinder<SearchBean> itemClickListener;

    public SearchResultAdapter(Context context, List<SearchBean> results) {
        this.context = context;
        // The given list is kept by reference, not copied, so getResults and replaceResults act on
        // the caller's list; a null argument gets a new empty list.
        this.results = results != null ? results : new ArrayList<>();
    }

    public void replaceResults(List<SearchBean> results) {
        // A null list is ignored and the current rows stay; otherwise the contents are replaced in
        // place.
        if (results == null) return;
        this.results.clear();
        this.results.addAll(results);
    }

    public List<SearchBean> getResults() {
        return results;
    }

    public void setAddClickListener(ItemBinder<SearchBean> listener) {
        this.addClickListener = listener;
    }

    public void setItemClickListener(ItemBinder<SearchBean> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        // Position is read once at bind time and captured by both click lambdas, so the callbacks
        // report the position the row had when it was last bound.
        final int holderPos = holder.getAdapterPosition();
        final SearchBean searchBean = results.get(holderPos);

        String tradeCode=searchBean.code;
        if (MarketUtils.usesTradeCode(searchBean.market)&&!TextUtils.isEmpty(searchBean.tradeCode))
            tradeCode=searchBean.tradeCode;
        String digitCode=MarketUtils.usesTradeCode(searchBean.market)?searchBean.code:tradeCode;

        holder.nameView.setText(QuotationUtils.getDisplayName(context,searchBean));
        holder.codeView.setText(digitCode);

        // A resource id of 0 means no icon for that market; VISIBLE is set explicitly because a
        // recycled holder may have been set GONE earlier.
        int iconRes = UiUtil.getMarketIconRes(MarketUtils.getMarketCode(searchBean.market));//市场图标
        if(iconRes != 0){
            holder.marketIcon.setImageResource(iconRes);
            holder.marketIcon.setVisibility(View.VISIBLE);
        }else{
            holder.marketIcon.setVisibility(View.GONE);
        }

        //增加按钮
        if (searchBean.isAddOptional) {
            // Rows already in the optional list show the reduce drawable from the theme, others
            // the add drawable.
            holder.addButton.setImageDrawable(ViewUtils.getThemeDrawable(context, R.attr.optional_reduce_iv));
        } else {
            holder.addButton.setImageDrawable(ViewUtils.getThemeDrawable(context,R.attr.optional_add_iv));
        }

        // Listeners are read when clicked, not at bind time, so a listener set after binding still
        // receives clicks; a null listener makes the tap do nothing.
        holder.addButton.setOnClickListener(v -> {
            if (addClickListener != null) {
                addClickListener.onItemClick(holder, searchBean, holderPos);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder, searchBean, holderPos);
            }
        });
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return results != null ? results.size() : 0;
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView codeView;
        private final ImageView marketIcon;
        private final ImageView addButton;

        SearchViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            codeView = itemView.findViewById(R.id.tv_code);
            marketIcon = itemView.findViewById(R.id.iv_mark);
            addButton = itemView.findViewById(R.id.btn_add);
        }
    }
}
