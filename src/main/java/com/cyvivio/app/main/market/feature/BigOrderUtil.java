/*
 * Static helpers for the big-order screens. It holds a lookup of four futures main-contract stocks
 * keyed by code, and two per-thread slots. It also has a ratio function that guards against NaN
 * and zero. The rest are mappings between integer codes and strategy names, day labels,
 * chart-period strings and chart view ids. The helpers do not depend on each other, but
 * getStrategyIndex and getStrategyName are inverses for 0, 1 and 2.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;

import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.quotation.MarketIndexStocks;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BigOrderUtil {
    /**
     * Keyed by each contract's code, so one lookup both tests a code and resolves it to its
     * BaseStock; filled once by the static block below.
     */
    public static final Map<String, BaseStock> stockMarks = new HashMap<>(4);

    static {
        stockMarks.put(MarketIndexStocks.HSI_FUTURE_MAIN.code, MarketIndexStocks.HSI_FUTURE_MAIN);
        stockMarks.put(MarketIndexStocks.MINI_HSI_FUTURE_MAIN.code, MarketIndexStocks.MINI_HSI_FUTURE_MAIN);
        stockMarks.put(MarketIndexStocks.HSCEI_FUTURE_MAIN.code, MarketIndexStocks.HSCEI_FUTURE_MAIN);
        stockMarks.put(MarketIndexStocks.MINI_HSCEI_FUTURE_MAIN.code, MarketIndexStocks.MINI_HSCEI_FUTURE_MAIN);
    }

    /**
     * Each thread sees its own value; nothing in this class sets or reads either slot, so callers
     * own their lifecycle.
     */
    public static final ThreadLocal<List<BigOrderStatistics>> statisticsCache = new ThreadLocal<>();
    public static final ThreadLocal<Object> scratchObject = new ThreadLocal<>();

    /**
     * A NaN numerator yields 0, and a zero denominator returns the numerator undivided. Otherwise
     * it divides by the absolute denominator, so the sign follows the numerator: (-6, -3) gives
     * -2.
     */
    public static double getSafeRatio(double numerator, long denominator) {
        if (Double.isNaN(numerator))
            return 0;
        if (denominator == 0)
            return numerator;
        return numerator / Math.abs(denominator);
    }

    /**
     * Returns 1 or 2 for the two known labels and 0 for anything else, null included, since equals
     * is called on the constant.
     */
    public static int getStrategyIndex(String strategy) {
        if ("中线操作".equals(strategy))
            return 1;
        if ("主战系统".equals(strategy))
            return 2;
        return 0;
    }

    /**
     * Only 3, 5 and 10 have their own labels; any other flag, 0 or 1 included, gets the today
     * label.
     */
    public static String getDayLabel(int dayFlag) {
        if (dayFlag == 3)
            return "三日";
        if (dayFlag == 5)
            return "五日";
        if (dayFlag == 10)
            return "十日";
        return "今日";
    }

    /**
     * Periods 0 to 4 map to the 30, 60, 90 and 120 minute and day-K strings; any other period
     * gives an empty string.
     */
    public static String getChartPeriodName(Context context, int period) {
        switch (period) {
            case 0:
                return ViewUtils.getString(context, R.string.chart_30minute2);
            case 1:
                return ViewUtils.getString(context, R.string.chart_60minute2);
            case 2:
                return ViewUtils.getString(context, R.string.chart_90minute2);
            case 3:
                return ViewUtils.getString(context, R.string.chart_120minute2);
            case 4:
                return ViewUtils.getString(context, R.string.chart_day_k);
        }
        return "";
    }

    public static String getStrategyName(int strategyType) {
        if (strategyType == 1)
            return "中线操作";
        if (strategyType == 2)
            return "主战系统";
        return "短线操作";
    }

    /**
     * Only strategy 2 gets volume and MACD; every other type, unknown ones included, gets the
     * other two indicators. Each call returns a new list, so callers may change it.
     */
    public static List<String> getIndicatorNames(int strategyType) {
        if (strategyType != 2) {
            List<String> names = new ArrayList<>(2);
            names.add("操盘提醒");
            names.add("庄家抬轿");
            return names;
        }
        List<String> names = new ArrayList<>(2);
        names.add("成交量");
        names.add("MACD");
        return names;
    }

    /**
     * Periods 0, 1 and 3 have their own chart ids; every other value, 2 and 4 included, returns
     * the day-K chart id.
     */
    public static int getChartViewId(int period) {
        switch (period) {
            case 0:
                return R.id.chart_30minute_k;
            case 1:
                return R.id.chart_60minute_k;
            case 3:
                return R.id.chart_120minute_k;
        }
        return R.id.chart_day_k;
    }
}
