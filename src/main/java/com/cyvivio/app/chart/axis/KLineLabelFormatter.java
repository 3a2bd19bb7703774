/*
 * Labels a K-line chart grid from three lists that the caller sets. Bottom labels are dates from
 * times, shifted by the default market's hour offset. Left labels come from values and right
 * labels from percents, and both are read from the end of their lists. The setters keep the
 * caller's lists by reference, so later changes to those lists show up in the labels.
 */
package com.cyvivio.app.chart.axis;

import app.util2.DateTimeUtils;
import app.util2.NumberUtils;

import com.cyvivio.app.main.market.chart.widget.layer.ChartGridView;
import com.cyvivio.app.main.market.quotation.MarketCache;

import java.util.Date;
import java.util.List;

public class KLineLabelFormatter extends ChartGridView.LabelProvider {
    private List<String> values = null;
    private List<String> percents = null;
    private List<Long> times = null;
    private int decimals;

    public KLineLabelFormatter(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public String formatBottomLabel(List list, int startIndex, int lineOffset, int labelIndex, int labelCount) {
        // Picks evenly spaced points in the window. With startIndex 10, lineOffset 60, labelCount
        // 5 and labelIndex 2, this gives 10 + 120 / 4 = 40. labelCount must be at least 2, because
        // labelCount - 1 is the divisor.
        int valueIndex = startIndex + lineOffset * labelIndex / (labelCount - 1);
        String timeStr = "";
        if (times != null && times.size() > valueIndex) {
            // The times are GMT: the market's hours are added, as the five-day cross line does.
            Date date = new Date(times.get(valueIndex) + MarketCache.getDefaultMarket() * 3600000L);
            timeStr = DateTimeUtils.shortDateTimeFormat.format(date);
        }
        return timeStr;
    }

    public void setPercents(List<String> percents) {
        this.percents = percents;
    }

    @Override
    public String formatLeftLabel(List list, int startIndex, int lineOffset, int labelIndex, int labelCount) {
        try {
            // Label 0 shows the last element; with 5 values, labelIndex 0 reads index 4. A null
            // list or an out-of-range index is caught and gives "".
            int index = values.size() - 1 - labelIndex;
            return NumberUtils.formatParsed(values.get(index), decimals, true);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String formatRightLabel(List list, int startIndex, int lineOffset, int labelIndex, int labelCount) {
        try {
            int index = percents.size() - 1 - labelIndex;
            // Same reversed indexing as the left axis, with "%" appended; any failure gives ""
            // without the sign.
            return NumberUtils.formatParsed(percents.get(index), decimals, true) + "%";
        } catch (Exception e) {
            return "";
        }
    }

    public void setTimes(List<Long> times) {
        this.times = times;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
