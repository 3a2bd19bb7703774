/*
 * Shows trade statistics as rows of price, volume and a volume bar, with an optional buy/sell
 * proportion strip. Callers pass rows through setStatistics and set the reference values with the
 * setters: basePrice for colouring, baseVolume for bar length and decimals for price text. These
 * values are read at bind time, so they should be set before setStatistics triggers a redraw. The
 * view holder fixes column widths once, at creation, from the screen width and the mode.
 * onBindViewHolder fills the texts and posts the bar sizing until after the row has been laid out.
 */
package com.cyvivio.app.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UiUtil;
import app.util2.RatioUtils;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.widget.ProportionLayout;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class DealStatisticsAdapter extends RecyclerView.Adapter<DealStatisticsAdapter.DealStatisticsViewHolder> {
    private Context context;
    private List<DealStatistics> statistics;
    private double baseVolume;
    private double basePrice;
    /**
     * Decimals for the price text only; volume decimals come from each row's market.
     */
    private int decimals = 2;
    // 1: normal layout, 2: mini layout
    private int mode = 1;

    /**
     * Uses mode 1. Any mode other than 2 gets the normal layout with the proportion strip.
     */
    public DealStatisticsAdapter(Context context) {
        this(context, 1);
    }

    /**
     * The mode stays fixed for the adapter's life, because each view holder sizes its columns from
     * it when it is created.
     */
    public DealStatisticsAdapter(Context context, int mode) {
        this.context = context;
        this.statistics = new ArrayList<>(10);
        this.mode = mode;
    }

    /**
     * Returns null for positions at or past the end, and onBindViewHolder then leaves the row
     * unchanged.
     */
    public DealStatistics getStatistic(int position){
        if (statistics != null && statistics.size() > position){
            return statistics.get(position);
        }
        return null;
    }

    @Override
    public DealStatisticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout params declared on the item's root in XML are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_market_stock_detail_teletext_tab4_item, null);
        return new DealStatisticsViewHolder(view, mode);
    }

    @Override
    public void onBindViewHolder(DealStatisticsViewHolder viewHolder, int position) {
        DealStatistics item = getStatistic(position);
        if (item == null){
            return;
        }
        if (mode != 2){
            // Strip colours are read from the theme again on every bind, not only when the holder
            // is created.
            viewHolder.bindProportionLabels(viewHolder.itemView.getContext());
            viewHolder.proportionLayout.setVisibility(View.VISIBLE);
            // With no volume on either side, the whole strip is drawn as the centre segment (0,
            // 100, 0). Otherwise the buy and sell volumes, truncated to int, set the left and
            // right shares.
            if (item.buyVolume == 0 && item.sellVolume == 0){
                viewHolder.proportionLayout.setProportionValues(0, 100, 0);
            }else {
                viewHolder.proportionLayout.setProportionValues((int) item.buyVolume, 0, (int) item.sellVolume);
            }

            // The labels show the buy and sell rates as percentages with two decimals; the arrows
            // are reset after the texts are set.
            String buyText = RatioUtils.formatPercentValue(item.getBuyRate(), 2);
            String sellText = RatioUtils.formatPercentValue(item.getSellRate(), 2);
            viewHolder.proportionLayout.setTexts(buyText, sellText);
            viewHolder.proportionLayout.resetArrows();

            // Text size is 14 in the normal layout and 10 in the mini layout.
            viewHolder.priceView.setTextSize(14);
            viewHolder.volumeView.setTextSize(14);
        }else {
            viewHolder.proportionLayout.setVisibility(View.GONE);
            viewHolder.priceView.setTextSize(10);
            viewHolder.volumeView.setTextSize(10);
        }

        // Price and volume take the trend colour of price minus basePrice. For example, a price of
        // 10.5 against a basePrice of 10.2 gives +0.3 and the colour UiUtil picks for a positive
        // change.
        double changed = RatioUtils.subtract(item.price, basePrice);
        int textColor = UiUtil.getTrendColorByIndex(context, changed, R.attr.market_stock_detail_tick_value);
        // Volume is shown in the market's unit: a volume of 25,000 with a unit of 100 becomes 250
        // before amount formatting.
        long volumeUnit = MarketCache.getVolumeUnit(context, item.market);
        double volume = RatioUtils.divideByLong(item.getVolume(), volumeUnit);

        viewHolder.priceView.setText(RatioUtils.formatDefault(item.price, decimals));
        viewHolder.priceView.setTextColor(textColor);
        viewHolder.volumeView.setTextColor(textColor);
        viewHolder.volumeView.setText(RatioUtils.formatAmountUnits(volume, MarketUtils.getDecimals(item.market), true, null));

        // Posted so the container has been measured; the width is read when the runnable runs, not
        // at bind time.
        viewHolder.volumeBarContainer.post(new Runnable() {
            @Override
            public void run() {
                int maxWidth = viewHolder.volumeBarContainer.getWidth();
                double rate = item.getVolumeRate(baseVolume);
                // If the container still has width 0, the bar uses a fallback of 50 pixels in mini
                // mode or 100 in normal mode.
                if (maxWidth == 0){
                    maxWidth = mode == 2 ? 50 : 100;
                }

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.volumeBar.getLayoutParams();
                if (params == null){
                    params = new FrameLayout.LayoutParams(0, UiUtil.pxToDp(12));
                }

                // The bar width is the container width scaled by the row's volume rate against
                // baseVolume, e.g. 200 px × 0.35 = 70 px. The bar takes the same colour as the
                // texts.
                params.width = (int) (maxWidth * rate);
                viewHolder.volumeBar.setLayoutParams(params);
                viewHolder.volumeBar.setBackgroundColor(textColor);
            }
        });
    }

    @Override
    public int getItemCount() {
        return statistics.size();
    }


    /**
     * Read by each bind's posted runnable through getVolumeRate, so a change only shows after rows
     * are bound again.
     */
    public void setBaseVolume(double baseVolume) {
        this.baseVolume = baseVolume;
    }

    /**
     * A null or empty list is ignored and the previous rows stay on screen. Otherwise the list is
     * copied into the adapter's own list.
     */
    public void setStatistics(List<DealStatistics> statisticsList) {
        if (statisticsList != null && statisticsList.size() > 0) {
            this.statistics.clear();
            this.statistics.addAll(statisticsList);
            notifyDataSetChanged();
        }
    }

    /**
     * Reference price for the up/down colouring; it takes effect on the next bind.
     */
    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    /**
     * Holds the row's views, and its constructor sizes the price, volume and proportion columns
     * for the adapter's mode.
     */
    static class DealStatisticsViewHolder extends RecyclerView.ViewHolder {
        View rootLayout;
        TextView priceView;
        TextView volumeView;
        View volumeBar;
        View volumeBarContainer;
        ProportionLayout proportionLayout;

        DealStatisticsViewHolder(View view, int mode) {
            super(view);
            rootLayout = view.findViewById(R.id.teletext_tab4_root_layout_id);
            priceView = (TextView) view.findViewById(R.id.hk_deal_price_id);
            View volumeParentView = view.findViewById(R.id.hk_deal_volume_parent_id);
            volumeView = (TextView) view.findViewById(R.id.hk_deal_volume_id);
            volumeBar = view.findViewById(R.id.hk_deal_volume_rate_id);
            volumeBarContainer = view.findViewById(R.id.hk_deal_volume_rate_layout_id);
            proportionLayout = (ProportionLayout) view.findViewById(R.id.hk_bs_rate_id);
            // The strip starts evenly split until the first bind sets real values.
            proportionLayout.setProportionValues(50, 0, 50);

            // adjust layout for different mode
            int margin = UiUtil.pxToDp(20);
            // The normal layout splits the screen width, less a pxToDp(20) margin, into 5, 6 and 7
            // eighteenths. For example, with 900 px left, price gets 250, volume 300 and the strip
            // 350, the last two each less pxToDp(5).
            float totalWidth = UiUtil.getScreenWidth() - margin;
            int priceWidth = (int) (5f / 18 * totalWidth);
            int volumeWidth = (int) (6f / 18 * totalWidth) - UiUtil.pxToDp(5);
            int propLabelWidth = (int) (7f / 18 * totalWidth) - UiUtil.pxToDp(5);
            // The mini layout shares a fixed pxToDp(126) between price (about 0.444) and volume
            // (5/9), together about the whole width. It gives the strip zero width and sets the
            // root to a fixed pxToDp(22) height, a white background and no padding.
            if (mode == 2){
                int miniTotalWidth = UiUtil.pxToDp(126);
                priceWidth = (int) (0.44444448f * miniTotalWidth);
                volumeWidth = (int) (5f / 9 * miniTotalWidth) - UiUtil.pxToDp(5);
                propLabelWidth = 0;

                RecyclerView.LayoutParams rootParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtil.pxToDp(22));
                rootLayout.setLayoutParams(rootParams);
                rootLayout.setBackgroundColor(UiUtil.getResColor(R.color.white));
                rootLayout.setPadding(0, 0, 0, 0);
            }
            // adjust layout parameters
            LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(priceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            priceParams.weight = 0;
            priceView.setLayoutParams(priceParams);

            LinearLayout.LayoutParams volumeParams = new LinearLayout.LayoutParams(volumeWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            volumeParams.weight = 0;
            volumeParams.leftMargin = UiUtil.pxToDp(5);
            volumeParentView.setLayoutParams(volumeParams);

            LinearLayout.LayoutParams propParams = new LinearLayout.LayoutParams(propLabelWidth, UiUtil.pxToDp(14));
            propParams.weight = 0;
            // No left gap is added before a zero-width strip, so mini mode leaves no stray space.
            propParams.leftMargin = propLabelWidth == 0 ? 0 : UiUtil.pxToDp(5);
            proportionLayout.setLayoutParams(propParams);

            bindProportionLabels(view.getContext());
        }

        /**
         * Applies the left, centre and right segment colours from theme attributes. It also runs
         * on every bind in the normal layout.
         */
        private void bindProportionLabels(Context context) {
            proportionLayout.setProportion(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_tick_hk_prop_left),
                    UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_tick_hk_prop_center),
                    UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_tick_hk_prop_right));
        }

    }
}
