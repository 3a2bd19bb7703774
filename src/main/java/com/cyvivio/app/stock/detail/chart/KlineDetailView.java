/*
 * Fills a fixed set of text views with one candlestick bar's date, open, high, low, close, change
 * and volume figures. getRootView inflates the layout and caches the views. bindData then formats
 * the bar with the decimals and unit names set through the base class, and colors each price by
 * its move against the previous close.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util2.DateTimeUtils;
import app.util2.RatioUtils;
import app.util2.ViewUtils;

import app.util.UiUtil;

import com.cyvivio.app.main.market.chart.entity.ChartSignalBinding;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.quotation.MarketCache;

import dz.astock.shiji.R;

public class KlineDetailView extends BaseDetailView<ChartSignalBinding> {

    private TextView dateView;
    private TextView openView;
    private TextView highView;
    private TextView lowView;
    private TextView closeView;
    private TextView changePctView;
    private TextView changeView;
    private TextView volumeView;
    private TextView amountView;

    /**
     * Pattern passed to DateTimeUtils.formatMillis; it stays null until setDateFormat is called.
     */
    private String dateFormat;

    public KlineDetailView(Context context) {
        super(context);
    }

    @Override
    public void setDateFormat(String format) {
        this.dateFormat = format;
    }

    @Override
    protected View inflateView(LayoutInflater inflater) {
        // The layout is inflated without a parent, so the caller decides where the view is
        // attached.
        View root = inflater.inflate(getLayoutRes(), null);

        dateView = root.findViewById(R.id.chart_kline_date_id);
        openView = root.findViewById(R.id.chart_kline_open_id);
        highView = root.findViewById(R.id.chart_kline_high_id);
        lowView = root.findViewById(R.id.chart_kline_low_id);
        closeView = root.findViewById(R.id.chart_kline_close_id);
        changePctView = root.findViewById(R.id.chart_kline_change_pct_id);
        changeView = root.findViewById(R.id.chart_kline_change_id);
        volumeView = root.findViewById(R.id.chart_kline_volume_id);
        amountView = root.findViewById(R.id.chart_kline_amount_id);

        return root;
    }

    protected int getLayoutRes() {
        throw null;
    }

    @Override
    public void bindData(ChartSignalBinding binding) {
        // Nothing is drawn until getRootView has inflated the views.
        if (rootView == null) {
            return;
        }

        // The panel is made visible even when the binding carries no bar.
        rootView.setVisibility(View.VISIBLE);
        CandleSeries.KlineBar bar = binding.item;
        if (bar == null) {
            return;
        }

        double preClose = bar.getPrevClose();
        double open = bar.getOpen();
        double high = bar.getHigh();
        double low = bar.getLow();
        double close = bar.getClose();
        // The timestamp is shifted by volumeUnit hours before formatting: for example, volumeUnit
        // 8 adds 8 × 3,600,000 = 28,800,000 ms.
        long l = bar.getTimestamp() + volumeUnit * 60 * 60 * 1000;
        // Rate and difference are both taken against the previous close: a close of 10.5 on a
        // previous close of 10 gives a difference of 0.5.
        double rate = RatioUtils.changeRate(close, preClose);
        double diff = RatioUtils.subtract(close, preClose);
        String text = DateTimeUtils.formatMillis(l, dateFormat);

        dateView.setText(text);
        ViewUtils.postAutoScaleText(dateView);
        openView.setText(RatioUtils.formatDefault(open, this.decimals));
        highView.setText(RatioUtils.formatDefault(high, this.decimals));
        lowView.setText(RatioUtils.formatDefault(low, this.decimals));
        closeView.setText(RatioUtils.formatDefault(close, this.decimals));
        String pcText = RatioUtils.formatSignedAmount(rate, this.decimals);
        changePctView.setText(pcText);
        changePctView.setTextColor(UiUtil.getTrendColorByIndex(context, rate, R.attr.market_stock_detail_chart_cross_line_value));
        ViewUtils.postAutoScaleText(changePctView);
        // Open, high and low are each colored by their own distance from the previous close, not
        // by the bar's overall change.
        openView.setTextColor(UiUtil.getTrendColorByIndex(context, RatioUtils.subtract(open, preClose), R.attr.market_stock_detail_chart_cross_line_value));
        highView.setTextColor(UiUtil.getTrendColorByIndex(context, RatioUtils.subtract(high, preClose), R.attr.market_stock_detail_chart_cross_line_value));
        lowView.setTextColor(UiUtil.getTrendColorByIndex(context, RatioUtils.subtract(low, preClose), R.attr.market_stock_detail_chart_cross_line_value));
        // Close is passed a change of 0, so it always gets the color chosen for no change.
        closeView.setTextColor(UiUtil.getTrendColorByIndex(context, 0, R.attr.market_stock_detail_chart_cross_line_value));

        // The change, volume and amount views are optional in the layout and are filled only when
        // present.
        if (changeView != null) {
            changeView.setText(RatioUtils.formatSignedOrDash(diff, decimals));
            changeView.setTextColor(UiUtil.getTrendColorByIndex(context, diff, R.attr.market_stock_detail_chart_cross_line_value));
        }

        if (volumeView != null) {
            // Raw volume is divided by the market's volume unit from MarketCache, then formatted
            // with the unit names loaded in the base class.
            float value = bar.getVolume() / MarketCache.getVolumeUnit(context, marketId);
            volumeView.setText(RatioUtils.formatAmountUnits(value, decimals, isSpecialMarket, unitNames));
        }

        if (amountView != null) {
            amountView.setText(RatioUtils.formatAmountCapped(bar.getAmount(), decimals, isSpecialMarket, unitNames));
        }
    }
}
