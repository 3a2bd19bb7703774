/*
 * Draws one sub-chart under the main chart: volume bars, MACD, KDJ or RSI, chosen by the integer
 * type fixed at construction, where -2 builds all four groups. The constructor creates only the
 * renderers for that type and leaves every other renderer field null, so public setters guard with
 * isChartType or a null check. Each data setter loads its series, sets offset and visible count,
 * wires a range listener that recomputes y-bounds for the current window, feeds the cross line,
 * and refreshes the title unless the shared IndexThreadState.updatingFlag is set.
 * updateCoordinateData decides which renderers chartView draws, and updateTitle renders the values
 * at one index as an HTML header.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.text.TextUtils;

import app.util2.NumberUtils;
import app.util2.PrintUtils;

import com.cyvivio.app.index.cache.IndexThreadState;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.main.index.entity.IndexFile;
import com.cyvivio.app.main.index.entity.IndexInfo;
import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.widget.layer.BrokenLineRenderer;
import com.cyvivio.app.main.market.chart.widget.layer.CandleItem;
import com.cyvivio.app.main.market.chart.widget.layer.ChartBarsWidget;
import com.cyvivio.app.main.market.chart.widget.layer.ChartElement;
import com.cyvivio.app.main.market.chart.widget.layer.CrossLineView;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 副图
 */
public class SubChartViewItem extends ChartViewItem {

    /**
     * Fixed for the item's lifetime and decides which renderer groups exist. -2 matches every
     * group in isChartType, and -1, which getChartTypeByName returns for unknown names, matches
     * none.
     */
    private final int chartType;

    /**
     * Each renderer stays null unless its group's init method ran in the constructor, so it must
     * only be touched under isChartType or a null check.
     */
    private CandleItem volumeElement = null;
    private ChartBarsWidget macdElement = null;
    private BrokenLineRenderer difLine = null;
    private BrokenLineRenderer deaLine = null;
    private BrokenLineRenderer kLine = null;
    private BrokenLineRenderer dLine = null;
    private BrokenLineRenderer jLine = null;
    private BrokenLineRenderer rsiRLine = null;
    private BrokenLineRenderer rsiSLine = null;
    private BrokenLineRenderer rsiILine = null;

    /**
     * Only stored and returned here. It is set by the String constructor, and initVolumeElements
     * sets it to "成交量".
     */
    private String indexType;

    public SubChartViewItem(Context context, int chartType) {
        super(context);
        // 0:成交量 2:MACD 3:KDJ 4:RSI -2:全部指标
        this.chartType = chartType;
        // Any value outside 0, 2, 3, 4 and -2, such as -1, creates no renderers, and such an item
        // only ever attaches drawConfig through updateCoordinateData.
        if (chartType == 0) {
            initVolumeElements();
        } else if (chartType == 2) {
            initMacdElements();
        } else if (chartType == 3) {
            initKdjElements();
        } else if (chartType == 4) {
            initRsiElements();
        } else if (chartType == -2) {
            // For -2 all groups are built, and indexType is left at "成交量" by initVolumeElements.
            initVolumeElements();
            initMacdElements();
            initKdjElements();
            initRsiElements();
        }


        // The cross line starts at the first point, with othersSmallType as its visible count and
        // twice that as its point cap. For example, 60 visible gives a cap of 120.
        CrossLineView crossLineView = getCrossLine();
        crossLineView.setOffset(0);
        crossLineView.setVisibleCount(othersSmallType);

        crossLineView.setMinVisibleCount(minNumberType);
        crossLineView.onVisibleCountChanged(othersSmallType);
        crossLineView.setMaxPointNum(othersSmallType * 2);

        crossLineView.setTag("SubChartView");
    }

    public SubChartViewItem(@NotNull Context context, String indexType) {
        // The type is resolved from the name before anything else runs. The given name is then
        // stored, replacing any name an init method set.
        this(context, getChartTypeByName(indexType));
        setIndexType(indexType);
    }

    /**
     * Returns padded {top, bottom} over the window [offset, offset + visibleCount) of all given
     * lines, reading index 0 of getMinMaxValues as the max and index 1 as the min. Every element
     * passed must be non-null. With no elements it returns {0, 0}. The seeds make the first line's
     * values win.
     */
    private float[] computeRange(int offset, int visibleCount, BrokenLineRenderer... elements) {
        if (elements == null || elements.length <= 0) {
            return new float[]{0, 0};
        }
        double maxValue = -Float.MAX_VALUE;
        double minValue = Float.MAX_VALUE;
        for (BrokenLineRenderer item : elements) {
            double[] minMaxValues = IndicatorUtils.getMinMaxValues(item.getData(), offset, visibleCount);
            maxValue = Math.max(minMaxValues[0], maxValue);
            minValue = Math.min(minMaxValues[1], minValue);
        }
        // The padding is 0.0005 of the max and is pushed outward on both sides. For max 80 and min
        // 20, space is 0.04, giving top 80.04 and bottom 19.96. For max -2, space is -0.001, so
        // top becomes -1.999.
        double space = 0.0005f * maxValue;
        double priceTop = maxValue >= 0 ? maxValue + space : maxValue - space;
        double priceBottom = minValue >= 0 ? minValue - space : minValue - Math.abs(space);
        return new float[]{(float) priceTop, (float) priceBottom};
    }

    /**
     * Gives one shared y-range across the K, D and J lines.
     */
    private float[] getKdjRange(int offset, int visibleCount) {
        return computeRange(offset, visibleCount, kLine, dLine, jLine);
    }

    /**
     * Returns the half-height of a y-axis centred on zero. It takes the largest of the line
     * maxima, the absolute line minima and the absolute bar values in the window, then adds 5%.
     * For example, DIF max 0.8, DEA min -1.2 and a bar of -1.5 give 1.5 × 1.05 = 1.575. It can
     * return 0 when the window holds only zeros.
     */
    private float getMacdMaxAbs(int offset, int visibleCount) {
        double[] difMinMax = IndicatorUtils.getMinMaxValues(difLine.getData(), offset, visibleCount);
        double[] deaMinMax = IndicatorUtils.getMinMaxValues(deaLine.getData(), offset, visibleCount);
        double macdMax = Math.max(Math.max(difMinMax[0], deaMinMax[0]), Math.max(Math.abs(difMinMax[1]), Math.abs(deaMinMax[1])));
        for (int i = offset; i < offset + visibleCount; i++) {
            // Bars beyond the end of the data are skipped, so a window running past the last point
            // is measured on what exists.
            if (i < macdElement.getData().size()) {
                ChartBarsWidget.MacdEntry macdEntry = macdElement.getData().get(i);
                macdMax = Math.max(macdMax, Math.abs(macdEntry.getValue()));
            }
        }

        return (float) Math.abs(macdMax) * 1.05f;
    }

    private float[] getRsiRange(int offset, int visibleCount) {
        return computeRange(offset, visibleCount, rsiRLine, rsiSLine, rsiILine);
    }

    /**
     * This theme colour and the up colour below form the bar gradients for both volume and MACD.
     */
    private int getDownColor() {
        return IndicatorUtils.getDimenPx(getContext(), R.attr.down_color);
    }

    private int getUpColor() {
        return IndicatorUtils.getDimenPx(getContext(), R.attr.up_color);
    }

    /**
     * Builds three smoothed, unfilled lines, each in its own theme colour. They are not added to
     * chartView here; updateCoordinateData attaches them.
     */
    private void initKdjElements() {
        kLine = new BrokenLineRenderer();
        kLine.setFillEnabled(false);
        kLine.setLineColor(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_kdj_k));
        kLine.setSmooth(true);
        kLine.setUseMinValue(true);

        dLine = new BrokenLineRenderer();
        dLine.setFillEnabled(false);
        dLine.setLineColor(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_kdj_d));
        dLine.setSmooth(true);
        dLine.setUseMinValue(true);

        jLine = new BrokenLineRenderer();
        jLine.setFillEnabled(false);
        jLine.setLineColor(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_kdj_j));
        jLine.setSmooth(true);
        jLine.setUseMinValue(true);

        kLine.setVisible(true);
        dLine.setVisible(true);
        jLine.setVisible(true);

        kLine.setMinVisibleCount(minNumberType);
        dLine.setMinVisibleCount(minNumberType);
        jLine.setMinVisibleCount(minNumberType);
    }

    /**
     * Builds a bar widget with a gradient using the up colour twice and the down colour once, plus
     * two lines. Unlike the KDJ and RSI lines, these lines are not smoothed, and they do not call
     * setUseMinValue.
     */
    private void initMacdElements() {
        macdElement = new ChartBarsWidget();
        macdElement.setUseMinValue(true);
        macdElement.setGradient(getUpColor(), getUpColor(), getDownColor());
        macdElement.setMinVisibleCount(minNumberType);

        difLine = new BrokenLineRenderer();
        difLine.setFillEnabled(false);
        difLine.setLineColor(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_macd_dif));

        deaLine = new BrokenLineRenderer();
        deaLine.setFillEnabled(false);
        deaLine.setLineColor(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_macd_dea));

        deaLine.setVisible(true);
        difLine.setVisible(true);
        macdElement.setVisible(true);
        difLine.setMinVisibleCount(minNumberType);
        deaLine.setMinVisibleCount(minNumberType);
    }

    /**
     * These lines are smoothed like the KDJ ones, but setUseMinValue is not called on them.
     */
    private void initRsiElements() {
        rsiRLine = new BrokenLineRenderer();
        rsiRLine.setFillEnabled(false);
        rsiRLine.setLineColor(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_rsi_r));
        rsiRLine.setSmooth(true);

        rsiSLine = new BrokenLineRenderer();
        rsiSLine.setFillEnabled(false);
        rsiSLine.setLineColor(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_rsi_s));
        rsiSLine.setSmooth(true);

        rsiILine = new BrokenLineRenderer();
        rsiILine.setFillEnabled(false);
        rsiILine.setLineColor(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_rsi_i));
        rsiILine.setSmooth(true);

        rsiRLine.setVisible(true);
        rsiSLine.setVisible(true);
        rsiILine.setVisible(true);

        rsiRLine.setMinVisibleCount(minNumberType);
        rsiSLine.setMinVisibleCount(minNumberType);
        rsiILine.setMinVisibleCount(minNumberType);
    }

    /**
     * Builds a filled candle-mode item for volume. It also sets indexType to "成交量", so an item of
     * type -2 reports that name.
     */
    private void initVolumeElements() {
        volumeElement = new CandleItem();
        volumeElement.setFillEnabled(true);
        volumeElement.setCandleMode(true);
        volumeElement.setVisible(true);
        volumeElement.setGradient(getUpColor(), getUpColor(), getDownColor());
        volumeElement.setLineColor(3);
        volumeElement.setLastValue(1.5f);
        volumeElement.setMinVisibleCount(minNumberType);
        setIndexType("成交量");
    }

    public String getIndexType() {
        return indexType;
    }

    /**
     * Pushes the count to every group this item owns, so a -2 item updates all ten renderers at
     * once.
     */
    public void setDefaultShowPointNumbers(int visibleCount) {
        if (isChartType(0)) {
            volumeElement.setVisibleCount(visibleCount);
        }
        if (isChartType(2)) {
            deaLine.setVisibleCount(visibleCount);
            difLine.setVisibleCount(visibleCount);
            macdElement.setVisibleCount(visibleCount);
        }
        if (isChartType(3)) {
            kLine.setVisibleCount(visibleCount);
            dLine.setVisibleCount(visibleCount);
            jLine.setVisibleCount(visibleCount);
        }
        if (isChartType(4)) {
            rsiRLine.setVisibleCount(visibleCount);
            rsiSLine.setVisibleCount(visibleCount);
            rsiILine.setVisibleCount(visibleCount);
        }
    }

    /**
     * Moves only the renderers; the cross line offset is not changed here.
     */
    public void setDrawPointIndex(int offset) {
        if (isChartType(0)) {
            volumeElement.setOffset(offset);
        }
        if (isChartType(2)) {
            difLine.setOffset(offset);
            deaLine.setOffset(offset);
            macdElement.setOffset(offset);
        }
        if (isChartType(3)) {
            kLine.setOffset(offset);
            dLine.setOffset(offset);
            jLine.setOffset(offset);
        }
        if (isChartType(4)) {
            rsiRLine.setOffset(offset);
            rsiSLine.setOffset(offset);
            rsiILine.setOffset(offset);
        }
    }

    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    /**
     * Uses null checks rather than isChartType. Because uncreated renderers are null, only
     * existing renderers receive the state.
     */
    @Override
    public void setInjectionObject(ChartState injectionObject) {
        super.setInjectionObject(injectionObject);

        if (volumeElement != null)
            volumeElement.setInjectionObject(injectionObject);
        if (macdElement != null)
            macdElement.setInjectionObject(injectionObject);
        if (deaLine != null)
            deaLine.setInjectionObject(injectionObject);
        if (difLine != null)
            difLine.setInjectionObject(injectionObject);
        if (kLine != null)
            kLine.setInjectionObject(injectionObject);
        if (dLine != null)
            dLine.setInjectionObject(injectionObject);
        if (jLine != null)
            jLine.setInjectionObject(injectionObject);
        if (rsiRLine != null)
            rsiRLine.setInjectionObject(injectionObject);
        if (rsiSLine != null)
            rsiSLine.setInjectionObject(injectionObject);
        if (rsiILine != null)
            rsiILine.setInjectionObject(injectionObject);
    }

    /**
     * The offset is reset to the first point on every load. The title update is posted to the
     * view's UI queue and uses the last entry, for example index 249 for 250 bars. It is skipped
     * while updatingFlag is true.
     */
    public void setTrendTurnoverData(List<CandleItem.CandleEntry> turnoverList) {
        if (isChartType(0)) {
            volumeElement.setData(turnoverList);
            volumeElement.setOffset(0);
            post(() -> {
                Boolean aBoolean = IndexThreadState.updatingFlag.get();
                if (aBoolean == null || !aBoolean) {
                    updateTitle("成交量", turnoverList.size() - 1);
                }
            });
        }
    }

    /**
     * Falls back to the raw name when no repository is held or the name has no IndexInfo.
     */
    private String getDisplayName(String indexName) {
        IndexFile indexFile = IndexThreadState.repositoryHolder.get();
        if (indexFile != null) {
            IndexInfo index = indexFile.getIndex(indexName);
            if (index != null) {
                return index.getDisplayName();
            }
            return indexName;
        }
        return indexName;
    }

    /**
     * Loads DIF, DEA and the bars into the same window. It sets a symmetric y-range directly on
     * chartView and hands the bar values to the cross line. It does nothing unless this item owns
     * the MACD group.
     */
    public void setMacdData(List<String> difList,
                            List<String> deaList,
                            List<ChartBarsWidget.MacdEntry> macdList,
                            int offset,
                            int visibleCount,
                            ChartElement.RangeListener listener) {
        if (isChartType(2)) {
            difLine.setData(difList);
            difLine.setOffset(offset);
            difLine.onVisibleCountChanged(visibleCount);
            deaLine.setData(deaList);
            deaLine.setOffset(offset);
            deaLine.onVisibleCountChanged(visibleCount);
            macdElement.setData(macdList);
            macdElement.setOffset(offset);
            macdElement.onVisibleCountChanged(visibleCount);
            // Recomputes the symmetric range from the bars' current offset and draw count. When
            // the first argument is 0, it measures the whole series instead. It emits (maxAbs,
            // -maxAbs) so zero stays centred.
            macdElement.setRangeListener((h, l) -> {
                if (listener != null) {
                    float maxAbs = getMacdMaxAbs(macdElement.getOffset(), macdElement.getDrawCount());
                    if (h == 0) {
                        maxAbs = getMacdMaxAbs(0, macdList.size());
                    }
                    listener.onRangeChanged(maxAbs, -maxAbs);
                }
            });
            setCurrentSkillType("MACD");
            // If the visible window is all zeros the axis would collapse to ±0, so the whole
            // series is measured instead.
            float maxAbs = getMacdMaxAbs(offset, visibleCount);
            if (maxAbs == 0) {
                maxAbs = getMacdMaxAbs(0, macdList.size());
            }
            chartView.setYMax(maxAbs);
            chartView.setYMin(-maxAbs);
            chartView.setCoordinateDataList(macdElement.getData());
            chartView.postInvalidate();
            Boolean aBoolean = IndexThreadState.updatingFlag.get();
            // The title shows the last visible point. For example, offset 40 and count 60 give
            // index 99.
            if (aBoolean == null || !aBoolean) {
                updateTitle("MACD", offset + visibleCount - 1);
            }
            // The cross line takes strings, so each float bar value is converted by concatenation.
            // For example, 0.25f becomes "0.25".
            List<String> strData = new ArrayList<>();
            for (int i = 0; i < macdList.size(); i++) {
                strData.add(macdList.get(i).getValue() + "");
            }
            getCrossLine().setDataList(strData);
            postInvalidate();
        }
    }

    /**
     * Replaces everything chartView draws with one group. The argument is independent of this
     * item's chartType, so callers must name a group that was created, which matters most for -2
     * items. Any other value attaches drawConfig.
     */
    public void updateCoordinateData(int chartType) {
        chartView.clearChildren();
        switch (chartType) {
            case 0:
                chartView.addChild(volumeElement);
                break;
            case 2:
                chartView.addChild(difLine);
                chartView.addChild(deaLine);
                chartView.addChild(macdElement);
                break;
            case 3:
                chartView.addChild(kLine);
                chartView.addChild(dLine);
                chartView.addChild(jLine);
                break;
            case 4:
                chartView.addChild(rsiRLine);
                chartView.addChild(rsiSLine);
                chartView.addChild(rsiILine);
                break;
            default:
                chartView.addChild(drawConfig);
                break;
        }
    }

    public void setRsiData(List<String> rList,
                           List<String> sList,
                           List<String> iList,
                           int offset,
                           int visibleCount,
                           ChartElement.RangeListener listener) {
        if (isChartType(4)) {
            rsiRLine.setData(rList);
            rsiRLine.setOffset(offset);
            rsiRLine.onVisibleCountChanged(visibleCount);
            rsiSLine.setData(sList);
            rsiSLine.setOffset(offset);
            rsiSLine.onVisibleCountChanged(visibleCount);
            rsiILine.setData(iList);
            rsiILine.setOffset(offset);
            rsiILine.onVisibleCountChanged(visibleCount);
            rsiILine.setRangeListener((h, l) -> {
                if (listener != null) {
                    float[] rsiRange = getRsiRange(rsiILine.getOffset(), rsiILine.getVisibleCount());
                    listener.onRangeChanged(rsiRange[0], rsiRange[1]);
                }
            });
            // Besides the title, only this call and the two debug logs show which series is
            // current; the listener alone computes y-bounds.
            setCurrentSkillType("RSI");
            chartView.setCoordinateDataList(rsiILine.getData());
            chartView.postInvalidate();
            Boolean aBoolean = IndexThreadState.updatingFlag.get();
            if (aBoolean == null || !aBoolean) {
                updateTitle("RSI", offset + visibleCount - 1);
            }
            getCrossLine().setDataList(rList);
            postInvalidate();
            PrintUtils.debugLogger.d(SubChartViewItem.class.getSimpleName(), "匹配并更新RSI的SubChartViewItem对象数据");
        } else {
            PrintUtils.debugLogger.d(SubChartViewItem.class.getSimpleName(), "不匹配RSI的ChartType=" + chartType);
        }
    }

    /**
     * Loads K, D and J in one window. The J line's listener reports padded bounds over all three.
     * Grid, coordinates and cross line all follow the J series.
     */
    public void setKdjData(List<String> kList,
                           List<String> dList,
                           List<String> jList,
                           int offset,
                           int visibleCount,
                           ChartElement.RangeListener listener) {
        if (isChartType(3)) {
            kLine.setData(kList);
            kLine.setOffset(offset);
            kLine.onVisibleCountChanged(visibleCount);
            dLine.setData(dList);
            dLine.setOffset(offset);
            dLine.onVisibleCountChanged(visibleCount);
            jLine.setData(jList);
            jLine.setOffset(offset);
            jLine.onVisibleCountChanged(visibleCount);
            jLine.setRangeListener((h, l) -> {
                if (listener != null) {
                    float[] range = getKdjRange(jLine.getOffset(), jLine.getVisibleCount());
                    listener.onRangeChanged(range[0], range[1]);
                }
            });
            // The coordinate list is set before setCurrentSkillType here, the reverse of the MACD
            // and RSI paths.
            chartView.setCoordinateDataList(jList);
            chartView.postInvalidate();
            setCurrentSkillType("KDJ");
            Boolean aBoolean = IndexThreadState.updatingFlag.get();
            if (aBoolean == null || !aBoolean) {
                updateTitle("KDJ", offset + visibleCount - 1);
            }
            getCrossLine().setDataList(jList);
            getCoordinates().setDataList(jList);
            postInvalidate();
        }
    }

    /**
     * Returns the parameter text at the given position, 0, 1 or 2, for the RSI labels. It falls
     * back to the raw name when the repository or index entry is missing.
     */
    private String getIndexLabel(String indexName, int index) {
        IndexFile indexFile = IndexThreadState.repositoryHolder.get();
        if (indexFile != null) {
            IndexInfo index1 = indexFile.getIndex(indexName);
            if (index1 != null) {
                return index1.getParamValueText(index);
            }
            return indexName;
        }
        return indexName;
    }

    /**
     * A -2 item answers true for every type, which is why its setters update every group.
     */
    private boolean isChartType(int type) {
        return chartType == type || chartType == -2;
    }

    /**
     * Never returns 0 or -2, so volume and all-indicator items must come from the int constructor.
     */
    public static int getChartTypeByName(String indexName) {
        if ("MACD".equals(indexName)) {
            return 2;
        }
        if ("KDJ".equals(indexName)) {
            return 3;
        }
        if ("RSI".equals(indexName)) {
            return 4;
        }
        return -1;
    }

    @Override
    public void bindData(ChartDataSet chartDataSet, String indexName, int offset, int visibleCount, ChartElement.RangeListener listener) {
        super.bindData(chartDataSet, indexName, offset, visibleCount, listener);
    }

    /**
     * The branch is picked by the given name or by this item's own type, with MACD checked first.
     * For -2 items only the name decides. Values not yet appended when an exception occurs are
     * left out, and finally still shows whatever HTML was built, at least the display name.
     */
    @Override
    public void updateTitle(String indexName, int index) {
        super.updateTitle(indexName, index);
        if ("MACD".equals(indexName) || chartType == 2) {
            List<ChartBarsWidget.MacdEntry> macdData = macdElement.getData();
            List<String> difData = difLine.getData();
            List<String> deaData = deaLine.getData();
            String difColor = IndicatorUtils.getTextById(difLine.getLineColor());
            String deaColor = IndicatorUtils.getTextById(deaLine.getLineColor());
            String macdColor = IndicatorUtils.getTextById(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_macd));
            String titleColor = IndicatorUtils.getTextById(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_default_title));
            String html = "<font color=" + titleColor + ">" + getDisplayName(indexName) + "\t\t" + "</font>";
            try {
                // An out-of-range index falls back to the last point. For example, index 150 on
                // 100 bars becomes 99. With empty data it becomes -1, get throws, and only the
                // header is shown.
                if (index < 0 || index >= macdData.size()) {
                    index = macdData.size() - 1;
                }
                // The bar value is a float and goes through formatDecimal, while DIF and DEA are
                // strings parsed by formatParsed.
                float value = macdData.get(index).getValue();
                html += "<font color=" + difColor + ">";
                html += "DIFF:";
                html += NumberUtils.formatParsed(difData.get(index), decimals, true);
                html += "</font>";
                html += "&nbsp;&nbsp;&nbsp;";
                html += "<font color=" + deaColor + ">";
                html += "DEA:";
                html += NumberUtils.formatParsed(deaData.get(index), decimals, true);
                html += "</font>";
                html += "&nbsp;&nbsp;&nbsp;";
                html += "<font color=";
                html += macdColor;
                html += ">";
                html += "MACD:";
                html += NumberUtils.formatDecimal(value, decimals, true);
                html += "</font>";
            } catch (Exception ex) {

            } finally {
                titleView.setText(IndicatorUtils.toHtmlSpanned(html));
            }
        } else if ("KDJ".equals(indexName) || chartType == 3) {
            String kColor = IndicatorUtils.getTextById(kLine.getLineColor());
            String dColor = IndicatorUtils.getTextById(dLine.getLineColor());
            String jColor = IndicatorUtils.getTextById(jLine.getLineColor());
            String titleColor = IndicatorUtils.getTextById(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_default_title));
            String html = "<font color=" + titleColor + ">" + getDisplayName(indexName) + "\t\t" + "</font>";
            try {
                List<String> kData = kLine.getData();
                List<String> dData = dLine.getData();
                List<String> jData = jLine.getData();
                // The clamp uses K's size for all three lists. A shorter D or J list throws and
                // cuts the title short.
                if (index < 0 || index >= kData.size()) {
                    index = kData.size() - 1;
                }
                html += "<font color=" + kColor + ">";
                html += "K:" + NumberUtils.formatParsed(kData.get(index), decimals, true);
                html += "</font>";
                html += "&nbsp;&nbsp;&nbsp;";
                html += "<font color=" + dColor + ">";
                html += "D:" + NumberUtils.formatParsed(dData.get(index), decimals, true);
                html += "</font>";
                html += "&nbsp;&nbsp;&nbsp;";
                html += "<font color=" + jColor + ">";
                html += "J:" + NumberUtils.formatParsed(jData.get(index), decimals, true);
                html += "</font>";
            } catch (Exception ex) {

            } finally {
                titleView.setText(IndicatorUtils.toHtmlSpanned(html));
            }
        } else if ("RSI".equals(indexName) || chartType == 4) {
            String rColor = IndicatorUtils.getTextById(rsiRLine.getLineColor());
            String sColor = IndicatorUtils.getTextById(rsiSLine.getLineColor());
            String iColor = IndicatorUtils.getTextById(rsiILine.getLineColor());
            String titleColor = IndicatorUtils.getTextById(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_chart_default_title));
            String html = "<font color=" + titleColor + ">" + getDisplayName(indexName) + "\t\t" + "</font>";
            try {
                List<String> rData = rsiRLine.getData();
                List<String> sData = rsiSLine.getData();
                List<String> iData = rsiILine.getData();
                // Empty values print "--" rather than being parsed. Labels come from the index's
                // parameter text, so they follow the configured RSI periods.
                if (index < 0 || index >= rData.size()) {
                    index = rData.size() - 1;
                }
                html += "<font color=" + rColor + ">";
                html += getIndexLabel(indexName, 0) + ":";
                html += TextUtils.isEmpty(rData.get(index)) ? "--" : NumberUtils.formatParsed(rData.get(index), decimals, true);
                html += "</font>";
                html += "&nbsp;&nbsp;&nbsp;";
                html += "<font color=" + sColor + ">";
                html += getIndexLabel(indexName, 1) + ":";
                html += TextUtils.isEmpty(sData.get(index)) ? "--" : NumberUtils.formatParsed(sData.get(index), decimals, true);
                html += "</font>";
                html += "&nbsp;&nbsp;&nbsp;";
                html += "<font color=" + iColor + ">";
                html += getIndexLabel(indexName, 2) + ":";
                html += TextUtils.isEmpty(iData.get(index)) ? "--" : NumberUtils.formatParsed(iData.get(index), decimals, true);
                html += "</font>";
            } catch (Exception ex) {

            } finally {
                titleView.setText(IndicatorUtils.toHtmlSpanned(html));
            }
        }
    }

}
