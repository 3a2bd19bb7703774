/*
 * Holds one intraday trend series and derives what the chart draws from it: price range, previous
 * close, per-point prices and timestamps, and session break rows. The range is computed once in
 * the constructor and then widened by pushUpdate. pushUpdate either updates the last minute bar in
 * place or appends a new bar built from a live quote. getTimestamps also fills the session break
 * list, so it must run before getSessionBreaks is read.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;

import app.util2.DateTimeUtils;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.RatioUtils;

import app.bus.callback.OnActionListener;

import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.main.market.chart.entity.StockChartBean;
import com.cyvivio.app.main.market.chart.widget.layer.CandleItem;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.TradeTimeHelper;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TrendData;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TrendChartData {

    private double minPrice;
    private final StockChartBean<TrendData> chartData;
    private double prevClose;
    private final boolean realtime;
    private double maxPrice;
    private final List<Integer> sessionBreaks = new ArrayList<>();

    /**
     * realtime and prevClose are assigned before computeExtremes runs, because it reads both when
     * a realtime point has no price.
     */
    public TrendChartData(StockChartBean<TrendData> chartData, double prevClose, boolean realtime) {
        this.chartData = chartData;
        this.realtime = realtime;
        this.prevClose = prevClose;

        Map<String, String> temp = computeExtremes(chartData);
        maxPrice = NumberUtils.parseDouble((temp.get("maxPrice")));
        minPrice = NumberUtils.parseDouble(temp.get("minPrice"));

        // Without a previous close the midpoint of the range is used: a max of 11 and a min of 9
        // give 10.
        if (Double.isNaN(prevClose)) {
            this.prevClose = (maxPrice + minPrice) / 2;
        }
    }

    /**
     * Returns the largest turnover among the items as a string, or an empty string when there is
     * no chart data. A turnover not smaller than the running value replaces it, and a parsing
     * failure stops the scan but keeps what was found so far.
     */
    private String sumTurnover() {
        if (chartData == null) {
            return "";
        }
        AbstractSet<TrendData> items = this.chartData.getItems();
        float d = 0;
        float curPrice = 0;
        int i = 0;
        try {
            for (TrendData item : items) {
                if (i == 0) {
                    curPrice = NumberUtils.parseFloat(item.getNowPrice());
                    d = NumberUtils.parseFloat(item.getTurnover());
                } else if (!(d > NumberUtils.parseFloat(item.getTurnover()))) {
                    d = NumberUtils.parseFloat(item.getTurnover());
                }

                CandleItem.CandleEntry entry = new CandleItem.CandleEntry(NumberUtils.parseFloat(item.getNowPrice()) - curPrice, NumberUtils.parseFloat(item.getTurnover()));
                curPrice = NumberUtils.parseFloat(item.getNowPrice());
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d + "";
    }

    public Map<String, List<String>> buildLeftScale(int indicatorViewNum, int decs) {
        // The scale map comes from IndicatorUtils; the first entry of "leftscale" is read as the
        // maximum and the last entry as the minimum.
        Map<String,List<String>> map = IndicatorUtils.buildScaleMap(indicatorViewNum, getMaxPrice()+"", getMinPrice()+"", getPrevClose()+"");
        List<String> leftscale=map.get("leftscale");
        float min = NumberUtils.parseFloat(leftscale.get(leftscale.size()-1));
        float max = NumberUtils.parseFloat(leftscale.get(0));

        int row = 30;
        // Bounds are fitted to 30 rows, then the first entry is rewritten with the formatted lower
        // bound and the last with the upper bound.
        double max1 = IndicatorUtils.getUpperBound(min, max, indicatorViewNum, row);
        String stringmax = NumberUtils.formatDecimal(max1, decs, true);
        double min1 = IndicatorUtils.getLowerBound(min, max, indicatorViewNum, row);
        String stringmin = NumberUtils.formatDecimal(min1, decs, true);
        leftscale.set(0,stringmin);
        leftscale.set(leftscale.size()-1,stringmax);
        map.put("leftscale",leftscale);
        return map;
    }

    public TrendData getLastData() {
        if (this.chartData != null && this.chartData.getItems().size() > 0) {
            int size = this.chartData.getItems().size();
            if (size > 0) {
                // Returns the last element in the item set's iteration order.
                TrendData[] items = this.chartData.getItems().toArray(new TrendData[size]);
                return items[size - 1];
            }
        }
        return null;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public double getTurnover() {
        return NumberUtils.parseDouble(sumTurnover());
    }

    public double getMinPrice() {
        return minPrice;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public List<String> getAveragePrices() {
        if(this.chartData ==null){
            return new ArrayList<>(0);
        }
        AbstractSet<TrendData> items = this.chartData.getItems();
        List<String> ave = new ArrayList<>();
        for (TrendData item : items) {
            ave.add(item.getAveragePrice());
        }
        return ave;
    }

    public List<String> getNowPrices() {
        if(this.chartData ==null){
            return new ArrayList<>(0);
        }
        AbstractSet<TrendData> items = this.chartData.getItems();
        List<String> prices = new ArrayList<>();
        for (TrendData item : items) {
            prices.add(item.getNowPrice());
        }
        return prices;
    }

    public List<Long> getTimestamps() {
        if(this.chartData ==null){
            return new ArrayList<>(0);
        }
        AbstractSet<TrendData> items = this.chartData.getItems();
        sessionBreaks.clear();
        List<Long> timestamps = new ArrayList<>();
        // Each timestamp is the trade day plus timeMills minutes, so timeMills 90 adds 5,400,000
        // ms to the parsed trade day.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Calendar calendarForPrev = Calendar.getInstance(Locale.CHINA);
        int i = 0;
        for (TrendData item : items) {
            long timeMills = item.getTimeMills();
            long l = DateTimeUtils.parseDateTimeOffset(item.getTradeDay(), timeMills * 60L * 1000L);
            calendar.setTimeInMillis(l);
            timestamps.add(l);

            if (i == 0) {
                calendarForPrev.setTimeInMillis(l);
            } else if (calendar.get(Calendar.DAY_OF_YEAR) != calendarForPrev.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == calendarForPrev.get(Calendar.YEAR)) {
                sessionBreaks.add(i);//把分割线所在行存入
                calendarForPrev.setTimeInMillis(l);
            }
            i++;
        }

        return timestamps;
    }

    public List<CandleItem.CandleEntry> getChartPoints() {
        if(this.chartData ==null){
            return new ArrayList<>(0);
        }
        AbstractSet<TrendData> items = this.chartData.getItems();
        List<CandleItem.CandleEntry> data = new ArrayList<>();
        float curPrice = 0f;
        int i = 0;
        for (TrendData item : items) {
            if (i == 0) {
                // The first point's change is taken against the chart's sort key and each later
                // one against the point before it. With a sort key of 10 and prices 10.5 and 10.2,
                // the changes are 0.5 and -0.3.
                curPrice = NumberUtils.parseFloat(this.chartData.getSortKey());
            }
            CandleItem.CandleEntry entry = new CandleItem.CandleEntry(NumberUtils.parseFloat(item.getNowPrice())
                    - curPrice,
                    NumberUtils.parseFloat(item.getTurnover()));

            curPrice = NumberUtils.parseFloat(item.getNowPrice());
            data.add(entry);
            i++;
        }
        return data;
    }

    public double getPrevClose() {
        return prevClose;
    }

    //计算最大值最小值
    private Map<String, String> computeExtremes(StockChartBean<TrendData> data) {
        if (data == null) return new HashMap<>(0);

        // Double.MIN_VALUE is the smallest positive double and marks "no value yet"; with no
        // items, both results become 0.0.
        double curmax = Double.MIN_VALUE;
        double curmin = Double.MAX_VALUE;
        double maxPrice;
        double minPrice;

        AbstractSet<TrendData> items = data.getItems();
        int i = 0;
        for (TrendData day : items) {
            maxPrice = NumberUtils.parseDouble(day.getNowPrice());
            minPrice = NumberUtils.parseDouble(day.getAveragePrice());

            // A realtime point with a zero price falls back to the previous close, or to its
            // average price if that close is zero or NaN.
            if (realtime && maxPrice == 0) {
                if (!RatioUtils.isZeroOrNaN(prevClose)) {
                    maxPrice = prevClose;
                } else {
                    maxPrice = minPrice;
                }
            }

            double max = Math.max(maxPrice, minPrice);
            double min = Math.min(maxPrice, minPrice);

            // After the first point, the running max only grows and the running min only moves to
            // smaller positive values, so zero prices do not pull the range down.
            if (i != 0) {
                max = Math.max(max, curmax);

                if (min < curmin && min > 0) {
                    curmin = min;
                }
            } else {
                curmin = min;
            }

            curmax = max;
            i++;
        }

        Map<String, String> retData = new HashMap<>();
        retData.put("maxPrice", (curmax == Double.MIN_VALUE ? 0.0 : curmax) + "");
        retData.put("minPrice", (curmin == Double.MAX_VALUE ? 0.0 : curmin) + "");

        return retData;
    }

    public void addData(TrendData trendData) {
        if (this.chartData != null) {
            this.chartData.getItems().add(trendData);
        }
    }

    public List<Integer> getSessionBreaks() {
        return sessionBreaks;
    }

    public void updateMaxPrice(double p) {
        if (Double.isNaN(p)) return;

        maxPrice = Math.max(p, maxPrice);
    }

    public void updateMinPrice(double p) {
        if (Double.isNaN(p)) return;

        // With no data yet, the new price becomes the minimum outright instead of being compared.
        minPrice = getLastData() == null ? p : Math.min(p, minPrice);
    }

    public void pushUpdate(Context context, Symbol s, OnActionListener actionListener) {
        try {
            // Only realtime series take pushes, and null symbols are ignored.
            if (s == null || !realtime) {
                return;
            }

            TradeTimeHelper timeHelper = TradeTimeHelper.getInstance();
            String serverTime = s.serverTime;
            String tradeDay = timeHelper.getTradeDay(serverTime);
            long currTimeMills = DateTimeUtils.parseDateTime(serverTime);
            long lastTradeTime = DateTimeUtils.parseDateTime(tradeDay);
            // Minutes since the trade day start, counted from 1: a server time 90 s after it gives
            // 90000 / 60000 + 1 = 2.
            long minute = (currTimeMills - lastTradeTime) / 60000 + 1;

            TrendData trendData = getLastData();
            if (trendData != null) {
                long mill = trendData.getTimeMills();
                // A later minute appends a bar, the same minute updates the last bar, and an
                // earlier minute is only logged.
                if (minute > mill) {
                    addData(buildPushData(minute, tradeDay, s, trendData));
                } else if (mill == minute) {
                    applySymbol(trendData, s);
                } else {
                    PrintUtils.debugLogger.log("push trend 推送时间比最一根分时线要小，时间异常。");
                }
            } else {
                // On an empty series, a bar is created only inside trading hours.
                if (timeHelper.isInTradingHours(MarketCache.getMarketInfo(context, s.market), serverTime)) {
                    addData(buildPushData(minute, tradeDay, s, null));
                }
            }

            // The listener is told with code 0 whenever the update ran, including when nothing was
            // added or changed.
            if (actionListener != null) {
                actionListener.onAction(0, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TrendData buildPushData(long minute, String tradeDay, Symbol s, TrendData last) {
        // The new bar is built from the previous bar, or from null for the first bar, and then
        // gets its own minute and trade day.
        TrendData data = new TrendData(last);
        data.setTimeMills(minute);
        data.setTradeDay(tradeDay);

        applySymbol(data, s);

        // Minutes past one day are logged, but the bar is still returned.
        if (minute >= 24 * 60) {
            PrintUtils.debugLogger.error("TREND_PUSH", "minute>>" + minute);
        }
        return data;
    }

    private void applySymbol(TrendData data, @NotNull Symbol s) {
        // Zero or NaN quote fields leave the bar's existing values in place.
        if (!RatioUtils.isZeroOrNaN(s.price)) {
            data.setNowPrice(String.valueOf(s.price));
            // On an empty series this runs before addData, so updateMinPrice sees no data and
            // resets the minimum to this price.
            updateMaxPrice(s.price);
            updateMinPrice(s.price);
        }

        if (!RatioUtils.isZeroOrNaN(s.average)) {
            data.setAveragePrice(String.valueOf(s.average));
        }

        if (!RatioUtils.isZeroOrNaN(s.currVolume)) {
            // The price read here is the one just written above, so volume is valued at the
            // current quote: 200 more shares at 10.5 add 2,100 to the amount.
            double price = NumberUtils.parseDouble(data.getNowPrice());
            data.setTurnover(String.valueOf(NumberUtils.parseDouble(data.getTurnover()) + s.currVolume));
            data.setAmount(String.valueOf(NumberUtils.parseDouble(data.getAmount()) + s.currVolume * price));
        }

        // For stock markets, a non-zero quote amount overwrites the amount summed above.
        if (MarketUtils.isStockMarket(s.market)) {
            if (!RatioUtils.isZeroOrNaN(s.amount)) {
                data.setAmount(String.valueOf(s.amount));
            }
        }
    }
}
