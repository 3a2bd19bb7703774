/*
 * Binds a list of Tick trades to RecyclerView rows that show time, price and volume, coloring the
 * price by trade direction. The adapter owns the list; setTicks, replaceTicks, prependTicks and
 * loadTicks replace or extend it, and each of them calls notifyDataSetChanged. loadTicks also
 * trims trailing ticks that fall on another trade day. market, priceDigits and layoutType shape
 * the formatting at bind time, and layoutType also decides which view ids hold price and volume
 * when a holder is created.
 */
package com.cyvivio.app.market.teletext.tick;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UiUtil;
import app.util2.DateTimeUtils;
import app.util2.PrintUtils;
import app.util2.RatioUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.TradeTimeHelper;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Tick;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 成交明细的adpater。
 */
public class TickAdapter extends RecyclerView.Adapter<TickAdapter.TickViewHolder> {
    private final Context context;
    private List<Tick> ticks;
    private int priceDigits;

    private int market;
    /**
     * When nonzero, the total height that ten rows share; onBindViewHolder divides it by 10.
     */
    private int fixedRowHeight;
    /**
     * Value 2 swaps the price and volume view ids and left-aligns the volume; values 2 and 3
     * append the trade flag to the time.
     */
    private int layoutType;
    private float textSize;

    public TickAdapter(Context context, int priceDigits) {
        this(context, priceDigits, 0);
    }

    public TickAdapter(Context context, int priceDigits, int layoutType) {
        this.context = context;
        ticks = new ArrayList<>(10);
        this.priceDigits = priceDigits;
        this.layoutType = layoutType;
        setTextSize(10);
    }

    /**
     * Applied to all three text views on every bind, so it overrides the 13 or 10 that
     * TickViewHolder sets.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Clears the list first, then inserts everything at index 0 of the now empty list. Unlike
     * setTicks, an empty input empties the adapter.
     */
    public void replaceTicks(List<Tick> tickList) {
        ticks.clear();
        this.ticks.addAll(0, tickList);
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for any index outside the list, including -1 when the list
     * is empty.
     */
    public Tick getTick(int index) {
        if (ticks.size() > index && index >= 0) {
            return ticks.get(index);
        }
        return  null;
    }

    public void setPriceDigits(int priceDigits) {
        this.priceDigits = priceDigits;
    }

    public void setFixedRowHeight(int fixedHeight) {
        this.fixedRowHeight = fixedHeight;
    }

    public void setMarket(int market) {
        this.market = market;
    }

    /**
     * onBindViewHolder uses the new value at once, but the view-id mapping changes only for
     * holders created after this call.
     */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public void onBindViewHolder(TickViewHolder holder, int position) {
        Tick tick = getTick(position);
        // Defaults to 17 dp, while a fixed height of 400 px gives 40 px per row. Either way the
        // height is then raised to the measured text height if the text would not fit.
        int rowHeight = ViewUtils.dpToPx(context, 17);

        if (fixedRowHeight != 0) {
            rowHeight = fixedRowHeight / 10;
        }

        holder.timeView.setTextSize(textSize);
        holder.firstValueView.setTextSize(textSize);
        holder.secondValueView.setTextSize(textSize);

        float textHeight = ViewUtils.getTextHeight(holder.timeView.getPaint());
        if (textHeight > rowHeight) {
            rowHeight = (int)textHeight;
        }

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.height = rowHeight;
        holder.itemView.setLayoutParams(layoutParams);

        if (tick != null) {
            // Maps flag 1 to 1, flag 2 to -1 and any other value to 0, which serves as the trend
            // index for the price color.
            int flag = tick.flag == 1 ? 1 : (tick.flag == 2 ? -1 : 0);
            int priceColor = UiUtil.getTrendColorByIndex(context, flag, R.attr.market_stock_detail_tick_value);

            // The market's default id is multiplied by 3600 * 1000 and applied as an hour offset
            // in milliseconds; a value of 8 gives 28,800,000 ms.
            String timeString = DateTimeUtils.formatMillis(DateTimeUtils.parseDateTimeOffset(tick.time, MarketCache.getDefaultMarketId(context, market) * 3600 * 1000), "HH:mm");
            String orderFlag = layoutType == 2 || layoutType == 3 ? " " + tick.getFlagString() : "";

            holder.timeView.setText(timeString + orderFlag);
            holder.timeView.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_tick_value));

            // The volume is divided by the market's volume unit. With a unit of 100, a volume of
            // 500,000 becomes 5,000, which gets no decimals under digitsFor's 10,000 threshold.
            long m = MarketCache.getVolumeUnit(context, market);
            double v = RatioUtils.divideByLong(tick.volume, m);

            String txt = RatioUtils.formatAmountCapped(v, digitsFor(v, priceDigits), true, null);
            holder.secondValueView.setText(txt);
            // With layoutType 2 the volume sits on the left, so it is start-aligned.
            if (layoutType == 2) {
                holder.secondValueView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else {
                holder.secondValueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }
            holder.firstValueView.setText(RatioUtils.formatDefault(tick.price, priceDigits));
            holder.firstValueView.setTextColor(priceColor);

            ViewUtils.postAutoScaleText(holder.secondValueView);
            ViewUtils.postAutoScaleText(holder.firstValueView);
            ViewUtils.postAutoScaleText(holder.timeView);
        }
    }

    public int getTickCount() {
        return ticks.size();
    }

    /**
     * 获取最后一笔成交。
     */
    public Tick getLastTick() {
        // getTick already returns null for index -1, so an empty list yields null without reaching
        // the catch.
        try {
            return getTick(getTickCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public List<Tick> getTicks() {
        return this.ticks;
    }

    @Override
    public TickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(context).inflate(R.layout.item_tick, parent, false);
        return new TickViewHolder(view, layoutType);
    }

    /**
     * 设置tick数据。
     */
    public void setTicks(List<Tick> tickList) {
        // Null or empty input is ignored, and the current ticks stay on screen.
        if (tickList != null && tickList.size() > 0) {
            ticks.clear();
            ticks.addAll(tickList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return ticks.size();
    }

    /**
     * 加入逐笔数据。
     */
    public void prependTicks(List<Tick> tickList) {
        // The newest ticks go to the front, and past 100,000 entries the oldest ones at the tail
        // are dropped. For example, 99,990 held plus 20 new gives 100,010, so 10 are removed from
        // the end.
        ticks.addAll(0, tickList);
        if (ticks.size() > 100000) {
            ticks.subList(100000, ticks.size()).clear();
        }
        notifyDataSetChanged();
    }

    static class TickViewHolder extends RecyclerView.ViewHolder {
        TextView firstValueView;
        TextView secondValueView;
        TextView timeView;

        /**
         * For layoutType 2 the ids are swapped: firstValueView, which onBindViewHolder fills with
         * the price, is the view with id volume_id, and secondValueView, which gets the volume, is
         * price_id.
         */
        TickViewHolder(View itemView, int layoutType) {
            super(itemView);
            timeView = itemView.findViewById(R.id.time_id);
            if (layoutType == 2) {
                firstValueView = itemView.findViewById(R.id.volume_id);
                secondValueView = itemView.findViewById(R.id.price_id);

                timeView.setTextSize(13);
                firstValueView.setTextSize(13);
                secondValueView.setTextSize(13);
            } else {
                firstValueView = itemView.findViewById(R.id.price_id);
                secondValueView = itemView.findViewById(R.id.volume_id);

                timeView.setTextSize(10);
                firstValueView.setTextSize(10);
                secondValueView.setTextSize(10);
            }

            timeView.setTextColor(UiUtil.getThemeAttrColor(itemView.getContext(), R.attr.market_stock_detail_tick_title));
            firstValueView.setTextColor(UiUtil.getThemeAttrColor(itemView.getContext(), R.attr.market_stock_detail_tick_value));
            secondValueView.setTextColor(UiUtil.getThemeAttrColor(itemView.getContext(), R.attr.market_stock_detail_tick_value));
        }
    }

    /**
     * 低于阈值的数量不显示小数。
     */
    private int digitsFor(double value, int fixedDigits) {
        // Special markets and the default case need 10,000, and other and warrant markets need
        // 1,000, before fixedDigits decimals are shown. A value of 999.5 in a warrant market
        // therefore gets 0 digits.
        if (MarketUtils.isSpecialMarket(market)) {
            return value >= 10000 ? fixedDigits : 0;
        } else if (
                MarketUtils.isOtherMarket(market)
                        || MarketUtils.isWarrantMarket(market)
        ) {
            return value >= 1000 ? fixedDigits : 0;
        } else {
            return value >= 10000 ? fixedDigits : 0;
        }
    }

    /**
     * 加载逐笔成交。
     */
    public void loadTicks(List<Tick> ticks) {
        this.ticks.clear();
        this.ticks.addAll(ticks);

        // No-tick and index markets skip the trade-day trim and keep every tick.
        if(!MarketUtils.isNoTickMarket(market) && !MarketUtils.isIndexMarket(market)) {
            removeStaleTicks();
        }

        notifyDataSetChanged();
    }

    /**
     * Drops ticks from the end while their trade day differs from the first tick's trade day, so a
     * night session stays with the day it opens. The first tick always matches itself, so the list
     * is never emptied. If an exception occurs, it is logged and the list stays partly trimmed.
     */
    private void removeStaleTicks() {
        // A local alias of the adapter's list, so removals change the data on screen; loadTicks
        // calls notifyDataSetChanged afterward.
        List<Tick> ticks = this.ticks;
        try {
            if (ticks.size() > 0) {
                // 去掉末尾与第一笔交易日不同的数据。
                int lastPosition;
                TradeTimeHelper timeHelper = TradeTimeHelper.getInstance();
                MarketInfo marketInfo = MarketCache.getMarketInfo(context, market);
                String time = timeHelper.getTradeDayOf(ticks.get(0).serverTime, marketInfo, null);
                String s;
                // Each pass checks only the current last tick and stops at the first match from
                // the end. Ticks before that point are kept even if their trade day differs from
                // the first tick's.
                while (ticks.size() > 0) {
                    lastPosition = ticks.size() - 1;
                    s = timeHelper.getTradeDayOf(ticks.get(lastPosition).serverTime, marketInfo, null);
                    if (time.equals(s)) {
                        break;
                    } else {
                        ticks.remove(lastPosition);
                        PrintUtils.debugLogger.d("tick", "过滤这个时间：" + s);
                    }
                }
            }
        } catch (Exception e) {
            PrintUtils.debugLogger.e("tick", "执行分明明细过滤失败。", e);
        }
    }
}
