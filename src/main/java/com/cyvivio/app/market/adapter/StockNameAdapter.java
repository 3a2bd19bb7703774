/*
 * A RecyclerView adapter that shows one centred TextView per stock. Each row holds the stock's
 * name and its code, or its trade code for markets that show one. The text colour marks whether
 * the stock is selected, and taps are forwarded to an optional listener. The stock list is held by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.cyvivio.app.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UiUtil;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketUtils;

import dz.astock.shiji.R;

import java.util.List;

public class StockNameAdapter extends RecyclerView.Adapter<StockNameAdapter.StockViewHolder> {
    private final Context context;
    /**
     * Kept by reference; a null list counts as zero items.
     */
    private List<BaseStock> stocks;
    private OnStockClickListener listener;

    public StockNameAdapter(Context context, List<BaseStock> stocks) {
        this.context = context;
        this.stocks = stocks;
    }

    /**
     * Returns null for any position outside the list, including -1, so binding then leaves the
     * view untouched.
     */
    private BaseStock getStock(int position) {
        return position >= 0 && position < getItemCount() ? stocks.get(position) : null;
    }

    public void setOnStockClickListener(OnStockClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(StockViewHolder holder, int position) {
        // Looks up the stock by the holder's current adapter position. The click callback,
        // however, reports the position passed to this bind.
        final BaseStock stock = getStock(holder.getAdapterPosition());
        if (stock != null) {
            String symbol = stock.code;
            // The trade code replaces the code only when the market shows trade codes and the
            // trade code is non-empty.
            if (MarketUtils.showsTradeCode(stock.marketId) && !TextUtils.isEmpty(stock.tradeCode)) {
                symbol = stock.tradeCode;
            }
            // Two tab characters separate the name from the code, as in "name\t\t600000".
            symbol = stock.name + "\t\t" + symbol;

            holder.textView.setText(symbol);
            // The listener is read when the tap happens, so one set after binding still receives
            // clicks.
            holder.textView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onStockClick(stock, position);
                }
            });

            // Both branches set a colour, because a recycled view would otherwise keep the
            // previous row's colour.
            if (stock.isSelected()) {
                holder.textView.setTextColor(UiUtil.getThemeAttrColor(
                        context, R.attr.market_stock_detail_lands_change_stock_checked));
            } else {
                holder.textView.setTextColor(UiUtil.getThemeAttrColor(
                        context, R.attr.market_stock_detail_lands_change_stock_normal));
            }
        }
    }

    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView mTextView = new TextView(context);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        mTextView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        mTextView.setMinHeight(UiUtil.pxToDp(35));
        mTextView.setBackgroundColor(UiUtil.getThemeAttrColor(
                context, R.attr.market_stock_detail_lands_change_stock_bg));
        mTextView.setTextColor(UiUtil.getThemeAttrColor(
                context, R.attr.market_stock_detail_lands_change_stock_normal));
        mTextView.setTextSize(14);
        mTextView.setGravity(Gravity.CENTER);
        return new StockViewHolder(mTextView);
    }

    @Override
    public int getItemCount() {
        return stocks == null ? 0 : stocks.size();
    }

    static class StockViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public StockViewHolder(View view) {
            super(view);
            // The cast requires the view to be a TextView, which onCreateViewHolder always
            // supplies.
            textView = (TextView) view;
        }
    }

    public interface OnStockClickListener {
        void onStockClick(BaseStock stock, int position);
    }
}
