/*
 * Computes trading-time facts for quotation screens: whether a minute falls in a session, which
 * trade day a timestamp belongs to, and a minute-by-minute trend series for charts. The trend
 * builder reads MarketInfo and session times from MarketCache and lists every session minute up to
 * the server time. It then matches raw server points to those minutes and fills gaps with
 * carried-forward or base prices. Trade-day answers come from MarketInfo: a night-session minute,
 * or a time between two trade days in a night-session market, goes to the next trade day. One
 * lazily created instance is shared through getInstance.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;
import android.text.TextUtils;

import app.util2.DateTimeUtils;
import app.util2.RatioUtils;

import com.cyvivio.app.main.market.quotation.entity.IOCTime;
import com.cyvivio.app.main.market.quotation.entity.ITradeTime;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.main.market.quotation.entity.TrendDataSet;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 股票的交易时间帮助类
 */
public class TradeTimeHelper {
    private static TradeTimeHelper instance;

    private TradeTimeHelper() {

    }

    public static TradeTimeHelper getInstance() {
        if (instance == null) {
            instance = new TradeTimeHelper();
        }
        return instance;
    }

    /**
     * A missing ITradeTime means no session, so isTradeTime returns false.
     */
    private IOCTime findOCTime(ITradeTime iTradeTime, long minuteTime) {
        if (iTradeTime != null) {
            return iTradeTime.findOCTimeBy(minuteTime);
        }
        return null;
    }

    /**
     * 构建分时的数据，按交易时间段补全缺失的分钟数据，供走势图展示
     *
     * @param trendDataSet 分时原始数据
     */
    public AbstractSet<TrendData> buildTrendData(Context app, TrendDataSet trendDataSet, int maxTime, boolean isAddZero) {
        // maxTime is passed on as the market id for the session-time lookup, and isAddZero is not
        // read.
        return buildTrendData(app, trendDataSet, maxTime);
    }

    /**
     * 构建分时的数据，按交易时间段补全缺失的分钟数据
     *
     * @param trendDataSet 分时原始数据
     */
    private AbstractSet<TrendData> buildTrendData(Context app, TrendDataSet trendDataSet, int marketForData) {
        List<TrendData> trendDataList = trendDataSet.trends;
        LinkedHashSet<TrendData> getTrendData = new LinkedHashSet<>();

        MarketInfo marketInfo = MarketCache.getMarketInfo(app, trendDataSet.market);

        // Session times from the cache take priority over the market's own session list when they
        // are present.
        SymbolOCTime symbolOCTime = MarketCache.getSymbolOCTime(app, marketForData);
        ITradeTime iTradeTime = symbolOCTime == null ? marketInfo : symbolOCTime;
        int decimalCount = MarketUtils.getDecimalCount(trendDataSet.market);
        // Stock markets use prevSettle as the base price and other markets use prevClose; this
        // base fills the minutes before the first matched server point.
        double prevClose = MarketCache.isStockMarket(app, trendDataSet.market) ? trendDataSet.prevSettle : trendDataSet.prevClose;
        // Without MarketInfo the raw points are returned unchanged and in order; MarketInfo is
        // needed even when session times exist because the trade-day list comes from it.
        if (iTradeTime == null || marketInfo == null) {
            getTrendData.addAll(trendDataList);
            return getTrendData;
        }

        int ocCount = symbolOCTime == null ? marketInfo.ocTimeList.size() : symbolOCTime.times.size();
        List<String> timeList = new ArrayList<>();

        int currDayIndex = -1;
        // Finds the trend day in the market's trade-day list in order to take the trade day before
        // it.
        for (int i = 0; i < marketInfo.tradeTimeList.size(); i++) {
            if (trendDataSet.day.equals(marketInfo.tradeTimeList.get(i))) {
                currDayIndex = i;
                break;
            }
        }

        String outsideDay = trendDataSet.day;
        long outSideTime = DateTimeUtils.parseDateTime(outsideDay);
        // When the day is first in the list or absent, the previous day is the time 24 hours
        // earlier.
        String prevDay = currDayIndex < 1 ? DateTimeUtils.formatDateTime(outSideTime - 24 * 60 * 60 * 1000) : marketInfo.tradeTimeList.get(currDayIndex - 1);
        long outsideTimePrevDay = DateTimeUtils.parseDateTime(prevDay);
        long serverTime = DateTimeUtils.parseDateTime(trendDataSet.serverTime);

        for (int i = 0; i < ocCount; i++) {//得到开市时间列表
            int outsideOpenTime = symbolOCTime == null ? marketInfo.ocTimeList.get(i).open : symbolOCTime.times.get(i).open;
            int outsideCloseTime = symbolOCTime == null ? marketInfo.ocTimeList.get(i).close : symbolOCTime.times.get(i).close;

            for (int min = outsideOpenTime; min <= outsideCloseTime; min++) {
                long curr;
                if (min < 0) {
                    // Negative minutes belong to a session that opens on the previous day: open
                    // -300 gives prevDay plus 1140 minutes, which is 19:00 on prevDay.
                    curr = outsideTimePrevDay + (min + 24 * 60) * 60 * 1000;
                } else {
                    curr = outSideTime + min * 60 * 1000;
                }
                // Minutes after the server time are not listed, so a live series ends at the
                // current minute; the <= bound includes both the open and the close minute.
                if (curr > serverTime) {
                    continue;
                }
                String formatTime = DateTimeUtils.formatDateTime(curr);
                timeList.add(formatTime);
            }
        }

        int minTime = timeList.size();
        List<TrendData> dataList = new ArrayList<>(minTime);

        boolean hasFirstData = false;
        int index = -1;
        TrendData lastData = null;
        for (int i = 0; i < minTime; i++) {
            String string = timeList.get(i);
            long localTimeLong = DateTimeUtils.parseDateTime(string);
            boolean finded = false;
            // Each listed minute scans all points, and the first point whose minute offset from
            // the trend day lands on the same instant is used.
            for (TrendData serverData : trendDataSet.trends) {
                //判断服务器返回的数据和本地计算的时线的时间是否一致
                if (localTimeLong == (outSideTime + serverData.getTimeMills() * 60 * 1000)) {
                    dataList.add(serverData);
                    lastData = serverData;
                    finded = true;
                    // index records the first listed minute that had server data and stays -1 when
                    // none matched.
                    if (!hasFirstData) {
                        index = i;
                        hasFirstData = true;
                    }
                    break;
                }
            }

            // A gap minute copies the last matched price and average, or empty strings before any
            // match, and its offset is counted from whichever day the minute falls on.
            if (!finded) {
                String nowPrice = "";
                String averagerPrice = "";
                if (lastData != null) {
                    nowPrice = lastData.getNowPrice();
                    averagerPrice = lastData.getAveragePrice();
                }

                TrendData trendData;
                long data;
                if (DateTimeUtils.normalizeServerTime(timeList.get(i)).equals(outsideDay)) {
                    data = (DateTimeUtils.parseDateTime(timeList.get(i)) - DateTimeUtils.parseDateTime(outsideDay)) / (60 * 1000);
                    trendData = new TrendData(data, nowPrice, outsideDay);
                } else {
                    data = (DateTimeUtils.parseDateTime(timeList.get(i)) - DateTimeUtils.parseDateTime(prevDay)) / (60 * 1000);
                    trendData = new TrendData(data, nowPrice, prevDay);
                }
                trendData.setAveragePrice(averagerPrice);
                dataList.add(trendData);
            }
        }

        //第一条服务器数据之前的分钟用前一交易日的价格填充
        if (index != 0) {
            String nowPrice = RatioUtils.formatDefault(prevClose, decimalCount);
            String averagePrice = RatioUtils.formatDefault(prevClose, decimalCount);

            // With index -1 this loop does nothing; with index 5 the first five minutes, all gaps,
            // get the formatted base price.
            for (int i = 0; i < index; i++) {
                dataList.get(i).setNowPrice(nowPrice);
                dataList.get(i).setAveragePrice(averagePrice);
            }
        }

        // LinkedHashSet keeps the minute order of dataList.
        getTrendData.addAll(dataList);

        return getTrendData;
    }

    /**
     * 获取当前时间的交易日
     *
     * @param serverTime 服务器时间
     * @return 交易日
     */
    public String getTradeDay(String serverTime) {

        // Uses only DateTimeUtils.normalizeServerTime and consults no market calendar.
        return DateTimeUtils.normalizeServerTime(serverTime);
    }

    public boolean isTradeTime(ITradeTime iTradeTime, long minuteTime) {
        return findOCTime(iTradeTime, minuteTime) != null;
    }

    public boolean isInTradingHours(MarketInfo marketInfo, String dateTime) {
        if (marketInfo == null || TextUtils.isEmpty(dateTime)) {
            return false;
        }
        // Measures dateTime in minutes after its trade day as given by MarketInfo, the scale that
        // findOCTimeBy receives.
        String day = marketInfo.getCurrentTradeDay(dateTime);
        long llday = DateTimeUtils.parseDateTime(day);
        long currentDate = DateTimeUtils.parseDateTime(dateTime);
        long currentTime = (currentDate - llday) / (60 * 1000);
        return isTradeTime(marketInfo, currentTime);
    }

    /**
     * 判断时间是否在时间范围内
     *
     * @param day            交易日
     * @param dateTime       当前服务器时间
     * @param minuteUnitTime 范围下限，单位秒
     * @param minuteWaitTime 范围上限，单位分钟
     * @return 是否在范围内
     */
    public boolean isTimeWithinWindow(String day, String dateTime, long minuteUnitTime, int minuteWaitTime) {
        if (TextUtils.isEmpty(day) || TextUtils.isEmpty(dateTime)) {
            return false;
        }
        String tradeDay = getTradeDay(dateTime);
        long dayTime = DateTimeUtils.parseDateTime(day);
        long openTime = DateTimeUtils.parseDateTime(tradeDay);

        //时间距零点过多少分钟
        long currentTime = (DateTimeUtils.parseDateTime(dateTime) - openTime) / (60 * 1000);
        // minuteUnitTime is in seconds and becomes minutes here, while minuteWaitTime is already
        // in minutes: 32400 and 570 accept 540 to 569 minutes after the trade-day start.
        long preTime = minuteUnitTime / 60;
        // Also false when day differs from the trade day of dateTime.
        return dayTime == openTime && (currentTime >= preTime && currentTime < minuteWaitTime);
    }

    /**
     * 获取指定时间所属的交易日
     */
    public String getTradeDayOf(String dateTime, MarketInfo marketInfo, SymbolOCTime symbolOCTime) {
        long llDateTime = DateTimeUtils.parseDateTime(dateTime);
        long tradeTime = MarketUtils.getMinuteOfDay(dateTime);

        // The night-session test uses the same source as iTradeTime: session times when given,
        // otherwise MarketInfo.
        boolean isInNightQuotation = symbolOCTime == null ? marketInfo.inNightPlateTime(tradeTime) : symbolOCTime.inNightPlateTime(tradeTime);
        ITradeTime iTradeTime = symbolOCTime == null ? marketInfo : symbolOCTime;
        boolean isFarAfterClose = iTradeTime.hasNightPlate();
        // isBetweenTwoTradeDay counts only for markets that have a night session.
        if (isInNightQuotation || (isFarAfterClose && marketInfo.isBetweenTwoTradeDay(dateTime))) {
            // The time is reformatted through formatDateTime before getNextTradeDay reads it.
            String serverTimeStr = DateTimeUtils.formatDateTime(llDateTime);
            //夜盘时间属于下一个交易日
            return marketInfo.getNextTradeDay(serverTimeStr);
        } else {
            return marketInfo.getCurrentTradeDay(dateTime);
        }
    }
}
