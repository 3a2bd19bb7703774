/*
 * Labels an intraday chart. The bottom axis shows only the session's opening and closing clock
 * times. These come from the symbol's cached open/close times when present, otherwise from the
 * market's. The left axis shows price values read from the end of their list at even and middle
 * positions. The right axis shows percents at the top and bottom only. The constructor initialises
 * the market through MarketUtils before any label is requested.
 */
package com.cyvivio.app.chart.axis;

import android.content.Context;

import app.util.UiUtil;
import app.util2.DateTimeUtils;
import app.util2.NumberUtils;

import com.cyvivio.app.main.market.chart.widget.layer.ChartGridView;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;

import java.util.List;

public class TradingTimeFormatter extends ChartGridView.LabelProvider {
    private List<String> values = null;
    private List<String> percents = null;
    /**
     * Market and symbol ids used for the MarketCache lookups when the time labels are built.
     */
    private int market;
    private int symbol;
    private int decimals;

    public TradingTimeFormatter(int market, int symbol, int decimals) {
        this.market = market;
        this.symbol = symbol;
        this.decimals = decimals;
        MarketUtils.initMarket(market);
    }

    @Override
    public String formatBottomLabel(List list, int startTime, int timeOffset, int index, int totalRange) {
        String result = "";
        // Only the first and last grid lines get a time; every other position stays blank.
        if (index == 0) {
            result = formatTradeTime(true);
        } else if (index == totalRange - 1) {
            result = formatTradeTime(false);
        }
        return result;
    }

    public void setPercents(List<String> percents) {
        this.percents = percents;
    }

    @Override
    public String formatLeftLabel(List list, int startIndex, int lineOffset, int labelIndex, int labelCount) {
        String label = "";
        // Shows even positions plus the middle. Values are read from the end: with 5 values,
        // labelIndex 0 reads index 4.
        if (labelIndex % 2 == 0 || labelIndex == labelCount / 2) {
            if (values != null && values.size() > labelIndex) {
                label = NumberUtils.formatParsed(values.get(values.size() - 1 - labelIndex), decimals, true);
            }
        }
        return label;
    }

    @Override
    public String formatRightLabel(List list, int startIndex, int lineOffset, int labelIndex, int labelCount) {
        String label = "";
        if (percents != null && percents.size() > labelIndex) {
            // The top label uses the last percent and the bottom label uses the first; middle
            // positions stay blank.
            if (labelIndex == 0) {
                label = NumberUtils.formatParsed(percents.get(percents.size() - 1), decimals, true) + "%";
            } else if (labelIndex == labelCount - 1) {
                label = NumberUtils.formatParsed(percents.get(0), decimals, true) + "%";
            }
        }
        return label;
    }

    private String formatTradeTime(boolean isOpen) {
        Context context = UiUtil.getApp();
        // Both lookups run on every bottom-label call. The symbol's times take priority, but only
        // when market info also exists.
        MarketInfo marketInfo = MarketCache.getMarketInfo(context, market);
        SymbolOCTime status = MarketCache.getSymbolOCTime(context, symbol);
        if (marketInfo != null) {
            if (status != null) {
                return formatClock(isOpen ? status.getFirstOpen() : status.getLastClose(),
                        marketInfo.getCurrentTradeDay(), marketInfo.timeZone);
            } else {
                return formatClock(isOpen ? marketInfo.getFirstOpen() : marketInfo.getLastClose(),
                        marketInfo.getCurrentTradeDay(), marketInfo.timeZone);
            }
        } else {
            // Returned for both the open and the close label when no market info is cached.
            return "9:30";
        }
    }

    private String formatClock(int clockMin, String date, int timeZone) {
        // clockMin is minutes from midnight. With clockMin 570 and timeZone 8, 34,200,000 ms plus
        // 28,800,000 ms are added to the parsed day. The first two products are int arithmetic,
        // which stays in range for minutes within a day and hour offsets up to ±24.
        long dateTime = 60 * clockMin * 1000 + 60 * 60 * 1000 * timeZone + DateTimeUtils.parseDayMillis(date);
        return DateTimeUtils.formatMillis(dateTime, "HH:mm");
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    @Override
    protected int getColor(List list, int startTime, int timeOffset, int index, int totalRange) {
        return Integer.MAX_VALUE;
    }
}
