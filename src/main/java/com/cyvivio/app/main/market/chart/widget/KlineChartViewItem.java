/*
 * Draws a candlestick chart with main-chart indicator lines on top, one IndicatorChart per skill
 * name, and builds the title bar above it. setSkills and updateSkill record each skill's series in
 * indexCache and its line in lineCache, add the elements to chartView, and pass each skill to
 * loadSkill. loadSkill binds most skills at once, but sends "金盾指标" to a Handler; handleMessage
 * builds that result on the Handler's looper and posts bindLine back to the view thread. The
 * candles and every line share one y-range from calcYRange, which merges the candle price range
 * with the cached skill extents. initDrawConfig creates the caches and the Handler, which the
 * skill methods rely on.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.callback.HandlerProvider;
import app.callback.WorkerThread;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.index.cache.IndexThreadState;
import com.cyvivio.app.chart.axis.KLineTimeFormatter;
import com.cyvivio.app.chart.bigchart.IndicatorData;
import com.cyvivio.app.chart.bigchart.StockBigChartManager;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.entity.ChartSeriesData;
import com.cyvivio.app.main.market.chart.entity.ChartSignal;
import com.cyvivio.app.main.market.chart.widget.layer.BrokenLineRenderer;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.chart.widget.layer.ChartElement;
import com.cyvivio.app.main.market.chart.widget.layer.ChartGridView;
import com.cyvivio.app.main.market.chart.widget.layer.CrossLineView;
import com.cyvivio.app.main.market.chart.widget.layer.IndicatorChart;
import com.cyvivio.app.main.market.chart.widget.layer.LineStyle;
import com.cyvivio.app.main.market.chart.widget.model.SkillMessage;
import com.cyvivio.app.main.market.quotation.MarketUtils;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KlineChartViewItem extends ChartViewItem implements Handler.Callback {
    /**
     * Either the host Context, when it implements HandlerProvider, or a WorkerThread created by
     * ensureLoader; stopLoader quits whichever one was chosen.
     */
    private HandlerProvider handlerProvider;
    /**
     * Starts on the provider's thread; loadSkill may replace it with a main-looper Handler when
     * the provider reports thread id -1.
     */
    private Handler handler;
    /**
     * Set once loadSkill has fallen back to the main-looper Handler, so the delayed retry sends
     * its message instead of falling back again; only initDrawConfig resets it.
     */
    private boolean messagePending = false;
    private final CandleSeries candleLine;
    private final ProgressBar loadingBar;
    /**
     * Lines are reused by skill name across setSkills calls, and applyLineSettings also updates
     * lines that are no longer on the chart.
     */
    private HashMap<String, IndicatorChart> lineCache;
    /**
     * Series per skill name, read by clampYRange and updateTitle and written from the Handler
     * thread in handleMessage, so all access goes through the synchronized getIndex, putIndex and
     * removeIndex.
     */
    private HashMap<String, ChartDataSet> indexCache;
    /**
     * Order of the active main-chart skills; it sets both the order of the title text and the
     * order in which clampYRange widens the range.
     */
    private List<String> mainSkillNames;
    /**
     * Zero means unset, and createLine then leaves each new line's visible count alone.
     */
    private int defaultPointNumbers;
    private int drawPointIndex;
    private ImageView shakeIcon;
    private TextView skillTitleView;

    /**
     * Returns {max, min} for the visible window. If bars exist past startIndex, the raw price
     * range is kept as the candle's top and bottom and then widened to the first and last grid
     * scale values before the indicator extents are merged in. With no bars, or on any failure, it
     * falls back to the candle's own extremes passed through clampYRange.
     */
    private float[] calcYRange(int startIndex, int count) {
        try {
            var data = candleLine.getData();
            if (data != null && data.size() > startIndex) {
                int yDivisionCount = candleLine.getGrid().getRowCount();
                List<String> priceRange = IndicatorUtils.getPriceRange(data, startIndex, count, decimals);
                float maxValue = candleLine.getMaxValue();
                float minValue = candleLine.getMinValue();
                // Taken before the price range overrides max and min, so a failure in clampYRange
                // gives back the candle's own extremes and never half-merged values.
                float[] backupYRange = new float[]{maxValue, minValue};
                // Without exactly two entries the candle's stored max and min stay in use.
                if (priceRange.size() == 2) {
                    maxValue = NumberUtils.parseFloat(priceRange.get(0));
                    minValue = NumberUtils.parseFloat(priceRange.get(1));
                    candleLine.setTopValue(maxValue);
                    candleLine.setBottomValue(minValue);
                    // The first scale value is read as the top and the last as the bottom, so the
                    // axis ends on grid lines and not on the raw extremes.
                    var showValueList = StockBigChartManager.buildScaleValues(yDivisionCount, maxValue, minValue);
                    maxValue = NumberUtils.parseFloat(showValueList.get(0));
                    minValue = NumberUtils.parseFloat(showValueList.get(showValueList.size() - 1));
                }
                try {
                    return clampYRange(maxValue, minValue, startIndex, count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return backupYRange;
            }
        } catch (Exception e) {
            PrintUtils.debugLogger.error("KlineChartViewItem", "计算K线最大值失败。", e);
        }
        // No try here, so an exception from clampYRange on this path reaches the range provider
        // that called it.
        return clampYRange(getYMax(), getYMin(), startIndex, count);
    }

    /**
     * A null or empty key returns null without a lookup.
     */
    private synchronized ChartDataSet getIndex(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return indexCache.get(key);
    }

    /**
     * Builds a line whose marker and icon choices depend on the skill name it is bound to. It gets
     * the same range provider as the candles and the current visible count and offset, so a new
     * line lines up with the candles at once.
     */
    private IndicatorChart createLine() {
        IndicatorChart line = new IndicatorChart() {
            @Override
            protected void onBindLabelItem(ChartSeriesData data, BrokenLineRenderer item, String skillName) {
                // The two named skills are drawn as candles and not as broken lines.
                item.setCandleMode("济安线".equals(skillName) || "金盾指标".equals(skillName));
            }

            @Override
            protected void onBindMarkItem(ChartSeriesData data, LineStyle marker, String skillName) {
                // TREND markers are dashed, green when rangeText is "1" and red otherwise.
                if ("TREND".equals(data.note)) {
                    if ("1".equals(data.rangeText)) {
                        marker.setColor(Color.GREEN);
                    } else {
                        marker.setColor(Color.RED);
                    }
                    marker.setDashed(true);
                }
            }

            @Override
            protected int getMarkIcon(LineStyle marker, ChartSeriesData signalPoint, String skillName) {
                // Checks run in order: the "金盾指标" signal names, then TREND notes, then "主战系统"
                // codes, then the default. An unknown "金盾指标" signal returns -1 and never reaches
                // the later checks.
                if ("金盾指标".equals(skillName)) {
                    if (ChartSignal.SignalType.ESISKTOC.name().equals(signalPoint.name)) {
                        marker.setUpward(true);
                        return R.mipmap.index_cyvivio_ktoc;
                    } else if (ChartSignal.SignalType.ESISDCKO.name().equals(signalPoint.name)) {
                        marker.setUpward(true);
                        return R.mipmap.index_cyvivio_dcko;
                    } else if (ChartSignal.SignalType.ESISDTCC.name().equals(signalPoint.name)) {
                        marker.setUpward(true);
                        return R.mipmap.index_cyvivio_ktcc;
                    } else if (ChartSignal.SignalType.ESISDTOC.name().equals(signalPoint.name)) {
                        marker.setUpward(false);
                        return R.mipmap.index_cyvivio_dtoc;
                    } else if (ChartSignal.SignalType.ESISKCDO.name().equals(signalPoint.name)) {
                        marker.setUpward(false);
                        return R.mipmap.index_cyvivio_kcdo;
                    } else if (ChartSignal.SignalType.ESISKTCC.name().equals(signalPoint.name)) {
                        marker.setUpward(false);
                        return R.mipmap.index_cyvivio_ktcc;
                    }
                    return -1;
                }

                if ("TREND".equals(signalPoint.note)) {
                    if ("1".equals(signalPoint.rangeText)) {
                        marker.setUpward(false);
                        return R.mipmap.icon_green_down;
                    } else {
                        marker.setUpward(true);
                        return R.mipmap.icon_red_up;
                    }
                }

                if (TextUtils.equals(skillName, "主战系统")) {
                    PrintUtils.debugLogger.debug("KlineChartViewItem", "name=" + signalPoint.name + ", EData=" + signalPoint.rangeText);
                    if ("101".equals(signalPoint.rangeText)) {
                        marker.setUpward(true);
                        return R.mipmap.zzxt_up;
                    }
                    if ("102".equals(signalPoint.rangeText)) {
                        marker.setUpward(true);
                        return R.mipmap.zzxt_down;
                    }
                    // The numeric codes 1001 to 1006 pick an icon without changing the marker
                    // direction; any other value falls through to the default icon.
                    switch (NumberUtils.parseInt(signalPoint.rangeText)) {
                        case 1001:
                            return R.mipmap.n1g;
                        case 1002:
                            return R.mipmap.n2;
                        case 1003:
                            return R.mipmap.n3;
                        case 1004:
                            return R.mipmap.n4;
                        case 1005:
                            return R.mipmap.n5;
                        case 1006:
                            return R.mipmap.n1r;
                    }
                }
                return super.getMarkIcon(marker, signalPoint, skillName);
            }
        };
        line.setDataEnabled(true);
        // The range is calculated from the candle data and copied into a new array, and syncYScale
        // then refreshes the axis labels.
        line.setRangeProvider((startIndex, count) -> {
            float[] result = calcYRange(startIndex, count);
            syncYScale();
            return new float[]{result[0], result[1]};
        });
        // Applied only when setDefaultShowPointNumbers has given a non-zero count.
        if (defaultPointNumbers != 0) {
            line.setVisibleCount(defaultPointNumbers);
            line.onVisibleCountChanged(defaultPointNumbers);
        }
        line.setMinVisibleCount(minNumberType);
        line.setOffset(drawPointIndex);
        line.setVisible(true);
        line.setInjectionObject(this.getInjectionObject());
        return line;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a WorkerThread.
     */
    private void ensureLoader() {
        if (handlerProvider == null) {
            synchronized (this){
                if (handlerProvider == null) {
                    handlerProvider = new WorkerThread("CyvivioIndex.HandlerThread.Default");
                }
            }
        }
    }

    /**
     * Acts only when the grid's label provider is a KLineTimeFormatter. It takes the three labels
     * from getYScaleList, which runs calcYRange again, and sets the chart's y max and min from the
     * first and last label. Any failure, such as a label that does not parse, is logged and the
     * old scale is kept.
     */
    private void syncYScale() {
        try {
            var g = chartView.getCoordinates();
            ChartGridView.LabelProvider labelProvider = g.getLabelProvider();
            if (labelProvider instanceof KLineTimeFormatter) {
                var yScaleList = getYScaleList();
                ((KLineTimeFormatter) labelProvider).setLabels(yScaleList);
                chartView.setYMax(Float.parseFloat(yScaleList.get(0)));
                chartView.setYMin(Float.parseFloat(yScaleList.get(yScaleList.size() - 1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the up, down and extreme colors from theme attributes. It sets up the candle series
     * and the cross line for othersSmallType points, with the cross line allowed twice that many,
     * and adds a hidden 35dp loading spinner.
     */
    public KlineChartViewItem(Context context, int type) {
        super(context, true, type);
        int up = IndicatorUtils.getDimenPx(context, R.attr.up_color);
        int down = IndicatorUtils.getDimenPx(context, R.attr.down_color);
        int extreme = IndicatorUtils.getDimenPx(context, R.attr.market_stock_detail_chart_k_max_min);

        candleLine = new CandleSeries();
        candleLine.setChart(this.getCoordinates());
        candleLine.setVisible(true);
        candleLine.setCandleMode(true);
        candleLine.setUseUpDownColors(true);
        candleLine.setUpColor(up);
        candleLine.setUpBorderColor(up);
        candleLine.setDownColor(down);
        candleLine.setExtremeColor(extreme);
        candleLine.setOffset(0);
        candleLine.setMinVisibleCount(minNumberType);
        // The candle series and every IndicatorChart use this same provider, so they all share one
        // y-range.
        candleLine.setRangeProvider((startIndex, count) -> {
            float[] r = calcYRange(startIndex, count);
            syncYScale();
            return new float[]{r[0], r[1]};
        });
        candleLine.getGrid().setStartIndex(0);
        candleLine.getGrid().onVisibleCountChanged(othersSmallType);

        CrossLineView crossLine = this.getCrossLine();
        crossLine.setOffset(0);
        crossLine.setVisibleCount(othersSmallType);
        crossLine.setMinVisibleCount(KlineChartViewItem.minNumberType);
        crossLine.onVisibleCountChanged(othersSmallType);
        crossLine.setMaxPointNum(othersSmallType * 2);
        crossLine.setTag("KlineChartView");

        loadingBar = new ProgressBar(context);
        int loadingSize = ViewUtils.dpToPx(context, 35.0F);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(loadingSize, loadingSize);
        param.gravity = Gravity.CENTER_VERTICAL;
        param.leftMargin = ViewUtils.dpToPx(context, 5.0F);
        loadingBar.setLayoutParams(param);
        loadingBar.setVisibility(View.GONE);
        ViewUtils.setIndeterminateDrawable(context, loadingBar, R.drawable.loading_anim);
        this.addView(loadingBar);
    }

    /**
     * Sets up the caches, the default draw line and the Handler that loadSkill sends "金盾指标" work
     * to.
     */
    @Override
    protected void initDrawConfig() {
        drawConfig = createLine();
        lineCache = new HashMap<>(5);
        indexCache = new HashMap<>(5);
        mainSkillNames = new ArrayList<>(3);
        try {
            // The cast throws ClassCastException when the Context is not a HandlerProvider, and
            // the catch then falls back to a private WorkerThread.
            HandlerProvider context = (HandlerProvider) getContext();
            if (context == null) {
                ensureLoader();
            } else {
                handlerProvider = context;
            }
        } catch (Exception e) {
            ensureLoader();
        }

        // The callback is this object, so messages arrive in handleMessage on the provider's
        // thread.
        handler = this.handlerProvider.createHandler(this);
        messagePending = false;
    }

    public final CandleSeries getCandleLine() {
        return candleLine;
    }

    /**
     * Returns {first visible bar index, visible bar count}, or null while candleLine has not been
     * assigned.
     */
    public int[] getDrawCandleIndexAndScreenCount() {
        if (candleLine != null) {
            return new int[]{candleLine.getStartIndex(), candleLine.getVisibleCount()};
        }
        return null;
    }

    @Override
    public final int getDrawPointIndex() {
        return candleLine.getCurrentIndex();
    }

    /**
     * An empty string when no main skill is active.
     */
    public String getFirstMainSkill() {
        if (mainSkillNames != null && mainSkillNames.size() > 0) {
            return mainSkillNames.get(0);
        }
        return "";
    }

    public final int getShowCandleNums() {
        return candleLine.getVisibleCount();
    }

    public float getYMax() {
        return candleLine.getMaxValue();
    }

    public float getYMin() {
        return candleLine.getMinValue();
    }

    /**
     * Three labels: top, midpoint and bottom of the calculated range. For max 12.0 and min 10.0
     * this gives "12.0", "11.0" and "10.0".
     */
    public List<String> getYScaleList() {
        var indexs = getDrawCandleIndexAndScreenCount();
        ArrayList<String> diffKLineVaules = new ArrayList<>(3);
        float[] yRange = calcYRange(indexs[0], indexs[1]);
        float maxValue = yRange[0];
        float minValue = yRange[1];
        diffKLineVaules.add(maxValue + "");
        diffKLineVaules.add((maxValue + minValue) / 2 + "");
        diffKLineVaules.add(minValue + "");

        return diffKLineVaules;
    }

    /**
     * Runs on the Handler's looper, which is the worker thread or the main thread after a
     * fallback. Only what 100 is handled: the skill result is built there and cached, and the line
     * is bound later on the view thread. Returning false leaves any other message to other
     * handlers.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 100) {
            var data = (SkillMessage.SkillMessageData) msg.obj;
            var builder = new SkillMessage(data);
            var loaded = builder.build();

            var name = loaded.indicator.series.getActiveKey();
            putIndex(name, loaded.indicator.series);
            post(() -> {
                try {
                    // Looked up inside the posted task, so a line created or replaced by setSkills
                    // in the meantime still gets the data; a skill with no cached line is cached
                    // but not drawn.
                    IndicatorChart line = lineCache.get(name);
                    if (line != null) {
                        bindLine(line, loaded.indicator);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            return true;
        }
        return false;
    }

    public void hideLoadingBar() {
        loadingBar.setVisibility(GONE);
    }

    /**
     * When the host Context served as provider, this quits the Context's thread as well.
     */
    public void stopLoader() {
        if (handlerProvider != null) {
            handlerProvider.quit();
        }
    }

    public void showLoadingBar() {
        loadingBar.setVisibility(VISIBLE);
    }

    /**
     * The -1 arguments leave each cached line's offset and visible count unchanged; only the
     * decimals change.
     */
    @Override
    public void setDec(int yDec) {
        super.setDec(yDec);
        applyLineSettings(-1, yDec, -1);
        candleLine.setPrecision(yDec);
    }

    /**
     * Saved for lines created later by createLine and applied now to every cached line and the
     * cross line.
     */
    public void setDefaultShowPointNumbers(int defaultShowPointNumbers) {
        this.defaultPointNumbers = defaultShowPointNumbers;
        applyLineSettings(-1, -1, defaultShowPointNumbers);
        chartView.getCrossLine().setVisibleCount(defaultShowPointNumbers);
    }

    /**
     * Saved for lines created later and applied now to every cached line, the cross line and the
     * grid start index.
     */
    public void setDrawPointIndex(int drawPointIndex) {
        this.drawPointIndex = drawPointIndex;
        applyLineSettings(drawPointIndex, -1, -1);
        chartView.getCrossLine().setOffset(drawPointIndex);
        chartView.getCoordinates().setStartIndex(drawPointIndex);
    }

    @Override
    public void setInjectionObject(ChartState injectionObject) {
        super.setInjectionObject(injectionObject);
        candleLine.setInjectionObject(injectionObject);
    }

    /**
     * Binds a skill's data to its line; a skill with no series is ignored. "金盾指标" is sent as
     * message 100 with the bars, the push flag, the market flag and the current candle index;
     * every other skill is bound straight away.
     */
    private void loadSkill(IndicatorChart line, List<CandleSeries.KlineBar> bars, IndicatorData skill, boolean isUpdate) {
        if (skill.series != null) {
            if ("金盾指标".equals(skill.series.getActiveKey())) {
                // 金盾指标交给后台线程计算；线程未就绪时改用主线程Handler，稍后重试
                if (((handler != null && handlerProvider.getThreadId() != -1) || (messagePending && handler != null))) {
                    SkillMessage.SkillMessageData msg = new SkillMessage.SkillMessageData();
                    msg.bars = bars;
                    msg.indicator = skill;
                    msg.fromPush = isUpdate;
                    msg.flagged = MarketUtils.isFlagged(this.marketId);
                    msg.drawIndex = candleLine.getCurrentIndex();
                    Message message = Message.obtain();
                    message.what = 100;
                    message.obj = msg;
                    handler.sendMessage(message);
                } else {
                    // Example: the worker thread still reports id -1, so the Handler moves to the
                    // main looper, the call retries after 100 ms, and the retry passes the
                    // messagePending clause and sends on the main thread.
                    handler = new Handler(Looper.getMainLooper(), this);
                    messagePending = true;
                    postDelayed(() -> loadSkill(line, bars, skill, isUpdate), 100);
                }
            } else {
                bindLine(line, skill);
            }
        }
    }

    @Override
    protected View[] createExtraViews(Context context) {
        int titleheight = IndicatorUtils.getColorFromRes(context, R.dimen.chart_view_main_title_height);
        shakeIcon = new ImageView(context);
        shakeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleheight);
        shakeIcon.setLayoutParams(p);
        shakeIcon.setImageResource(R.mipmap.index_cyvivio_shake);

        skillTitleView = new TextView(context);
        p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleheight);
        skillTitleView.setLayoutParams(p);
        skillTitleView.setTextSize(11f);
        skillTitleView.setText(R.string.index_cyvivio_kcgw);
        skillTitleView.setVisibility(GONE);
        shakeIcon.setVisibility(GONE);
        skillTitleView.setTextColor(ViewUtils.getThemeColor(context, R.attr.market_stock_detail_chart_default_title));
        return new View[]{shakeIcon, skillTitleView};
    }

    /**
     * Only the cached series is dropped; the line and its entry in mainSkillNames stay.
     */
    public synchronized void removeIndex(String key) {
        if (!TextUtils.isEmpty(key)) {
            indexCache.remove(key);
        }
    }

    /**
     * Widens the candle range to fit every cached main skill over the same window. Skills with no
     * cached series are skipped. Each series is also given the running max and min so far, so
     * later skills store a wider range. Example: candles 10 to 12, skill A 9 to 11 gives 9 to 12,
     * then skill B 8 to 13 gives 8 to 13.
     */
    private float[] clampYRange(float maxValue, float minValue, int startIndex, int count) {
        for (var skill : mainSkillNames) {
            ChartDataSet data = getIndex(skill);
            if (data == null) {
                continue;
            }
            // The extent array is read as {max, min}.
            double[] r = data.getExtentAt(startIndex, count, false);
            float vmax = (float) r[0];
            float vmin = (float) r[1];

            // Extents at or beyond plus or minus 1000000 are skipped, so those values never
            // stretch the axis.
            if (vmax < 1000000f) {
                maxValue = Math.max(maxValue, vmax);
                data.setMaxValue(maxValue);
            }
            if (vmin > -1000000f) {
                minValue = Math.min(minValue, vmin);
                data.setMinValue(minValue);
            }
        }

        return new float[]{maxValue, minValue};
    }

    //计算最新的起始位置和结束位置
    public int[] computeDrawRange(int indexStep, boolean newX, int dataCount) {

        // Returns {draw index, end bound}. For new bars the end bound is the full data count. When
        // scrolling it is the window end clamped to the data count.
        int[] indexAndCount = getDrawCandleIndexAndScreenCount();
        int drawIndex = indexAndCount[0];
        int drawCount = indexAndCount[1];

        if (newX) {
            // A window wider than the data starts at bar 0.
            if (drawCount > dataCount) {
                drawIndex = 0;
            } else {
                int startIndex = dataCount - drawCount;
                startIndex = Math.max(startIndex, 0);// 不同于平移，不能越界
                // Example: 100 bars, 60 visible, pad 2, draw index 38 gives startIndex 40 = 38 +
                // 2, so the draw index becomes 42.
                if (startIndex == drawIndex + candleLine.getPadCount()) {
                    //刷新最新一根k线
                    drawIndex = startIndex + candleLine.getPadCount();
                } else if (drawIndex + 1 == startIndex) {
                    // Example: draw index 39 with startIndex 40 moves to 41, two bars on.
                    drawIndex = drawIndex + 2;
                } else if (drawIndex > startIndex + candleLine.getPadCount() || drawIndex == 0) {
                    if (startIndex == dataCount - drawCount) {
                        drawIndex = startIndex + 2;
                    } else {
                        drawIndex = startIndex;
                    }
                }
            }

        } else {
            // Example: draw index 30, step 5, 60 visible, 100 bars gives 35 and end 95, so {35,
            // 95} is returned.
            drawIndex += indexStep;
            int endIndex = Math.min(drawIndex + drawCount, dataCount);
            //如果强制刷新最新一屏的数据
            if (indexStep == 0 && (drawIndex != endIndex - drawCount)) {
                if (drawIndex > dataCount - drawCount) {
                    drawIndex = Math.max(0, dataCount - drawCount + 2);
                } else {
                    dataCount = endIndex;
                }
            } else {
                dataCount = endIndex;
            }
        }
        return new int[]{drawIndex, dataCount};
    }

    /**
     * Rebuilds the chart from scratch: the elements and skill names are cleared and the candles
     * are added before any line. Entries with no series are skipped, but a "战法" entry still copies
     * the injected title. "金盾指标" is not cached here because handleMessage caches it once built.
     * With no skills the title is hidden through updateTitle("").
     */
    public void setSkills(List<CandleSeries.KlineBar> bars, List<IndicatorData> skills, boolean isUpdate, int yDec) {
        chartView.clearElements();
        mainSkillNames.clear();
        this.chartView.addElement(this.candleLine);


        if (skills != null && skills.size() > 0) {
            int index = 0;
            for (var skill : skills) {
                if (skill == null || skill.series == null) {
                    if (skill != null && TextUtils.equals(skill.title, "战法") &&
                            this.injectionObject != null && this.injectionObject.getTitle() != null) {
                        String title = this.injectionObject.getTitle().getText();
                        setTitle(TextUtils.isEmpty(title) ? "" : title);
                    }
                    continue;
                }
                skill.series.setDigits(yDec);
                String skillName = skill.series.getActiveKey();
                mainSkillNames.add(skillName);
                if (!TextUtils.equals(skillName, "金盾指标")) {
                    putIndex(skillName, skill.series);
                }
                IndicatorChart line = lineCache.get(skillName);

                // index counts only skills that were added, so the first valid skill becomes the
                // current skill type even when earlier entries were skipped.
                if (index == 0) {//缓存下第一个主图指标
                    setCurrentSkillType(skillName);
                }

                if (line == null) {
                    line = createLine();
                    lineCache.put(skillName, line);
                }

                this.chartView.addElement(line);
                loadSkill(line, bars, skill, isUpdate);

                index++;
            }
        } else {
            updateTitle("", 0);
        }
    }

    /**
     * Applies one changed skill; a null or clean skill is ignored. A skill with hasData set is
     * removed: its name leaves mainSkillNames, its cache entry becomes null and its line leaves
     * the chart but stays in lineCache. Otherwise it is added the same way setSkills adds a skill.
     * The skill is keyed by title, not by its series' active key.
     */
    public void updateSkill(List<CandleSeries.KlineBar> bars, IndicatorData skill, boolean isUpdate, int yDec) {
        if (skill == null || !skill.isDirty) {
            return;
        }

        this.chartView.removeElement((ChartElement) candleLine);

        String name = skill.title;
        this.chartView.addElement(candleLine);
        if (skill.hasData) {
            mainSkillNames.remove(name);
            // A null value keeps the key, but getIndex returns null, so clampYRange and
            // updateTitle skip it.
            putIndex(name, null);
            IndicatorChart line = lineCache.get(name);
            this.chartView.removeElement((ChartElement) line);
            post(() -> {
                PrintUtils.debugLogger.info("KlineChartViewItem", "删除了主图指标：" + name + "，并更新主图标题栏内容！");
                // The title is built for the last visible bar; with start 40 and 60 visible, that
                // is index 99.
                updateTitle(name, candleLine.getStartIndex() + candleLine.getVisibleCount() - 1);
            });
        } else {
            skill.series.setDigits(yDec);
            mainSkillNames.add(name);
            if (!"金盾指标".equals(name)) {
                putIndex(name, skill.series);
            }
            IndicatorChart line = lineCache.get(name);
            setCurrentSkillType(name);
            if (line == null) {
                line = createLine();
                lineCache.put(name, line);
            }
            this.chartView.addElement(line);
            loadSkill(line, bars, skill, isUpdate);
        }
    }

    /**
     * Puts the series on the line, sets its offset and visible count to match the candles so it
     * scrolls with them, and redraws. startIndex is captured before the post, so the later title
     * update uses the window as it was at bind time. The title update is skipped while
     * IndexThreadState.updatingFlag is true.
     */
    void bindLine(IndicatorChart line, IndicatorData skill) {
        applyDefaultColors(skill.series.series, skill.series.getActiveKey());
        line.setData(skill.series, skill.series.getActiveKey());
        int startIndex = candleLine.getStartIndex();
        line.setOffset(startIndex);
        line.onVisibleCountChanged(candleLine.getVisibleCount());
        line.setDataEnabled(true);
        this.chartView.refresh();
        post(() -> {
            var state = IndexThreadState.updatingFlag.get();
            if (state == null || !state) {
                updateTitle(skill.series.getActiveKey(), startIndex + candleLine.getVisibleCount() - 1);
            }
        });

        postInvalidate();
    }

    /**
     * Only the "ICHI" key gets a palette; other keys keep their colors.
     */
    protected void applyDefaultColors(List<ChartSeriesData> list, String active) {
        if ("ICHI".equals(active)) {
            assignColors(list, new String[]{"#555555", "#365FB3", "#FF00FF", "#10D010", "#0000FF"});
        }
    }

    /**
     * Only line-type series without a color get one, and the palette repeats. Example: six
     * uncolored lines with five colors get colors 0 to 4, then color 0 again.
     */
    private void assignColors(List<ChartSeriesData> list, String[] colors) {
        if (list == null || list.size() == 0) {
            return;
        }
        int colorIdx = 0;
        for (ChartSeriesData s : list) {
            if (s.isLineType() && TextUtils.isEmpty(s.color)) {
                s.color = colors[colorIdx++];
                // 颜色用完后从头循环
                if (colorIdx >= colors.length) {
                    colorIdx = 0;
                }
            }
        }

    }

    /**
     * An empty key hides the extra views and clears the title. Otherwise every name in
     * mainSkillNames is shown, and key is used only for this empty check. "金盾指标" sets the icon and
     * skill text from its Level series, and every other skill adds an HTML fragment that becomes
     * the title text.
     */
    @Override
    public void updateTitle(String key, int index) {
        if (TextUtils.isEmpty(key)) {
            setTitleVisible(false);
            titleView.setText("");
            return;
        }
        String prfix = "";

        List<String> keys = mainSkillNames;
        StringBuilder sb = new StringBuilder();
        for (String i : keys) {
            ChartDataSet iData = this.getIndex(i);
            if ("金盾指标".equals(i)) {
                try {
                    if (iData == null) {
                        throw new NullPointerException("没有指标数据缓存");
                    }

                    ChartSeriesData iLeveData = iData.findSeries("Level");
                    int dataIndex;
                    // index is clamped to the series: with 100 points, 120 becomes 99 and -3
                    // becomes 0.
                    if (index >= iLeveData.highs.length) {
                        dataIndex = iLeveData.highs.length - 1;
                    } else {
                        dataIndex = Math.max(index, 0);
                    }
                    // Labels are "type,value": type picks the icon and value picks the text. A
                    // label without a comma throws, and the catch shows the plain resource title.
                    String title = iLeveData.labels[dataIndex];
                    int endIndex = title.indexOf(',');
                    String type = title.substring(0, endIndex);
                    String value = title.substring(endIndex + 1);
                    int signalType = (int) iLeveData.closes[dataIndex];

                    // A level of 2 picks the strong icon set.
                    int level = (int) iLeveData.extras[dataIndex];

                    int icon = getSkillIcon(type, signalType, level == 2);
                    boolean isFlag = MarketUtils.isFlagged(this.marketId);
                    prfix = getSkillTitle(value, isFlag);

                    String pre = IndicatorUtils.getStringFromRes(getContext(), R.string.index_cyvivio_line);
                    titleView.setText(pre + "\t\t");
                    this.setTitleVisible(true);
                    if (shakeIcon != null) {
                        shakeIcon.setVisibility(VISIBLE);
                        shakeIcon.setImageResource(icon);
                    }
                    if (skillTitleView != null) {
                        skillTitleView.setVisibility(VISIBLE);
                        skillTitleView.setText("\t" + prfix);
                    }
                    continue;
                } catch (Exception e) {
                    titleView.setText(R.string.index_cyvivio_line);
                    continue;
                }
            }

            if (!TextUtils.isEmpty(i)) {
                String title = resolveTitle(iData, i);
                String value = buildTitle(iData, i, index, title);
                sb.append(value);
            }
        }

        // The icon and skill text stay visible only while "金盾指标" is among the main skills.
        setTitleVisible(keys.contains("金盾指标"));
        titleView.setText(Html.fromHtml(sb.toString()));
    }

    /**
     * The title view is shown whatever allow is; only the two extra views change.
     */
    private void setTitleVisible(boolean allow) {
        if (skillTitleView != null) {
            skillTitleView.setVisibility(allow ? VISIBLE : GONE);
        }
        if (shakeIcon != null) {
            shakeIcon.setVisibility(allow ? VISIBLE : GONE);
        }

        titleView.setVisibility(VISIBLE);
    }

    /**
     * The signal color and strength pick the icon set, and signalType 2 or 1 picks the icon within
     * it. Any other combination gets the default shake icon.
     */
    private int getSkillIcon(String type, int signalType, boolean isStrong) {
        if (ChartSignal.SignalColor.ESMIDT.name().equals(type)) {
            if (isStrong) {
                if (signalType == 2) {
                    return R.mipmap.index_cyvivio_ssu;
                } else if (signalType == 1) {
                    return R.mipmap.index_cyvivio_nsu;
                }
            } else {
                if (signalType == 2) {
                    return R.mipmap.index_cyvivio_susu;
                } else if (signalType == 1) {
                    return R.mipmap.index_cyvivio_nusu;
                }
            }
        } else if (ChartSignal.SignalColor.ESMIKT.name().equals(type)) {
            if (isStrong) {
                if (signalType == 2) {
                    return R.mipmap.index_cyvivio_ssd;
                } else if (signalType == 1) {
                    return R.mipmap.index_cyvivio_nsd;
                }
            } else {
                if (signalType == 2) {
                    return R.mipmap.index_cyvivio_susd;
                } else if (signalType == 1) {
                    return R.mipmap.index_cyvivio_nusd;
                }
            }
        }
        return R.mipmap.index_cyvivio_shake;
    }

    /**
     * Some signals have a separate string for flagged markets, chosen by isFlag; an unknown value
     * gives an empty string.
     */
    private String getSkillTitle(String value, boolean isFlag) {
        if (ChartSignal.SignalType.ESISDTOC.name().equals(value)) {
            return IndicatorUtils.getStringFromRes(getContext(), isFlag ? R.string.index_cyvivio_dtoc_f : R.string.index_cyvivio_dtoc);
        } else if (ChartSignal.SignalType.ESISDTCC.name().equals(value)) {
            return IndicatorUtils.getStringFromRes(getContext(), isFlag ? R.string.index_cyvivio_dtcc_f : R.string.index_cyvivio_dtcc);
        } else if (ChartSignal.SignalType.ESISKCDO.name().equals(value)) {
            return IndicatorUtils.getStringFromRes(getContext(), R.string.index_cyvivio_kcdo);
        } else if (ChartSignal.SignalType.ESISDTCY.name().equals(value)) {
            return IndicatorUtils.getStringFromRes(getContext(), isFlag ? R.string.index_cyvivio_dtcy_f : R.string.index_cyvivio_dtcy);
        } else if (ChartSignal.SignalType.ESISKTOC.name().equals(value)) {
            return IndicatorUtils.getStringFromRes(getContext(), R.string.index_cyvivio_ktoc);
        } else if (ChartSignal.SignalType.ESISKTCC.name().equals(value)) {
            return IndicatorUtils.getStringFromRes(getContext(), R.string.index_cyvivio_ktcc);
        } else if (ChartSignal.SignalType.ESISDCKO.name().equals(value)) {
            return IndicatorUtils.getStringFromRes(getContext(), R.string.index_cyvivio_dcko);
        } else if (ChartSignal.SignalType.ESISKTCY.name().equals(value)) {
            return IndicatorUtils.getStringFromRes(getContext(), R.string.index_cyvivio_ktcy);
        } else if (ChartSignal.SignalType.ESISKCGW.name().equals(value)) {
            return IndicatorUtils.getStringFromRes(getContext(), R.string.index_cyvivio_kcgw);
        }
        return "";
    }

    /**
     * -1 in any argument leaves that setting unchanged. Every cached line is updated, including
     * lines that are not on the chart now.
     */
    private void applyLineSettings(int offset, int yDec, int dataCount) {
        for (String key : lineCache.keySet()) {
            IndicatorChart line = lineCache.get(key);
            if (line != null) {
                if (offset != -1) {
                    line.setOffset(offset);
                }
                if (yDec != -1) {
                    line.setDecimals(yDec);
                }
                if (dataCount != -1) {
                    line.setVisibleCount(dataCount);
                }
            }
        }
    }

    /**
     * An empty key is ignored, and a null value is stored as a mapping to null, not removed.
     */
    private synchronized void putIndex(String key, ChartDataSet data) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        indexCache.put(key, data);
    }

}
