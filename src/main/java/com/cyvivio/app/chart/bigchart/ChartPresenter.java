/*
 * Draws stock charts on a SimpleQuotationChartView from data pushed in through the
 * ChartPresenterCallback methods: one-day and five-day trend lines, candlesticks with volume,
 * MACD, KDJ and RSI, and generic indicator lines. The trend and candlestick methods first check
 * the host's selected chart id, so data meant for another tab is dropped. Trend methods size the
 * period's point count from market or session line counts. Candlestick and indicator methods
 * compute axis ranges only over the visible index window from calcDrawRange. Indicator methods
 * build an AmountUnitFormatter and post the data update to the view, with a RangeListener that
 * rescales the sub axis when that window changes.
 */
package com.cyvivio.app.chart.bigchart;

import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.RatioUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.index.entity.IndexInfo;
import com.cyvivio.app.main.index.entity.IndexLine;
import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.widget.ChartPeriod;
import com.cyvivio.app.main.market.chart.widget.SimpleQuotationChartView;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.chart.widget.layer.ChartBarsWidget;
import com.cyvivio.app.main.market.chart.widget.layer.ChartElement;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.cyvivio.app.chart.axis.AmountUnitFormatter;
import com.cyvivio.app.chart.axis.KLineLabelFormatter;
import com.cyvivio.app.chart.axis.KLineTimeFormatter;
import com.cyvivio.app.chart.axis.ScaleFormatter;
import com.cyvivio.app.chart.axis.TradingTimeFormatter;
import com.cyvivio.app.stock.detail.chart.TrendChartData;
import com.cyvivio.app.stock.detail.chart.scale.PriceScaleAdapter;
import com.cyvivio.app.stock.detail.chart.scale.VolumeScaleAdapter;
import com.cyvivio.app.index.cache.IndexCacheUtils;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ChartPresenter implements ChartPresenterCallback {
    /**
     * Host used for chart type checks, notices and logging; it may be null, and every call on it
     * here is guarded, so those steps are skipped without one.
     */
    private final ChartViewCallback callback;
    private SimpleQuotationChartView chartView;

    /**
     * Unit names from the number_unit string array, passed to the amount formatter for values of
     * 10000 and above; set only when a callback is supplied.
     */
    private String[] unitNames;
    private final TradingTimeFormatter oneDayScaleAdapter;
    private final ScaleFormatter volumeAdapter;
    private final KLineLabelFormatter trendScaleAdapter;
    private final KLineTimeFormatter klineScaleAdapter;
    /**
     * Overseas flag for the stock's market, passed to the amount formatter in formatValues.
     */
    private final boolean isOverseas;
    /**
     * decimals is the price precision after the extra-decimal adjustment; tradeTimeId picks the
     * session whose line count sizes the trend charts.
     */
    private final int decimals, tradeTimeId;
    private final SimpleStock simpleStock;

    public ChartPresenter(@NotNull BaseStock stock, ChartViewCallback mainChartView) {
        this.simpleStock = stock.getSimpleStock();

        int decimals = stock.dec;
        // Markets that need an extra decimal raise a precision of 2 to 3 and keep any other
        // precision, e.g. dec 2 becomes 3 while dec 4 stays 4.
        if (MarketUtils.needsExtraDecimal(stock.marketId)) {
            decimals = decimals == 2 ? 3 : stock.dec;
        }

        this.decimals = decimals;
        this.tradeTimeId = stock.tradeTimeId;

        this.callback = mainChartView;
        this.isOverseas = MarketUtils.isOverseasMarket(stock.marketId);
        // The view and unit names are fetched only from a non-null callback; without one,
        // chartView stays null.
        if (mainChartView != null) {
            this.chartView = mainChartView.getChartView();
            this.unitNames = chartView.getContext().getResources().getStringArray(R.array.number_unit);
        }

        final int marketId = stock.marketId;
        final int marketType = MarketUtils.getMarketType(marketId);

        // Formatters are built once and reused: price for the one-day chart, volume for both trend
        // charts, labels for the five-day chart and times for candlesticks, all with the adjusted
        // decimals.
        this.oneDayScaleAdapter = new PriceScaleAdapter(marketId, tradeTimeId, decimals);
        this.volumeAdapter = new VolumeScaleAdapter(decimals);
        this.trendScaleAdapter = new KLineLabelFormatter(decimals); //五日分时图
        this.klineScaleAdapter = new KLineTimeFormatter(marketType, marketId, decimals);
        if (chartView != null) {
            chartView.setMarketId(marketId);
        }
    }

    @Override
    public void logEvent(int pageId, String logKey, Object params) {
        if (callback != null) {
            callback.logEvent(pageId, logKey, params);
        }
    }

    @Override
    public void logEvent(int pageId, String logKey, Object... extras) {
        if (callback != null) {
            callback.logEvent(pageId, logKey, extras);
        }
    }

    @Override
    public void showFiveDayTrend(TrendChartData data) {
        final List<Long> times = data.getTimestamps();
        List<Integer> breakList = null;
        if (callback != null) {
            // Drops the data when the host has switched away from the five-day chart; session
            // breaks are read only when a host exists, so without one the break list stays null.
            if (callback.getChartTypeId() != R.id.chart_five_day) return;
            callback.onTrendPrepared();
            breakList = data.getSessionBreaks();
        }

        // 5日图的时候检查一次时间范围
        if (MarketUtils.usesMarketLineCount(simpleStock.marketId) && tradeTimeId <= 0) {
            // This branch locks on the class, so it is serialized across all presenters; the point
            // count becomes five days of lines, e.g. 241 lines a day give 1205 points, and only
            // when the view's period is FIVE_DAY.
            synchronized (ChartPresenter.class) {
                ChartPeriod period = chartView.getGlobalChartType();
                MarketInfo marketInfo = MarketCache.getMarketInfo(chartView.getContext(), simpleStock.marketId);
                if (marketInfo != null && period == ChartPeriod.FIVE_DAY) {
                    period.setPointCount(marketInfo.getLineCount() * 5);
                    chartView.setGlobalChartType(period);
                }
            }
        } else {
            // Other cases lock only this presenter. With tradeTimeId 0 the daily line count comes
            // from market info, otherwise from the SymbolOCTime for tradeTimeId; a missing source
            // gives 0, which leaves the period unchanged.
            synchronized (this) {
                ChartPeriod period = chartView.getGlobalChartType();
                MarketInfo marketInfo = MarketCache.getMarketInfo(chartView.getContext(), simpleStock.marketId);
                SymbolOCTime symbolOCTime = MarketCache.getSymbolOCTime(tradeTimeId);
                int maxCount;
                if (tradeTimeId == 0) {
                    maxCount = marketInfo != null ? marketInfo.getLineCount() : 0;
                } else {
                    maxCount = symbolOCTime != null ? symbolOCTime.getLineCount() : 0;
                }
                //重新计算5日分时的点数
                if (maxCount != 0 && (period == ChartPeriod.HK_FIVE_DAY || period == ChartPeriod.US_FIVE_DAY || period == ChartPeriod.FIVE_DAY)) {
                    // Applies to the HK, US and plain five-day periods alike.
                    period.setPointCount(5 * maxCount);
                    chartView.setGlobalChartType(period);
                }
            }
        }

        // Session breaks divide the five days on the view; the one-day chart clears them again.
        chartView.setLineBreakList(breakList);
        chartView.setMainLongitudeNum(6);   //6个labels => 5格子
        chartView.setSubLongitudeNum(6);    //6个labels => 5格子

        // Left labels go to the value side and right labels to the percent side of the trend
        // formatter; their count follows the main latitude number.
        Map<String, List<String>> labelsMap = data.buildLeftScale(chartView.getMainLatitudeNumber(), decimals);
        List<String> leftValue = labelsMap.get("leftscale");
        List<String> rightValue = labelsMap.get("rightscale");

        trendScaleAdapter.setValues(leftValue);
        trendScaleAdapter.setPercents(rightValue);
        trendScaleAdapter.setTimes(times);
        // The last and first left labels become the two ends of the main Y range; without a left
        // scale the range is not set here.
        if (leftValue != null) {
            chartView.setMainYRange("" + leftValue.get(leftValue.size() - 1), "" + leftValue.get(0));
        }
        // The volume axis runs from 0 up to the period's turnover, and its label reads it.
        volumeAdapter.setValue("" + data.getTurnover());
        chartView.setSubYRange(null, "" + data.getTurnover(), "0");

        chartView.setMainTrendScaleDataAdapter(trendScaleAdapter);
        chartView.setOneDayVolumeAdapter(volumeAdapter);
        chartView.setPriceData(data);
    }

    @Override
    public void showOneDayTrend(TrendChartData data) {
        if (callback != null) {
            // Same gate as the five-day chart, for the one-day chart id; session breaks are never
            // read here.
            if (callback.getChartTypeId() != R.id.chart_one_day) return;
            callback.onTrendPrepared();
        }

        // 一日图的时候检查一次时间范围
        if (MarketUtils.usesMarketLineCount(simpleStock.marketId) && tradeTimeId <= 0) {
            // Same class-wide rule as the five-day chart but with one day of lines, e.g. 241
            // points, and only for ONE_DAY.
            synchronized (ChartPresenter.class) {
                ChartPeriod period = chartView.getGlobalChartType();
                MarketInfo marketInfo = MarketCache.getMarketInfo(chartView.getContext(), simpleStock.marketId);
                if (marketInfo != null && period == ChartPeriod.ONE_DAY) {
                    period.setPointCount(marketInfo.getLineCount());
                    chartView.setGlobalChartType(period);
                }
            }
        } else {
            // For the HK, US or plain one-day period the point count becomes exactly one day's
            // line count; a count of 0 leaves it unchanged.
            synchronized (this) {
                ChartPeriod period = chartView.getGlobalChartType();
                MarketInfo marketInfo = MarketCache.getMarketInfo(chartView.getContext(), simpleStock.marketId);
                SymbolOCTime symbolOCTime = MarketCache.getSymbolOCTime(tradeTimeId);
                int maxCount;
                if (tradeTimeId == 0) {
                    maxCount = marketInfo != null ? marketInfo.getLineCount() : 0;
                } else {
                    maxCount = symbolOCTime != null ? symbolOCTime.getLineCount() : 0;
                }
                //重新计算当日分时的点数
                if (maxCount != 0 && (period == ChartPeriod.HK_ONE_DAY || period == ChartPeriod.US_ONE_DAY || period == ChartPeriod.ONE_DAY)) {
                    period.setPointCount(maxCount);
                    chartView.setGlobalChartType(period);
                }
            }
        }

        // Removes break lines a five-day display may have left on the view.
        chartView.setLineBreakList(null);
        chartView.setLongitudeNum(5);       //分时&5日分时还是5个格子间隔
        chartView.setMainLatitudeNum(3);    //oneDay 3个labels => 2格
        chartView.setSubLatitudeNum(2);     //oneDay 2个labels => 1格

        // The latitude number is read only after setMainLatitudeNum(3) above, so the scale uses
        // the one-day label count.
        Map<String, List<String>> labelsMap = data.buildLeftScale(chartView.getMainLatitudeNumber(), decimals);
        List<String> leftValue = labelsMap.get("leftscale");
        List<String> rightValue = labelsMap.get("rightscale");

        oneDayScaleAdapter.setValues(leftValue);
        oneDayScaleAdapter.setPercents(rightValue);
        volumeAdapter.setValue("" + data.getTurnover());
        if (leftValue != null) {
            chartView.setMainYRange(leftValue.get(leftValue.size() - 1), leftValue.get(0));
        }
        chartView.setSubYRange(null, "" + data.getTurnover(), "0");
        chartView.setMainTrendScaleDataAdapter(oneDayScaleAdapter);
        chartView.setOneDayVolumeAdapter(volumeAdapter);
        chartView.setPriceData(data);
    }

    @NotNull
    private float[] computeRange(List<String> first, List<String> second, List<String> third, int mainDrawStart, boolean oldFire) {
        float[] minmax1 = computeMinMax(first, mainDrawStart, oldFire);
        float[] minmax2 = computeMinMax(second, mainDrawStart, oldFire);
        float[] minmax3 = computeMinMax(third, mainDrawStart, oldFire);
        return new float[]{
                NumberUtils.maxOf(minmax1[0], minmax2[0], minmax3[0]),
                NumberUtils.minOf(minmax1[1], minmax2[1], minmax3[1]),
        };
    }

    /**
     * 显示kdj 指标
     */
    @Override
    public void showKdj(List<String> kdjTimes, List<String> kdjK, List<String> kdjD, int mainDrawStart, boolean oldFire) {
        float[] range = computeRange(kdjTimes, kdjK, kdjD, mainDrawStart, oldFire);
        // Pads the range by 0.05% outward whatever the sign: a max of 80 becomes 80.04 and a max
        // of -10 becomes -9.995; a min of 20 becomes 19.99 and a min of -10 becomes -10.005.
        float max = range[0] >= 0 ? range[0] * 1.0005F : range[0] * 0.9995F;
        float min = range[1] >= 0 ? range[1] * 0.9995F : range[1] * 1.0005F;
        AmountUnitFormatter formatter = new AmountUnitFormatter(decimals);
        // Called with new ends when the visible window changes; applyIndicatorData may widen them
        // to cover the indicator's index lines before the KDJ axis is reset.
        ChartElement.RangeListener rangeListener = (start, end) -> {
            double[] range2 = applyIndicatorData(formatter, "KDJ", decimals, new double[]{start, end});
            chartView.setSubYRange("KDJ", "" + Math.max(range2[0], start), "" + Math.min(range2[1], end));
        };
        // Scale, formatter and data are applied together on the view's queue, after the range was
        // computed on the calling thread.
        chartView.post(() -> {
            double[] range2 = applyIndicatorData(formatter, "KDJ", decimals, new double[]{max, min});
            // KDJ 指标
            chartView.setIndexScaleAdapter("KDJ", formatter);
            chartView.setSubYRange("KDJ", "" + range2[0], "" + range2[1]);
            chartView.updateKdjData(kdjTimes, kdjK, kdjD, rangeListener);
        });
    }

    /**
     * Values of 10000 or more use unit formatting with unitNames and the overseas flag; all
     * others, including large negatives, use the plain decimal format. Null or empty input gives
     * an empty list.
     */
    private List<String> formatValues(double... values) {
        List<String> labels = new ArrayList<>();
        if (values != null && values.length > 0) {
            for (double v : values) {
                if (v >= 10000) {
                    labels.add("" + RatioUtils.formatAmountCapped(v, decimals, isOverseas, unitNames));
                } else {
                    labels.add("" + RatioUtils.formatDefault(v, decimals));
                }
            }
        }
        return labels;
    }

    /**
     * 显示macd 指标
     */
    @Override
    public void showMacd(List<String> macdTimes, List<String> macdD, List<ChartBarsWidget.MacdEntry> macdH, int mainDrawStart, boolean oldFire) {
        float[] range = computeMacdRange(macdTimes, macdD, macdH, mainDrawStart, oldFire);
        float max = range[0];
        float min = range[1];
        // Makes the axis symmetric about zero using the larger magnitude plus 0.05%: max 0.8 and
        // min -1.2 give 1.2006 and -1.2006, so the middle label is 0.
        max = (Math.abs(min) > max ? Math.abs(min) : max) * 1.0005f;
        min = -max;

        AmountUnitFormatter macdAdapter = new AmountUnitFormatter(decimals);
        // Labels are top, midpoint and bottom of the padded range.
        macdAdapter.setRawValues(formatValues(max, (max + min) / 2.0, min));
        chartView.setIndexScaleAdapter("MACD", macdAdapter);
        // On a range change the labels become start, 0 and end; the middle stays 0 even when the
        // new range is not centered.
        ChartElement.RangeListener rangeListener = (start, end) -> {
            macdAdapter.setRawValues(formatValues(start, 0, end));
            chartView.setSubYRange("MACD", "" + start, "" + end);
        };
        // Only the data update is posted; the formatter was attached on the calling thread.
        chartView.post(() -> chartView.updateMacdData(macdTimes, macdD, macdH, rangeListener));
    }

    @NotNull
    private float[] computeMinMax(List<String> values, int mainDrawStart, boolean oldFire) {
        int[] mainDrawRange = chartView.calcDrawRange(mainDrawStart, oldFire, values.size());
        int minIndex = mainDrawRange[0];
        int maxIndex = mainDrawRange[1];
        float max = 0;
        float min = 0;
        for (int index = minIndex; index < maxIndex; index++) {
            float value = NumberUtils.parseFloat(values.get(index));
            if (index == minIndex) {
                max = min = value;
            } else {
                max = Math.max(value, max);
                min = Math.min(value, min);
            }
        }
        return new float[]{max, min};
    }

    @NotNull
    private float[] computeMacdRange(List<String> macdTimes, List<String> macdD, @NotNull List<ChartBarsWidget.MacdEntry> macdH, int mainDrawStart, boolean oldFire) {
        List<String> macdHs = new ArrayList<>();
        for (ChartBarsWidget.MacdEntry entry : macdH) {
            macdHs.add(String.valueOf(entry.getValue()));
        }
        float[] minmax1 = computeMinMax(macdTimes, mainDrawStart, oldFire);
        float[] minmax2 = computeMinMax(macdD, mainDrawStart, oldFire);
        float[] minmax3 = computeMinMax(macdHs, mainDrawStart, oldFire);
        return new float[]{
                NumberUtils.maxOf(minmax1[0], minmax2[0], minmax3[0]),
                NumberUtils.minOf(minmax1[1], minmax2[1], minmax3[1]),
        };
    }

    /**
     * 显示rsi 指标
     */
    @Override
    public void showRsi(List<String> rsi1Times, List<String> rsiA, List<String> rsiB, int mainDrawStart, boolean oldFire) {
        float[] minmax1 = computeMinMax(rsi1Times, mainDrawStart, oldFire);
        float[] minmax2 = computeMinMax(rsiA, mainDrawStart, oldFire);
        float[] minmax3 = computeMinMax(rsiB, mainDrawStart, oldFire);
        float max = NumberUtils.maxOf(minmax1[0], minmax2[0], minmax3[0]);
        float min = NumberUtils.minOf(minmax1[1], minmax2[1], minmax3[1]);

        // Pads by 0.05% of the max's magnitude: the max moves up and the min moves down by that
        // amount, e.g. max 80 and min 20 become 80.04 and 19.96.
        float offset = max * 0.0005f;
        max = max >= 0 ? max + offset : max - offset;
        offset = min >= 0 ? offset : Math.abs(offset);
        min = min - offset;
        double[] doubles = new double[]{max, min};

        AmountUnitFormatter rsiAdapter = new AmountUnitFormatter(decimals);
        // Rebuilds labels from the initial padded range, not the new window, then sets the axis
        // top to the larger of that top and start and the bottom to the smaller of that bottom and
        // end.
        ChartElement.RangeListener rangeListener = (start, end) -> {
            double[] range = applyIndicatorData(rsiAdapter, "RSI", decimals, doubles);
            chartView.setSubYRange("RSI", "" + Math.max(range[0], start), "" + Math.min(range[1], end));
        };
        chartView.post(() -> {
            double[] range = applyIndicatorData(rsiAdapter, "RSI", decimals, doubles);
            chartView.setSubYRange("RSI", "" + range[0], "" + range[1]);
            chartView.setIndexScaleAdapter("RSI", rsiAdapter);
            chartView.updateRsiData(rsi1Times, rsiA, rsiB, rangeListener);
        });
    }

    /**
     * 显示k线图.
     */
    @Override
    public void showVolume(List<CandleSeries.KlineBar> ohlc, List<IndicatorData> vol, String volColor,
                           boolean oldFire) {
        // Reuses the Y labels already on the view for the candlestick formatter; the first and
        // last labels become the main range ends, so the list must hold at least one label.
        List<String> klineLabels = chartView.getYScaleList();
        klineScaleAdapter.setLabels(klineLabels);
        chartView.setMainYRange(klineLabels.get(0), klineLabels.get(klineLabels.size() - 1));
        chartView.setKlineData(ohlc, vol, oldFire);
    }

    /**
     * Returns four strings: the visible high and low, then the top and bottom of a scale built
     * twice, first from those values and then from the first scale's ends; if either scale has no
     * left list, the raw high and low fill all four slots.
     */
    private String[] computeAxisLabels(int latitudeNum, int mainDrawStart, boolean oldFire, @NotNull List<CandleSeries.KlineBar> klineBars) {

        int[] mainDrawRange = chartView.calcDrawRange(mainDrawStart, oldFire, klineBars.size());
        int minIndex = mainDrawRange[0];
        int maxIndex = mainDrawRange[1];
        float max = 0;
        float min = 0;
        for (int index = minIndex; index < maxIndex; index++) {
            CandleSeries.KlineBar kline = klineBars.get(index);
            float maxValue = kline.getHigh();
            float minValue = kline.getLow();
            // Seeds from the first visible bar; later lows count only when positive, so a zero or
            // negative low does not pull the axis down, e.g. lows 9.8, 0, 9.5 give 9.5.
            if (index == minIndex || index == 0) {
                min = minValue;
                max = maxValue;
            } else {
                max = Math.max(maxValue, max);
                if (minValue < min && minValue > 0) {
                    min = minValue;
                }
            }
        }

        Map<String, List<String>> labelsMap = StockBigChartManager.buildScaleMap(latitudeNum, "" + max, "" + min);
        List<String> labels = labelsMap.get("leftscale");
        if (labels != null) {
            Map<String, List<String>> mmm = StockBigChartManager.buildScaleMap(latitudeNum, labels.get(0), labels.get(labels.size() - 1));
            if ((labels = mmm.get("leftscale")) != null) {
                return new String[]{"" + max, "" + min, labels.get(0), labels.get(labels.size() - 1)};
            }
        }
        return new String[]{"" + max, "" + min, "" + max, "" + min};
    }

    @Override
    public boolean showKline(List<CandleSeries.KlineBar> ohlc, int klineType, int mainDrawStart, boolean oldFire) {

        //第一次进入后，用户手动选择不同周期问题
        if (callback != null) {
            int typeId = callback.getChartTypeId();
            // Each chart id accepts one period code, e.g. the day chart only 10 and the 60-minute
            // chart only 3; on a mismatch the bars are dropped and false is returned. An id
            // outside this list accepts any code.
            if (typeId == R.id.chart_day_k && klineType != 10 ||
                    typeId == R.id.chart_week_k && klineType != 11 ||
                    typeId == R.id.chart_month_k && klineType != 20||
                    typeId == R.id.chart_1minute_k && klineType != 1 ||
                    typeId == R.id.chart_3minute_k && klineType != 4 ||
                    typeId == R.id.chart_5minute_k && klineType != 2 ||
                    typeId == R.id.chart_15minute_k && klineType != 5 ||
                    typeId == R.id.chart_30minute_k && klineType != 6 ||
                    typeId == R. id.chart_60minute_k && klineType != 3 ||
                    typeId == R.id.chart_120minute_k && klineType != 7) return false;
        }

        chartView.setLongitudeNum(5);       //5个格子间隔
        chartView.setMainLatitudeNum(3); //左侧价格显示3个格子
        chartView.setSubLatitudeNum(2);

        // [0] and [1] are the visible high and low used as the data range; [2] and [3] are the
        // scale ends used for the axis labels.
        String[] mLabels = computeAxisLabels(chartView.getMainLatitudeNumber(), mainDrawStart, oldFire, ohlc);
        String l0 = mLabels[2];
        String l1 = mLabels[3];

        klineScaleAdapter.setPeriod(klineType);
        // The first visible index tells the view where candle drawing starts.
        int[] mainDrawRange = chartView.calcDrawRange(mainDrawStart, oldFire, ohlc.size());
        chartView.setKlineChartViewDrawIndex(mainDrawRange[0]);
        chartView.setMainKlineScaleDataAdapter(klineScaleAdapter);

        //更新主体部分图表的纵坐标labels
        chartView.setMainYRange(l0, l1);
        chartView.setMainDataRange(mLabels[0], mLabels[1]);
        chartView.setKlineDataWithRange(ohlc, mainDrawStart, oldFire, klineScaleAdapter.getDatePattern());
        chartView.getMainChartView().postInvalidate();

        if (callback != null) {
            callback.onKlineShown();
        }
        return true;
    }

    @Override
    public void refresh() {
        chartView.disableCandleScroll();
        if(callback != null) {
            callback.onRefreshed();
        }
    }

    @Override
    public void showIndicatorLine(ChartDataSet dataSet, String cur, int decimals, boolean yRangeVisible) {
        AmountUnitFormatter formatter = new AmountUnitFormatter(this.decimals);
        formatter.setSuffix(cur);
        // When the visible window changes, recomputes the extent over the drawn index range,
        // stores it on the data set and resets formatter labels and axis; it does nothing while
        // the view has no draw range.
        ChartElement.RangeListener rangeListener = (minScreen, maxScreen) -> {
            int[] range = chartView.getDrawRange();
            if (range == null) {
                return;
            }
            //可视区域的y轴范围可视
            double[] axisTmp = dataSet.getExtentAt(range[0], range[1], true);
            clampRange(axisTmp);

            float minTmp = (float) axisTmp[0];
            float maxTmp = (float) axisTmp[1];
            dataSet.setRange(minTmp, maxTmp);
            applyIndicatorData(formatter, cur, this.decimals, new double[]{minTmp, maxTmp});
            chartView.setSubYRange(cur, "" + minTmp, "" + maxTmp);
        };
        chartView.post(() -> {
            double[] range;
            // Initially uses the drawn window when the view has one, else the data set's whole
            // extent for cur.
            int[] rangeTmp = chartView.getDrawRange();
            if (rangeTmp == null) {
                range = dataSet.getExtent(cur);
            } else {
                range = dataSet.getExtentAt(rangeTmp[0], rangeTmp[1], true);
            }
            clampRange(range);
            dataSet.setRange(range[0], range[1]);
            applyIndicatorData(formatter, cur, this.decimals, range);
            chartView.setSubYRange(cur, "" + range[0], "" + range[1]);
            chartView.setIndexScaleAdapter(cur, formatter);
            chartView.updateIndexData(dataSet, cur, rangeListener);
        });
    }

    // 无有效数据时使用默认范围 0~100
    private double[] clampRange(double[] tmp) {
        // Replaces, in place, an extent equal to exactly this constant pair with 100 and 0; any
        // other extent, or null, is returned unchanged.
        if (tmp != null && tmp[0] == -1.40737488355327E14 && tmp[1] == 1.40737488355327E14) {
            tmp[0] = 100d;
            tmp[1] = 0d;
        }
        return tmp;
    }

    /**
     * range[0] is taken as the top and range[1] as the bottom. When IndexCacheUtils finds no lines
     * for cur, labels are top, midpoint and bottom, e.g. 80 and 20 give 80, 50, 20; otherwise each
     * line's y becomes a label and the returned ends widen to include it, e.g. lines at 80 and 20
     * with {70, 30} return {80, 20}.
     */
    private double[] applyIndicatorData(AmountUnitFormatter formatter, String cur, int decimals, double[] range) {
        IndexInfo info = IndexCacheUtils.findEntity(cur);
        double max = range[0], min = range[1];
        if (info == null || info.lines == null || info.lines.size() <= 0) {
            formatter.setRawValues(formatValues(range[0], (range[0] + range[1]) / 2, range[1]));
        } else {
            List<String> labels = new ArrayList<>(info.lines.size());
            for (IndexLine line : info.lines) {
                double v = NumberUtils.parseDouble(line.y);
                labels.add(RatioUtils.formatDigits(v, decimals, false));
                max = Math.max(max, v);
                min = Math.min(min, v);
                PrintUtils.debugLogger.d(cur, "y=" + v);
            }
            formatter.setDisplayValues(labels);
        }
        return new double[]{ max, min };
    }
}
