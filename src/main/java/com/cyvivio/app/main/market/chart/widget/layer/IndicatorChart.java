/*
 * Draws a group of indicator series by sending each data column of a ChartDataSet to a pool of
 * child renderers, one pool per drawing kind: label lines, point series, candles, bands, marks and
 * plain lines. setData first hides and empties every pooled item, then walks the series and fills
 * the next free item of the matching kind, creating more items when a pool runs out. Viewport
 * state such as offset, visible counts, decimals and the range provider is cached in fields, so
 * items created later receive it through setItemSettings. Most setters and the touch, scroll and
 * zoom events are forwarded to the children. Values at or above 1.40737488355327E14 are treated as
 * missing data throughout.
 */
package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.util.UiUtil;
import app.util2.NumberUtils;

import com.cyvivio.app.index.cache.BufferProvider;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.entity.ChartSeriesData;
import com.cyvivio.app.main.market.chart.widget.ChartState;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are reused across calls to setData: each pool maps a per-kind index to an item, so the
 * n-th series of a kind always lands in item n, and items past the current count stay hidden.
 */
public class IndicatorChart extends BaseRenderer {
    /**
     * Shared empty list handed to label, line, point and mark items when they are reset, so a
     * reset allocates no new list for them.
     */
    private static final List<String> EMPTY_LABELS = new ArrayList<>(0);
    /**
     * Cached by setRangeProvider and null until then; while null, setItemSettings leaves a new
     * item's provider as it is.
     */
    private ChartElement.RangeProvider itemRangeProvider;
    /**
     * Last value given to setOffset, copied into each item created afterwards.
     */
    private int offset;
    /**
     * Last count from onVisibleCountChanged. It stays 0 until that call, and the fill methods
     * treat 0 as unset and use maxVisibleCount instead.
     */
    private int visibleCount;
    /**
     * Starts at 30 and is overwritten by setMinVisibleCount; new items copy it in setItemSettings.
     */
    private int minVisibleCount = 30;
    /**
     * Last value from setVisibleCount, passed to new items as their visible count.
     */
    private int maxVisibleCount;
    /**
     * -1 means setDecimals was never called; new items then keep their own decimals.
     */
    private int decimals = -1;

    /**
     * Pools keyed by the per-kind counters in setData, starting at 0; a pool only grows, since no
     * item is ever removed.
     */
    private final SparseArray<LineItem> lineItems = new SparseArray<>(5);
    private final SparseArray<BrokenLineRenderer> labelItems = new SparseArray<>(8);
    private final SparseArray<ZoomableLineSeries> pointItems = new SparseArray<>(8);
    private final SparseArray<CandleItem> candleItems = new SparseArray<>(8);
    private final SparseArray<BlankSeries> bandItems = new SparseArray<>(8);
    private final SparseArray<LineStyle> markItems = new SparseArray<>(8);

    /**
     * Five items of each kind are created up front, and each one is added as a child. Field
     * initialisers have already run here, so minVisibleCount is 30 and decimals is -1 when
     * setItemSettings copies them.
     */
    public IndicatorChart() {
        // Keys 0 to 4 match the indexes setData starts from, so the first five series of each kind
        // reuse these items instead of creating new ones.
        for (int i = 0; i < 5; i++) {
            LineItem line = createLineItem();
            BrokenLineRenderer label = createLabelItem();
            ZoomableLineSeries point = createPointItem();
            LineStyle mark = createMarkItem();
            lineItems.put(i, line);
            labelItems.put(i, label);
            pointItems.put(i, point);
            markItems.put(i, mark);
        }

        for (int i = 0; i < 5; i++) {
            CandleItem candle = createCandleItem();
            BlankSeries band = createBandItem();
            candleItems.put(i, candle);
            bandItems.put(i, band);
        }
    }

    /**
     * 设置属性值
     */
    private void setItemSettings(BaseRenderer item) {
        // Copies the cached state onto a new item, so an item created midway through setData
        // matches the ones built earlier.
        if (item != null) {
            if (itemRangeProvider != null) {
                item.setRangeProvider(itemRangeProvider);
            }
            //小数位数
            if (decimals != -1) {
                item.setDecimals(decimals);
            }
            // getMaxValue and getMinValue include only visible children, so the new item starts
            // with the range of what is currently shown.
            item.setMaxValue(getMaxValue());
            item.setMinValue(getMinValue());
            item.setOffsetX(getOffsetX());
            item.setOffsetY(getOffsetY());
            // The item gets maxVisibleCount as its visible count and the last visibleCount through
            // onVisibleCountChanged; both are 0 if neither setter has run yet.
            item.setVisibleCount(maxVisibleCount);
            item.setOffset(offset);
            // Items start hidden, and only the fill methods called from setData make them visible;
            // hidden items are left out of getMaxValue, getMinValue and updateValueRange.
            item.setVisible(false);
            item.setMinVisibleCount(minVisibleCount);
            item.onVisibleCountChanged(visibleCount);
            item.setDataEnabled(dataEnabled);
            item.setPadding(paddingLeft, paddingBottom, paddingRight, paddingTop);
        }
    }

    /**
     * 创建标签项
     */
    private BrokenLineRenderer createLabelItem() {
        // The default colours set by the create methods last only until a fill method applies the
        // series colour.
        BrokenLineRenderer item = new BrokenLineRenderer();
        item.setFillEnabled(false);
        item.setLineColor(toColor("#d79e15"));
        setItemSettings(item);
        addChild(item);
        return item;
    }

    /**
     * 创建标记项
     */
    private LineStyle createMarkItem() {
        LineStyle item = new LineStyle();
        item.setLabel("");
        item.setStrokeWidth(1.5f);
        setItemSettings(item);
        addChild(item);
        return item;
    }

    /**
     * 创建折线项
     */
    private LineItem createLineItem() {
        LineItem item = new LineItem();
        item.setLineColor(Color.RED);
        item.setStrokeWidth(1.5f);
        setItemSettings(item);
        addChild(item);
        return item;
    }

    /**
     * 创建蜡烛图项
     */
    private CandleItem createCandleItem() {
        CandleItem item = new CandleItem();
        item.setFillEnabled(true);
        item.setColors(Color.RED, Color.RED, Color.RED);
        setItemSettings(item);
        addChild(item);
        return item;
    }

    /**
     * 创建通道项
     */
    private BlankSeries createBandItem() {
        BlankSeries item = new BlankSeries();
        item.setShowZero(true);
        item.setFillColor(Color.parseColor("#ffff00"));
        item.setStrokeColor(Color.parseColor("#ffff00"));
        item.setLineColor(Color.parseColor("#0000ff"));
        setItemSettings(item);
        addChild(item);
        return item;
    }

    /**
     * 创建标记点
     */
    private ZoomableLineSeries createPointItem() {
        ZoomableLineSeries item = new ZoomableLineSeries();
        item.setLabel("");
        item.setFixedStrokeWidth(1.5f);
        setItemSettings(item);
        addChild(item);
        return item;
    }

    /**
     * 重置元素状态
     */
    private void resetItems() {
        //标签项
        for (int i : UiUtil.getSparseKeys(labelItems)) {
            // Runs at the start of each setData, so items the new data does not reach end up
            // hidden and empty instead of showing the previous data set.
            BrokenLineRenderer item = labelItems.get(i);
            if (item != null) {
                item.setData(EMPTY_LABELS);
                item.setVisible(false);
            }
        }
        //折线项
        for (int i : UiUtil.getSparseKeys(lineItems)) {
            LineItem item = lineItems.get(i);
            if (item != null) {
                item.setLabels(EMPTY_LABELS);
                item.setVisible(false);
            }
        }
        //标记点
        for (int i : UiUtil.getSparseKeys(pointItems)) {
            ZoomableLineSeries item = pointItems.get(i);
            if (item != null) {
                item.setValues(EMPTY_LABELS);
                item.setLabel("");
                item.setVisible(false);
            }
        }
        //蜡烛项
        for (int i : UiUtil.getSparseKeys(candleItems)) {
            CandleItem item = candleItems.get(i);
            if (item != null) {
                // Candle and band items get a fresh empty list, because their setters take entry
                // and option lists rather than strings.
                item.setEntries(new ArrayList<>(0));
                item.setVisible(false);
            }
        }
        //通道项
        for (int i : UiUtil.getSparseKeys(bandItems)) {
            BlankSeries item = bandItems.get(i);
            if (item != null) {
                item.setOptions(new ArrayList<>(0));
                item.setVisible(false);
            }
        }
        //标记项
        for (int i : UiUtil.getSparseKeys(markItems)) {
            LineStyle item = markItems.get(i);
            if (item != null) {
                item.setLabels(EMPTY_LABELS);
                item.setVisible(false);
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void setOffsetX(float offsetX) {
        super.setOffsetX(offsetX);
        for (ChartElement element : getChildren()) {
            element.setOffsetX(offsetX);
        }
    }

    @Override
    public void setOffsetY(float offsetY) {
        super.setOffsetY(offsetY);
        for (ChartElement element : getChildren()) {
            element.setOffsetY(offsetY);
        }
    }

    @Override
    public void onZoomIn(int singleValue) {
        super.onZoomIn(singleValue);
        for (ChartElement element : getChildren()) {
            element.onZoomIn(singleValue);
        }
        // The listener is called after the children have handled the zoom, with this renderer's
        // maxValue and minValue fields; onZoomOut, onMultiTouch, onTouchMove and onScroll do the
        // same.
        if (rangeListener != null) {
            rangeListener.onRangeChanged(maxValue, minValue);
        }
    }

    @Override
    public void onZoomOut(int singleValue) {
        super.onZoomOut(singleValue);
        for (ChartElement element : getChildren()) {
            element.onZoomOut(singleValue);
        }
        if (rangeListener != null) {
            rangeListener.onRangeChanged(maxValue, minValue);
        }
    }

    @Override
    public void setVisibleCount(int maxVisibleCount) {
        // The value is stored in maxVisibleCount, which new items receive through setItemSettings
        // and fill methods use when visibleCount is 0.
        this.maxVisibleCount = maxVisibleCount;
        // Each pool is walked by its keys, so items that setData added past index 4 also receive
        // the count.
        applyVisibleCount(lineItems, maxVisibleCount);
        applyVisibleCount(labelItems, maxVisibleCount);
        applyVisibleCount(pointItems, maxVisibleCount);
        applyVisibleCount(candleItems, maxVisibleCount);
        applyVisibleCount(bandItems, maxVisibleCount);
        applyVisibleCount(markItems, maxVisibleCount);
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
        applyOffset(lineItems, offset);
        applyOffset(labelItems, offset);
        applyOffset(pointItems, offset);
        applyOffset(markItems, offset);
        applyOffset(candleItems, offset);
        applyOffset(bandItems, offset);
    }

    @Override
    public float getMaxValue() {
        // Example: if this renderer's own maximum is 10, a visible child reports 12 and a hidden
        // child reports 50, the result is 12, because hidden children are skipped.
        float maxValue = super.getMaxValue();
        for (ChartElement element : getChildren()) {
            if (element.isVisible()) {
                maxValue = Math.max(maxValue, element.getMaxValue());
            }
        }
        return maxValue;
    }

    @Override
    public float getMinValue() {
        // Mirrors getMaxValue: only visible children can lower the result.
        float minValue = super.getMinValue();
        for (ChartElement element : getChildren()) {
            if (element.isVisible()) {
                minValue = Math.min(minValue, element.getMinValue());
            }
        }
        return minValue;
    }

    @Override
    public void onMultiTouch(MotionEvent event) {
        super.onMultiTouch(event);
        for (ChartElement element : getChildren()) {
            element.onMultiTouch(event);
        }
        if (rangeListener != null) {
            rangeListener.onRangeChanged(maxValue, minValue);
        }
    }

    @Override
    public void onVisibleCountChanged(int visibleCount) {
        super.onVisibleCountChanged(visibleCount);
        // Stored so the fill methods can pass the current count to items they make visible later.
        this.visibleCount = visibleCount;
        for (ChartElement element : getChildren()) {
            element.onVisibleCountChanged(visibleCount);
        }
    }

    @Override
    public void setMaxValue(float maxValue) {
        super.setMaxValue(maxValue);
        for (ChartElement element : getChildren()) {
            element.setMaxValue(maxValue);
        }
    }

    @Override
    public void setMinValue(float minValue) {
        super.setMinValue(minValue);
        for (ChartElement element : getChildren()) {
            element.setMinValue(minValue);
        }
    }

    /**
     * 设置偏移
     */
    private void applyOffset(SparseArray<? extends BaseRenderer> array, int offset) {
        for (int i : UiUtil.getSparseKeys(array)) {
            BaseRenderer item = array.get(i);
            if (item != null) {
                item.setOffset(offset);
            }
        }
    }

    /**
     * 填充数据
     *
     * @param series 当前指标的指标柱子项
     * @param index  项在数组里的位置
     */
    private void updateBandItem(ChartSeriesData series, int index) {
        // A missing pool entry is filled with a new item, so a data set with more than five band
        // series still draws all of them.
        BlankSeries item = bandItems.get(index);
        if (item == null) {
            item = createBandItem();
            bandItems.put(index, item);
        }
        int color = toColor(series.color);
        // Fill, stroke and line colours all take the series colour, replacing the yellow and blue
        // defaults from createBandItem.
        item.setVisible(true);
        item.setColors(color, color, color);
        item.setShowNegative(series.isNegativeRange());
        item.setShowZero(series.isZeroRange());
        item.setOptions(buildBandEntries(series));
    }

    /**
     * Accepts hex strings prefixed with '#', '0x' or '0X'. After the prefix becomes '#', a string
     * of length 8 keeps its last 6 digits and one longer than 9 keeps its last 8, so '0xFF336699'
     * becomes '#FF336699' and is parsed with alpha. Empty input, a string with no prefix such as
     * 'ff0000', or one that parseColor rejects all fall through to grey #666666.
     */
    private int toColor(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                if (value.startsWith("0x")) {
                    value = value.replace("0x", "#");
                } else if (value.startsWith("0X")) {
                    value = value.replace("0X", "#");
                }
                if (value.startsWith("#")) {
                    if (value.length() == 8) {
                        value = "#" + value.substring(value.length() - 6);
                    } else if (value.length() > 9) {
                        value = "#" + value.substring(value.length() - 8);
                    }
                }
                if (value.startsWith("#")) {
                    return Color.parseColor(value);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Color.parseColor("#666666");
    }

    /**
     * 获取无效值的索引
     */
    private List<Integer> findInvalidIndices(double[] lines) {
        // Gives the positions of missing values so the label line can break there. It returns null
        // rather than an empty list when every value is valid; for example, [1, 1.5E14, 2] gives
        // [1].
        List<Integer> integers = new ArrayList<>(lines.length);
        for (int j = 0, length = lines.length; j < length; j++) {
            double value = lines[j];
            // 大于等于该值视为无效数据
            if (value >= 1.40737488355327E14) {
                integers.add(j);
            }
        }
        return integers.size() == 0 ? null : integers;
    }

    @Override
    public void setMinVisibleCount(int minVisibleCount) {
        // Cached so that items created later copy the new minimum in setItemSettings.
        this.minVisibleCount = minVisibleCount;
        for (ChartElement element : getChildren()) {
            element.setMinVisibleCount(minVisibleCount);
        }
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        super.onTouchMove(event);
        for (ChartElement item : getChildren()) {
            item.onTouchMove(event);
        }
        if (rangeListener != null) {
            rangeListener.onRangeChanged(maxValue, minValue);
        }
    }

    @Override
    public void onScroll(float lastX, int dataCount) {
        super.onScroll(lastX, dataCount);
        for (ChartElement item : getChildren()) {
            item.onScroll(lastX, dataCount);
        }
        if (rangeListener != null) {
            rangeListener.onRangeChanged(maxValue, minValue);
        }
    }

    @Override
    public void setRangeProvider(ChartElement.RangeProvider provider) {
        super.setRangeProvider(provider);
        // Cached as well as passed to super, so items made later by setItemSettings get the same
        // provider.
        this.itemRangeProvider = provider;
        for (ChartElement element : getChildren()) {
            element.setRangeProvider(provider);
        }
    }

    /**
     * 小数位数
     *
     * @param decimals 小数位数
     */
    @Override
    public void setDecimals(int decimals) {
        super.setDecimals(decimals);
        // Kept so items created later receive the same decimals.
        this.decimals = decimals;
        for (ChartElement element : getChildren()) {
            element.setDecimals(decimals);
        }
    }

    /**
     * 应用最大可见数
     */
    private void applyVisibleCount(SparseArray<? extends BaseRenderer> array, int maxVisibleCount) {
        for (int i : UiUtil.getSparseKeys(array)) {
            BaseRenderer item = array.get(i);
            if (item != null) {
                item.setVisibleCount(maxVisibleCount);
            }
        }
    }

    /**
     * 更新可视范围中的最大最小范围
     */
    @Override
    public void updateValueRange() {
        // Only visible children recompute their range, matching getMaxValue and getMinValue, which
        // also ignore hidden ones.
        super.updateValueRange();
        for (ChartElement element : getChildren()) {
            if (element.isVisible()) {
                element.updateValueRange();
            }
        }
    }

    /**
     * 绑定数据
     */
    public void setData(ChartDataSet data, String period) {
        // When the grid or the series list is null, nothing is reset and the previous data stays
        // on screen. Any exception, such as a null row reaching toStringList, is printed and the
        // remaining series are skipped, while the earlier ones stay filled.
        try {
            double[][] rows = data.dataGrid;
            List<ChartSeriesData> serieses = data.series;
            if (rows != null && serieses != null) {
                // Only indexes present in both are drawn: 4 rows with 3 series gives size 3, and
                // row 3 is ignored.
                int size = Math.min(rows.length, serieses.size());
                resetItems();
                // Each drawing kind has its own counter, so the n-th series of a kind fills pool
                // entry n of that kind, however the series of different kinds are interleaved.
                int index = 0;
                int pointIndex = 0;
                int markIndex = 0;
                int candleIndex = 0;
                int bandIndex = 0;
                int boarderIndex = 0;
                //指标柱子(包含普通柱子和蜡烛柱子)
                for (int i = 0; i < size; i++) {
                    ChartSeriesData series = serieses.get(i);
                    // Left-axis series are skipped here and use up no pool index.
                    if (series.isLeftAxis()) {
                        continue;
                    }
                    // The type checks run in this order and each match ends the iteration, so a
                    // series that passes several checks is drawn only by the first one.
                    if (series.isLineType()) {
                        // The row is read twice: once into strings, with missing values shown as
                        // zero, and once into the list of missing positions, so the label line
                        // breaks at those points.
                        List<String> labels = toStringList(rows[i]);
                        List<Integer> breakIndexes = findInvalidIndices(rows[i]);
                        fillLabelItem(series, boarderIndex++, labels, breakIndexes, period);
                        continue;
                    }
                    //添加标记点
                    if (series.isTypeThirteen()) {
                        ZoomableLineSeries srs = pointItems.get(pointIndex);
                        if (srs == null) {
                            srs = createPointItem();
                            pointItems.put(pointIndex, srs);
                        }
                        pointIndex++;
                        srs.setVisible(true);
                        srs.setValues(toStringList(rows[i]));
                        // Stroke width scales with precision; a precision of 2 gives 3.0.
                        srs.setFixedStrokeWidth(1.5f * series.getPrecision());
                        srs.setLineColor(toColor(series.color));
                        srs.setLabel(series.rangeText);
                        continue;
                    }
                    //添加柱子
                    if (series.isBarType()) {
                        //处理蜡烛图
                        if (series.hasPositiveRange()) {
                            // Bar series with a positive range become candle items, and all other
                            // bar series become band items.
                            fillCandleItem(series, candleIndex++, period);
                        } else {
                            updateBandItem(series, bandIndex++);
                        }
                        continue;
                    }
                    //添加标记项
                    if (series.isTypeTwelve()) {
                        fillMarkItem(series, markIndex++, rows[i], period);
                        continue;
                    }
                    //添加折线项
                    if (series.isExtraDrawType()) {
                        // A series that matches none of the checks above is not drawn.
                        fillLineItem(series, index++, rows[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向Label项添加数据
     *
     * @param series       配置项
     * @param itemIndex    项在数组里的位置
     * @param valueStrings 数据列表
     */
    private void fillLabelItem(ChartSeriesData series, int itemIndex, List<String> valueStrings, List<Integer> invalidIndices, String period) {
        // Grows the pool the same way as updateBandItem when more label series arrive than items
        // exist.
        BrokenLineRenderer item = labelItems.get(itemIndex);
        if (item == null) {
            item = createLabelItem();
            labelItems.put(itemIndex, item);
        }
        // The hook runs before the setters below, so the data, the break indexes, the visibility
        // and the series colour set here override anything it sets for them.
        onBindLabelItem(series, item, period);
        // lastValue changes only for precision above 1; for example, precision 2 sets it to 3.0.
        // Otherwise the item keeps its earlier value.
        if (series.getPrecision() > 1) {
            item.setLastValue(1.5f * series.getPrecision());
        }
        item.setData(valueStrings);
        item.setBreakIndexes(invalidIndices);
        item.setVisible(true);
        item.setLineColor(toColor(series.color));
    }

    /**
     * 向标记添加数据
     *
     * @param series 配置项
     * @param itemIndex 项在数组里的位置
     * @param dataList  数据列表
     */
    private void fillMarkItem(ChartSeriesData series, int itemIndex, double[] dataList, String period) {
        LineStyle item = markItems.get(itemIndex);
        if (item == null) {
            item = createMarkItem();
            markItems.put(itemIndex, item);
        }
        onBindMarkItem(series, item, period);
        List<String> valueStrings = toStringList(dataList);
        item.setVisible(true);
        // A visibleCount of 0 means onVisibleCountChanged was never called, so the count from
        // setVisibleCount is used instead.
        item.onVisibleCountChanged(visibleCount == 0 ? maxVisibleCount : visibleCount);
        // getMarkIcon is called twice, and each call sets the item's candle mode from the series;
        // an override that returns -1 leaves the current icon in place.
        if(getMarkIcon(item, series, period) != -1) {
            item.setIcon(BitmapFactory.decodeResource(UiUtil.getApp().getResources(), getMarkIcon(item, series, period)));
        }
        item.setLabels(valueStrings);
        // Marks use 1.5 per unit of precision, the same factor as point series.
        item.setStrokeWidth(1.5f * series.getPrecision());
        item.setDataEnabled(dataEnabled);
        item.setLineColor(toColor(series.color));
    }

    /**
     * 向折线添加数据
     *
     * @param series    配置项
     * @param itemIndex 项在数组里的位置
     * @param dataList    数据列表
     */
    private void fillLineItem(ChartSeriesData series, int itemIndex, double[] dataList) {
        LineItem item = lineItems.get(itemIndex);
        if (item == null) {
            item = createLineItem();
            lineItems.put(itemIndex, item);
        }
        List<String> valueStrings = toStringList(dataList);
        item.setVisible(true);
        // Same fallback as fillMarkItem: 0 means no visible count has been reported yet.
        item.onVisibleCountChanged(visibleCount == 0 ? maxVisibleCount : visibleCount);
        item.setLabels(valueStrings);
        // Plain lines use 3.0 per unit of precision, twice the factor used for marks and points.
        item.setStrokeWidth(3.0f * series.getPrecision());
        item.setDataEnabled(dataEnabled);
        item.setLineColor(toColor(series.color));
    }

    /**
     * 标记图标
     */
    protected int getMarkIcon(LineStyle item, ChartSeriesData series, String period) {
        // Special-range series get the red down icon with candle mode on; all others get the green
        // up icon with candle mode off.
        boolean isCandle = series.isSpecialRange();
        item.setCandleMode(isCandle);
        return isCandle ? R.mipmap.icon_red_down : R.mipmap.icon_green_up;
    }

    /**
     * 向柱状图添加数据
     *
     * @param series    配置项
     * @param itemIndex 项在数组里的位置
     */
    private void fillCandleItem(ChartSeriesData series, int itemIndex, String period) {
        CandleItem item = candleItems.get(itemIndex);
        if (item == null) {
            item = createCandleItem();
            candleItems.put(itemIndex, item);
        }
        //设置颜色
        int color = toColor(series.color);
        // The hook runs after the colour is parsed but before the setters below, so the colours,
        // fill, style, sign and border from the series override anything it sets for them.
        onBindCandleItem(series, item, period);
        item.setColors(color, color, color);
        item.setVisible(true);
        item.setFillEnabled(series.isZeroRange());
        // Type six series use style 2, and all others use style 0.
        if (series.isTypeSix()) {
            item.setStyle(2);
        } else {
            item.setStyle(0);
        }
        item.setNegative(series.isNegativeRange());
        item.setBordered(series.isTypeOne());
        item.setEntries(buildCandleEntries(series, color));
    }

    /**
     * 构造蜡烛图数据
     *
     * @param series 配置项
     */
    private List<CandleItem.CandleEntry> buildCandleEntries(ChartSeriesData series, int color) {
        // Builds one entry per high value; with no highs, the candle item gets an empty list.
        double[] highVals = series.highs;
        if (highVals != null) {
            int dataSize = highVals.length;
            double[] lowVals = series.lows;
            // A layoutMode of 2 or more makes each bar span from its low to its high; otherwise
            // bars start at 0.
            boolean bothOpen = NumberUtils.parseInt(series.layoutMode) >= 2;
            ArrayList<CandleItem.CandleEntry>dataList = new ArrayList<>(dataSize);
            double[] values = null;
            int[] counts = null;
            // Type one series ignore the lows and, when the calling thread's cache has a buffer,
            // take per-bar values and colours from it.
            if (series.isTypeOne()) {
                bothOpen = false;
                BufferProvider provider = IndexCacheUtils.threadBuffer.get();
                if(provider != null) {
                    BufferProvider.Buffer buffer = provider.obtainBuffer();
                    if(buffer != null) {
                        values = buffer.values;
                        counts = buffer.counts;
                    }
                }
            }
            // Starts at -1 and is replaced only from the buffer values, so without a buffer every
            // entry gets -1, and past the end of that array later entries repeat the last value
            // read.
            double value = -1;
            for (int j = 0; j < dataSize; j++) {
                double bottom = 0;
                if (bothOpen) {
                    bottom = lowVals[j];
                    if(bottom >= 1.40737488355327E14) {
                        bottom = 0;
                    }
                }
                double top = highVals[j];
                if(top >= 1.40737488355327E14) {
                    top = 0;
                }
                // A count overwrites color for this entry and for later ones, so past the end of
                // counts the last count colour carries on.
                if(counts != null && j < counts.length) {
                    color = counts[j];
                }
                if(values != null && j < values.length) {
                    value = values[j];
                }
                int entryColor = color;

                // Top and bottom are ordered so the first float is always the larger: a high of 5
                // with a low of 8 gives 8 and 5, and a high of -3 with a bottom of 0 gives 0 and
                // -3, so negative bars hang below zero.
                dataList.add(new CandleItem.CandleEntry(value, entryColor, (float)Math.max(top, bottom), (float)Math.min(top, bottom)));
            }
            return dataList;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * 构造通道数据
     *
     * @param series 配置项
     */
    private List<BlankSeries.Options> buildBandEntries(ChartSeriesData series) {
        // Bands need both edges, so without a layoutMode of 2 or more, or with either array null,
        // the band gets no options.
        boolean bothOpen = NumberUtils.parseInt(series.layoutMode) >= 2;
        if (bothOpen) {
            double[] highVals = series.highs;
            if (highVals != null) {
                double[] lowVals = series.lows;
                if (lowVals != null) {
                    // Only indexes present in both arrays are used.
                    int dataSize = Math.min(highVals.length, lowVals.length);
                    ArrayList<BlankSeries.Options> dataList = new ArrayList<>(dataSize);
                    for (int j = 0; j < dataSize; j++) {
                        double high = highVals[j];
                        double low = lowVals[j];
                        BlankSeries.Options options = new BlankSeries.Options();
                        // A missing value on either edge collapses that slot to zero width at 0.
                        if (high >= 1.40737488355327E14 || low >= 1.40737488355327E14) {
                            options.setUpperStart(0);
                            options.setLowerStart(0);
                            options.setUpperEnd(0);
                            options.setLowerEnd(0);
                        } else {
                            // Equal edges get the upper one widened by a 500th of itself so the
                            // band keeps some height: 10 and 10 become 10.02 and 10, while 0 and 0
                            // stay 0.
                            if (high == low) {
                                high += high / 500;
                            }
                            // Start and end of each edge get the same value, so every slot is
                            // flat.
                            float max = (float)Math.max(high, low);
                            float min = (float)Math.min(high, low);
                            options.setUpperStart(max);
                            options.setUpperEnd(max);
                            options.setLowerStart(min);
                            options.setLowerEnd(min);
                        }
                        dataList.add(options);
                    }
                    return dataList;
                }
            }
        }
        return new ArrayList<>(0);
    }

    /**
     * 转换数据
     *
     * @param realValues 指标数据列
     */
    public List<String> toStringList(double[] realValues) {
        // Missing values become "0.0" through String.valueOf(double); a null array throws here on
        // its length.
        List<String> dataList = new ArrayList<>(realValues.length);
        for (double value : realValues) {
            if (value >= 1.40737488355327E14) {
                value = 0;
            }
            dataList.add(String.valueOf(value));
        }

        return dataList;
    }

    @Override
    public void setDataEnabled(boolean dataEnabled) {
        // Forwarded so every child follows the same data-enabled flag; new items copy it in
        // setItemSettings.
        super.setDataEnabled(dataEnabled);
        for (ChartElement element : getChildren()) {
            element.setDataEnabled(dataEnabled);
        }
    }

    @Override
    public void setChart(ChartState chart) {
        // The chart state is forwarded to the children that exist now; setItemSettings does not
        // pass it to items created later.
        super.setChart(chart);
        for (ChartElement element : getChildren()) {
            element.setChart(chart);
        }
    }

    /**
     * Hook that fillLabelItem calls with the series, item and period; it does nothing here.
     */
    protected void onBindLabelItem(ChartSeriesData series, BrokenLineRenderer item, String period) {

    }

    /**
     * Hook that fillCandleItem calls before applying the series settings; it does nothing here.
     */
    protected void onBindCandleItem(ChartSeriesData series, CandleItem item, String period) {

    }

    /**
     * Hook that fillMarkItem calls before the item's data and style are set; it does nothing here.
     */
    protected void onBindMarkItem(ChartSeriesData series, LineStyle item, String period) {

    }
}
