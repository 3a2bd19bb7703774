/*
 * Base for a detail panel that shows one value of type T. Subclasses inflate the view and fill it,
 * and this class holds the market settings they format with. The view is created lazily by
 * getRootView. Values arriving through onResult go straight to bindData, so market settings should
 * be set before data comes in.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.util.ValueListener;

import dz.astock.shiji.R;

public abstract class BaseDetailView<T> implements ValueListener<T> {

    protected Context context;

    protected int marketId;
    protected double priceScale;
    protected int decimals = 2;
    protected View rootView;
    protected boolean isSpecialMarket = false;
    protected int volumeUnit = 0;
    protected String[] unitNames;

    protected BaseDetailView(Context context) {
        this.context = context;
        this.unitNames = context.getResources().getStringArray(R.array.number_unit);
    }

    public void setPriceScale(double priceScale) {
        this.priceScale = priceScale;
    }

    public void setMarket(int marketId, int decimals) {
        this.marketId = marketId;
        this.decimals = decimals;
        // volumeUnit is taken from MarketCache.getDefaultMarketId for this market, and subclasses
        // use it as an hour offset on bar timestamps.
        volumeUnit = MarketCache.getDefaultMarketId(context, marketId);
        isSpecialMarket = MarketUtils.isSpecialMarket(marketId);
    }

    public void setDateFormat(String format) {

    }

    /**
     * Inflates only on the first call and returns the same view on every later call.
     */
    public final View getRootView() {
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflateView(inflater);
        }
        return rootView;
    }

    protected abstract View inflateView(LayoutInflater inflater);

    /**
     * Shows one value in the panel.
     */
    public abstract void bindData(T value);

    @Override
    public void onResult(T value) {
        bindData(value);
    }
}
