/*
 * Collects static helpers for indicator charts: thin wrappers that forward resource, unit and
 * formatting lookups to UiUtil, ViewUtils and MarketUtils, price-axis helpers that scan a window
 * of KlineBar objects and pad or scale the range, and lookup tables. getLeftScaleLabels chains
 * getPriceRange, the padding bounds and StockBigChartManager.buildScaleMap, while buildScaleMap
 * here builds percent-based left and right scales around a base price. The three static maps,
 * filled once in the static block, share the same seven keys and differ only in which size variant
 * of ChartPeriod they return.
 */
package com.cyvivio.app.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;

import com.cyvivio.app.chart.bigchart.StockBigChartManager;
import com.cyvivio.app.main.market.chart.widget.ChartPeriod;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.quotation.MarketSyncManager;
import com.cyvivio.app.main.market.quotation.MarketUtils;

import app.util.UiUtil;
import app.util2.NumberUtils;
import app.util2.ViewUtils;

import dz.astock.shiji.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IndicatorUtils {
    /**
     * Key-to-ChartPeriod tables for the small, normal and ABH chart variants; getOthersType picks
     * among the same three families by number.
     */
    public static final HashMap<String, ChartPeriod> SMALL_TYPES = new HashMap(10);
    public static final HashMap<String, ChartPeriod> NORMAL_TYPES = new HashMap(10);
    public static final HashMap<String, ChartPeriod> ABH_TYPES = new HashMap(10);

    public IndicatorUtils() {
    }

    /**
     * The result comes from UiUtil.getResDimen for the id.
     */
    public static int getColor(int resId) {
        return UiUtil.getResDimen(resId);
    }

    public static String getStringById(int resId) {
        return ViewUtils.getString(UiUtil.getApp(), resId);
    }

    /**
     * The result comes from UiUtil.getDimenPixels for the id.
     */
    public static int getColorFromRes(Context context, int resId) {
        return UiUtil.getDimenPixels(context, resId);
    }

    /**
     * The result comes from UiUtil.getThemeAttrColor, so resId is read as a theme attribute.
     */
    public static int getDimenPx(Context context, int resId) {
        return UiUtil.getThemeAttrColor(context, resId);
    }

    public static String getStringFromRes(Context context, int resId) {
        return ViewUtils.getString(context, resId);
    }

    /**
     * Converts a pixel size to sp against the application context.
     */
    public static int scaleFontSize(int size) {
        return ViewUtils.pxToSp(UiUtil.getApp(), (float) size);
    }

    public static int dipToPx(int dip) {
        return dipToPx(UiUtil.getApp(), dip);
    }

    public static int dipToPx(Context context, int dip) {
        return ViewUtils.dpToPx(context, (float) dip);
    }

    /**
     * The result is ViewUtils.colorToHex applied to value.
     */
    public static String getTextById(int value) {
        return ViewUtils.colorToHex(value);
    }

    public static Spanned toHtmlSpanned(String html) {
        return ViewUtils.fromHtml(html);
    }

    /**
     * The result is UiUtil.dpToPx, treating value as a dp amount.
     */
    public static int getDrawableById(int value) {
        return UiUtil.dpToPx(value);
    }

    public static String formatStockCode(String code) {
        return MarketUtils.toStockCode(code);
    }

    /**
     * Returns an empty list when bars is null or start is at or past its end. Otherwise it pads
     * the window's price range: high 10 and low 8 give upper 10 + 2 × 0.02 = 10.04, and lower is
     * then padded using that upper, 8 − 2.04 × 0.02 = 7.9592.
     */
    public static List<String> getLeftScaleLabels(List<? extends CandleSeries.KlineBar> bars, int start, int count, int scaleCount, int decimals) {
        if (bars != null && bars.size() > start) {
            List<String> range = getPriceRange(bars, start, count, decimals);
            if (range.size() == 2) {
                float high = NumberUtils.parseFloat(range.get(0));
                float low = NumberUtils.parseFloat(range.get(1));
                float upper = getUpperBound(high, low, scaleCount);
                float lower = getLowerBound(upper, low, scaleCount);
                float bottom = lower;
                // The bounds are equal when the window's highest high equals its lowest low, e.g.
                // all at 5; a positive flat price then runs the scale from 0 to 5 so it still has
                // height.
                if (upper == lower) {
                    if (upper > 0.0F) {
                        bottom = 0.0F;
                    }
                }

                // Only the leftscale list of the map from StockBigChartManager.buildScaleMap is
                // returned, built for scaleCount rows between upper and bottom.
                return (List) StockBigChartManager.buildScaleMap(scaleCount, "" + upper, "" + bottom).get("leftscale");
            }
        }

        return new ArrayList(0);
    }

    /**
     * Pads high upward by 2% of the distance between the two prices, e.g. 10 and 8 give 10.04.
     */
    public static float getUpperBound(float high, float low, int scaleCount) {
        float distance = Math.abs(high - low);
        return high + distance * 0.02F;
    }

    /**
     * Pads low downward by 2% of the distance between the two prices, e.g. high 10 and low 8 give
     * 7.96.
     */
    public static float getLowerBound(float high, float low, int scaleCount) {
        float distance = Math.abs(high - low);
        return low - distance * 0.02F;
    }

    /**
     * Same 2% padding as the three-argument form.
     */
    public static float getUpperBound(float high, float low, int scaleCount, int decimals) {
        float distance = Math.abs(high - low);
        return high + distance * 0.02F;
    }

    /**
     * Same 2% padding as the three-argument form.
     */
    public static float getLowerBound(float high, float low, int scaleCount, int decimals) {
        float distance = Math.abs(high - low);
        return low - distance * 0.02F;
    }

    /**
     * Highest high and lowest positive low of the bars in the given window, formatted.
     */
    public static List<String> getPriceRange(List<? extends CandleSeries.KlineBar> bars, int start, int count, int decimals) {
        if (bars != null && bars.size() > start) {
            // count must not be negative, since subList throws when its end falls before start;
            // the end is clipped to the list size.
            List<? extends CandleSeries.KlineBar> visible = bars.subList(start, Math.min(bars.size(), count + start));
            float highest = 0.0F;
            float lowest = 0.0F;

            for (int index = 0; index < visible.size(); index++) {
                CandleSeries.KlineBar bar = visible.get(index);
                float high = bar.getHigh();
                float low = bar.getLow();
                // The first bar seeds both extremes, even with a zero or negative low. Later lows
                // count only when positive and smaller, so lows [0, 5, 4] keep 0 while [6, 0, 4]
                // give 4.
                if (index == 0) {
                    lowest = low;
                    highest = high;
                } else {
                    highest = Math.max(high, highest);
                    if (low < lowest && low > 0.0F) {
                        lowest = low;
                    }
                }
            }

            ArrayList<String> result = new ArrayList<>(2);
            // A count of 0 gives an empty window, so both values stay 0 before formatting.
            result.add(NumberUtils.formatDecimal((double) highest, decimals, true));
            result.add(NumberUtils.formatDecimal((double) lowest, decimals, true));
            return result;
        }

        return new ArrayList(0);
    }

    public static String getCurrentTime() {
        // Uses the device clock and default time zone, in the pattern parseKLineItem parses.
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)).format(new Date());
    }

    /**
     * Returns an empty string when bars is null or empty, or when getValue throws; otherwise the
     * last bar's value for key.
     */
    public static String getLastValue(List<? extends CandleSeries.KlineBar> bars, String key) {
        try {
            if (bars != null && bars.size() > 0) {
                return bars.get(bars.size() - 1).getValue(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds count rows running symmetrically between −p% and +p% of base, where p is the larger
     * absolute change of high or low against base. With base 10, high 11, low 9.5 and count 5, p
     * is 10, so rightscale is -10, -5, 0, 5, 10 and leftscale is 9, 9.5, 10, 10.5, 11.
     */
    public static Map<String, List<String>> buildScaleMap(int count, String high, String low, String base) {
        float basePrice = NumberUtils.parseFloat(base);
        // high and low go through Float.parseFloat, so null or non-numeric text throws here.
        float highPrice = Float.parseFloat(high);
        float lowPrice = Float.parseFloat(low);
        Float percent = (highPrice - basePrice) / basePrice * 100.0F;
        Float lowPercent = (lowPrice - basePrice) / basePrice * 100.0F;
        // use the larger change of both prices against the base
        if (!(Math.abs(percent.floatValue()) > Math.abs(lowPercent.floatValue()))) {
            percent = lowPercent;
        }

        // A zero base with an equal price gives 0/0 = NaN, reset to 0 here; a zero base with a
        // different price gives an infinite percent that passes on.
        if (percent.isNaN()) {
            percent = 0.0F;
        }

        if (highPrice == 0.0F && lowPrice == 0.0F) {
            percent = 0.0F;
        }

        List<String> leftScale = new ArrayList<>();
        List<String> rightScale = new ArrayList<>();
        // A zero spread becomes 2, so a flat chart still gets a ±2% scale.
        if (percent.floatValue() == 0.0F) {
            percent = percent + 2.0F;
        }

        // top is always the negative side, so the first row is the lowest price and rows climb by
        // 2p/(count − 1).
        Float top = percent > 0.0F ? percent * -1.0F : percent;

        for (int index = 0; index < count; index++) {
            String ratio = String.valueOf(top.floatValue() - top.floatValue() * 2.0F / (count - 1) * index);
            leftScale.add(String.valueOf(Float.parseFloat(ratio) * basePrice / 100.0F + basePrice));
            rightScale.add(ratio);
        }

        Map<String, List<String>> map = new HashMap<>();
        map.put("leftscale", leftScale);
        map.put("rightscale", rightScale);
        return map;
    }

    /**
     * A tenth of value with a floor of 2: 15 gives 2, 50 gives 5.
     */
    public static float getScaleStep(float value) {
        float step = value / 10.0F;
        return step <= 2.0F ? 2.0F : step;
    }

    /**
     * Matches text against the forward and backward weight strings of the current resources,
     * returning 1 or 2, and 0 for anything else, null included.
     */
    public static int getWeightType(Context context, String text) {
        Resources resources = context.getResources();
        if (resources.getString(R.string.forward_weight).equals(text)) {
            return 1;
        } else {
            return resources.getString(R.string.backward_weight).equals(text) ? 2 : 0;
        }
    }

    /**
     * Scans at most the first 52 bars. Null or empty input leaves both bounds NaN.
     */
    public static double[] getPriceBounds(List<CandleSeries.KlineBar> bars) {
        double[] bounds = new double[]{Double.NaN, Double.NaN};
        if (bars == null) {
            return bounds;
        } else {
            // Double.MIN_VALUE is the smallest positive double, not the most negative, so if no
            // high exceeds it, for instance when all highs are zero, the upper bound also stays
            // NaN.
            double highest = Double.MIN_VALUE;
            double lowest = Double.MAX_VALUE;
            int count = 0;

            for (CandleSeries.KlineBar bar : bars) {
                if (count >= 52) {
                    break;
                }
                double high = (double) bar.getHigh();
                double low = (double) bar.getLow();
                highest = Math.max(high, highest);
                lowest = Math.min(low, lowest);
                ++count;
            }

            if (highest != Double.MIN_VALUE) {
                bounds[0] = highest;
            }

            if (lowest != Double.MAX_VALUE) {
                bounds[1] = lowest;
            }

            return bounds;
        }
    }

    /**
     * Reads indices start to start + count − 1 and skips any at or past the end. If none fall in
     * range the result is {-Double.MAX_VALUE, Double.MAX_VALUE}; a null list or any exception
     * while reading or parsing gives {0, 0}.
     */
    public static double[] getMinMaxValues(List<String> values, int start, int count) {
        try {
            int size = values.size();
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;

            for (int index = start; index < start + count; ++index) {
                if (index < size) {
                    double value = NumberUtils.parseDouble(values.get(index));
                    max = Math.max(max, value);
                    min = Math.min(min, value);
                }
            }

            return new double[]{max, min};
        } catch (Exception e) {
            return new double[]{0.0D, 0.0D};
        }
    }

    /**
     * 1 maps to OTHERS, 2 to OTHERS_ABH and anything else to OTHERS_SMALL, matching the normal,
     * ABH and small tables.
     */
    public static ChartPeriod getOthersType(int type) {
        if (type != 1) {
            if (type != 2) {
                return ChartPeriod.OTHERS_SMALL;
            } else {
                return ChartPeriod.OTHERS_ABH;
            }
        } else {
            return ChartPeriod.OTHERS;
        }
    }

    /**
     * Reads the server time held by the MarketSyncManager singleton.
     */
    public static String getServerTime() {
        return MarketSyncManager.getInstance().getServerTime();
    }

    static {
        SMALL_TYPES.put("成交量", ChartPeriod.VOL_SMALL);
        SMALL_TYPES.put("MACD", ChartPeriod.MACD_SMALL);
        SMALL_TYPES.put("KDJ", ChartPeriod.KDJ_SMALL);
        SMALL_TYPES.put("RSI", ChartPeriod.RSI_SMALL);
        SMALL_TYPES.put("TREND", ChartPeriod.TREND_SMALL);
        SMALL_TYPES.put("战法", ChartPeriod.METHOD_SMALL);
        SMALL_TYPES.put("OTHERS", ChartPeriod.OTHERS_SMALL);
        NORMAL_TYPES.put("成交量", ChartPeriod.VOL);
        NORMAL_TYPES.put("MACD", ChartPeriod.MACD);
        NORMAL_TYPES.put("KDJ", ChartPeriod.KDJ);
        NORMAL_TYPES.put("RSI", ChartPeriod.RSI);
        NORMAL_TYPES.put("TREND", ChartPeriod.TREND);
        NORMAL_TYPES.put("战法", ChartPeriod.METHOD);
        NORMAL_TYPES.put("OTHERS", ChartPeriod.OTHERS);
        ABH_TYPES.put("成交量", ChartPeriod.VOL_ABH);
        ABH_TYPES.put("MACD", ChartPeriod.MACD_ABH);
        ABH_TYPES.put("KDJ", ChartPeriod.KDJ_ABH);
        ABH_TYPES.put("RSI", ChartPeriod.RSI_ABH);
        ABH_TYPES.put("TREND", ChartPeriod.TREND_ABH);
        ABH_TYPES.put("战法", ChartPeriod.METHOD_ABH);
        ABH_TYPES.put("OTHERS", ChartPeriod.OTHERS_ABH);
    }
}
