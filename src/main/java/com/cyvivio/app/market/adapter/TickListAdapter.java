/*
 * Shows trade ticks as rows of time with flag, price and volume; each row is a TickRowView built
 * in code. The adapter keeps its own list in the reverse of the order passed to setTicks.
 * appendTicks and prependTicks add to that list, and getLatestTick reads its last element. The int
 * set through setDecimals reaches bindTick as its market value, from which bindTick derives price
 * decimals, volume unit and time offset.
 */
package com.cyvivio.app.market.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UiUtil;
import app.util2.DateTimeUtils;
import app.util2.ListUtils;
import app.util2.RatioUtils;

import com.cyvivio.app.market.handicap.TickRowView;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.Tick;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TickListAdapter extends RecyclerView.Adapter<TickListAdapter.TickViewHolder> {

    private final Context context;
    private int decimals;
    private List<Tick> ticks;

    public TickListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public TickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows start with empty texts in the default tick colour at size 14, with a fixed height
        // of pxToDp(25).
        int defaultTextColor = UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_teletext_tick_text);
        TickRowView tickRowView = new TickRowView(context);
        tickRowView.setTimeText("", defaultTextColor, 14);
        tickRowView.setPriceText("", defaultTextColor, 14);
        tickRowView.setVolumeText("", defaultTextColor, 14);
        tickRowView.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtil.pxToDp(25)));
        return new TickViewHolder(tickRowView, tickRowView.getView());
    }

    @Override
    public void onBindViewHolder(TickViewHolder viewHolder, int position) {
        Tick tick = getTick(position);
        if (tick != null){
            viewHolder.bindTick(context, tick, decimals);
        }
    }

    @Override
    public int getItemCount() {
        return ticks != null ? ticks.size() : 0;
    }

    /**
     * A null list keeps the current ticks but still notifies. Otherwise the list is rebuilt in
     * reverse: [t1, t2, t3] is stored as [t3, t2, t1].
     */
    public void setTicks(List<Tick> newTicks) {
        if (newTicks != null){
            if (ticks == null){
                ticks = new ArrayList<>();
            }
            ticks.clear();

            // stored in reverse order of the given list
            for (int i = newTicks.size() - 1;i >= 0;i--){
                ticks.add(newTicks.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing until setTicks has run once. The given list is reversed in place, so the caller
     * sees its order changed, and is then merged with the current ticks by ListUtils.mergeLists.
     */
    public void appendTicks(List<Tick> tickList) {
        if (ticks == null || tickList == null){
            return;
        }

        Collections.reverse(tickList);
        ticks = ListUtils.mergeLists(ticks, tickList);
        notifyDataSetChanged();
    }

    /**
     * Each tick is inserted at index 0 in turn, so the given order ends up reversed at the front:
     * prepending [a, b] to [x] gives [b, a, x]. Does nothing until setTicks has run once.
     */
    public void prependTicks(List<Tick> tickList) {
        if (ticks != null){
            for (Tick t : tickList){
                ticks.add(0, t);
            }
            notifyDataSetChanged();
        }
    }

    static class TickViewHolder extends RecyclerView.ViewHolder {
        TickRowView textRow;


        TickViewHolder(TickRowView textRow, View itemView) {
            super(itemView);
            this.textRow = textRow;
        }

        /**
         * Flag "A" colours price and volume with the up colour, "B" with the down colour, and any
         * other flag with the default tick colour. The time column always uses the default colour.
         */
        private void bindTick(Context context, Tick tick, int market) {
            String code = tick.getFlagString();
            int textColor;
            if ("A".equals(code)){
                textColor = UiUtil.getThemeAttrColor(context, R.attr.up_color);
            }
            else if ("B".equals(code)){
                textColor = UiUtil.getThemeAttrColor(context, R.attr.down_color);
            }else{
                textColor = UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_teletext_tick_text);
            }

            int decimals = MarketUtils.getDecimals(market);
            long volumeUnit = MarketCache.getVolumeUnit(context, market);
            // The returned value is used as an hour offset when parsing the tick time; for
            // example, 8 becomes 8 × 3600 × 1000 = 28,800,000 ms.
            int timeZoneHours = MarketCache.getDefaultMarketId(context, market);
            long timeMillis = DateTimeUtils.parseDateTimeOffset(tick.time, timeZoneHours * 3600 * 1000);
            double volume = RatioUtils.divideByLong(tick.volume, volumeUnit);

            // The time text is HH:mm:ss, a space and the flag, e.g. "09:30:05 A".
            String time = DateTimeUtils.formatMillis(timeMillis, "HH:mm:ss");
            int defaultTickColor = UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_teletext_tick_text);
            textRow.setTimeText(time + " " + code, defaultTickColor, 14);
            textRow.setPriceText(RatioUtils.formatDefault(tick.price, decimals), textColor, 14);
            textRow.setVolumeText(RatioUtils.formatAmountUnits(volume, decimals, true, null), textColor, 14);
        }
    }

    /**
     * Null for negative or past-the-end positions and before setTicks; onBindViewHolder skips such
     * rows.
     */
    public Tick getTick(int position){
        return ticks != null && ticks.size() > position && position >= 0 ? ticks.get(position) : null;
    }

    /**
     * Last element of the stored list. Null when the list is empty or unset, since the index
     * becomes -1.
     */
    public Tick getLatestTick(){
        return getTick(getItemCount() - 1);
    }

    /**
     * The value is passed to bindTick as its market argument on every bind.
     */
    public void setDecimals(int market) {
        this.decimals = market;
    }

    public List<Tick> getTicks() {
        return ticks;
    }
}
