/*
 * Panel that shows one intraday trend point: time, price, change, change percent, volume, average
 * price and, where the layout has it, amount. inflateView finds the text views in the layout from
 * getLayoutId. bindData parses the point's string fields, compares price and average price against
 * the inherited priceScale to choose colors, and formats values with the inherited decimals and
 * market settings. bindData does nothing before the view exists or for null data.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.DateTimeUtils;
import app.util2.NumberUtils;
import app.util2.RatioUtils;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.entity.TrendData;

import dz.astock.shiji.R;

import java.text.DateFormat;
import java.util.Date;

public class TrendInfoPanel extends BaseDetailView<TrendData> {

    private TextView timeView;
    private TextView priceView;
    private TextView changeView;
    private TextView changePctView;
    private TextView dealView;
    private TextView avgPriceView;
    private TextView amountView;

    public TrendInfoPanel(Context context) {
        super(context);
    }

    @Override
    protected View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(getLayoutId(), null);

        timeView = view.findViewById(R.id.chart_trend_time_id);
        priceView = view.findViewById(R.id.chart_trend_price_id);
        changeView = view.findViewById(R.id.chart_trend_change_id);
        changePctView = view.findViewById(R.id.chart_trend_change_pct_id);
        dealView = view.findViewById(R.id.chart_trend_deal_id);
        avgPriceView = view.findViewById(R.id.chart_trend_price_avg_id);
        amountView = view.findViewById(R.id.chart_trend_amount_id);

        return view;
    }

    @Override
    public void bindData(TrendData trendData) {
        if (rootView == null || trendData == null) return;

        double price = NumberUtils.parseDouble(trendData.getNowPrice());
        double averagePrice = NumberUtils.parseDouble(trendData.getAveragePrice());
        long turnover = NumberUtils.parseLong(trendData.getTurnover());

        // Change and change percent are taken against priceScale; the same change picks the color
        // for the price, change and percent views.
        double change = RatioUtils.subtract(price, priceScale);
        double changePct = RatioUtils.changeRate(price, priceScale);

        String timeRaw = trendData.getTradeDay();
        // volumeUnit here resolves to the inherited member, because the local of that name is
        // declared further down. The day value gets volumeUnit hours and then getTimeMills minutes
        // added; with 9 and 30, that is the day value plus 9 hours 30 minutes.
        long timeInMillis = DateTimeUtils.parseDayMillis(timeRaw) + volumeUnit * 60 * 60 * 1000;

        long timeInMillis2 = timeInMillis + trendData.getTimeMills() * 60 * 1000;
        DateFormat timeFormat = DateTimeUtils.timeFormat;
        String time = timeFormat.format(new Date(timeInMillis2));

        String[] unitArray = context.getResources().getStringArray(R.array.number_unit);

        int chagneColor = UiUtil.getTrendColorByIndex(context, change, R.attr.market_stock_detail_chart_cross_line_value);

        timeView.setText(time);
        priceView.setText(RatioUtils.formatDefault(price, decimals));
        priceView.setTextColor(chagneColor);

        changeView.setText(RatioUtils.formatDefault(change, decimals));
        changeView.setTextColor(chagneColor);

        changePctView.setText(RatioUtils.formatSignedAmount(changePct, decimals));
        changePctView.setTextColor(chagneColor);


        // Turnover is divided by the market's volume unit before being formatted with the
        // number_unit names.
        final long volumeUnit = MarketCache.getVolumeUnit(context, marketId);
        double value = RatioUtils.divideByLong(turnover, volumeUnit);

        dealView.setText(RatioUtils.formatAmountUnits(value, decimals, isSpecialMarket, unitArray));

        avgPriceView.setText(RatioUtils.formatDefault(averagePrice, decimals));
        // The average price is colored by its own difference from priceScale, independently of the
        // price's color.
        final double ddd = RatioUtils.subtract(averagePrice, priceScale);
        int index = UiUtil.getTrendColorByIndex(context, ddd, R.attr.market_stock_detail_chart_cross_line_value);
        avgPriceView.setTextColor(index);

        // The amount view is optional in the layout; when it is absent, the amount is not parsed.
        if (amountView != null) {
            double amount = NumberUtils.parseDouble(trendData.getAmount());
            amountView.setText(RatioUtils.formatAmountCapped(amount, decimals, isSpecialMarket, unitArray));
        }

    }

    /**
     * As written this throws a NullPointerException, so inflateView succeeds only where a subclass
     * overrides it.
     */
    protected int getLayoutId() {
        throw null;
    }
}
