/*
 * Draws one chart as a stack of ChartElement layers on a single Android view. onDraw gives the
 * grid the full view height, then sizes, ranges and draws each child layer and the cross line over
 * the height minus the bottom margin. The grid's labels are painted between the layers and the
 * cross line. Once setYMax or setYMin has been called the range flag stays on, since no call here
 * sets it back to false.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.cyvivio.app.main.market.chart.widget.layer.ChartElement;
import com.cyvivio.app.main.market.chart.widget.layer.ChartGridView;
import com.cyvivio.app.main.market.chart.widget.layer.CrossLineView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The canvas of one chart: the coordinate grid, the chart layers on top of it, the grid's labels
 * and the cross line last. A Y range set through setYMax/setYMin is handed to every layer before
 * it draws; without one each layer keeps the range it computes from its data.
 */
public class ChartViewImp extends View {
    private final ChartGridView coordinates;
    private final CrossLineView crossLine;
    /**
     * Copy-on-write, so onDraw and setDataEnabled can iterate while other code adds or removes
     * layers; each add or remove copies the backing array.
     */
    private final List<ChartElement> children = new CopyOnWriteArrayList<>();
    private final int bottomMargin;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private float yMax, yMin;
    private boolean yRangeSet = false;
    /**
     * Only stored and returned here; onDraw does not read them.
     */
    private float dataMax, dataMin;

    /**
     * @param isDirect     the grid's top and bottom labels take the up and down colours
     * @param bottomMargin height kept under the chart for the grid's bottom labels
     */
    public ChartViewImp(Context context, boolean isDirect, int bottomMargin) {
        super(context);
        // A negative margin is clamped to 0, so chartHeight in onDraw never exceeds the view
        // height.
        this.bottomMargin = Math.max(bottomMargin, 0);
        coordinates = new ChartGridView(context, isDirect);
        // The grid starts with 5 rows and 5 columns until setCoordinateLatitudeNum or
        // setCoordinateLongitudeNum change them.
        coordinates.setRowCount(5);
        coordinates.setColumnCount(5);
        coordinates.setVisible(true);
        crossLine = new CrossLineView();
    }

    public List<ChartElement> getChildren() {
        return children;
    }

    public void addChild(ChartElement child) {
        // Null and an element already in the list are ignored, so no layer is drawn twice in one
        // frame.
        if (child != null && !children.contains(child)) {
            children.add(child);
        }
    }

    public void addElement(ChartElement element) {
        addChild(element);
    }

    public void removeElement(ChartElement element) {
        children.remove(element);
    }

    public void clearChildren() {
        children.clear();
    }

    public void clearElements() {
        clearChildren();
    }

    public void refresh() {
        // postInvalidate may be called from a non-UI thread; the redraw happens later in onDraw.
        postInvalidate();
    }

    public ChartGridView getCoordinates() {
        return coordinates;
    }

    public CrossLineView getCrossLine() {
        return crossLine;
    }

    public void setCoordinateDataList(List<?> dataList) {
        coordinates.setDataList(dataList);
    }

    public void setCoordinateScaleAdapter(ChartGridView.LabelProvider<?> adapter) {
        // Only this setter and setChartPadding request a redraw; the row, column, colour, data and
        // Y range setters wait for the next refresh.
        coordinates.setRangeListener(adapter);
        postInvalidate();
    }

    public void setCoordinateLatitudeNum(int rows) {
        coordinates.setRowCount(rows);
    }

    public void setCoordinateLongitudeNum(int columns) {
        coordinates.setColumnCount(columns);
    }

    public int getLatitudeNumber() {
        return coordinates.getRowCount();
    }

    public void setCoordinateLineColor(int color) {
        // One colour serves both the horizontal and the vertical lines.
        coordinates.setHorizontalLineColor(color);
        coordinates.setVerticalLineColor(color);
    }

    public void setDataEnabled(boolean enabled) {
        // Reaches only the layers present now; layers added afterwards are not touched by this
        // call.
        for (ChartElement child : children) {
            child.setDataEnabled(enabled);
        }
    }

    /**
     * Same argument order as ChartViewItem.setChartPadding passes to its layers.
     */
    public void setChartPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        postInvalidate();
    }

    public int getChartViewPaddingEnd() {
        return paddingRight;
    }

    public void setYMax(float yMax) {
        // Setting either bound alone turns the range on, and the other keeps its previous value, 0
        // at first. Example: setYMax(10) alone gives a range of 0..10, which the layers also get
        // since 10 > 0.
        this.yMax = yMax;
        this.yRangeSet = true;
    }

    public void setYMin(float yMin) {
        this.yMin = yMin;
        this.yRangeSet = true;
    }

    public float getYMax() {
        return yMax;
    }

    public float getYMin() {
        return yMin;
    }

    /**
     * Extremes of the data itself, which may lie inside the Y range of the axis.
     */
    public void setDataMax(float dataMax) {
        this.dataMax = dataMax;
    }

    public void setDataMin(float dataMin) {
        this.dataMin = dataMin;
    }

    public float getDataMax() {
        return dataMax;
    }

    public float getDataMin() {
        return dataMin;
    }

    private void layoutElement(ChartElement element, float width, float height) {
        element.setWidth(width);
        element.setHeight(height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Before layout the view has zero size; nothing is drawn then and the layers keep their
        // previous size.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The grid keeps its bottom label band in paddingTop.
        coordinates.setPadding(paddingLeft, 0, paddingRight, bottomMargin);
        // The grid spans the full height; its label band comes from bottomMargin, passed as the
        // fourth padding argument above.
        layoutElement(coordinates, width, height);
        // The grid takes the set range even when yMax is not above yMin, unlike the layers and
        // cross line below.
        if (yRangeSet) {
            coordinates.setMaxValue(yMax);
            coordinates.setMinValue(yMin);
        }
        coordinates.draw(canvas);

        // Layers end above the label band. Example: height 400 and bottomMargin 40 give
        // chartHeight 360.
        float chartHeight = height - bottomMargin;
        for (ChartElement child : children) {
            child.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            layoutElement(child, width, chartHeight);
            // A set range is used only when yMax > yMin; otherwise a layer whose max equals its
            // min (for example both 0 before any data) computes a range from its data, and a layer
            // that already has a range keeps it.
            if (yRangeSet && yMax > yMin) {
                child.setMaxValue(yMax);
                child.setMinValue(yMin);
            } else if (child.getMaxValue() == child.getMinValue()) {
                child.updateValueRange();
            }
            child.draw(canvas);
        }
        // Drawn after all layers so the data cannot cover the labels, and before the cross line so
        // the line lies on top of them.
        coordinates.drawLabels(canvas);

        // The cross line gets the same padding, height and range as the layers so its positions
        // line up with the drawn data.
        crossLine.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        layoutElement(crossLine, width, chartHeight);
        if (yRangeSet && yMax > yMin) {
            crossLine.setMaxValue(yMax);
            crossLine.setMinValue(yMin);
        }
        crossLine.draw(canvas);
    }
}
