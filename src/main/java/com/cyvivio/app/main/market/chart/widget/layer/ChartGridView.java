/*
 * Draws a chart's rectangular grid and its axis labels as one layer. The grid area runs right of
 * paddingLeft and above a bottom band of height paddingTop. draw() strokes columnCount vertical
 * and rowCount horizontal lines, and drawLabels() separately writes the bottom labels, the left
 * and right labels per row, and any extra value labels. Text and per-row colors come from a
 * LabelProvider, which receives dataList and the startIndex/endIndex values set through the
 * setters, so counts, data and provider must be set before drawing. Both drawing paths call
 * checkSize() and catch every exception, so a failure leaves that part undrawn instead of
 * crashing.
 */
package com.cyvivio.app.main.market.chart.widget.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.PathEffect;

import app.util.UiUtil;
import app.util2.ViewUtils;
import com.cyvivio.app.chart.axis.KLineLabelFormatter;
import com.cyvivio.app.indicator.IndicatorUtils;
import app.util2.NumberUtils;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 图表直角坐标系
 */
public final class ChartGridView extends ChartElement {
    private int columnCount;//坐标系X轴格数
    private int rowCount;//坐标系Y轴格数

    private Paint verticalLinePaint;//格子线画笔
    private Paint horizontalLinePaint;//格子线画笔

    private int labelColor;//格心标签 颜色
    private Paint leftTextPaint;//文字画笔
    private Paint rightTextPaint;//文字画笔
    private Paint bottomTextPaint;//文字画笔

    /**
     * Used to resolve the label text size, padding and theme colors; the default label color is
     * resolved again on every row in drawLeftRightLabels.
     */
    private Context context;
    /**
     * Raw list handed unchanged to every LabelProvider call; this class never reads its elements.
     */
    private List dataList;
    private float textPadding;
    /**
     * startIndex and endIndex are only forwarded to the provider. endIndex is set from the visible
     * count in onVisibleCountChanged.
     */
    private int startIndex;
    private int endIndex;
    /**
     * When true, the top label row is drawn in the up color and the bottom row in the down color,
     * overriding any provider color.
     */
    private boolean useUpDownColors;

    /**
     * Supplies label text and colors. For left and right labels the column argument is the row
     * index and columnCount is the label row count, which is at least 3. getLabels returning null
     * means no extra value labels. getColor returning Integer.MAX_VALUE means the themed default
     * color is used.
     */
    public abstract static class LabelProvider<T> {

        /**
         * 返回左边标签内容
         * @param dataList 数据集合
         * @param column       第column个标签
         * @param columnCount 标签总数
         * @return 左边标签内容
         */
        public abstract String formatLeftLabel(List<T> dataList, int startIndex, int endIndex, int column, int columnCount);

        /**
         * Called once per label row with the same arguments as formatLeftLabel; the result is
         * right-aligned against the view's right edge.
         */
        public abstract String formatRightLabel(List<T> dataList, int startIndex, int endIndex, int column, int columnCount);

        /**
         * Called once per grid column, with columnCount as the total.
         */
        public abstract String formatBottomLabel(List<T> dataList, int startIndex, int endIndex, int column, int columnCount);

        public List<String> getLabels(){
            return null;
        }

        protected int getColor(List<T> dataList, int startIndex, int endIndex, int column, int columnCount){
            return Integer.MAX_VALUE;
        }

    }

    /**
     * While null, bottom, left and right labels are drawn as empty strings and drawLabelList draws
     * nothing.
     */
    private LabelProvider labelProvider = null;

    public ChartGridView(Context context, boolean useUpDownColors) {
        this.columnCount = 0;
        this.rowCount = 0;

        this.verticalLinePaint = null;
        this.horizontalLinePaint = null;

        this.leftTextPaint = null;
        this.rightTextPaint = null;
        this.bottomTextPaint = null;

        this.labelProvider = null;//内容提供者

        this.dataList = null;
        this.startIndex = 0;
        this.endIndex = 0;

        this.textPadding = 0;
        this.context = context;
        this.useUpDownColors = useUpDownColors;

        // The paints must exist before any setter runs, because setVerticalLineColor and the other
        // paint setters dereference them.
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        verticalLinePaint = new Paint();
        verticalLinePaint.setStyle(Paint.Style.STROKE);
        verticalLinePaint.setColor(Color.BLACK);
        verticalLinePaint.setStrokeWidth(2);

        horizontalLinePaint = new Paint();
        horizontalLinePaint.setStyle(Paint.Style.STROKE);
        horizontalLinePaint.setColor(Color.BLACK);
        horizontalLinePaint.setStrokeWidth(2);

        // Theme attribute resolved through IndicatorUtils; the same lookup is repeated per row
        // when the provider returns the sentinel color.
        this.labelColor = IndicatorUtils.getDimenPx(context, R.attr.market_stock_detail_chart_default_title);

        leftTextPaint = new Paint();
        leftTextPaint.setTextSize(ViewUtils.spToPx(context, 11));
        leftTextPaint.setAntiAlias(true);
        leftTextPaint.setColor(labelColor);

        rightTextPaint = new Paint();
        rightTextPaint.setTextSize(ViewUtils.spToPx(context, 11));
        rightTextPaint.setAntiAlias(true);
        rightTextPaint.setColor(labelColor);

        bottomTextPaint = new Paint();
        bottomTextPaint.setTextSize(ViewUtils.spToPx(context, 11));
        bottomTextPaint.setAntiAlias(true);
        bottomTextPaint.setColor(labelColor);

        // One inset shared by the left, right and bottom labels.
        textPadding = ViewUtils.dpToPx(context, 2f);//文字距离边缘距离
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Only the grid lines are drawn here; labels appear only when drawLabels is called
        // separately.
        try {
            if (visible) {
                checkSize();

                drawVerticalLines(canvas);
                drawHorizontalLines(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 画竖线、X轴
     */
    private void drawVerticalLines(Canvas canvas) {

        // Lines are spaced across width - paddingLeft. Example: width 400, paddingLeft 40,
        // columnCount 5 gives 90. With stroke width 2, the first line sits at 42, the inner ones
        // at 128, 218 and 308, and the last at 398, because edge lines are pushed inward by the
        // stroke width and inner lines are shifted left by it.
        float columnWidth = (width - paddingLeft) / (columnCount - 1);
        Path path = new Path();
        for (int column = 0; column < columnCount; column++) {
            if (column == 0) {//首列
                path.moveTo(paddingLeft + verticalLinePaint.getStrokeWidth(), 0);
                path.lineTo(paddingLeft + verticalLinePaint.getStrokeWidth(), height - paddingTop);

                canvas.drawPath(path, verticalLinePaint);
                path.reset();
            } else if (column == columnCount - 1) {//末列
                path.moveTo(width - verticalLinePaint.getStrokeWidth(), 0);
                path.lineTo(width - verticalLinePaint.getStrokeWidth(), height - paddingTop);

                canvas.drawPath(path, verticalLinePaint);
                path.reset();
            } else {
                float startX = paddingLeft + column * columnWidth;
                path.moveTo(startX - verticalLinePaint.getStrokeWidth(), 0);
                path.lineTo(startX - verticalLinePaint.getStrokeWidth(), height - paddingTop);

                canvas.drawPath(path, verticalLinePaint);
                path.reset();
            }
        }

    }

    /**
     * 画横线 Y轴
     */
    private void drawHorizontalLines(Canvas canvas) {

        // Example: height 300, paddingTop 20, rowCount 5 gives rowHeight 70. Lines fall at 0, 70,
        // 140 and 210, and the last at 279, one pixel above the grid bottom.
        float rowHeight = (height - paddingTop) / (rowCount - 1);
        Path path = new Path();
        for (int row = 0; row < rowCount; row++) {
            if (row == 0) {//第一行
                path.moveTo(paddingLeft, 0);
                path.lineTo(width, 0);

                canvas.drawPath(path, horizontalLinePaint);
                path.reset();
            } else if (row == rowCount - 1) {
                path.moveTo(paddingLeft, height - 1 - paddingTop);
                path.lineTo(width, height - 1 - paddingTop);

                canvas.drawPath(path, horizontalLinePaint);
                path.reset();
            } else {
                float startY = row * rowHeight;
                path.moveTo(paddingLeft, startY);
                path.lineTo(width, startY);

                canvas.drawPath(path, horizontalLinePaint);
                path.reset();
            }
        }

    }

    /**
     * 画标签
     */
    public void drawLabels(Canvas canvas) {

        try {
            if (visible) {
                checkSize();

                drawBottomLabels(canvas);
                drawLeftRightLabels(canvas);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 画底部标签
     */
    private void drawBottomLabels(Canvas canvas) {
        // This width leaves out both paddings and is used by the KLineLabelFormatter branch; the
        // other branch places middle labels with the grid lines' spacing.
        float columnWidth = getWidth() / (columnCount - 1);

        float labelWidth, labelHeight;
        FontMetrics fontMetrics = new FontMetrics();
        for (int column = 0; column < columnCount; column++) {

            String label = "";

            if (labelProvider != null) {
                label = labelProvider.formatBottomLabel(dataList, startIndex, endIndex, column, columnCount);
            }

            labelWidth = bottomTextPaint.measureText(label);
            //文字高度
            bottomTextPaint.getFontMetrics(fontMetrics);
            // The magnitude of the ascent serves as the text height for vertical placement.
            labelHeight = Math.abs(fontMetrics.ascent);

            // Centres the baseline in the bottom band, then lowers it by 2/5 of the ascent.
            // Example: height 300, paddingTop 20, ascent 12 gives 290 + 4.8 = 294.8.
            float y = height - (paddingTop / 2f) + (labelHeight * 2 / 5);//手动让文字下沉

            //保持格心线居中显示
            if ((labelProvider != null && labelProvider instanceof KLineLabelFormatter)) {
                // Centres each label in its cell. Example: columnWidth 100 and a label 40 wide in
                // column 1 give x = 100 + 30 = 130.
                float x = column * columnWidth + (columnWidth - labelWidth) / 2;
                canvas.drawText(label, x, y, bottomTextPaint);
                continue;
            }

            // Otherwise the first label is left-aligned just past paddingLeft and the last is
            // right-aligned at width. Middle labels are centred on the unshifted grid-line x; for
            // example width 400, paddingLeft 40, five columns and a label 30 wide in column 2 give
            // 2 * 90 + 40 - 15 = 205.
            if (column == 0) {
                canvas.drawText(label, textPadding + paddingLeft, y, bottomTextPaint);
            } else if (column == columnCount - 1) {
                canvas.drawText(label, width - labelWidth - textPadding, y, bottomTextPaint);
            } else {
                canvas.drawText(label, column * ((width - paddingLeft) / (columnCount - 1)) + paddingLeft - labelWidth / 2, y, bottomTextPaint);
            }

        }
    }

    /**
     * 画左右侧标签
     */
    private void drawLeftRightLabels(Canvas canvas) {
        float rowHeight = 0;
        float rowWidth = 0;
        float currentY = 0;
        String leftLabel = "";
        String rightLabel = "";

        int labelRows = Math.max(3, rowCount);//如果格子只有2，强制画成3行
        // With rowCount 2 this spreads three label rows over the grid height, so a middle label
        // appears even though no middle line is drawn.
        rowHeight = (height - paddingTop) / (labelRows - 1);
        // This local shadows the field and starts as the sentinel, so the default color is applied
        // on each row when there is no provider.
        int labelColor = Integer.MAX_VALUE;
        for (int row = 0; row < labelRows; row++) {
            currentY = row * rowHeight;

            if (labelProvider != null) {
                leftLabel = labelProvider.formatLeftLabel(dataList, startIndex, endIndex, row, labelRows);
                labelColor = labelProvider.getColor(dataList, startIndex, endIndex, row, labelRows);
                rightLabel = labelProvider.formatRightLabel(dataList, startIndex, endIndex, row, labelRows);
            }

            FontMetrics fontMetrics = new FontMetrics();
            //文字高度
            leftTextPaint.getFontMetrics(fontMetrics);
            float labelHeight = Math.abs(fontMetrics.ascent);

            //文字宽度
            rightTextPaint.getFontMetrics(fontMetrics);

            // The right label's own width, used to right-align it at width - textPadding.
            rowWidth = rightTextPaint.measureText(rightLabel);

            // The color is reapplied on every row, so an up or down color set on an earlier row
            // never carries into the next.
            if (labelColor != Integer.MAX_VALUE) {
                this.labelColor = labelColor;
                leftTextPaint.setColor(this.labelColor);
                rightTextPaint.setColor(this.labelColor);
            } else {
                this.labelColor = IndicatorUtils.getDimenPx(context, R.attr.market_stock_detail_chart_default_title);

                leftTextPaint.setColor(this.labelColor);
                rightTextPaint.setColor(this.labelColor);
            }

            // The baseline at the ascent keeps the top row's text just inside the grid top.
            if (row == 0) {
                if (useUpDownColors) {
                    int upColor = IndicatorUtils.getDimenPx(context, R.attr.up_color);
                    leftTextPaint.setColor(upColor);
                    rightTextPaint.setColor(upColor);
                }
                canvas.drawText(leftLabel, textPadding, labelHeight, leftTextPaint);
                canvas.drawText(rightLabel, width - rowWidth - textPadding, labelHeight, rightTextPaint);
            } else if (row == labelRows - 1) {
                if (useUpDownColors) {
                    int downColor = IndicatorUtils.getDimenPx(context, R.attr.down_color);
                    leftTextPaint.setColor(downColor);
                    rightTextPaint.setColor(downColor);
                }
                canvas.drawText(leftLabel, textPadding, height - textPadding - paddingTop, leftTextPaint);
                canvas.drawText(rightLabel, width - rowWidth - textPadding, height - textPadding - paddingTop, rightTextPaint);
            } else {
                // Placing the baseline half an ascent below the row line centres the text on it.
                // Example: rowHeight 70 on row 1 with ascent 12 gives 76.
                float y = currentY + labelHeight / 2;
                canvas.drawText(leftLabel, textPadding, y, leftTextPaint);
                canvas.drawText(rightLabel, width - rowWidth - textPadding, y, rightTextPaint);
            }
        }

        // The extra labels use leftTextPaint with whatever color the last row left on it, which is
        // the down color when useUpDownColors is set.
        drawLabelList(canvas);
    }

    /**
     * 画多个格心标签
     * @param canvas
     */
    private void drawLabelList(Canvas canvas){
        // Each provider value is parsed as a number and placed linearly between minValue at the
        // grid bottom and maxValue at the top. The range > 0 check avoids dividing by zero when
        // the range is flat.
        if(labelProvider != null){
            List<String> list = labelProvider.getLabels();
            float range = maxValue - minValue;
            if(list != null && list.size() > 0 && range > 0){
                float y = height - paddingTop;
                float offset = 0;//纠偏偏移
                FontMetrics fontMetrics = new FontMetrics();
                for(String value: list){
                    // Example: min 10, max 20, grid height 280 and value "15" give (1 - 0.5) * 280
                    // = 140.
                    float labelY = (1 - ((NumberUtils.parseFloat(value) - minValue) / range)) * y;
                    //文字高度
                    leftTextPaint.getFontMetrics(fontMetrics);
                    float labelHeight = Math.abs(fontMetrics.ascent);
                    // Lowers the baseline by half the ascent, less UiUtil.pxToDp(1), so the text
                    // centres near the value's y.
                    offset = labelHeight / 2;
                    offset -= UiUtil.pxToDp(1);
                    float toY = labelY + offset;

                    // Values outside the range, or too near an edge, are pinned so the text stays
                    // between the top edge and the grid bottom.
                    if(toY <= labelHeight){
                        toY = labelHeight;
                    } else if(toY >= y){
                        toY = y;
                    }

                    canvas.drawText(value, textPadding, toY, leftTextPaint);
                }
            }
        }
    }

    /**
     * None of these setters triggers a redraw; the new values take effect on the next draw or
     * drawLabels.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setVerticalLineColor(int verticalLineColor) {
        this.verticalLinePaint.setColor(verticalLineColor);
    }

    public void setHorizontalLineColor(int horizontalLineColor) {
        this.horizontalLinePaint.setColor(horizontalLineColor);
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
    }

    public int getRowCount() {
        return rowCount;
    }

    public LabelProvider getLabelProvider() {
        return labelProvider;
    }

    /**
     * Despite its name, this replaces the label provider; passing null turns off label text and
     * extra labels.
     */
    public void setRangeListener(LabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    /**
     * For example, a dash effect makes the vertical grid lines dashed.
     */
    public void setVerticalPathEffect(PathEffect effect) {
        this.verticalLinePaint.setPathEffect(effect);
    }

    public void setHorizontalPathEffect(PathEffect effect){
        this.horizontalLinePaint.setPathEffect(effect);
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * The visible count is stored as endIndex unchanged, so providers receive a count here, not
     * startIndex plus a count.
     */
    @Override
    public void onVisibleCountChanged(int visibleCount) {
        setEndIndex(visibleCount);
    }

    @Override
    public void setMinVisibleCount(int minVisibleCount) { }

    public void setUseUpDownColors(boolean useUpDownColors){
        this.useUpDownColors = useUpDownColors;
    }

    public void setStartIndex(int startIndex){
        this.startIndex = startIndex;
    }
}
