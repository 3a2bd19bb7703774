/*
 * Lists hot stocks with name, code, price and change percent, followed by one extra row that reads
 * as a load-more prompt. setStocks appends that extra row by adding BaseStock.createEmpty() to the
 * given list. onBindViewHolder treats any stock with marketId -1 as the prompt. Clicks on any row,
 * the prompt included, go to the ItemBinder set through setOnItemClickListener, together with the
 * stock and its index.
 */
package com.cyvivio.app.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemBinder;
import app.util.UiUtil;
import app.util2.NumberUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketUtils;

import dz.astock.shiji.R;

import java.util.List;

public class HotStockAdapter extends RecyclerView.Adapter<HotStockAdapter.HotStockViewHolder> {

    private Context context;
    private List<BaseStock> stocks;
    private LayoutInflater inflater;
    private ItemBinder<BaseStock> clickListener;

    public HotStockAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public HotStockAdapter.HotStockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_market_hot_stk, null);
        return new HotStockViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotStockAdapter.HotStockViewHolder holder, int position) {
        // Uses the holder's adapter position rather than the position argument; the click callback
        // receives this index as captured at bind time.
        int index = holder.getAdapterPosition();
        BaseStock stock = stocks.get(index);
        // the trailing empty stock is shown as the "load more" item
        int emptyPlace = -1;
        // Prompt row: the text fields are cleared, and the price field is reused for the load-more
        // text at size 16 in the loading colour.
        if (stock.marketId == emptyPlace){
            holder.nameView.setText("");
            holder.codeView.setText("");
            holder.changePctView.setText("");
            holder.priceView.setText(R.string.click_load_more);
            holder.priceView.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.quote_list_loading));
            holder.priceView.setTextSize(16);
        }else {
            int decimals = MarketUtils.getDecimals(stock.marketId);

            holder.nameView.setText(TextUtils.isEmpty(stock.name) ? "--" : stock.name);
            holder.codeView.setText(TextUtils.isEmpty(stock.code) ? "--" : stock.code);
            // The size is set back to 18 because a recycled holder may have shown the prompt at
            // 16.
            holder.priceView.setTextSize(18);

            double nowPrice;
            // A NaN or zero price falls back to the last close, and "--" is shown if the last
            // close is NaN too. For example, a price of 0 with a lastClose of 12.34 shows 12.34
            // using the market's decimals.
            if (Double.isNaN(stock.price) || stock.price == 0){
                nowPrice = stock.lastClose;
                holder.priceView.setText(Double.isNaN(stock.lastClose) ? "--" : NumberUtils.formatDecimal(nowPrice, decimals, true));
            }else {
                nowPrice = stock.price;
                holder.priceView.setText(NumberUtils.formatDecimal(nowPrice, decimals, true));
            }
            // Price and change percent share one trend colour taken from the change percent, even
            // when the price text came from the last close.
            double changePct = stock.getChangePct();
            holder.changePctView.setText(Double.isNaN(changePct) ? "--" : NumberUtils.formatSignedPercent(changePct, 2));
            int color = UiUtil.getTrendColorByIndex(context, changePct, R.attr.quote_list_item_title);
            holder.priceView.setTextColor(color);
            holder.changePctView.setTextColor(color);
        }

        // The listener is read when the click happens, so setting it after binding still takes
        // effect.
        holder.itemView.setOnClickListener(view -> {
            if (clickListener != null){
                clickListener.bindItem(holder.itemView, stock, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows until setStocks has received a non-empty list.
        return stocks == null ? 0 : stocks.size();
    }


    public void setOnItemClickListener(ItemBinder<BaseStock> listener) {
        this.clickListener = listener;
    }

    /**
     * Returns the stored list, with the extra prompt row at its end.
     */
    public List<BaseStock> getStocks() {
        return stocks;
    }

    /**
     * Keeps the caller's list itself and adds the prompt row to it, so that list grows by one on
     * every call. A null or empty list is ignored and the old rows stay.
     */
    public void setStocks(List<BaseStock> stocks) {
        if (stocks != null && stocks.size() > 0){
            this.stocks = stocks;
            this.stocks.add(BaseStock.createEmpty());
            notifyDataSetChanged();
        }
    }

    static class HotStockViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView priceView;
        TextView changePctView;

        HotStockViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.stock_name_id);
            codeView = (TextView) view.findViewById(R.id.stock_code_id);
            priceView = (TextView) view.findViewById(R.id.stk_price);
            changePctView = (TextView) view.findViewById(R.id.stk_change_pct);
        }
    }
}
