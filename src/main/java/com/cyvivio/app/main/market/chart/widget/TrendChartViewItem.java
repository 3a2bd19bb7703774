/*
 * Draws an intraday trend as two lines over one window: a gradient-filled price line and an
 * unfilled average line. Every constructor ends in initElements, which needs the chartView built
 * by the super constructor. setPriceData replaces chartView's children with both lines and rewinds
 * them to the first point. syncCrossLine then copies the price line's window onto the cross line.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.main.market.chart.widget.layer.BrokenLineRenderer;
import com.cyvivio.app.main.market.chart.widget.layer.CrossLineView;
import com.cyvivio.app.stock.detail.chart.TrendChartData;

import dz.astock.shiji.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TrendChartViewItem extends ChartViewItem {

    private BrokenLineRenderer priceLine;
    private BrokenLineRenderer avgLine;

    /**
     * The point count passed on is 10 dp converted to pixels for this screen.
     */
    public TrendChartViewItem(@NotNull Context context) {
        this(context, IndicatorUtils.dipToPx(context, 10));
    }

    public TrendChartViewItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The layout constructors pass the bottom padding as the point count.
        initElements(context, getPaddingBottom());
    }

    public TrendChartViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initElements(context, getPaddingBottom());
    }

    public TrendChartViewItem(Context context, int pointCount) {
        super(context, true, pointCount);
        initElements(context, pointCount);
    }

    /**
     * The body is empty, so parameter-edit requests are ignored for this item.
     */
    @Override
    protected void openParamModify(String title) {

    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    /**
     * The price line is the reference series. The cross line, getDrawPointIndex and the grid all
     * read from it.
     */
    private void initElements(Context context, int pointCount) {
        priceLine = new BrokenLineRenderer();
        priceLine.setPointCount(pointCount);
        priceLine.setFillEnabled(true);
        int startColor = IndicatorUtils.getDimenPx(context, R.attr.market_stock_detail_chart_price_line_start);
        int endColor = IndicatorUtils.getDimenPx(context, R.attr.market_stock_detail_chart_price_line_end);
        priceLine.setLineColor(startColor);
        priceLine.setGradient(startColor, endColor, 30);
        priceLine.setSmooth(false);
        priceLine.setLastValue(2.5f);
        priceLine.setVisible(true);
        // the grid's bottom labels spread over the price line's window
        priceLine.setRenderData(chartView.getCoordinates());
        avgLine = new BrokenLineRenderer();
        priceLine.setPointCount(pointCount);
        avgLine.setFillEnabled(false);
        avgLine.setLineColor(IndicatorUtils.getDimenPx(context, R.attr.market_stock_detail_chart_avg_line));
        avgLine.setSmooth(false);
        avgLine.setLastValue(2.5f);
        avgLine.setVisible(true);
        // Runs last, after both lines are configured.
        chartView.setDataEnabled(true);
        CrossLineView crossLineView = getCrossLine();
        crossLineView.setOffset(0);
        crossLineView.setTag("TrendChartView");
    }

    public final void setDefaultShowPointNumbers(int visibleCount) {
        priceLine.setVisibleCount(visibleCount);
        avgLine.setVisibleCount(visibleCount);
    }

    @Override
    public final int getDrawPointIndex() {
        // The draw index follows the price line only; the average line is assumed to share its
        // offset.
        return priceLine.getOffset();
    }

    public final BrokenLineRenderer getPriceLineElement() {
        return priceLine;
    }

    /**
     * Call after the price line's window changes. Half the point width centres the cross line on a
     * point. For example, an 8 px point gives a 4 px shift.
     */
    public void syncCrossLine() {
        chartView.getCrossLine().setMaxPointNum(priceLine.getVisibleCount());
        chartView.getCrossLine().setOffset(priceLine.getOffset());
        chartView.getCrossLine().setXOffset(priceLine.getPointWidth() / 2.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setInjectionObject(ChartState injectionObject) {
        super.setInjectionObject(injectionObject);
        if (priceLine != null) {
            priceLine.setInjectionObject(injectionObject);
        }
        if (avgLine != null) {
            avgLine.setInjectionObject(injectionObject);
        }
    }

    /**
     * Both lines get the same break positions, so their gaps line up.
     */
    public void setLineBreakList(List<Integer> breakIndexes) {
        if (priceLine != null) {
            priceLine.setBreakIndexes(breakIndexes);
        }
        if (avgLine != null) {
            avgLine.setBreakIndexes(breakIndexes);
        }
    }

    /**
     * Child order puts the price line before the average line. The grid's coordinate list follows
     * the current prices.
     */
    public void setPriceData(TrendChartData data){
        chartView.clearChildren();
        chartView.addChild(priceLine);
        chartView.addChild(avgLine);
        List<String> nowPrices = data.getNowPrices();
        priceLine.setData(nowPrices);
        priceLine.setOffset(0);
        avgLine.setData(data.getAveragePrices());
        avgLine.setOffset(0);
        chartView.setCoordinateDataList(nowPrices);
    }
}
