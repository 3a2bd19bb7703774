/*
 * Turns indicator output into chart data. computeIndex has TechIndexJsonBuilder serialize candles
 * and finance figures for the native calculator, then parseIndexData reads the returned JSON
 * through KlineIndex into a ChartDataSet with one ChartSeriesData per line. parseSeries copies
 * each point's four values into parallel arrays, capping large values with clampValue, and
 * parseIndexData also keeps each series' first array as a row of dataGrid. parseKLineItem
 * separately builds one candle bar from a JSON array row, and mapPeriodType translates period
 * codes.
 */
package com.cyvivio.app.indicator;

import android.text.TextUtils;

import app.util.ThemeUtil;
import app.util.UiUtil;
import app.util2.DateTimeUtils;
import app.util2.NumberUtils;
import app.util2.PrintUtils;

import com.cyvivio.app.chart.bigchart.IndicatorData;
import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.entity.ChartSeriesData;
import com.cyvivio.app.main.market.chart.entity.KlineIndex;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.quotation.entity.Finance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class IndicatorCalculator {
    public static final String[] VOL_NAMES = new String[]{"成交量"};
    public static final String[] MA_NAMES = new String[]{"MA"};

    public IndicatorCalculator() {
    }

    /**
     * Returns an empty ChartDataSet for null or empty input, otherwise one whose active key is the
     * parsed index name; callers test that key for emptiness to tell that nothing usable was
     * parsed.
     */
    public static ChartDataSet parseIndexData(String json) {
        if (json != null && !"".equals(json)) {
            KlineIndex index = new KlineIndex();
            // The second argument to parseJson is whether a custom locale is enabled, read from
            // the application context.
            index.parseJson(json, ThemeUtil.isCustomLocaleEnabled(UiUtil.getApp()));
            String indexName = index.indexName;
            ArrayList<KlineIndex.KlineIndexLine> lines = index.lines;
            int size = lines.size();
            double[][] grid = new double[size][];
            ChartDataSet dataSet = new ChartDataSet();
            dataSet.setActiveKey(indexName);
            dataSet.series = new ArrayList(size);

            for (int i = 0; i < size; ++i) {
                ChartSeriesData series = parseSeries(lines.get(i));
                dataSet.series.add(series);
                // Row i of dataGrid is the very highs array held by series i, not a copy, so both
                // views see the same values.
                grid[i] = series.highs;
            }

            dataSet.dataGrid = grid;
            return dataSet;
        } else {
            return new ChartDataSet();
        }
    }

    /**
     * A line with null or empty points yields a fresh ChartSeriesData with no arrays filled.
     * Otherwise each array has one slot per point, and index i across highs, lows, closes, extras
     * and labels describes the same point.
     */
    private static ChartSeriesData parseSeries(KlineIndex.KlineIndexLine line) {
        List points = line.points;
        if (points != null && points.size() != 0) {
            int size = points.size();
            ChartSeriesData series = new ChartSeriesData();
            double[] highs = new double[size];
            double[] lows = new double[size];
            double[] closes = new double[size];
            double[] extras = new double[size];
            String[] labels = new String[size];
            series.name = line.name;
            series.type = line.type;
            series.status = line.typeEx;
            String style = line.style;
            series.color = line.color;
            series.precision = line.thickness;
            series.rangeText = line.encodedData;
            series.layoutMode = line.valueNum;
            String text = "";
            double value1 = 0.0D;
            double value2 = 0.0D;
            double value3 = 0.0D;
            double value4 = 0.0D;

            for (int i = 0; i < size; ++i) {
                KlineIndex.KlineIndexPoint point = (KlineIndex.KlineIndexPoint) points.get(i);

                // on a parse error the previous point's values are reused
                try {
                    // value1 is parsed even when empty, while value2 to value4 fall back to 0 when
                    // empty. If parsing fails midway, fields already assigned for this point keep
                    // their new values: a bad value3 leaves value1 and value2 from this point and
                    // value3, value4 and text from the previous one.
                    value1 = clampValue(NumberUtils.parseDouble(point.value1));
                    value2 = !TextUtils.isEmpty(point.value2) ? clampValue(NumberUtils.parseDouble(point.value2)) : 0.0D;
                    value3 = !TextUtils.isEmpty(point.value3) ? clampValue(NumberUtils.parseDouble(point.value3)) : 0.0D;
                    value4 = !TextUtils.isEmpty(point.value4) ? clampValue(NumberUtils.parseDouble(point.value4)) : 0.0D;
                    text = !TextUtils.isEmpty(point.valueText) ? point.valueText : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                highs[i] = value1;
                lows[i] = value2;
                closes[i] = value3;
                extras[i] = value4;
                labels[i] = text;
            }

            series.highs = highs;
            series.lows = lows;
            series.closes = closes;
            series.extras = extras;
            series.labels = labels;
            return series;
        }

        return new ChartSeriesData();
    }

    /**
     * Expects item laid out as [time, open, high, low, close, volume, amount], with missing or
     * non-numeric slots read as 0. The previous close comes from slot 4 of previous, so previous
     * must be non-null; an empty array gives a previous close of 0.
     */
    public static CandleSeries.KlineBar parseKLineItem(JSONArray item, int index, JSONArray previous) {
        CandleSeries.KlineBar bar = new CandleSeries.KlineBar();
        bar.setIndex(index);
        bar.setOpen((float) item.optDouble(1, 0.0));
        bar.setHigh((float) item.optDouble(2, 0.0));
        bar.setLow((float) item.optDouble(3, 0.0));
        bar.setClose((float) item.optDouble(4, 0.0));
        bar.setVolume((float) item.optDouble(5, 0.0));
        bar.setAmount((float) item.optDouble(6, 0.0));
        bar.setPreClose((float) previous.optDouble(4, 0.0));
        String date = item.optString(0);
        bar.setTimeText(date);
        bar.setTime(date);
        // The time string must match yyyy-MM-dd HH:mm:ss, the same pattern
        // IndicatorUtils.getCurrentTime produces.
        bar.setTimeMillis(DateTimeUtils.parseTimeMillis(date, "yyyy-MM-dd HH:mm:ss"));
        return bar;
    }

    /**
     * Returns null only when something throws, such as a null candle list rejected by the
     * TechIndexJsonBuilder constructor. A failed native call instead yields computeRaw's null,
     * which parseIndexData turns into an empty set that then gets the requested name and the wide
     * symmetric range.
     */
    public static IndicatorData computeIndex(List<CandleSeries.KlineBar> candles, String indexName, int ltype, Finance finance) {
        try {
            ChartDataSet dataSet = parseIndexData((new TechIndexJsonBuilder(candles, indexName, ltype)).computeRaw(finance));
            if (TextUtils.isEmpty(dataSet.getActiveKey())) {
                dataSet.setActiveKey(indexName);
                dataSet.setRange(-1.40737488355327E14D, 1.40737488355327E14D);
            }

            IndicatorData data = new IndicatorData();
            // times is always left empty here; only series carries results.
            data.times = new ArrayList(0);
            data.series = dataSet;
            return data;
        } catch (Exception e) {
            StringBuilder message = new StringBuilder();
            message.append("计算【");
            message.append(indexName);
            message.append("】指标失败");
            PrintUtils.debugLogger.log("IndexMathTool", message.toString(), e);
            return null;
        }
    }

    /**
     * Only the upper side is capped: 2e14 becomes the cap value, while large negative values pass
     * through unchanged.
     */
    private static double clampValue(double value) {
        return value >= 1.40737488355327E14D ? 1.40737488355327E14D : value;
    }

    /**
     * Codes 1 to 6 map to themselves, 10, 11 and 20 map to 7, 8 and 9, and every other code, 8
     * included, maps to 10.
     */
    public static int mapPeriodType(int type) {
        if (type == 10) {
            return 7;
        } else if (type == 11) {
            return 8;
        } else if (type == 20) {
            return 9;
        } else if (type == 1) {
            return 1;
        } else if (type == 4) {
            return 4;
        } else if (type == 2) {
            return 2;
        } else if (type == 5) {
            return 5;
        } else if (type == 6) {
            return 6;
        } else if (type == 3) {
            return 3;
        } else {
            return type == 8 ? 10 : 10;
        }
    }
}
