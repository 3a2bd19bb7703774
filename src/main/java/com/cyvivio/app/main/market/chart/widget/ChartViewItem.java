/*
 * Hosts one indicator chart panel: a header row with a title and optional extra views, a
 * ChartViewImp surface carrying an IndicatorChart layer and a cross line, and a centred loading
 * text. Each constructor runs initViews and then initDrawConfig, because the layer is added to the
 * surface that initViews creates. bindData passes the data, offset and visible count to both the
 * layer and the cross line, then posts a title refresh. The title is resolved from the indicator
 * key into a display name plus tooltip HTML. The zoom and scroll methods forward to every chart
 * child and then redraw, and tapping the header opens the parameter editor for the current
 * indicator key.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.index.cache.IndexThreadState;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.main.index.activity.IndexParamModifyActivity;
import com.cyvivio.app.main.index.entity.IndexFile;
import com.cyvivio.app.main.index.entity.IndexInfo;
import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.entity.ChartSeriesData;
import com.cyvivio.app.main.market.chart.widget.layer.BrokenLineRenderer;
import com.cyvivio.app.main.market.chart.widget.layer.CandleItem;
import com.cyvivio.app.main.market.chart.widget.layer.ChartElement;
import com.cyvivio.app.main.market.chart.widget.layer.ChartGridView;
import com.cyvivio.app.main.market.chart.widget.layer.CrossLineView;
import com.cyvivio.app.main.market.chart.widget.layer.IndicatorChart;

import dz.astock.shiji.R;

import java.util.List;

public class ChartViewItem extends FrameLayout {

    /**
     * Indicator key currently shown. It drives the title text and the header click, and bindData
     * overwrites it.
     */
    private String currentSkillType;

    protected ChartViewImp chartView = null;

    protected TextView titleView, subTitleView, loadingView;

    protected ChartDataSet indexData;

    /**
     * Indicator layer built in initDrawConfig and added to chartView. It receives the data,
     * offset, visible count, padding and decimals.
     */
    protected IndicatorChart drawConfig;
    /**
     * Chart state whose title name is shown when the key is "战法". setInjectionObject also passes
     * it on to drawConfig.
     */
    protected ChartState injectionObject;
    protected LinearLayout headerLayout;

    /**
     * 默认两位小数
     */
    protected int decimals = 2;
    /**
     * 市场ID
     */
    protected int marketId = 1;

    /**
     * Builds a single-line title label that ellipsizes at the end. Its fixed height is the same
     * title-height dimension that initViews uses for the header row.
     */
    private TextView createTitleView(Context context) {
        TextView result = new TextView(context);
        result.setGravity (Gravity.START | Gravity.CENTER_VERTICAL);
        result.setTextSize(11f);

        result.setText("");
        result.setEllipsize(TextUtils.TruncateAt.END);
        result.setSingleLine(true);
        result.setTextColor(IndicatorUtils.getDimenPx(context, R.attr.market_stock_detail_chart_default_title));

        int height = IndicatorUtils.getColorFromRes(context, R.dimen.chart_view_main_title_height);
        result.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, height ) );

        return result;
    }

    /**
     * Runs from the constructor, before any subclass field initializers, so overrides of hasHeader
     * and createExtraViews must not rely on subclass fields. When a header is shown, the chart's
     * top margin equals the header height so the plot starts below it.
     */
    protected void initViews(Context context, boolean isDirect, int bottomMargin) {
        int height = IndicatorUtils.getColorFromRes(context, R.dimen.chart_view_main_title_height);
        chartView = new ChartViewImp(context, isDirect, bottomMargin);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = hasHeader() ? height : 0;
        chartView.setLayoutParams(layoutParams);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, height ) );
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 都会有的标题TextView
        titleView = createTitleView(context);
        subTitleView = createTitleView( context );
        subTitleView.setText(R.string.app_name);

        // Without a header, both the row and the subtitle are removed from layout. With a header,
        // the subtitle stays INVISIBLE, so it keeps its space but is not drawn.
        if (!hasHeader()) {
            headerLayout.setVisibility(GONE);
            subTitleView.setVisibility(GONE);
        } else {
            headerLayout.setGravity(Gravity.NO_GRAVITY);
            subTitleView.setVisibility(INVISIBLE);
        }

        // 加载中....
        loadingView = new TextView(context);
        loadingView.setTextSize(14f);
        loadingView.setTextColor(IndicatorUtils.getDimenPx(context, R.attr.market_stock_detail_chart_default_title));
        loadingView.setText(R.string.loading_msg);
        loadingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView.setGravity(Gravity.CENTER);

        View[] extraViews = createExtraViews(context);
        // With extra views, the title is given wrap-content width so the extra views share the row
        // beside it. Null entries in the array are skipped.
        if (extraViews != null && extraViews.length > 0) {
            headerLayout.addView(titleView, new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, height));
            for (View v : extraViews) {
                if (v != null) {
                    headerLayout.addView(v);
                }
            }
        } else {
            headerLayout.addView(titleView);
        }

        // Reads currentSkillType at click time, not at setup time, so the editor opens for
        // whichever key was bound most recently.
        headerLayout.setOnClickListener(v -> openParamModify(currentSkillType));

        // Adding order sets drawing order, so loadingView, added last, covers the header and chart
        // while visible.
        addView(subTitleView);
        addView(headerLayout);
        addView(chartView);
        addView(loadingView);
        // Every panel starts in the loading state until showContent is called.
        showLoading();
        PrintUtils.debugLogger.d(this.getClass().getSimpleName(), "ChartViewItem, 初始化加载中");
    }

    /**
     * The visibility changes are posted to the view's message queue, so this can be called from a
     * non-UI thread. Calls to showContent and showLoading take effect in the order they were
     * posted.
     */
    public final void showContent() {
        post(() -> {
            headerLayout.setVisibility(VISIBLE);
            chartView.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            PrintUtils.debugLogger.d("ChartViewItem", "显示图表内容：" + currentSkillType);
        });
    }

    public final void showLoading() {
        post(() -> {
            headerLayout.setVisibility(GONE);
            chartView.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
            PrintUtils.debugLogger.d("ChartViewItem", "显示加载中：" + currentSkillType);
        });
    }

    /**
     * Zooms each child in by a factor of 2, then recomputes its value range before the redraw so
     * the vertical scale fits the new window. zoomOutChildren mirrors this with onZoomOut.
     */
    public void refreshChildren() {
        List<ChartElement> children = chartView.getChildren();
        for (ChartElement child : children) {
            child.onZoomIn(2);
            child.updateValueRange();
        }
        chartView.postInvalidate();
    }

    public final ChartViewImp getChartViewImp() {
        return chartView;
    }

    public final int getChartViewPaddingEnd() {
        return chartView.getChartViewPaddingEnd();
    }

    public final ChartGridView getCoordinates() {
        return chartView.getCoordinates();
    }

    public final CrossLineView getCrossLine() {
        return chartView.getCrossLine();
    }

    public final String getCurrentSkillType() {
        return currentSkillType;
    }

    public ChartState getInjectionObject() {
        return injectionObject;
    }

    public void zoomOutChildren() {
        List<ChartElement> children = chartView.getChildren();
        for (ChartElement child : children) {
            child.onZoomOut(2);
            child.updateValueRange();
        }
        chartView.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Also invalidates the chart surface, so one call redraws both this frame and the chart
     * layers.
     */
    @Override
    public void postInvalidate() {
        super.postInvalidate();

        chartView.postInvalidate();
    }

    public final void setCurrentSkillType(String skillType) {
        this.currentSkillType = skillType;
    }

    /**
     * Keeps the stored value, the indicator layer and the cross line on the same decimal count.
     * The layer may be null only before initDrawConfig has run.
     */
    public void setDec(int decimals) {
        this.decimals = decimals;
        if (null != drawConfig) {
            drawConfig.setDecimals(decimals);
        }

        CrossLineView crossLine = chartView.getCrossLine();
        crossLine.setDecimals( decimals );
    }

    public void setInjectionObject(ChartState chartState) {
        this.injectionObject = chartState;
        if (null != drawConfig) {
            drawConfig.setChart(chartState);
        }
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    /**
     * The layer and the cross line get the same offset and visible count so the cross line lines
     * up with the plotted points. Row 0 of data.dataGrid is taken as the date column and turned
     * into axis labels. When data is null, the layer keeps its earlier data, but the offset, count
     * and listener still change.
     */
    public void bindData(ChartDataSet data, String skillType, int visibleCount, int offset, ChartElement.RangeListener rangeListener) {
        indexData = data;
        this.currentSkillType = skillType;

        drawConfig.setOffset(offset);
        drawConfig.onVisibleCountChanged(visibleCount);
        drawConfig.setVisibleCount(visibleCount);
        // Wraps the caller's listener so that a null listener is tolerated without changing the
        // layer's callback contract.
        drawConfig.setRangeListener((start, end) -> {
            if (null != rangeListener) {
                rangeListener.onRangeChanged(start, end);
            }
        });

        CrossLineView crossLine = chartView.getCrossLine();
        crossLine.setOffset(offset);
        crossLine.onVisibleCountChanged(visibleCount);
        crossLine.setVisibleCount(visibleCount);

        if (null != data) {
            double[][] grid = data.dataGrid;
            if (null != grid && grid.length > 0) {
                double[] dates = grid[0];
                if (null != dates) {
                    List<String> dataList = drawConfig.toStringList(dates);
                    chartView.setCoordinateDataList(dataList);
                    crossLine.setDataList(dataList);
                }
            }

            drawConfig.setData(data, skillType);
        }

        // 不在更新过程中时才刷新标题
        post(() -> {
            Boolean updatingFlag = IndexThreadState.updatingFlag.get();
            if (null == updatingFlag || !updatingFlag) {
                updateTitle(skillType, visibleCount + offset - 1);
            }
        });
    }

    /**
     * Any failure while building the title is logged and the title is cleared, so a stale tooltip
     * does not stay on screen.
     */
    public void updateTitle(String skillType, int position) {
        try {
            String newTitle = resolveTitle(null, skillType);
            applyTitle(skillType, position, newTitle);
        } catch (Exception e) {
            PrintUtils.debugLogger.e("ChartViewItem", "设置指标标题异常：" + e.toString());
            titleView.setText("");
        }
    }

    private void applyTitle(String skillType, int position, String newTitle) {
        // An empty key, or the literal text "null", leaves the previous title untouched.
        if (!TextUtils.isEmpty(skillType) && !"null".equals(skillType)) {
            String tooltip = buildTitle(indexData, skillType, position, newTitle);

            // 设置显示的标题
            titleView.setText(ViewUtils.fromHtml(tooltip));
        }
    }

    /**
     * Maps built-in Chinese keys and "ICHI" to string resources, and turns "MA" and "TREND" into
     * an empty name. Any other key is looked up in the index cache for its display name. If the
     * key is not cached, or an exception is swallowed, the key (or its value at that point) is
     * returned as is.
     */
    String resolveTitle(ChartDataSet indexData, String skillType) {
        try {
            if ("三线出击".equals(skillType)) {
                skillType = IndicatorUtils.getStringFromRes(getContext(), R.string.index_3line);

            } else if ("主力吸筹".equals(skillType)) {
                skillType = IndicatorUtils.getStringFromRes(getContext(), R.string.index_zlxc_line);

            } else if ("主力出货".equals(skillType)) {
                skillType = IndicatorUtils.getStringFromRes(getContext(), R.string.index_zlch_line);

            } else if ("庄家抬轿".equals(skillType)) {
                skillType = IndicatorUtils.getStringFromRes(getContext(), R.string.index_zjtj_line);

            } else if ("趋势柱线".equals(skillType)) {
                skillType = IndicatorUtils.getStringFromRes(getContext(), R.string.index_qszx_line);

            } else if ("狙击手".equals(skillType)) {
                skillType = IndicatorUtils.getStringFromRes(getContext(), R.string.jjs_line);

            } else if ("济安线".equals(skillType)) {
                skillType = IndicatorUtils.getStringFromRes(getContext(), R.string.index_janx_line);

            } else if ("ICHI".equals(skillType)) {
                skillType = IndicatorUtils.getStringFromRes(getContext(), R.string.index_ymjh_line);

            } else if ("MA".equals(skillType)) {
                skillType = "";

            } else if ("金盾指标".equals(skillType)) {
                skillType = IndicatorUtils.getStringFromRes(getContext(), R.string.index_cyvivio_line);

            } else if ("TREND".equals(skillType)) {
                skillType = "";

            } else if ("战法".equals(skillType)) {
                // 战法的名字在 injectionObject 中，取不到时不显示
                String name = "";
                // Falls back to an empty name when there is no state, no title, or an empty title
                // name.
                if (injectionObject != null && injectionObject.getTitle() != null) {
                    String title = injectionObject.getTitle().getName();
                    if (!TextUtils.isEmpty(title)) {
                        name = title;
                    }
                }
                skillType = name;
            } else {
                // 其他指标从缓存中取出指标的名称，如果没有缓存的话，则直接显示指标KEY
                IndexInfo entity = IndexCacheUtils.findEntity(skillType);
                if (entity != null) {
                    skillType = entity.getDisplayName();
                }
            }
        } catch (Exception e) {
        }
        return skillType;
    }

    /**
     * Appends the tooltip HTML for the given position after the name, except for "金盾指标" or when
     * there is no data. Example: name "" and tooltip "" give " ", which trims to empty, so "" is
     * returned.
     */
    String buildTitle(ChartDataSet indexData, String skillType, int position, String newTitle) {
        if (TextUtils.isEmpty(newTitle)) {
            newTitle = "";
        }
        if (indexData != null && !"金盾指标".equals(skillType)) {
            String tooltip = indexData.buildTooltipHtml(position, indexData.getDigits());
            // Replaces each fixed label MA5, MA10, MA20, MA60 and MA120 with the cached parameter
            // text, in that order. Each skip length (3, 4, 4, 4, 5) is that label's character
            // count. If any label is missing, indexOf returns -1 and substring throws. The
            // exception is logged and the unmodified tooltip is used.
            if ("MA".equals(indexData.getActiveKey())) {
                try {
                    IndexInfo entity = IndexCacheUtils.findEntity(indexData.getActiveKey());
                    if (entity != null) {
                        int indexOfMA5 = tooltip.indexOf("MA5");
                        int indexOfMA10 = tooltip.indexOf("MA10");
                        int indexOfMA20 = tooltip.indexOf("MA20");
                        int indexOfMA60 = tooltip.indexOf("MA60");
                        int indexOfMA120 = tooltip.indexOf("MA120");
                        tooltip = tooltip.substring(0, indexOfMA5) + entity.getParamValueText(0)
                                + tooltip.substring(indexOfMA5 + 3, indexOfMA10) + entity.getParamValueText(1)
                                + tooltip.substring(indexOfMA10 + 4, indexOfMA20) + entity.getParamValueText(2)
                                + tooltip.substring(indexOfMA20 + 4, indexOfMA60) + entity.getParamValueText(3)
                                + tooltip.substring(indexOfMA60 + 4, indexOfMA120) + entity.getParamValueText(4)
                                + tooltip.substring(indexOfMA120 + 5);
                    }
                } catch (Exception e) {
                    PrintUtils.debugLogger.printException(getClass().getSimpleName(), "格式化MA指标头部描述内容异常。", e);
                }
            }
            newTitle = newTitle + " " + tooltip;
        }
        return !TextUtils.isEmpty(newTitle.trim()) ? newTitle : "";
    }

    /**
     * Passes the scale and the new visible count to every child and refits each child's value
     * range, then issues one redraw for the whole surface.
     */
    public void updateScale(float scale, int visibleCount) {
        List<ChartElement> children = chartView.getChildren();
        for (ChartElement child : children) {
            child.onScroll(scale, visibleCount);
            child.updateValueRange();
        }
        chartView.postInvalidate();
    }

    /**
     * Chart and layer padding are set together so the layer's drawing area matches the surface.
     */
    public final void setChartPadding(int left, int top, int right, int bottom) {
        chartView.setChartPadding( left, top, right, bottom );
        if (null != drawConfig) {
            drawConfig.setPadding(left, top, right, bottom);
        }
    }

    /**
     * The text is parsed as HTML, like the tooltip built in applyTitle.
     */
    public void setTitle(String title) {
        titleView.setText(ViewUtils.fromHtml(title));
    }

    /**
     * Opens the editor only when a repository is present and the key resolves to an index.
     * Otherwise it does nothing, apart from the debug log.
     */
    protected void openParamModify(String param) {
        PrintUtils.debugLogger.d(this.getClass().getSimpleName(), "当前指标是：" + param);
        IndexFile indexFile = IndexThreadState.repositoryHolder.get();
        if (null == indexFile) { return; }

        IndexInfo indexInfo = indexFile.getIndex(param);

        if (indexInfo != null) {
            IndexParamModifyActivity.openFromKline(getContext(), indexInfo);
        }

    }

    /**
     * The base class always reports point index 0.
     */
    public int getDrawPointIndex() {
        return 0;
    }

    /**
     * 一些额外需要设置的额外View，将被加入到 HeaderBar 中
     * @param context 上下文，用于如果需要根据 context 获取 styled 属性
     * @return 返回需要加入 HeaderBar 中的 View
     */
    protected View[] createExtraViews(Context context) {
        return null;
    }

    /**
     * 子类复写，即可实现显示融合子类的，不显示header
     */
    protected boolean hasHeader() {
        return true;
    }

    /**
     * Views are built before the draw config because initDrawConfig adds its layer to chartView.
     */
    public ChartViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, true, getPaddingBottom());
        initDrawConfig();
    }

    public ChartViewItem(Context context, boolean isDirect) {
        this( context, isDirect, 0 );
    }

    public ChartViewItem(Context context, boolean isDirect, int bottomMargin) {
        super(context);

        initViews(context, isDirect, bottomMargin);
        initDrawConfig();
    }

    public ChartViewItem(Context context) {
        this(context, false, 0);
    }

    /**
     * Gives the layer per-series styling hooks and a value-range source, then attaches it to the
     * chart surface.
     */
    protected void initDrawConfig() {
        // A line of either indicator, 庄家抬轿 or 风警线, is drawn in candle mode.
        drawConfig = new IndicatorChart() {
            @Override
            protected void onBindLabelItem(ChartSeriesData series, BrokenLineRenderer item, String name) {
                // The second call decides the result: candle mode is on for "庄家抬轿" or "风警线" and
                // off for any other name.
                boolean isBold = "庄家抬轿".equals(name);
                item.setCandleMode( isBold );
                isBold = isBold || "风警线".equals(name);
                item.setCandleMode( isBold );
            }

            @Override
            protected void onBindCandleItem(ChartSeriesData series, CandleItem item, String name) {
                boolean isBold = "庄家抬轿".equals( name );
                item.setBold( isBold );
            }
        };
        // 范围提供者
        drawConfig.setRangeProvider((start, end) -> new float[]{indexData != null ? (float) indexData.getMinValue() : 100f,
                indexData != null ? (float) indexData.getMaxValue() : 0f});

        // minNumberType is a static constant, so it is already set when constructors call this
        // method.
        drawConfig.setMinVisibleCount(minNumberType);
        drawConfig.setVisible( true );
        drawConfig.setDecimals( decimals );

        chartView.addChild(drawConfig);
    }

    /**
     * Point counts taken once from the ChartPeriod values, shared by all instances.
     */
    public static final int othersSmallType = ChartPeriod.OTHERS_SMALL.getPointCount();
    public static final int minNumberType = ChartPeriod.MIN_NUMBER.getPointCount();
}
