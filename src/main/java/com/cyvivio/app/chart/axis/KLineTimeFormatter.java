/*
 * Formats the axis labels of a candle chart. Bottom labels are bar dates at the first, middle and
 * last grid positions, each shifted by a market hour offset. The date pattern depends on the
 * period. Left labels come from a list set through setLabels, or are computed from the visible
 * bars by IndicatorUtils when none is set. Left labels appear only at even positions and at the
 * middle.
 */
package com.cyvivio.app.chart.axis;

import android.content.Context;

import app.util.UiUtil;
import app.util2.NumberUtils;
import app.util2.PrintUtils;

import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.chart.widget.layer.ChartGridView;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.indicator.IndicatorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KLineTimeFormatter extends ChartGridView.LabelProvider<CandleSeries.KlineBar> {
    private int timeZone;
    private int decimals;
    /**
     * Stays 10, which selects the date-only pattern, until setPeriod is called.
     */
    private int period = 10;
    private List<String> labels;

    public KLineTimeFormatter(int period, int timeZone, int decimals) {
        this.timeZone = timeZone;
        this.decimals = decimals;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    @Override
    public String formatBottomLabel(List<CandleSeries.KlineBar> list, int startX, int offsetX, int index, int totalRange) {
        try {
            Context context = UiUtil.getApp();
            // hour offset converted to milliseconds
            long offsetMills = MarketCache.getDefaultMarketId(context, timeZone) * 60L * 60L * 1000L;

            // Builds a shifted copy of every bar's timestamp, so the bars themselves are not
            // modified; this is redone on each label call.
            List<Long> times = new ArrayList<>();
            for (CandleSeries.KlineBar bar : list) {
                times.add(bar.getTimestamp() + offsetMills);
            }

            int totalSize = times.size();
            // Last visible bar index: with startX 100 and offsetX 50, endX is 149.
            int endX = startX + offsetX - 1;

            SimpleDateFormat sdf = new SimpleDateFormat(getDatePattern(), Locale.CHINA);

            // The first label is shown only when startX lies inside the data. Otherwise the call
            // falls through to the end and returns "".
            if (index == 0 && totalSize > startX) {
                return sdf.format(new Date(times.get(startX)));
            } else if (index == totalRange - 1) {
                // Clamps to the last bar when the window runs past the data. With 120 bars, startX
                // 100 and offsetX 50, endX + 1 = 150 ≥ 120, so bar 119 is used.
                return sdf.format(new Date(times.get(endX + 1 >= totalSize ? totalSize - 1 : endX)));
            } else if (index == totalRange / 2) {
                int x;
                if (endX + 1 < totalSize) {
                    // For a full window, startX 100, offsetX 50, totalRange 5 and index 2 give
                    // step 50 / 4 = 12 and x = 124.
                    x = startX + (offsetX / (totalRange - 1)) * index;
                } else {
                    // For a partial window the step comes from the bars that remain. With 120
                    // bars: (120 - 100) / 4 = 5, so x = 110.
                    x = startX + ((totalSize - startX) / (totalRange - 1)) * index;
                }

                // The integer step rounds to zero when fewer than totalRange - 1 bars remain; the
                // middle label is then blank.
                if (x == startX) return "";

                // Reads the bar after x, so 125 in the full-window example. An out-of-range index
                // is caught below and gives "".
                return sdf.format(new Date(times.get(x + 1)));
            }
        } catch (Exception e) {
            PrintUtils.debugLogger.error("KScaleAdapter", "getXBottomScaleString()>>" + e.toString());
            return "";
        }
        return "";
    }

    /**
     * Periods 1 to 8 show month, day and time; every other period shows the full date.
     */
    public String getDatePattern() {
        switch (period) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return "MM-dd HH:mm";
            default:
                return "yyyy-MM-dd";
        }
    }

    @Override
    public String formatLeftLabel(List<CandleSeries.KlineBar> list, int startX, int offsetX, int index, int totalRange) {
        // With totalRange 5, labels 0, 2 and 4 are shown. With totalRange 7, labels 0, 2, 3, 4 and
        // 6 are shown, because 3 is the middle.
        if ((index % 2 != 0) && (index != totalRange / 2)) {
            return "";
        }

        List<String> values = this.labels;
        if (values == null) {
            // Without preset labels, the scale is recomputed from the visible bars on every call.
            values = IndicatorUtils.getLeftScaleLabels(list, startX, offsetX, totalRange, decimals);
        }

        if (values.size() > 0) {
            // Indexed from the front of the list, unlike the reversed lists in the other
            // formatters; an empty list gives "".
            return NumberUtils.formatParsed(values.get(index), decimals, true);
        } else {
            return "";
        }
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    @Override
    public String formatRightLabel(List<CandleSeries.KlineBar> list, int startX, int offsetX, int index, int totalRange) {
        return "";
    }
}
