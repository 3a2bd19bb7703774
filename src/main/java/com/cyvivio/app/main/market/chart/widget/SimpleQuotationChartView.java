/*
 * Stacks a main chart area above indicator sub charts and switches it between an intraday trend
 * mode and a K-line mode, all inside one vertical LinearLayout. The main area is a FrameLayout
 * holding the trend chart, the K-line chart and the index selector bar, and SubChartViewHelper
 * supplies the sub chart items below it. Touches on the chart surfaces go through
 * ChartTouchListener. A touch either drives the cross lines, which appear after a 200 ms long
 * press, or is forwarded to the chart elements as a drag or zoom. On release a horizontal drag can
 * start a Scroller fling, which computeScroll turns into scrollCharts calls. The two
 * CrossLineCallback instances react to cross line moves and update the chart titles. The
 * showingTrend flag decides which chart getMainChartView returns and which callback acts, and
 * initViews has to run before any other method because it creates subChartManager and both main
 * charts.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ViewUtils;
import app.util.OptionalStockUtil;
import app.util.UiUtil;

import com.cyvivio.app.main.index.activity.IndexAddOrModifyActivity;
import com.cyvivio.app.main.index.activity.IndexSettingActivity;
import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.widget.layer.BrokenLineRenderer;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.chart.widget.layer.ChartBarsWidget;
import com.cyvivio.app.main.market.chart.widget.layer.ChartElement;
import com.cyvivio.app.main.market.chart.widget.layer.ChartGridView;
import com.cyvivio.app.main.market.chart.widget.layer.CrossLineView;
import com.cyvivio.app.main.market.chart.widget.layer.TurnoverBarElement;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.EnabledListener;
import com.cyvivio.app.chart.bigchart.IndicatorData;
import com.cyvivio.app.stock.detail.chart.scale.PriceScaleAdapter;
import com.cyvivio.app.stock.detail.chart.scale.VolumeScaleAdapter;
import com.cyvivio.app.stock.detail.chart.ChartIndexBar;
import com.cyvivio.app.stock.detail.chart.TrendChartData;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.index.cache.IndexCacheUtils;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Child 0 is always the main FrameLayout, because initViews and resetSubIndexes both add it before
 * any sub chart item. resizeSubCharts depends on this when it reads getChildAt(0). The view's
 * total height is set by refreshLayoutHeight from mainHeight plus subHeight for each selected sub
 * chart.
 */
public class SimpleQuotationChartView extends LinearLayout {

    /**
     * Receives the height that resizeSubCharts computes after each resize. In the main-only modes
     * this is the main chart height, and otherwise it is mainHeight plus subHeight.
     */
    public interface MinHeightChangeListener {
        void onMinimumHeightChanged(int minHeight);
    }

    /**
     * Decimal places used for price text. setDec pushes the value to both main charts, their cross
     * lines and every sub item, and the update methods apply it to incoming indicator data.
     */
    private int decimalPlaces = 2;// 默认小数点
    /**
     * Stays at -1 until setMarketId is called. It is passed to MarketCache.getDefaultMarketId, and
     * the result sets the hour shift added to cross line timestamps.
     */
    private int marketId = -1;

    // 指标图布局相关
    protected SubChartViewHelper subChartManager;
    /**
     * Both heights start from dimension resources. resizeSubCharts with type 0 replaces them with
     * a one-third/two-thirds split, and later layouts then use the new values.
     */
    private int mainHeight = UiUtil.getResDimen(R.dimen.chart_view_main_index_height);
    private int subHeight = UiUtil.getResDimen(R.dimen.chart_view_sub_index_height);

    /**
     * One instance is attached to the trend and K-line surfaces with the tag "mainView" and
     * another to the sub charts with the tag "subView". The tag only decides which click listener
     * fires when a finger lifts without having moved.
     */
    private class ChartTouchListener implements OnTouchListener {
        /**
         * Obtained lazily on the first event of a gesture and recycled on up or cancel, so each
         * gesture measures its own velocity.
         */
        private VelocityTracker velocityTracker;
        /**
         * Becomes true once the finger passes touch slop, which stops the click listener from
         * firing on up. It is reset on every up.
         */
        private boolean moved = false;
        /**
         * Only a gesture classified as horizontal may start a fling in computeFling.
         */
        private boolean horizontalDrag = false; // 水平拖动
        private final String tag;
        private final int touchSlop;
        private final int minFlingVelocity;

        ChartTouchListener(Context context, String tag) {
            this.tag = tag;
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            // The fling threshold is 4.5 times the system minimum fling velocity. For example,
            // with a system minimum of 50 px/s a release has to exceed 225 px/s in either
            // direction.
            minFlingVelocity = (int) (configuration.getScaledMinimumFlingVelocity() * 4.5f);
        }

        /**
         * A move counts as vertical only when absY is at least absX plus touch slop. With slop 8,
         * a move of dx 3 and dy 12 is vertical because 12 >= 11, while dx 5 and dy 12 is
         * horizontal because 12 < 13. Any move that is not clearly vertical is treated as a
         * horizontal drag.
         */
        private void onActionMove(boolean isMove, float dx, float dy, float absX, float absY) {
            PrintUtils.debugLogger.d("SQC", tag + "/onActionMove");
            // 竖直方向移动
            boolean changed = absX < absY && absY >= absX + touchSlop;
            // Nothing is decided until the finger has passed touch slop. Before that, isMove is
            // false.
            if (isMove) {
                // While the cross line is showing, the move is reported as disabled to the host
                // context and OptionalStockUtil, and the drag classification is skipped.
                if (isCrossLineShowing()) {
                    setOptionalEnabled(false);
                    return;
                }
                if (changed) {
                    horizontalDrag = false;
                    // A vertical move in landscape trend mode shows the cross line at the down
                    // point and cancels the pending long press. In any other case a vertical move
                    // is reported as enabled.
                    if (landscape && showingTrend) {
                        resetCrossLine();
                        handler.removeCallbacks(longPressRunnable);
                    } else {
                        setOptionalEnabled(true);
                    }
                } else {
                    // A horizontal drag shows the cross line in trend mode. In both modes it sets
                    // the local flag and reports disabled. The flag is cleared again in
                    // computeFling when no fling starts, or in computeScroll when the fling
                    // finishes.
                    horizontalDrag = true;
                    if (showingTrend) {
                        resetCrossLine();
                        handler.removeCallbacks(longPressRunnable);
                    }
                    OptionalStockUtil.setLocalFlag(true);
                    setOptionalEnabled(false);
                }
            }
        }

        private void onActionDown() {
            setOptionalEnabled(false);
            OptionalStockUtil.setLocalFlag(false);
            PrintUtils.debugLogger.d("SQC", tag + "/onActionDown");
        }

        /**
         * The velocity has to be computed before the tracker is recycled, because computeFling
         * reads velocityTracker and recycling sets it to null.
         */
        private void onActionUp() {
            PrintUtils.debugLogger.d("SQC", tag + "/onActionUp");
            longPressEvent = null;
            setOptionalEnabled(true);
            computeFling();
            recycleVelocityTracker();
        }

        private void recycleVelocityTracker() {
            if (null != velocityTracker) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }

        /**
         * Velocity is measured in pixels per second because the units argument is 1000. A
         * rightward release of 2000 px/s starts a scroll to -2000 over 250 ms in portrait or 400
         * ms in landscape, and a leftward release scrolls to +2000. The absolute speed is kept in
         * maxScrollVelocity so computeScroll can scale its step.
         */
        private void computeFling() {
            VelocityTracker tracker = velocityTracker;
            tracker.computeCurrentVelocity(1000);
            int curVelocity = (int) tracker.getXVelocity();
            int absInitialVelocity = Math.abs(curVelocity);
            boolean isFling = false;
            int duration = landscape ? 400 : 250;
            maxScrollVelocity = absInitialVelocity;

            if (curVelocity > minFlingVelocity) {
                if (horizontalDrag) {
                    isFling = true;
                    scroller.startScroll(0, 0, -absInitialVelocity, 0, duration);
                    postInvalidate();
                }
            } else if (curVelocity < -minFlingVelocity) {
                if (horizontalDrag) {
                    isFling = true;
                    scroller.startScroll(0, 0, absInitialVelocity, 0, duration);
                    postInvalidate();
                }
            }
            // When no fling starts, the local flag is cleared right away. Otherwise computeScroll
            // clears it once the scroller finishes.
            if (!isFling) {
                OptionalStockUtil.setLocalFlag(false);
            }
        }

        /**
         * Handles every event in a fixed order. It records velocity, syncs the cross line geometry
         * for the current chart type, then runs the down, move, up and cancel handling. It sends a
         * synthetic up to the cross lines when two or more pointers are down, and hides the cross
         * lines after a move past slop. Finally it forwards the event either to the chart elements
         * or to the cross lines. Returning true keeps the rest of the gesture coming here.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 跟踪活动
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);

            // In the intraday types, the cross line of the sub item under the trend chart gets the
            // price line's visible count and offset, plus half a point width so it snaps to point
            // centres. The trend chart syncs its own cross line first.
            if (chartType == ChartPeriod.ONE_DAY
                    || chartType == ChartPeriod.FIVE_DAY
                    || chartType == ChartPeriod.HK_ONE_DAY
                    || chartType == ChartPeriod.HK_FIVE_DAY
                    || chartType == ChartPeriod.US_ONE_DAY
                    || chartType == ChartPeriod.US_FIVE_DAY) {

                trendChartView.syncCrossLine();

                BrokenLineRenderer priceLineElement = trendChartView.getPriceLineElement();
                SubChartViewItem tempSubChartView =
                        subChartManager.getMainItem();
                CrossLineView tempCrossLine = tempSubChartView.getCrossLine();
                tempCrossLine.setMaxPointNum(priceLineElement.getVisibleCount());
                tempCrossLine.onVisibleCountChanged(priceLineElement.getVisibleCount());
                tempCrossLine.setXOffset(priceLineElement.getPointWidth() / 2.0f);
                tempCrossLine.setOffset(priceLineElement.getOffset());
            } else if (chartType == ChartPeriod.K_DAY_BIG
                    || chartType == ChartPeriod.K_WEEK_BIG
                    || chartType == ChartPeriod.K_MONTH_BIG
                    || chartType == ChartPeriod.K_MINUTES_BIG
                    || chartType == ChartPeriod.K_DAY_SMALL
                    || chartType == ChartPeriod.K_WEEK_SMALL
                    || chartType == ChartPeriod.K_MONTH_SMALL
                    || chartType == ChartPeriod.K_MINUTES_SMALL
                    || chartType == ChartPeriod.K_DAY_ABH
                    || chartType == ChartPeriod.K_WEEK_ABH
                    || chartType == ChartPeriod.K_MONTH_ABH
                    || chartType == ChartPeriod.K_MINUTES_ABH) {

                // In the K-line types, the K-line cross line and every sub item's cross line get
                // the candle series' visible count, offset and half a candle width. Each sub cross
                // line takes its Y range from its own chart, while the main one takes it from the
                // candle series, and the draw index is kept equal to the candle offset.
                CandleSeries candleSeries = klineChartView.getCandleLine();
                CrossLineView tempCrossLine =
                        klineChartView.getCrossLine();
                tempCrossLine.setMaxPointNum(candleSeries.getVisibleCount());
                tempCrossLine.setOffset(candleSeries.getOffset());
                tempCrossLine.onVisibleCountChanged(candleSeries.getVisibleCount());
                tempCrossLine.setXOffset(candleSeries.getPointWidth() / 2.0f);
                tempCrossLine.setMaxValue(candleSeries.getMaxValue());
                tempCrossLine.setMinValue(candleSeries.getMinValue());
                setKlineChartViewDrawIndex(candleSeries.getOffset());

                for (SubChartViewItem tempSubChartView : subChartManager.getItems()) {
                    CrossLineView subCrossLine = tempSubChartView.getCrossLine();
                    subCrossLine.setMaxPointNum(candleSeries.getVisibleCount());
                    subCrossLine.onVisibleCountChanged(candleSeries.getVisibleCount());
                    subCrossLine.setXOffset(candleSeries.getPointWidth() / 2.0f);
                    subCrossLine.setMaxValue(tempSubChartView.getChartViewImp().getYMax());
                    subCrossLine.setMinValue(tempSubChartView.getChartViewImp().getYMin());
                    subCrossLine.setOffset(candleSeries.getOffset());
                }
            }

            // The down event is saved for longPressRunnable, which runs after 200 ms unless a move
            // or an up cancels it. downX and downY feed both the slop tests and the point where
            // resetCrossLine places the cross lines.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                longPressEvent = event;
                handler.postDelayed(longPressRunnable, 200L);
                downX = event.getX();
                downY = event.getY();
                v.performClick();
                onActionDown();
            }
            // dx and dy are measured from the down point rather than from the previous event, so
            // slop is judged against the whole distance moved.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                boolean isMove = false;
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                float absX = Math.abs(dx);
                float absY = Math.abs(dy);
                if (absX > touchSlop || absY > touchSlop) {
                    isMove = true;
                }
                // Passing slop drops the saved long-press event. The pending runnable itself is
                // removed further down, but only when no cross line is showing.
                if (isMove) {
                    moved = true;
                    longPressEvent = null;
                }
                onActionMove(isMove, dx, dy, absX, absY);
            }
            // On up the pending long press is cancelled and the up is passed to the main chart's
            // cross line and to every sub cross line. The click listener that matches the tag
            // fires only if the finger never passed slop.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handler.removeCallbacks(longPressRunnable);
                ChartViewItem mainView = getMainChartView();
                mainView.getCrossLine().onTouchMove(event);
                dispatchCrossLineEvent(event);

                // fire mainViewClickListener when mainView touchEvent up.
                if ("mainView".equals(tag)) {
                    if (!moved && mainViewClickListener != null) {
                        mainViewClickListener.onClick(getMainChartView());
                    }
                }
                // fire subViewClickListener when subView touchEvent up.
                if ("subView".equals(tag)) {
                    if (!moved && subViewClickListener != null) {
                        subViewClickListener.onClick(v);
                    }
                }
                moved = false;
                onActionUp();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancel also runs computeFling, so a fling can still start from the velocity
                // gathered before the cancel.
                onActionCancel();
            }
            // With two or more pointers, a synthetic ACTION_UP at (0, 0) goes to every cross line
            // and the long press is cancelled. This keeps a pinch from moving the cross line.
            if (event.getPointerCount() >= 2) {
                MotionEvent tempEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                handler.removeCallbacks(longPressRunnable);
                ChartViewItem mainView = getMainChartView();
                mainView.getCrossLine().onTouchMove(tempEvent);
                dispatchCrossLineEvent(tempEvent);
            }

            // This is read after the up handling above, which may already have changed the main
            // cross line's visibility.
            boolean hasLine = isCrossLineShowing();
            if (!hasLine) {
                // A finger that has moved past slop with no cross line showing cancels the long
                // press and hides all cross lines: the main chart's, the main sub item's and each
                // sub item's.
                if (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop) {
                    handler.removeCallbacks(longPressRunnable);
                    ChartViewItem mainView = getMainChartView();
                    mainView.getCrossLine().setVisible(false);
                    SubChartViewItem tempSubChartView =
                            subChartManager.getMainItem();
                    CrossLineView tempCrossLine = tempSubChartView.getCrossLine();
                    tempCrossLine.setVisible(false);
                    for (SubChartViewItem item : subChartManager.getItems()) {
                        CrossLineView crossLineView = item.getCrossLine();
                        crossLineView.setVisible(false);
                    }
                }
            }
            //不显示十字线，且可移动或缩放，则滑动曲线
            if (!hasLine && (movable || zoomable)) {
                // Without a cross line, the event goes to each element of the main chart for
                // zooming and moving, depending on the two flags. The sub items get the same
                // forwarding through dispatchChildTouch.
                ChartViewItem mainView = getMainChartView();
                List<ChartElement> mainElements =
                        mainView.getChartViewImp().getChildren();
                for (ChartElement targetElement : mainElements) {
                    //缩放
                    if (zoomable) {
                        targetElement.onMultiTouch(event);
                    }
                    //移动
                    if (movable) {
                        targetElement.onTouchMove(event);
                    }
                }
                if (zoomable) {
                    mainView.getCrossLine().onMultiTouch(event);
                }

                List<SubChartViewItem> items = subChartManager.getItems();
                for (SubChartViewItem subChartViewItem : items) {
                    if (zoomable) {
                        subChartViewItem.getCrossLine().onMultiTouch(event);
                    }
                    dispatchChildTouch(subChartViewItem, event);
                }
            } else if (hasLine) {// 显示十字线，则显示十字线的数据
                // While a cross line is showing, the finger moves the cross lines instead of
                // scrolling the chart.
                ChartViewItem mainView = getMainChartView();
                mainView.getCrossLine().onTouchMove(event);
                dispatchCrossLineEvent(event);
            }

            // Uses the overridden postInvalidate, which also redraws the current main chart and
            // every sub item.
            postInvalidate();
            return true;
        }

        /**
         * A cancel is treated like a release: it may start a fling, then frees the tracker and
         * reports enabled to the host.
         */
        private void onActionCancel() {
            PrintUtils.debugLogger.d("SQC", tag + "/onActionCancel");
            computeFling();
            recycleVelocityTracker();
            setOptionalEnabled(true);
        }

        /**
         * Notifies the host context if it implements EnabledListener, and always passes the same
         * flag to OptionalStockUtil.
         */
        private void setOptionalEnabled(boolean enabled) {
            if (getContext() instanceof EnabledListener) {
                ((EnabledListener) getContext()).onEnabledChanged(enabled);
            }
            OptionalStockUtil.dispatchFlag(enabled);
        }
    }

    // 十字线
    private final CrossLineCallback mainCrossListener = new CrossLineCallback(true);
    /**
     * The main callback (true) is attached to the trend cross line and the main sub item. The
     * secondary callback (false) is attached to the K-line cross line.
     */
    private final CrossLineCallback subCrossListener = new CrossLineCallback(false);
    // 绘制内容
    private ChartPeriod chartType = null;

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * The down coordinates of the current gesture. They are shared by both touch listeners and by
     * resetCrossLine.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    private Scroller scroller;
    private boolean movable = false;
    private boolean zoomable = false;
    /**
     * The absolute release speed of the last fling. computeScroll compares the scroller's current
     * speed with it.
     */
    private float maxScrollVelocity;

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public SimpleQuotationChartView(Context context) {
        super(context);
        initViews(context, null, null);
    }

    public SimpleQuotationChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, null, null);
    }

    public SimpleQuotationChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, null, null);
    }

    public SimpleQuotationChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, null, null);
    }

    /**
     * Each frame passes the scroller's current X, which is the offset from the start of the fling,
     * to scrollCharts. The step is (1 - current speed / max speed) × 10, truncated. For example,
     * with a max of 2000 and a current speed of 1500 the step is 2, and it grows toward 10 as the
     * fling slows. When the max is 0, a fixed step of 3 in landscape or 2 in portrait is used.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            if (maxScrollVelocity > 0.0f) {
                scrollCharts((float) currX,
                        (int) ((1.0f - Math.abs(scroller.getCurrVelocity() / maxScrollVelocity)) * 10.0f));
            } else {
                scrollCharts((float) currX, landscape ? 3 : 2);
            }
            // The flag set by a horizontal drag is cleared only once the fling has run out.
            if (scroller.isFinished()) {
                OptionalStockUtil.setLocalFlag(false);
            }
            invalidate();
        }
    }

    public boolean hasSubIndex(String typeName) {
        return subChartManager.isSelected(typeName);
    }

    public void setLandscapeState(boolean landscape) {
        this.landscape = landscape;
    }

    public int getMainSkillHeight() {
        return mainHeight;
    }

    public List<String> getYScaleList() {
        return klineChartView.getYScaleList();
    }

    public int[] getDrawCandleIndexAndScreenCount() {
        return klineChartView.getDrawCandleIndexAndScreenCount();
    }

    public List<String> getSkillListOnly() {
        return subChartManager.copySelectedNames();
    }

    public List<String> getMainSkillListOnly() {
        return subChartManager.copyDefaultNames();
    }

    /**
     * Targets the sub item under the trend chart, which is the item the trend mode shows.
     */
    public void setOneDayVolumeAdapter(ChartGridView.LabelProvider<?> adapter) {
        ChartViewItem item = subChartManager.getMainItem();
        item.getChartViewImp().setCoordinateScaleAdapter(adapter);
        item.postInvalidate();
    }

    public void setMainKlineScaleDataAdapter(ChartGridView.LabelProvider<?> adapter) {
        klineChartView.getChartViewImp().setCoordinateScaleAdapter(adapter);
    }

    public void setMainTrendScaleDataAdapter(ChartGridView.LabelProvider<?> adapter) {
        trendChartView.getChartViewImp().setCoordinateScaleAdapter(adapter);
    }

    private ChartDataProvider candleCalculator;
    public void setICalculateChart(ChartDataProvider calcChart) {
        this.candleCalculator = calcChart;
    }

    /**
     * Month periods reset the candle series to offset 0 with pointCount candles visible, and set
     * the K-line draw index to 0. Each sub item instead gets pointCount as its draw index.
     */
    private void applyDisplayScaleMonth(ChartPeriod chartType) {
        CandleSeries candleSeries = klineChartView.getCandleLine();
        int mShowCandleNum = chartType.getPointCount();
        candleSeries.setVisibleCount(mShowCandleNum);
        candleSeries.setOffset(0);
        klineChartView.setDrawPointIndex(0);
        klineChartView.setDefaultShowPointNumbers(mShowCandleNum);
        klineChartView.postInvalidate();

        for (SubChartViewItem item : subChartManager.getItems()) {
            item.setDefaultShowPointNumbers(mShowCandleNum);
            item.setDrawPointIndex(mShowCandleNum);
            item.postInvalidate();
        }
    }

    public void setKlineChartViewDrawIndex(int drawIndex) {
        klineChartView.setDrawPointIndex(drawIndex);
    }

    /**
     * The same object is handed to the K-line chart and to the sub chart helper, so both read the
     * same shared state.
     */
    public void setKlineInjectionObject(ChartState iKlineInjectionObject) {
        klineChartView.setInjectionObject(iKlineInjectionObject);
        subChartManager.setInjectionObject(iKlineInjectionObject);
    }

    public void setMainLatitudeNum(int latitudeNum) {
        getMainChartView().getChartViewImp().setCoordinateLatitudeNum(latitudeNum);
        getMainChartView().postInvalidate();
    }

    public void setMainLongitudeNum(int longitudeNum) {
        getMainChartView().getChartViewImp().setCoordinateLongitudeNum(longitudeNum);
        getMainChartView().postInvalidate();
    }

    /**
     * Applies to the main sub item first and then to every other sub item, each followed by a
     * redraw.
     */
    public void setSubLatitudeNum(int latitudeNum) {
        subChartManager.getMainItem().getChartViewImp().setCoordinateLatitudeNum(latitudeNum);
        subChartManager.getMainItem().postInvalidate();

        List<SubChartViewItem> items = subChartManager.getItems();
        for (ChartViewItem item : items) {
            item.getChartViewImp().setCoordinateLatitudeNum(latitudeNum);
            item.postInvalidate();
        }
    }

    public void setSubLongitudeNum(int longitudeNum) {
        subChartManager.getMainItem().getChartViewImp().setCoordinateLongitudeNum(longitudeNum);
        subChartManager.getMainItem().postInvalidate();

        List<SubChartViewItem> items = subChartManager.getItems();
        for (ChartViewItem item : items) {
            item.getChartViewImp().setCoordinateLongitudeNum(longitudeNum);
            item.postInvalidate();
        }
    }

    public void setLongitudeNum(int longitudeNum) {
        setMainLongitudeNum(longitudeNum);
        setSubLongitudeNum(longitudeNum);
    }

    public int getMainLatitudeNumber() {
        return getMainChartView().getChartViewImp().getLatitudeNumber();
    }

    public void setCoordinateLineColor(int color) {
        trendChartView.getChartViewImp().setCoordinateLineColor(color);
        klineChartView.getChartViewImp().setCoordinateLineColor(color);
        subChartManager.getMainItem().getChartViewImp().setCoordinateLineColor(color);
        List<SubChartViewItem> items = subChartManager.getItems();
        for (ChartViewItem item : items) {
            item.getChartViewImp().setCoordinateLineColor(color);
        }
    }

    /**
     * Stores the value for later data updates and pushes it to whichever chart views exist. The
     * null checks let this run even when a main chart or its cross line is missing.
     */
    public void setDec(int dec) {
        decimalPlaces = dec;
        if (trendChartView != null) {
            trendChartView.setDec(dec);
            if (trendChartView.getCrossLine() != null) {
                trendChartView.getCrossLine().setDecimals(dec);
            }
        }
        if (klineChartView != null) {
            klineChartView.setDec(dec);
            if (klineChartView.getCrossLine() != null) {
                klineChartView.getCrossLine().setDecimals(dec);
            }
        }
        subChartManager.getMainItem().setDec(dec);
        for (SubChartViewItem item : subChartManager.getItems()) {
            item.setDec(dec);
        }
    }

    public void setDefaultShowPointNumbers(int num) {
        klineChartView.setDefaultShowPointNumbers(num);
        subChartManager.setDefaultShowPointNumbers(num);
    }

    /**
     * The main listener goes on both main charts and the sub listener on the main sub item and on
     * the sub items present now. Passing false removes all of these listeners.
     */
    public void setToucheAble(boolean isTouchable) {
        if (isTouchable) {
            trendChartView.getChartViewImp().setOnTouchListener(mainTouchListener);
            klineChartView.getChartViewImp().setOnTouchListener(mainTouchListener);
            subChartManager.getMainItem().getChartViewImp().setOnTouchListener(subTouchListener);
            List<SubChartViewItem> items = subChartManager.getItems();
            for (ChartViewItem item : items) {
                item.getChartViewImp().setOnTouchListener(subTouchListener);
            }
        } else {
            trendChartView.getChartViewImp().setOnTouchListener(null);
            klineChartView.getChartViewImp().setOnTouchListener(null);
            subChartManager.getMainItem().getChartViewImp().setOnTouchListener(null);
            List<SubChartViewItem> items = subChartManager.getItems();
            for (ChartViewItem item : items) {
                item.getChartViewImp().setOnTouchListener(null);
            }
        }
    }

    /**
     * The field keeps the value for the timestamp shifts in setPriceData and
     * setKlineDataWithRange, and every chart item also receives it.
     */
    public void setMarketId(int marketId) {
        this.marketId = marketId;
        klineChartView.setMarketId(marketId);
        trendChartView.setMarketId(marketId);
        subChartManager.getMainItem().setMarketId(this.marketId);
        List<SubChartViewItem> items = subChartManager.getItems();
        for (ChartViewItem item : items) {
            item.setMarketId(marketId);
        }
    }

    /**
     * Both charts are created once in createChartViews and stacked in the same FrameLayout. Only
     * one is visible at a time, depending on switchToTrend or switchToKline.
     */
    private TrendChartViewItem trendChartView;
    private KlineChartViewItem klineChartView;
    private boolean landscape = false; // 是否横屏
    private ChartIndexBar indexSelector;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Also redraws the current main chart, the main sub item and every sub item. The touch handler
     * relies on this to refresh all panes after each event.
     */
    @Override
    public void postInvalidate() {
        super.postInvalidate();
        getMainChartView().postInvalidate();
        subChartManager.getMainItem().postInvalidate();
        for (SubChartViewItem view : subChartManager.getItems()) {
            view.postInvalidate();
        }
    }

    public List<String> getSkillList() {
        return subChartManager.loadSelectedNames();
    }

    public List<String> getMainSkillList() {
        return subChartManager.loadDefaultNames();
    }

    public final int getSubSkillCount() {
        return subChartManager.getSelectedCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private ChartTouchListener mainTouchListener;
    private ChartTouchListener subTouchListener;
    private View.OnClickListener mainViewClickListener;
    private View.OnClickListener subViewClickListener;

    /**
     * 设置主视图被点击的监听事件
     *
     * @param listener View.OnClickListener
     */
    public void setMainViewOnClickListener(View.OnClickListener listener) {
        this.mainViewClickListener = listener;
    }

    /**
     * 设置副视图被点击的监听事件
     *
     * @param listener View.OnClickListener
     */
    public void setSubViewOnClickListener(View.OnClickListener listener) {
        this.subViewClickListener = listener;
    }

    /**
     * Builds the view from the given indicator lists and sets a grid of 5 columns, with 3 rows on
     * the main chart and 2 on the sub charts. It applies the small chart type of each sub target,
     * starts in K-line mode and enables touch and moving with zoom off. subTarget is iterated
     * directly, so it must not be null here.
     */
    public SimpleQuotationChartView(Context context, List<String> mainTarget, List<String> subTarget) {
        super(context);
        initViews(context, mainTarget, subTarget);
        setLongitudeNum(5);
        setMainLatitudeNum(3);
        setSubLatitudeNum(2);
        for (String typeName : subTarget) {
            ChartPeriod chartType =
                    IndicatorUtils.SMALL_TYPES.get(typeName);
            setSubChartType(chartType);
        }
        switchToKline();
        refreshIndexSelector();
        updateSubChartTypes(IndicatorUtils.SMALL_TYPES);
        setLandscapeState(false);
        setToucheAble(true);
        setZoomable(false);
        setMovable(true);
        requestDisallowInterceptTouchEvent(false);
    }

    /**
     * A helper loaded with both lists is built only when both are non-empty; otherwise a default
     * helper is used. The listeners and scroller are created before the views. The main layout is
     * added before the sub items so that it becomes child 0.
     */
    private void initViews(Context context, List<String> mainTarget, List<String> subTarget) {
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        if (mainTarget != null && mainTarget.size() > 0 && subTarget != null && subTarget.size() > 0) {
            subChartManager = new SubChartViewHelper(context, 1, true);
            subChartManager.applySkills(mainTarget, subTarget);
        } else {
            subChartManager = new SubChartViewHelper(context);
        }
        mainTouchListener = new ChartTouchListener(context, "mainView");
        subTouchListener = new ChartTouchListener(context, "subView");
        scroller = new Scroller(context);
        createChartViews(context);
        addMainChartLayout(context);
        addChildViews(context);
        int dimenPx = IndicatorUtils.getDimenPx(context,
                R.attr.market_stock_detail_chart_coordinate);
        // A value read from a theme attribute is used as the grid line color of every chart.
        setCoordinateLineColor(dimenPx);
    }

    /**
     * 创建分时图、K线图及指标选择栏
     */
    private void createChartViews(Context context) {
        // The bottom value is passed to both main charts and used as the K-line bottom padding.
        // The 3 dp end padding is applied to the K-line chart and to the sub charts alike, which
        // keeps their right edges aligned.
        int bottom = IndicatorUtils.getColor(R.dimen.chart_view_main_index_bottom);
        int padding = ViewUtils.dpToPx(context, 3.0f);
        trendChartView = new TrendChartViewItem(context, bottom);
        klineChartView = new KlineChartViewItem(context, bottom);
        indexSelector = new ChartIndexBar(context);
        klineChartView.setChartPadding(0, 0, padding, bottom);
        subChartManager.setPadding(0, 0, padding, 0);
    }

    /**
     * Bound to the main looper, so longPressRunnable always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 长按时用于显示十字线的按下事件
    private MotionEvent longPressEvent;
    /**
     * Feeds the saved down event to the main cross line so that it has content from the start. The
     * finally block shows the cross lines at the down point even when that call throws, for
     * example when a move has already set the event to null.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                ChartViewItem mainView = getMainChartView();
                mainView.getCrossLine().onTouchMove(longPressEvent);
            } catch (Exception e) {
                PrintUtils.debugLogger.exception("Spc", "设置长按之后首次显示十字线内容异常。", e);
            } finally {
                resetCrossLine();//显示十字线
                longPressEvent = null;
            }
        }
    };

    /**
     * 重置十字线
     */
    private void resetCrossLine() {
        // Places the main cross line and each sub item's cross line at the down point and makes
        // them visible. The main sub item's cross line is not touched here.
        ChartViewItem mainView = getMainChartView();
        CrossLineView crossLine = mainView.getCrossLine();
        crossLine.setTouchPoint(downX, downY);
        crossLine.setVisible(true);
        mainView.postInvalidate();
        List<SubChartViewItem> items = subChartManager.getItems();
        for (ChartViewItem item : items) {
            crossLine = item.getCrossLine();
            crossLine.setTouchPoint(downX, downY);
            crossLine.setVisible(true);
            item.postInvalidate();
        }
    }

    private boolean isCrossLineShowing() {
        ChartViewItem mainView = getMainChartView();
        CrossLineView mainChartCrossLine = mainView.getCrossLine();
        return mainChartCrossLine.isVisible();
    }

    /**
     * 指标显示项
     */
    private void addChildViews(Context context) {
        // The main sub item reports its cross line moves to mainCrossListener. The other sub items
        // get no range listener, and addSubIndex does the same for items added later.
        setupSubItemCrossLine(subChartManager.getMainItem(), mainCrossListener);
        addView(subChartManager.getMainItem());

        List<SubChartViewItem> items = subChartManager.getItems();
        if (items.size() > 0) {
            for (SubChartViewItem view : items) {
                setupSubItemCrossLine(view, (CrossLineView.CrossLineListener) null);
                addView(view);
            }
        }
    }

    /**
     * Only passes the visibility flag to the selector, and does nothing if the selector was never
     * created.
     */
    public void setIndexSelectorEnabled(boolean enabled) {
        if (indexSelector != null) {
            indexSelector.setChartVisible(enabled);
        }
    }

    /**
     * Calls show on the selector. switchToKline uses it, while refreshIndexSelector calls hide.
     */
    public void dismissIndexSelector() {
        if (indexSelector != null) {
            indexSelector.show();
        }
    }

    public void setOnItemCheckListener(ChartIndexBar.OnItemCheckListener listener) {
        if (indexSelector != null) {
            indexSelector.setListener(listener);
        }
    }

    /**
     * 副图十字线初始化（主图、子图）
     * @param view 副图
     * @param listener 十字线监听
     */
    private void setupSubItemCrossLine(SubChartViewItem view, CrossLineView.CrossLineListener listener) {
        // Sub charts draw only the vertical part of the cross line, without the point. Their grid
        // is fixed at 2 rows and 5 columns and uses the same coordinate color as the main charts.
        view.getCrossLine().setRangeListener(listener);
        view.getCrossLine().setShowHorizontalLine(false);// 副图不展示十字线的横线
        view.getCrossLine().setShowPoint(false);// 副图不展示十字线的点
        view.getCrossLine().setLineColor(IndicatorUtils.getDimenPx(getContext(),
                R.attr.market_stock_detail_chart_cross_line));
        int dimenPx1 = IndicatorUtils.getDimenPx(getContext(),
                R.attr.market_stock_detail_chart_coordinate);
        view.getCoordinates().setVerticalLineColor(dimenPx1);
        view.getCoordinates().setHorizontalLineColor(dimenPx1);
        view.getCoordinates().setRowCount(2);// 横坐标
        view.getCoordinates().setColumnCount(5);// 竖坐标
    }

    /**
     * The FrameLayout takes the current mainHeight. Both charts fill it and the selector sits at
     * the bottom start with 7 dp and 5 dp margins. The trend cross line reports to
     * mainCrossListener and the K-line cross line to subCrossListener. Callers must make sure the
     * charts have no parent before this runs.
     */
    private void addMainChartLayout(Context context) {
        int height = this.mainHeight;
        FrameLayout mainLayout = new FrameLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        // 十字线
        int dimenPx = IndicatorUtils.getDimenPx(getContext(), R.attr
                .market_stock_detail_chart_cross_line);
        trendChartView.getCrossLine().setRangeListener(mainCrossListener);
        trendChartView.getCrossLine().setLineColor(dimenPx);
        trendChartView.getCrossLine().setPointColor(dimenPx);

        klineChartView.getCrossLine().setRangeListener(subCrossListener);
        klineChartView.getCrossLine().setLineColor(dimenPx);
        klineChartView.getCrossLine().setPointColor(dimenPx);

        View selectorView = indexSelector.createView();
        mainLayout.addView(trendChartView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mainLayout.addView(klineChartView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams selectorParams =
                new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        selectorParams.gravity = Gravity.BOTTOM | Gravity.START;
        selectorParams.bottomMargin = ViewUtils.dpToPx(context, 7.0f);
        selectorParams.leftMargin = ViewUtils.dpToPx(context, 5.0f);
        mainLayout.addView(selectorView, selectorParams);

        addView(mainLayout);
        refreshIndexSelector();
    }

    /**
     * Restores the helper's items, then adds the cached sub chart list as views before registering
     * the cached main chart list as defaults.
     */
    public void bindDefaultIndexes() {
        subChartManager.restoreItems();
        List<String> defaults = IndexCacheUtils.getMainChartViews(getContext());
        toggleSubIndexes(IndexCacheUtils.getSubChartViews(getContext()), false);
        toggleSubIndexes(defaults, true);
    }

    /**
     * Rebuilds the whole layout for new index lists. The charts and the selector view are detached
     * from the old FrameLayout first, because addView throws when a child still has a parent. The
     * main layout is then added before the sub items so that it stays child 0.
     */
    public void resetSubIndexes(List<String> savedIndexes, List<String> defaultIndexes) {
        removeAllViews();
        subChartManager.restoreItems();
        subChartManager.applySkills(savedIndexes, defaultIndexes);
        ViewUtils.removeFromParent(trendChartView);
        ViewUtils.removeFromParent(klineChartView);
        ViewUtils.removeFromParent(indexSelector.createView());
        addMainChartLayout(getContext());
        addChildViews(getContext());
    }

    /**
     * 指标设置初始化
     */
    public void toggleSubIndexes(List<String> data, boolean isDefault) {
        // Default entries are only registered with the helper and create no view. Other entries go
        // through addSubIndex, which adds a sub chart view. Neither path saves to the cache.
        for (String mIndicator : data) {
            if (isDefault) {
                subChartManager.addDefault(mIndicator, false);
                continue;
            }
            addSubIndex(mIndicator, false);
        }
    }

    /**
     * Registers a default index with the helper, which saves it only when save is true.
     */
    public void addDefaultIndex(String indexType, boolean save) {
        subChartManager.addDefault(indexType, save);
    }

    /**
     * The K-line chart also drops the index, so it stops drawing on the main chart.
     */
    public void removeDefaultIndex(String indexType, boolean save) {
        subChartManager.removeDefault(indexType, save);
        klineChartView.removeIndex(indexType);
    }

    /**
     * 根据指标类型配置，设置副图指标
     */
    public void updateSubChartTypes(HashMap<String, ChartPeriod> smallTypeMap) {
        // Each selected index is looked up by its own name first, then through the "OTHERS" entry,
        // and finally through the local type for the orientation (1 in landscape, 0 in portrait).
        // OTHERS types get the index name as their label, so applyIndexType can find the item.
        // Because the constant is shared, the label stays at the last name set.
        List<String> indexTypes = subChartManager.loadSelectedNames();
        for (String indexType : indexTypes) {
            ChartPeriod chartType = smallTypeMap.get(indexType);
            if (chartType == null) {
                chartType = smallTypeMap.get("OTHERS");
                if (chartType == null) {// 没有统一配置时，使用本地配置
                    chartType = IndicatorUtils.getOthersType(landscape ? 1 : 0);
                }
            }
            if (chartType == ChartPeriod.OTHERS || chartType == ChartPeriod.OTHERS_SMALL) {
                chartType.setLabel(indexType);
            }
            PrintUtils.debugLogger.d("SimpleQuotationChartView", "updateSubChartType() indexType=" + indexType
                    + ", chartType=" + chartType);
            applySubChartType(chartType, false);
        }
    }

    /**
     * 按行情推送刷新分时坐标
     */
    public void loadPriceForSymbol(Symbol symbol) {
        // Only realtime trend data accepts a pushed symbol. Each push ends in refreshScales
        // through the callback, and the callback's arguments are ignored.
        if (symbol != null) {
            if (this.priceData != null && this.priceData.isRealtime()) {
                this.priceData.pushUpdate(getContext(), symbol,
                        (currentPrice, weightModel) -> refreshScales());
            }
        }
    }

    /**
     * The last entry of the left scale list becomes the main chart's maximum and the first becomes
     * its minimum. The turnover becomes the volume pane's maximum, with 0 as its minimum. The data
     * is then re-applied through setPriceData, which posts a new UI update. A scale adapter of the
     * wrong type only prints the exception.
     */
    private void refreshScales() {
        Map<String, List<String>> scales = priceData.buildLeftScale(getMainLatitudeNumber(), decimalPlaces);
        List<String> leftScales = scales.get("leftscale");
        List<String> rightScales = scales.get("rightscale");
        try {
            PriceScaleAdapter scaleAdapter =
                    (PriceScaleAdapter) trendChartView.getCoordinates().getLabelProvider();
            scaleAdapter.setLeftScales(leftScales);
            scaleAdapter.setRightScales(rightScales);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((VolumeScaleAdapter) subChartManager.getMainItem().getChartViewImp().getCoordinates()
                    .getLabelProvider()).setMaxVolume("" + priceData.getTurnover());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setMainYRange(leftScales.get(leftScales.size() - 1), leftScales.get(0));
        setSubYRange(null, "" + priceData.getTurnover(), "0");
        setPriceData(priceData);
    }

    /**
     * The same listener receives moves from both the trend and the K-line cross lines.
     */
    public void setOnCrossLineMoveListener(CrossLineView.CrossLineListener listener) {
        this.crossLineListener = listener;
        this.secondaryCrossLineListener = listener;
    }

    /**
     * 切换到分时
     */
    public void switchToTrend() {
        // The trend chart and the main sub item are shown in loading state and the other sub items
        // are hidden. The height becomes the main height plus one sub height, no matter how many
        // indexes are selected.
        showingTrend = true;
        trendChartView.setVisibility(VISIBLE);
        trendChartView.showLoading();

        klineChartView.setVisibility(GONE);
        subChartManager.getMainItem().setVisibility(VISIBLE);
        subChartManager.getMainItem().showLoading();

        for (SubChartViewItem view : subChartManager.getItems()) {
            view.showLoading();
            view.setVisibility(GONE);
        }
        PrintUtils.debugLogger.d(SimpleQuotationChartView.class.getSimpleName(), "初始化分时加载中");
        refreshLayoutHeight(true);
        refreshIndexSelector();
    }

    /**
     * 切换到K线
     */
    public void switchToKline() {
        // The K-line chart and every sub item are shown in loading state and the main sub item is
        // hidden. The height then grows with the number of selected indexes.
        showingTrend = false;
        trendChartView.setVisibility(GONE);
        subChartManager.getMainItem().setVisibility(GONE);

        klineChartView.setVisibility(VISIBLE);
        klineChartView.showLoading();

        for (SubChartViewItem view : subChartManager.getItems()) {
            view.showLoading();
            view.setVisibility(VISIBLE);
        }
        PrintUtils.debugLogger.d(SimpleQuotationChartView.class.getSimpleName(), "初始化K线加载中");
        refreshLayoutHeight(false);
        dismissIndexSelector();
    }

    /**
     * The four K-line state methods below only forward to the K-line chart item; pauseKline and
     * resumeKline also reach every sub item. Their names do not show what each one does inside the
     * item.
     */
    public void refreshKline() {
        klineChartView.showLoadingBar();
    }

    public void resetKline() {
        klineChartView.showLoading();
    }

    public void pauseKline() {
        klineChartView.refreshChildren();
        klineChartView.postInvalidate();

        List<SubChartViewItem> subChartViewItems = this.subChartManager.getItems();
        for (ChartViewItem itemView : subChartViewItems) {
            itemView.refreshChildren();
            itemView.postInvalidate();
        }
    }

    public void resumeKline() {
        klineChartView.zoomOutChildren();
        klineChartView.postInvalidate();

        List<SubChartViewItem> subChartViewItems = this.subChartManager.getItems();
        for (ChartViewItem itemView : subChartViewItems) {
            itemView.zoomOutChildren();
            itemView.postInvalidate();
        }
    }

    public ChartPeriod getGlobalChartType() {
        return chartType;
    }

    private boolean showingTrend = true;
    /**
     * Every touch, cross line and range call that goes through this uses whichever chart the
     * current mode shows.
     */
    public ChartViewItem getMainChartView() {
        return showingTrend ? trendChartView : klineChartView;
    }

    /**
     * 设置图表周期类型
     * @param chartType 周期类型
     */
    public void setGlobalChartType(ChartPeriod chartType) {
        // The stored type also selects the cross line sync branch in onTouch. Types not listed in
        // applyGlobalChartType are stored without any other change.
        this.chartType = chartType;
        applyGlobalChartType(chartType);
    }

    /**
     * 设置副图指标类型
     */
    public void setSubChartType(ChartPeriod chartType) {
        PrintUtils.debugLogger.d("SimpleQuotationChartView", "chartType=" + chartType);
        applySubChartType(chartType, true);
    }

    /**
     * KDJ, MACD and RSI items are found by fixed names and get coordinate modes 3, 2 and 4. The
     * volume item is found under a fixed name and gets mode -1 without a point count. Any other
     * type finds its item by label and gets mode -1 with the type's point count.
     */
    private void applySubChartType(ChartPeriod chartType, boolean showLoading) {
        switch (chartType) {
            case KDJ_SMALL:
            case KDJ_ABH:
            case KDJ:
                applyKdjIndex(chartType, showLoading);
                break;
            case VOL_SMALL:
            case VOL_ABH:
            case VOL:
                applyVolIndex(showLoading);
                break;
            case MACD_SMALL:
            case MACD_ABH:
            case MACD:
                applyMacdIndex(chartType, showLoading);
                break;
            case RSI_SMALL:
            case RSI_ABH:
            case RSI:
                applyRsiIndex(chartType, showLoading);
                break;
            default:
                applyIndexType(chartType, showLoading);
                break;
        }
    }

    /**
     * When no sub chart is registered under the name, nothing happens. The same holds for the
     * other apply methods below.
     */
    private void applyKdjIndex(ChartPeriod chartType, boolean showLoading) {
        int pointCount = chartType.getPointCount();
        SubChartViewItem item = subChartManager.getItem("KDJ");
        if (item != null) {
            if (showLoading) {
                item.showLoading();
            }
            item.updateCoordinateData(3);
            item.setDefaultShowPointNumbers(pointCount);
            item.postInvalidate();
        }
    }

    private void applyVolIndex(boolean showLoading) {
        SubChartViewItem item = subChartManager.getItem("成交量");
        if (item != null) {
            if (showLoading) {
                item.showLoading();
            }
            item.updateCoordinateData(-1);
            item.postInvalidate();
        }
    }

    private void applyMacdIndex(ChartPeriod chartType, boolean showLoading) {
        SubChartViewItem item = subChartManager.getItem("MACD");
        if (item != null) {
            if (showLoading) {
                item.showLoading();
            }
            item.updateCoordinateData(2);
            item.setDefaultShowPointNumbers(chartType.getPointCount());
            item.postInvalidate();
        }
    }

    private void applyRsiIndex(ChartPeriod chartType, boolean showLoading) {
        int pointCount = chartType.getPointCount();
        SubChartViewItem item = subChartManager.getItem("RSI");
        if (item != null) {
            if (showLoading) {
                item.showLoading();
            }
            item.updateCoordinateData(4);
            item.setDefaultShowPointNumbers(pointCount);
            item.postInvalidate();
        }
    }

    private void applyIndexType(ChartPeriod chartType, boolean showLoading) {
        SubChartViewItem item = subChartManager.getItem(chartType.getLabel());
        if (item != null) {
            if (showLoading) {
                item.showLoading();
            }
            item.updateCoordinateData(-1);
            item.setDefaultShowPointNumbers(chartType.getPointCount());
            item.postInvalidate();
        }
    }

    /**
     * Day periods use the same setup as minute periods. One-day and five-day types both update the
     * trend chart, differing only in whether the main sub item is redrawn.
     */
    private void applyGlobalChartType(ChartPeriod chartType) {
        switch (chartType) {
            case US_ONE_DAY:
            case HK_ONE_DAY:
            case ONE_DAY:
                applyOneDayType(chartType);
                break;
            case US_FIVE_DAY:
            case HK_FIVE_DAY:
            case FIVE_DAY:
                applyFiveDayType(chartType);
                break;
            case K_DAY_BIG:
            case K_DAY_SMALL:
            case K_DAY_ABH:
                applyDayType(chartType);
                break;
            case K_WEEK_BIG:
            case K_WEEK_SMALL:
            case K_WEEK_ABH:
                applyWeekType(chartType);
                break;
            case K_MONTH_BIG:
            case K_MONTH_SMALL:
            case K_MONTH_ABH:
                applyDisplayScaleMonth(chartType);
                break;
            case K_MINUTES_BIG:
            case K_MINUTES_SMALL:
            case K_MINUTES_ABH:
                applyMinuteType(chartType);
                break;
            default:
                break;
        }
    }

    /**
     * The candle series is reset to offset 0 with pointCount candles visible. The K-line chart and
     * every sub item get pointCount as both their default count and their draw index. For example,
     * with a point count of 60 all panes show 60 bars and draw from index 60.
     */
    private void applyMinuteType(ChartPeriod chartType) {
        int newCandleNum = chartType.getPointCount();
        CandleSeries candleSeries = klineChartView.getCandleLine();
        candleSeries.setOffset(0);
        candleSeries.setVisibleCount(newCandleNum);
        klineChartView.setDefaultShowPointNumbers(newCandleNum);
        klineChartView.setDrawPointIndex(newCandleNum);
        klineChartView.postInvalidate();
        for (SubChartViewItem item : subChartManager.getItems()) {
            item.setDefaultShowPointNumbers(newCandleNum);
            item.setDrawPointIndex(newCandleNum);
            item.postInvalidate();
        }
    }

    private void applyDayType(ChartPeriod chartType) {
        applyMinuteType(chartType);
    }

    /**
     * The main sub item switches to coordinate mode 0 with the same point count. Only the trend
     * chart is redrawn here.
     */
    private void applyFiveDayType(ChartPeriod chartType) {
        trendChartView.setDefaultShowPointNumbers(chartType.getPointCount());
        trendChartView.getCrossLine().setVisibleCount(chartType.getPointCount());
        // 更新首个指标图的横坐标个数
        final SubChartViewItem subChartViewItem =
                subChartManager.getMainItem();
        subChartViewItem.updateCoordinateData(0);
        subChartViewItem.setDefaultShowPointNumbers(chartType.getPointCount());

        trendChartView.postInvalidate();
    }

    /**
     * Sets up the same state as applyMinuteType, with the same visible count and draw index for
     * every pane.
     */
    private void applyWeekType(ChartPeriod chartType) {
        CandleSeries candleSeries = klineChartView.getCandleLine();
        int newCandleNum = chartType.getPointCount();
        candleSeries.setVisibleCount(newCandleNum);
        candleSeries.setOffset(0);
        klineChartView.setDefaultShowPointNumbers(newCandleNum);
        klineChartView.setDrawPointIndex(newCandleNum);
        klineChartView.postInvalidate();
        for (SubChartViewItem item : subChartManager.getItems()) {
            item.setDefaultShowPointNumbers(newCandleNum);
            item.setDrawPointIndex(newCandleNum);
            item.postInvalidate();
        }
    }

    public void setLineBreakList(List<Integer> lineBreaks) {
        trendChartView.setLineBreakList(lineBreaks);
    }

    public int getSubIndexCount() {
        return subChartManager.getSavedMaxCount();
    }

    /**
     * 将指定的子指标图从副图中移除
     */
    public void removeIndexFromChart(String indexType) {
        // The layout height is refreshed only when the helper reports that it actually removed and
        // saved the index.
        PrintUtils.debugLogger.e("IndexCacheUtils",
                "Simple.remove(" + indexType + ")");

        if (subChartManager.removeSelectedAndSave(indexType)) {
            refreshLayoutHeight(false);
        }
    }

    public void removeIndexWithRefresh(String indexType, boolean refresh) {
        PrintUtils.debugLogger.e("IndexCacheUtils",
                "SimpleQuotationChartView.remove(" + indexType + ", " + refresh + ") this=" + this);
        if (subChartManager.removeSelected(indexType, refresh)) {
            refreshLayoutHeight(false);
        }
    }

    /**
     * A successful add appends the item's view at the bottom, so sub charts stack in the order
     * they are added. It returns false when the helper rejects the index, for example when it is
     * already selected.
     */
    public boolean addSubIndex(String indexType, boolean saveCache) {
        if (subChartManager.addSelected(indexType, saveCache)) {
            SubChartViewItem item = subChartManager.getItem(indexType);
            setupSubItemCrossLine(item, (CrossLineView.CrossLineListener) null);
            addView(item);
            refreshLayoutHeight(false);
            return true;
        }
        return false;
    }

    public String getIndexDisplayName(String indexType) {
        return IndexCacheUtils.getShortName(getContext(), indexType);
    }

    /**
     * Only saves the count in the sub chart helper; the charts on screen are not changed here.
     */
    public void applyDisplayScale(int pointCount) {
        subChartManager.saveMaxCount(pointCount);
    }

    /**
     * 设置图表数据
     *
     * @param candleItems K线视图数据
     * @param mainSkills  主图指标数据
     * @param supplement  是否为补充数据
     */
    public void setKlineData(List<CandleSeries.KlineBar> candleItems,
                             List<IndicatorData> mainSkills,
                             boolean supplement) {

        // Moving-average series get a "●" prefix before they are drawn.
        if (mainSkills != null && mainSkills.size() > 0) {
            for (IndicatorData skill : mainSkills) {
                if (skill != null) {
                    ChartDataSet series = skill.series;
                    if (series != null && "MA".equals(series.getActiveKey())) {
                        skill.series.setPrefix("●");
                    }
                }
            }
        }

        // The calculator's result is appended as one more main indicator, built from the candle
        // items with the current visible count. When the caller passed a list, that list is
        // changed in place.
        if (candleCalculator != null) {
            int visibleCount = klineChartView.getCandleLine().getVisibleCount();
            IndicatorData skillData = candleCalculator.buildPoints(visibleCount, candleItems);
            if (skillData != null) {
                if (mainSkills == null) {
                    mainSkills = new ArrayList<>(1);
                }
                mainSkills.add(skillData);
            }
        }
        // A single dirty indicator goes through the update path. Every other case, including no
        // indicators at all, replaces the whole indicator set.
        if (mainSkills != null && mainSkills.size() == 1 && mainSkills.get(0).isDirty) {
            klineChartView.updateSkill(candleItems, mainSkills.get(0), supplement, decimalPlaces);
        } else {
            klineChartView.setSkills(candleItems, mainSkills, supplement, decimalPlaces);
        }
    }

    public void updateMacdData(List<String> diffs,
                               List<String> deas,
                               List<ChartBarsWidget.MacdEntry> macds,
                               ChartElement.RangeListener rangeListener) {
        // The sub chart uses the K-line's draw index and visible candle count, so its bars line up
        // with the candles above.
        int drawPointIndex = klineChartView.getDrawPointIndex();
        int defaultShowPointNumbers = klineChartView.getShowCandleNums();
        SubChartViewItem subChartViewItem =
                subChartManager.getItem("MACD");
        if (subChartViewItem != null) {
            subChartViewItem.setDec(decimalPlaces);
            subChartViewItem.updateCoordinateData(2);
            subChartViewItem.showContent();
            subChartViewItem.setMacdData(diffs, deas, macds,
                    drawPointIndex, defaultShowPointNumbers, rangeListener);
        }
    }

    public void updateKdjData(List<String> Ks, List<String> Ds, List<String> Js,
                              ChartElement.RangeListener rangeListener) {
        // Same alignment as MACD, using the K-line chart's draw index and visible count.
        int defaultShowPointNum = klineChartView.getShowCandleNums();
        int drawPointIndex = klineChartView.getDrawPointIndex();
        SubChartViewItem subChartViewItem =
                subChartManager.getItem("KDJ");
        if (subChartViewItem != null) {
            subChartViewItem.setDec(decimalPlaces);
            subChartViewItem.showContent();
            subChartViewItem.updateCoordinateData(3);
            subChartViewItem.setKdjData(Ks, Ds, Js,
                    drawPointIndex, defaultShowPointNum, rangeListener);
        }
    }

    public void updateRsiData(List<String> rsi1, List<String> rsi2, List<String> rsi3,
                              ChartElement.RangeListener rangeListener) {
        // The log lines record whether an RSI sub chart was found.
        int defaultShowPointNum = klineChartView.getShowCandleNums();
        int drawPointIndex = klineChartView.getDrawPointIndex();
        SubChartViewItem subChartViewItem =
                subChartManager.getItem("RSI");
        if (subChartViewItem != null) {
            subChartViewItem.setDec(decimalPlaces);
            subChartViewItem.updateCoordinateData(4);
            subChartViewItem.showContent();
            subChartViewItem.setRsiData(rsi1, rsi2, rsi3,
                    drawPointIndex, defaultShowPointNum, rangeListener);
            PrintUtils.debugLogger.d("SimpleQuotationChartView", "已更新RSI的SubChartViewItem对象数据");
        } else {
            PrintUtils.debugLogger.d("SimpleQuotationChartView", "无法找到RSI的SubChartViewItem对象");
        }
    }

    public void setIndexScaleAdapter(String chartType, ChartGridView.LabelProvider<?> adapter) {
        ChartViewItem subChartViewItem = subChartManager.getItem(chartType);
        if (subChartViewItem != null) {
            subChartViewItem.getChartViewImp().setCoordinateScaleAdapter(adapter);
            subChartViewItem.postInvalidate();
        }
    }

    /**
     * 副图更新指标数据
     *
     * @param data  指标数据
     * @param chartType 指标类型
     * @param rangeListener 绘制范围监听
     */
    public void updateIndexData(ChartDataSet data, String chartType, ChartElement.RangeListener rangeListener) {
        // The data's digits are set before the lookup, so the data object is changed even when no
        // item exists for chartType.
        int defaultShowPointNumbers = klineChartView.getShowCandleNums();
        int drawPointIndex = klineChartView.getDrawPointIndex();
        data.setDigits(decimalPlaces);
        SubChartViewItem chartViewItem = subChartManager.getItem(chartType);
        if (chartViewItem != null) {
            chartViewItem.showContent();
            chartViewItem.setDec(decimalPlaces);
            chartViewItem.updateCoordinateData(-1);
            chartViewItem.bindData(data, chartType, defaultShowPointNumbers, drawPointIndex, rangeListener);
            chartViewItem.postInvalidate();
        }
    }

    /**
     * Float.parseFloat throws a NumberFormatException on text that is not a number and a
     * NullPointerException on null, so both strings must be valid. The setters below use
     * NumberUtils.parseFloat instead.
     */
    public void setMainYRange(String max, String min) {
        getMainChartView().getChartViewImp().setYMax(Float.parseFloat(max));
        getMainChartView().getChartViewImp().setYMin(Float.parseFloat(min));
        getMainChartView().getChartViewImp().postInvalidate();
    }

    public void setMainDataRange(String max, String min) {
        getMainChartView().getChartViewImp().setDataMax(NumberUtils.parseFloat(max));
        getMainChartView().getChartViewImp().setDataMin(NumberUtils.parseFloat(min));
    }

    public void setSubYRange(String subChartType, String max, String min) {
        // When getItem finds no match, including with a null type, the range is applied to the
        // main sub item.
        ChartViewItem subChartViewItem = subChartManager.getItem(subChartType);
        if (subChartViewItem == null) {
            ChartViewItem mainItem = subChartManager.getMainItem();
            mainItem.getChartViewImp().setYMax(NumberUtils.parseFloat(max));
            mainItem.getChartViewImp().setYMin(NumberUtils.parseFloat(min));
            mainItem.postInvalidate();
        } else {
            subChartViewItem.getChartViewImp().setYMax(NumberUtils.parseFloat(max));
            subChartViewItem.getChartViewImp().setYMin(NumberUtils.parseFloat(min));
            subChartViewItem.postInvalidate();
        }
    }

    /**
     * 设置分时数据
     * @param data 分时数据
     */
    public void setPriceData(TrendChartData data) {
        // Stores the data for later refreshScales calls. The view updates are posted so they run
        // on the UI thread after the current layout pass, and an exception there is only logged.
        // The cross line lists are filled right away.
        this.priceData = data;
        List trendBars = data.getChartPoints();
        List<String> timeseries = data.getNowPrices();
        final SubChartViewItem mainSubItem =
                subChartManager.getMainItem();
        post(() -> {
            try {
                trendChartView.showContent();
                trendChartView.setPriceData(data);

                subChartManager.showMainOnly();
                mainSubItem.showContent();
                mainSubItem.updateCoordinateData(0);
                mainSubItem.setTrendTurnoverData(trendBars);
                mainSubItem.getChartViewImp().setCoordinateDataList(trendBars);
            } catch (Exception e) {
                PrintUtils.errorLogger.error("设置分时数据异常，原因：" + e.toString(), e);
            }
        });

        // The value from getDefaultMarketId is used as a number of hours. A value of 8, for
        // example, shifts each timestamp by 28,800,000 ms. The list returned by getTimestamps is
        // cleared once it has been copied.
        int hourOffset = MarketCache.getDefaultMarketId(getContext(), marketId) * 3600000;
        List<Long> timestamps = data.getTimestamps();
        List<Long> klineTimestamps = new ArrayList<>(timestamps.size());
        for (Long timestamp : timestamps) {
            klineTimestamps.add(timestamp + hourOffset);
        }
        timestamps.clear();
        CrossLineView crossLine = trendChartView.getCrossLine();
        // 单价集合
        crossLine.setDataList(timeseries);
        crossLine.setTimestamps(klineTimestamps);
        crossLine.setTimeFormat("MM/dd HH:mm");

        // 成交量数据集合
        List<String> volumes = new ArrayList<>();
        // Every chart point has to be a TurnoverBarElement.Bar, since each one is cast in order to
        // read its volume value.
        for (int i = 0; i < trendBars.size(); i++) {
            volumes.add("" + ((TurnoverBarElement.Bar) trendBars.get(i)).getValue());
        }
        mainSubItem.getCrossLine().setDataList(volumes);

        trendChartView.postInvalidate();
        mainSubItem.postInvalidate();
    }

    private TrendChartData priceData;

    /**
     * Unlike applyFiveDayType, this also redraws the main sub item.
     */
    private void applyOneDayType(ChartPeriod chartType) {
        trendChartView.setDefaultShowPointNumbers(chartType.getPointCount());
        trendChartView.getCrossLine().setVisibleCount(chartType.getPointCount());
        // 更新首个指标图的横坐标个数
        final SubChartViewItem subChartViewItem =
                subChartManager.getMainItem();
        subChartViewItem.updateCoordinateData(0);
        subChartViewItem.setDefaultShowPointNumbers(chartType.getPointCount());

        trendChartView.postInvalidate();
        subChartViewItem.postInvalidate();
    }

    private CrossLineView.CrossLineListener crossLineListener;

    private CrossLineView.CrossLineListener secondaryCrossLineListener;

    /**
     * The main instance acts only in trend mode and the secondary one only in K-line mode. Events
     * from the inactive chart are ignored.
     */
    private class CrossLineCallback implements CrossLineView.CrossLineListener {
        private final boolean isMainChart;

        CrossLineCallback(boolean mainChart) {
            isMainChart = mainChart;
        }

        @Override
        public void onMove(int xPixel, int yPixel) {
            // The index passed to the titles is the sum of the two arguments, clamped at 0. For
            // example, onMove(-3, 1) gives 0.
            int drawMin = xPixel + yPixel;
            if (drawMin < 0) {
                drawMin = 0;
            }
            if (isMainChart) {
                if (showingTrend) {// 主图分时
                    if (crossLineListener != null) {
                        crossLineListener.onMove(xPixel, yPixel);
                    }
                    trendChartView.getCrossLine().setVisible(true);
                    SubChartViewItem chartViewItem =
                            subChartManager.getMainItem();
                    chartViewItem.getCrossLine().setVisible(true);
                    chartViewItem.updateTitle(chartViewItem.getIndexType(), drawMin);
                    chartViewItem.postInvalidate();
                }
            } else {
                if (!showingTrend) {
                    if (secondaryCrossLineListener != null) {
                        secondaryCrossLineListener.onMove(xPixel, yPixel);
                    }
                    // 主图
                    klineChartView.updateTitle(klineChartView.getFirstMainSkill(), drawMin);
                    // 子图
                    for (SubChartViewItem viewItem : subChartManager.getItems()) {
                        CrossLineView subCrossLine = viewItem.getCrossLine();
                        subCrossLine.setVisible(true);
                        viewItem.updateTitle(viewItem.getIndexType(), drawMin);
                        viewItem.postInvalidate();
                    }
                }
            }
        }

        @Override
        public void onRelease() {
            try {
                if (isMainChart) {
                    if (showingTrend) {
                        if (crossLineListener != null) {
                            crossLineListener.onRelease();
                        }
                        trendChartView.getCrossLine().setVisible(false);
                        SubChartViewItem item = subChartManager.getMainItem();
                        item.getCrossLine().setVisible(false);
                        item.updateTitle(item.getIndexType(), 1000000);
                        item.postInvalidate();
                    }
                } else {
                    if (!showingTrend) {
                        if (secondaryCrossLineListener != null) {
                            secondaryCrossLineListener.onRelease();
                        }
                        CandleSeries candleSeries = klineChartView.getCandleLine();
                        // After release the titles show the last visible candle. For example, an
                        // offset of 40 with 60 candles visible gives index 99.
                        int drawMin = candleSeries.getOffset() + candleSeries.getVisibleCount() - 1;
                        klineChartView.updateTitle(klineChartView.getFirstMainSkill(), drawMin);
                        // 释放十字线
                        for (SubChartViewItem item : subChartManager.getItems()) {
                            CrossLineView subCrossLine = item.getCrossLine();
                            subCrossLine.setVisible(false);
                            item.updateTitle(item.getIndexType(), drawMin);
                            item.postInvalidate();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while hiding the cross lines or updating titles is only printed.
                e.printStackTrace();
            }
        }
    }

    public int getChartViewPaddingEnd() {
        return klineChartView.getChartViewPaddingEnd();
    }

    public void setOnCandleLineScrollListener(CandleSeries.CandleScrollListener listener) {
        CandleSeries candleLine = klineChartView.getCandleLine();
        if (candleLine != null) {
            candleLine.setRangeProvider(listener);
        }
    }

    public void setOnChangeMinimumHeightListener(MinHeightChangeListener listener) {
        minHeightListener = listener;
    }

    public void disableCandleScroll() {
        klineChartView.getCandleLine().setScrollEnabled(false);
    }

    /**
     * Moves the K-line and sub charts by 20 with a step of 5. stepLeft moves by -20.
     */
    public void stepRight() {
        scrollCharts(20.0f, 5);
    }

    public void stepLeft() {
        scrollCharts(-20.0f, 5);
    }

    /**
     * 设置k线图数据
     *
     * @param klineDatas k线图数据
     * @param breakIndex 断点
     * @param isRefresh  是否刷新当前数据
     * @param keepTime 十字线时间格式
     */
    public void setKlineDataWithRange(List<CandleSeries.KlineBar> klineDatas, int breakIndex, boolean isRefresh, String keepTime) {
        // Candle scrolling is turned off before the new range is set.
        klineChartView.showContent();
        disableCandleScroll();
        int[] drawRange = calcDrawRange(breakIndex, isRefresh, klineDatas.size());
        CandleSeries candleSeries =
                klineChartView.getCandleLine();
        if (candleSeries != null) {
            candleSeries.setBreakIndexes(klineDatas);
            // 绘图起始点位置
            int drawOffset = drawRange[0];
            // The calculator's offset is used only if the whole visible window fits inside the
            // data; otherwise the range start is used. For example, with 200 bars, 60 visible and
            // a found offset of 150, 150 + 60 > 200, so drawRange[0] is used.
            if (candleCalculator != null) {
                int visibleCount = candleSeries.getVisibleCount();
                int offset = candleCalculator.findIndex(drawRange[0], visibleCount, klineDatas);
                if (offset < 0 || offset + visibleCount > klineDatas.size()) {
                    offset = drawRange[0];
                }
                drawOffset = offset;
            }
            candleSeries.setOffset(drawOffset);
        }
        List<String> scaleX = new ArrayList<>(klineDatas.size());
        List<Long> timestamp = new ArrayList<>(klineDatas.size());
        // Each timestamp is shifted by the market value times 3600000 ms, as in setPriceData, and
        // each bar label becomes a cross line entry.
        int hourOffset = MarketCache.getDefaultMarketId(getContext(), marketId);
        for (CandleSeries.KlineBar klineData : klineDatas) {
            scaleX.add("" + klineData.getLabel());
            timestamp.add(klineData.getTimestamp() + 3600000 * hourOffset);
        }
        CrossLineView crossLine = klineChartView.getCrossLine();
        crossLine.setDataList(scaleX);
        crossLine.setTimestamps(timestamp);
        crossLine.setTimeFormat(keepTime);
        klineChartView.getCoordinates().setDataList(klineDatas);
    }

    /**
     * The K-line chart decides the range from the break index, the refresh flag and the data size;
     * the code uses the first element as the draw offset.
     */
    public int[] calcDrawRange(int breakIndex, boolean isRefresh, int size) {
        return klineChartView.computeDrawRange(breakIndex, isRefresh, size);
    }

    public int[] getDrawRange() {
        return klineChartView.getDrawCandleIndexAndScreenCount();
    }

    /**
     * Stops a running fling of the K-line.
     */
    public void stopKlineAnimation() {
        scroller.forceFinished(true);
    }

    /**
     * Both click helpers pass this whole view to the listener, not the chart that was touched.
     */
    public void onMainSkillClick() {
        if (mainViewClickListener != null) {
            mainViewClickListener.onClick(this);
        }
    }

    public void onSubSkillClick() {
        if (subViewClickListener != null) {
            subViewClickListener.onClick(this);
        }
    }

    public void onSettingClick() {
        IndexSettingActivity.start(getContext());
    }

    public void onManageClick() {
        IndexAddOrModifyActivity.openIndexAdd(getContext());
    }

    /**
     * Drops the sub charts whose indicator is no longer among the saved ones.
     */
    public void removeCacheSkills() {
        // Names missing from the filtered list are removed without saving, through
        // removeIndexWithRefresh with false.
        List<String> selected = getSkillListOnly();
        List<String> existing = IndexCacheUtils.filterExisting(getContext(), selected);
        for (String name : selected) {
            if (!existing.contains(name)) {
                removeIndexWithRefresh(name, false);
            }
        }
    }

    public void refreshIndexSelector() {
        if (indexSelector != null) {
            indexSelector.hide();
        }
    }

    public void resetKlineCrossLine() {
        klineChartView.hideLoadingBar();
    }

    private void dispatchCrossLineEvent(MotionEvent event) {
        // The main sub item receives the event first, then each sub item, and finally the K-line
        // draw index is set again.
        subChartManager.getMainItem().getCrossLine().onTouchMove(event);
        for (SubChartViewItem item : subChartManager.getItems()) {
            item.getCrossLine().onTouchMove(event);
        }
        setKlineChartViewDrawIndex(klineChartView.getDrawPointIndex());
    }

    /**
     * Zooming and moving are applied to each element only when the matching flag is on.
     */
    private void dispatchChildTouch(SubChartViewItem item, MotionEvent event) {
        for (ChartElement element : item.getChartViewImp().getChildren()) {
            if (zoomable) {
                element.onMultiTouch(event);
            }
            if (movable) {
                element.onTouchMove(event);
            }
        }
    }

    /**
     * 滚动K线及副图
     */
    private void scrollCharts(float distance, int step) {
        // The K-line chart and every sub item scroll by the same distance and step. The draw index
        // is then read back from the K-line chart so all panes agree.
        klineChartView.updateScale(distance, step);
        klineChartView.postInvalidate();
        for (ChartViewItem item : subChartManager.getItems()) {
            item.updateScale(distance, step);
            item.postInvalidate();
        }
        setKlineChartViewDrawIndex(klineChartView.getDrawPointIndex());
    }

    /**
     * 重置主图与副图的高度
     * @param isTrend 是否分时
     */
    private void refreshLayoutHeight(boolean isTrend) {
        // The selected count is read now, but the layout change is posted. With indexes selected,
        // resize mode 1 is used; with none, mode 3 in landscape or 2 in portrait. For example,
        // with main 600, sub 200 and two indexes, K-line mode gives 1000 and trend mode 800.
        final int positionCount = subChartManager.getSelectedCount();
        post(() -> {
            int main = mainHeight;
            int sub = subHeight;
            resizeSubCharts(0, positionCount > 0 ? 1 : (landscape ? 3 : 2));
            ViewGroup.LayoutParams clp = getLayoutParams();
            if (clp != null) {
                clp.height = main + (isTrend ? sub : sub * positionCount);
                requestLayout();
                postInvalidate();
            }
        });
    }

    private MinHeightChangeListener minHeightListener;
    /**
     * 调整主图与副图高度
     * @param height type为0时按比例分配的总高度
     * @param type 0按总高度分配，1主图加副图，2只有主图，其他主图占用副图高度
     */
    public void resizeSubCharts(int height, int type) {
        // With type 0, a total of 900 gives sub 300 and main 600, and both fields are overwritten.
        // Types 2 and 3 give the sub charts height 0, and type 3 adds the sub height to the main
        // chart. The listener receives mHeight for types 2 and 3 and mainHeight plus subHeight
        // otherwise. Any exception, such as no child yet, is only printed.
        try {
            int sHeight;
            int mHeight;
            if (type == 0) {
                sHeight = height / 3;
                subHeight = sHeight;
                mHeight = height - sHeight;
                mainHeight = mHeight;
            } else if (type == 1) {
                mHeight = mainHeight;
                sHeight = subHeight;
            } else {
                if (type == 2) {
                    mHeight = mainHeight;
                } else {
                    mHeight = mainHeight + subHeight;
                }
                sHeight = 0;
            }
            View topView = getChildAt(0);
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) topView.getLayoutParams();
            layoutParams.height = mHeight;
            topView.setLayoutParams(layoutParams);
            topView.postInvalidate();

            subChartManager.setSubItemHeight(sHeight);
            if (minHeightListener != null) {
                minHeightListener.onMinimumHeightChanged(type == 2 || type == 3 ? mHeight : mainHeight + subHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps weight model 1 to the forward label, 2 to the backward label and 0 to the none label.
     * Any other value gives an empty string.
     */
    public String getWeightTypeName(int weightModel) {
        Resources resources = getResources();
        return pickWeightLabel(new String[]{
                        resources.getString(R.string.forward_weight),
                        resources.getString(R.string.backward_weight),
                        resources.getString(R.string.none_weight)},
                new String[]{"1", "2", "0"}, "" + weightModel);

    }

    /**
     * The two arrays are matched by position, so the first matching key returns the name at the
     * same index. An empty string is returned when no key matches or the names array is too short.
     */
    private String pickWeightLabel(String[] weightNames, String[] weightKeys, String weightedKey) {
        int index = 0;
        for (String weightKey : weightKeys) {
            if (weightKey.equals(weightedKey)) {
                if (index < weightNames.length) {
                    return weightNames[index];
                }
            }
            index++;
        }
        return "";
    }
}
