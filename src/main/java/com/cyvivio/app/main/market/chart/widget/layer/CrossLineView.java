/*
 * Draws a crosshair overlay that follows a finger on a chart. Touch events store touchPoint, and
 * draw() turns its x into a slot within the visible window that starts at firstIndex and holds
 * visibleCount points. It then draws a horizontal line with a price label, a vertical line with a
 * time label and a dot, each of which can be switched off. The view appears on ACTION_DOWN,
 * reports the clamped slot and firstIndex to CrossLineListener on each move, and hides on
 * ACTION_UP or ACTION_CANCEL. Two-finger pinches through onMultiTouch change visibleCount and
 * firstIndex, then call updateValueRange. pointWidth is shared state recomputed in draw and on
 * ACTION_DOWN, so moves use the most recently computed width.
 */
package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.util.UiUtil;
import app.util2.DateTimeUtils;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ViewUtils;
import com.cyvivio.app.indicator.IndicatorUtils;

import java.util.List;

/**
 * 十字线
 */
public class CrossLineView extends BaseRenderer {

    /**
     * 十字线颜色
     */
    private Paint crossLinePaint = null;

    /**
     * 十字线标点颜色
     */
    private Paint pointPaint = null;

    /**
     * 字体标签颜色
     */
    private Paint labelPaint = null;

    /**
     * 图中总共点的数量
     */
    private int maxPointNum = 0;

    /**
     * 可视范围开始的INDEX
     */
    private int firstIndex = 0;

    /**
     * 可视点数量
     */
    private int visibleCount = 2;

    /**
     * 缩放的最小值
     */
    private int minCount = 2;

    /**
     * 缩放的最大值
     */
    private int maxCount = 0;

    /**
     * 两指间距离
     */
    private float pinchDistance = 0;
    /**
     * 两指中心索引
     */
    private int pinchStartIndex = 0;

    /**
     * 十字线颜色
     */
    private int lineColor = Color.BLACK;

    /**
     * 标签点颜色
     */
    private int pointColor = Color.BLACK;

    /**
     * 手指点击点
     */
    private PointF touchPoint = new PointF();

    /**
     * 返回事件集
     */
    private CrossLineListener crossLineListener = null;

    /**
     * Total data count from setDataList; it caps slot and x conversions at the last data point.
     */
    private int dataSize = 0;

    /**
     * X 坐标偏移
     */
    private float xOffset = 0;

    /**
     * Dot radius in pixels.
     */
    private int pointRadius = 10;

    private boolean showPoint = true;
    private boolean showHorizontalLine = true;
    private boolean showVerticalLine = true;

    /**
     * Horizontal pixels per data point, getAvailableWidth() / visibleCount.
     */
    private float pointWidth = 0;

    /**
     * Widest label box drawn so far, so boxes never shrink as the text changes. The time width is
     * reset by setDataList; the price width is never reset.
     */
    private int maxRightLabelWidth = 0;
    private int maxTimeLabelWidth = 0;

    /**
     * Indexed by absolute position, that is slot + firstIndex.
     */
    private List<Long> timestamps;

    /**
     * Pattern passed to DateTimeUtils.formatMillis for the time label.
     */
    private String timeFormat = "MM/dd HH:mm";

    /**
     * Prefix for the debug log lines, so several crosshairs can be told apart.
     */
    private String tag = "CrossLine";

    /**
     * 回调接口
     */
    public interface CrossLineListener {

        /**
         * The first argument is the clamped slot inside the visible window; adding firstIndex
         * gives the absolute data index.
         */
        void onMove(int lastVisibleIndexOnScreen, int firstIndex);

        void onRelease();
    }

    public CrossLineView() {
        // Stays hidden until the first ACTION_DOWN.
        this.visible = false;//默认不可见
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {

        crossLinePaint = new Paint();
        crossLinePaint.setAntiAlias(true);
        crossLinePaint.setStyle(Paint.Style.STROKE);
        crossLinePaint.setStrokeWidth(2);
        crossLinePaint.setColor(lineColor);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setColor(lineColor);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(pointColor);

    }

    /**
     * 检查十字线属性
     */
    @Override
    protected void checkSize() {
        // Both checks throw IllegalArgumentException; draw catches it and skips that frame. A
        // touch is rejected only when both coordinates are negative.
        super.checkSize();

        if (maxPointNum < 0) {
            throw new IllegalArgumentException("maxPointNum must be larger than 0");
        }

        if (touchPoint.x < 0 && touchPoint.y < 0) {
            throw new IllegalArgumentException("pointF.x pointF.y,must bigger than -1");
        }

    }

    /**
     * 计算索引对应的X坐标
     */
    private float getPointX(int index){
        // Maps a slot to x as paddingLeft + index * pointWidth, clamped to the last data point,
        // then adds xOffset. With no data, the touch x is used. Example: paddingLeft 20,
        // pointWidth 8 and index 5 give 60 before the offset.
        float x = touchPoint.x;

        if( dataSize > 0 && index <= dataSize - 1){
            x = paddingLeft + index * pointWidth;
        }else if(dataSize > 0){
            x = paddingLeft + (dataSize - 1) * pointWidth;
        }

        return x + xOffset;
    }

    private float getPriceAtTouch() {
        // Linear in y: y = 0 gives maxValue and y = height gives minValue. Example: min 10, max
        // 20, height 200 and y 50 give 0.75 * 10 + 10 = 17.5, clamped into [minValue, maxValue].
        float price = (1.0f - (touchPoint.y / getHeight())) * (maxValue - minValue) + minValue;

        if (price >= maxValue) {
            price = maxValue;
        }

        if (price <= minValue) {
            price = minValue;
        }

        return price;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        try {
            if (visible) {

                checkSize();

                //格子宽度
                pointWidth = getAvailableWidth() / visibleCount;

                PrintUtils.debugLogger.d("CrossLine", tag + " draw pointWidth=" + pointWidth);

                // The cast truncates toward zero. Example: touch x 135, paddingLeft 20 and
                // pointWidth 10 give slot 11.
                int currentIndex = (int)((touchPoint.x - paddingLeft) / pointWidth);

                currentIndex = clampIndex(currentIndex);

                if(showHorizontalLine){
                    drawHorizontalLine(canvas, currentIndex);
                }

                if(showVerticalLine){
                    drawVerticalLine(canvas, currentIndex);
                }

                if(showPoint){
                    drawPointMarker(canvas, currentIndex);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps firstIndex + slot at or below the last data index. Example: dataSize 100, firstIndex
     * 80 and slot 25 give 19. Otherwise the slot is capped at visibleCount - 1. The result is
     * negative when firstIndex is at or beyond dataSize - 1.
     */
    private int clampIndex(int currentIndex){
        if (currentIndex + firstIndex >= dataSize - 1) {
            return dataSize - 1 - firstIndex;
        }

        currentIndex = currentIndex >= visibleCount ? visibleCount - 1 : currentIndex;
        return currentIndex;
    }

    /**
     * 画水平线
     */
    private void drawHorizontalLine(Canvas canvas, int index) {
        float y = touchPoint.y;

        if (y <= 0) {
            y = 0;
        } else if (y >= getHeight()) {
            y = getHeight();
        }

        float pointX = getPointX(index);
        boolean isRight = true;
        // A crosshair in the left quarter of the width puts the price label at the right end;
        // anywhere else it goes at the left end.
        if(pointX <= width / 4f){
            isRight = true;
        }else {
            isRight = false;
        }

        Rect labelRect = drawPriceLabel(canvas, y, isRight);

        int offsetWidth = labelRect.width();

        // The line stops at the label box edge, using the width the label returned.
        if (isRight) {
            canvas.drawLine(paddingLeft, y, width - offsetWidth, y, crossLinePaint);
        } else {
            canvas.drawLine(paddingLeft + offsetWidth, y, width, y, crossLinePaint);
        }
    }

    /**
     * 画价格标签
     */
    private Rect drawPriceLabel(Canvas canvas, float y, boolean isRight) {
        // The price text uses getDecimals() fraction digits.
        String tempPrice = NumberUtils.formatDecimal(getPriceAtTouch(), getDecimals(), true);

        labelPaint.setTextSize(ViewUtils.spToPx(UiUtil.getApp(), 10));
        Rect rect = ViewUtils.getTextBounds(labelPaint, tempPrice);

        // The box adds 25% of the text width and 50% of its height. Example: text 40x12 gives a
        // 50x18 box.
        int xPadding = (int) (rect.width() * 0.25);
        int yPadding = (int) (rect.height() * 0.5);

        int measureTextWidth = rect.width() + xPadding;
        int measureTextHeight = rect.height() + yPadding;

        float top = y - measureTextHeight / 2;//上边
        float bottom = y + measureTextHeight / 2;//下边

        // Keeps the box at the widest width seen so far.
        if (measureTextWidth > maxRightLabelWidth) {
            maxRightLabelWidth = measureTextWidth;
        } else {
            measureTextWidth = maxRightLabelWidth;
        }

        // Shifts the box so it stays within the view's height.
        if (top <= 0) {
            top = 0;
            bottom = 0 + measureTextHeight;
        }

        if (bottom >= getHeight()) {
            top = getHeight() - measureTextHeight;
            bottom = getHeight();
        }

        int left = paddingLeft;
        int right = measureTextWidth;

        // The right-side box ends at getAvailableWidth(), not at width.
        if (isRight) {
            left = (int) getAvailableWidth() - measureTextWidth;
            right = (int) getAvailableWidth();
        }

        //画背景
        labelPaint.setStyle(Paint.Style.FILL);
        // labelPaint is shared, so the fill, outline and text steps each set style and color
        // again, and their order matters.
        labelPaint.setColor(Color.parseColor("#AACCCCCC"));
        canvas.drawRect(left, top, right, bottom, labelPaint);

        //画边框
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, right, bottom, labelPaint);

        //画文字
        labelPaint.setTextSize(ViewUtils.spToPx(UiUtil.getApp(), 10));
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setStyle(Paint.Style.FILL);
        // Insets the baseline and left edge by half the padding.
        canvas.drawText(tempPrice, left + xPadding / 2, bottom - yPadding / 2, labelPaint);

        // Only the size is meaningful; the origin is always 0, 0.
        return new Rect(0, 0, measureTextWidth, measureTextHeight);
    }

    /**
     * 画竖线
     */
    private float drawVerticalLine(Canvas canvas, int currentIndex) {

        // The line spans the full view height at the slot's x including xOffset; the returned x is
        // not used by draw.
        float x = getPointX(currentIndex);

        canvas.drawLine(x, 0, x, getHeight(), crossLinePaint);

        drawTimeLabel(canvas, currentIndex, x);

        return x;
    }

    /**
     * The box hangs below the chart, from getHeight() to 10 dp lower, and is centred on the
     * crosshair x.
     */
    private void drawTimeLabel(Canvas canvas, int currentIndex, float x){

        //画时间标签
        if(timestamps != null && timestamps.size() > currentIndex && currentIndex >= 0){
            // The time is looked up by absolute index, slot + firstIndex.
            String time = DateTimeUtils.formatMillis(timestamps.get(currentIndex + firstIndex), timeFormat);

            labelPaint.setTextSize(ViewUtils.spToPx(UiUtil.getApp(), 10));
            Rect rect = ViewUtils.getTextBounds(labelPaint, time);

            int xPadding = (int) (rect.width() * 0.15);
            int yPadding = (int) (rect.height() * 0.5);

            int measureWidth = rect.width() + xPadding;

            float top = getHeight();
            float bottom = getHeight() + IndicatorUtils.dipToPx(10);

            // Like the price box, the time box only grows until setDataList resets it.
            int labelWidth = maxTimeLabelWidth > measureWidth ? maxTimeLabelWidth : measureWidth;
            maxTimeLabelWidth = maxTimeLabelWidth > measureWidth ? maxTimeLabelWidth : measureWidth;

            float left = x - labelWidth / 2;
            float right = x + labelWidth / 2;
            // 实际绘制的右边界
            float drawRight = right;

            // Clamps the box to the left padding and to the available width.
            if(left <= paddingLeft){
                left = paddingLeft;
                drawRight = labelWidth;
            }

            float availableWidth = getAvailableWidth();
            if(right >= availableWidth){
                left = availableWidth - labelWidth;
                drawRight = availableWidth;
            }

            //画背景
            labelPaint.setStyle(Paint.Style.FILL);
            labelPaint.setColor(Color.parseColor("#AACCCCCC"));
            canvas.drawRect(left, top, drawRight, bottom, labelPaint);

            //画边框
            labelPaint.setColor(Color.DKGRAY);
            labelPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left, top, drawRight, bottom, labelPaint);

            //画文字
            labelPaint.setTextSize(ViewUtils.spToPx(UiUtil.getApp(), 10));
            labelPaint.setColor(Color.DKGRAY);
            labelPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(time, left + xPadding / 2, bottom - yPadding / 2, labelPaint);
        }
    }

    /**
     * 把气泡画在十字点处
     */
    private void drawPointMarker(Canvas canvas, int currentIndex) {

        // Computes the same x as getPointX, then clamps y into the view before drawing the dot.
        float x = touchPoint.x;
        float y = touchPoint.y;

        if( dataSize > 0 && currentIndex <= dataSize - 1){
            try {
                x = paddingLeft + currentIndex * pointWidth;
            } catch (NumberFormatException e) {
                x = touchPoint.x;
            }
        }else if(dataSize > 0){
            try {
                x = paddingLeft + (dataSize - 1) * pointWidth;
            } catch (NumberFormatException e) {
                x = touchPoint.x;
            }
        }


        if (y <= 0) {
            y = 0;
        } else if (y >= getHeight()) {
            y = getHeight();
        }

        //画圆
        canvas.drawCircle(x + xOffset, y, pointRadius, pointPaint);
    }

    /**
     * Stores the touch with x clamped to at least paddingLeft. A touch past the last data point
     * snaps x onto it; for example, dataSize 50 and pointWidth 10 with paddingLeft 20 snap x to
     * 510. y is left unclamped here and clamped at draw time.
     */
    private int updateTouchPoint(MotionEvent event){
        touchPoint.x = event.getX();

        touchPoint.x = touchPoint.x < paddingLeft ? paddingLeft : touchPoint.x;
        int currentIndex =(int) ( (touchPoint.x - paddingLeft) / pointWidth);
        if( dataSize > 0 && currentIndex >= dataSize - 1){
            //强制把 touch的点 移动到 最后一个数据的x坐标上
            touchPoint.x = paddingLeft + (dataSize - 1) * pointWidth;
            currentIndex = dataSize - 1;
        }

        touchPoint.y = event.getY();
        return currentIndex;
    }

    @Override
    public void onTouchMove(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // pointWidth is recomputed here because draw skips that step while the crosshair
                // is hidden.
                pointWidth = getAvailableWidth() / visibleCount;

                int currentIndex = updateTouchPoint(event);

                currentIndex = clampIndex(currentIndex);
                setVisible(true);
                if(crossLineListener != null){
                    crossLineListener.onMove(currentIndex, firstIndex);
                }

                break;
            // Second fingers are ignored here; pinch zoom is handled in onMultiTouch.
            case MotionEvent.ACTION_POINTER_DOWN://有新手指按下

                break;
            // Moves report new positions without changing visibility.
            case MotionEvent.ACTION_MOVE:
                currentIndex = updateTouchPoint(event);
                currentIndex = clampIndex(currentIndex);

                if(crossLineListener != null){
                    crossLineListener.onMove(currentIndex, firstIndex);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //隐藏十字线
                setVisible(false);

                if(crossLineListener != null){
                    crossLineListener.onRelease();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Maps each finger's x to a slot and takes their midpoint as the zoom focus. Example: width
     * 600, visibleCount 60 and fingers at 100 and 300 give slots 10 and 30, so the focus is
     * firstIndex + 20.
     */
    private int getCenterIndex(MotionEvent ev) {
        float x = Math.min(ev.getX(0), ev.getX(1));
        float y = Math.max(ev.getX(0), ev.getX(1));

        int tpStartCount = (int) (x * visibleCount / getAvailableWidth());
        int tpEndCount = (int) (y * visibleCount / getAvailableWidth());
        int tpCenterIndex = tpStartCount + (tpEndCount - tpStartCount) / 2;
        return firstIndex + tpCenterIndex;
    }

    /**
     * Straight-line distance between the first two pointers.
     */
    private float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void setOffset(int firstIndex){
        this.firstIndex = firstIndex;
    }

    public void setXOffset(float xOffset){
        this.xOffset = xOffset;
    }

    /**
     * This count also becomes the zoom-out ceiling maxCount.
     */
    @Override
    public void setVisibleCount(int visibleCount) {
        this.maxCount = visibleCount;
        this.visibleCount = visibleCount;
    }

    public void setMaxPointNum(int maxPointNum) {
        this.maxPointNum = maxPointNum;
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
        pointPaint.setColor(pointColor);
    }

    public void setLineColor(int labelColor) {
        this.lineColor = labelColor;
        crossLinePaint.setColor(labelColor);
    }

    public void setTag(String tag){
        this.tag = tag;
    }

    public void setRangeListener(CrossLineListener crossLineListener) {
        this.crossLineListener = crossLineListener;
    }

    public void setTouchPoint(float x, float y) {
        this.touchPoint.set(x, y);
    }

    /**
     * Only the size is kept; a new list also resets the time label's remembered width.
     */
    public void setDataList(List<String> dataList) {
        this.dataSize = dataList == null ? 0 : dataList.size();

        maxTimeLabelWidth = 0;
    }

    /**
     * Widens the window by scaleY(zoomScale) up to maxCount and moves firstIndex back by
     * scaleX(zoomScale). firstIndex is then kept between 0 and dataSize - maxCount - 1. At the
     * ceiling it just pins visibleCount to maxCount.
     */
    @Override
    public void onZoomOut(int zoomScale) {
        if (visibleCount < maxCount) {
            int v = visibleCount + scaleY(zoomScale);
            firstIndex = firstIndex - scaleX(zoomScale);
            visibleCount = v > maxCount ? maxCount : v;
            firstIndex = firstIndex >= dataSize - maxCount - 1 ? dataSize - maxCount - 1 : firstIndex;
            firstIndex = firstIndex < 0 ? 0 : firstIndex;
        } else {
            visibleCount = maxCount;
        }

        PrintUtils.debugLogger.d("CrossLine", tag + " zoomOut " + visibleCount);
    }

    /**
     * Narrows the window to no fewer than minCount points. If the window would end before the
     * pinch focus, firstIndex moves forward by a further scaleY step. A start at or past the focus
     * is moved back to pinchStartIndex - 3, and the start never drops below 0.
     */
    @Override
    public void onZoomIn(int zoomScale) {
        if (visibleCount > minCount) {
            visibleCount = visibleCount - scaleY(zoomScale);
            firstIndex += scaleX(zoomScale);

            if(visibleCount + firstIndex < pinchStartIndex){
                firstIndex += scaleY(zoomScale);
            }

            visibleCount = visibleCount < minCount ? minCount : visibleCount;
            firstIndex =  firstIndex >= pinchStartIndex ? pinchStartIndex - 3 : firstIndex;
            firstIndex = firstIndex < 0 ? 0 : firstIndex;
        } else {
            visibleCount = minCount;
        }

        PrintUtils.debugLogger.d("CrossLine", tag + " zoomIn " + visibleCount);
    }

    /**
     * 双指缩放
     */
    @Override
    public void onMultiTouch(MotionEvent ev) {

        // The mask strips the pointer index bits so ACTION_POINTER_DOWN from any finger matches.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:// 非第一个手指按下
                //获取中线索引作为缩放的焦点
                pinchStartIndex = getCenterIndex(ev);
                //两指的距离
                pinchDistance = getPinchDistance(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() >= 2) {
                    //二指操作中
                    // 获取两指间的距离
                    float distance = getPinchDistance(ev);
                    float span = distance - pinchDistance;
                    // Zooms only after at least 10 px of change, one step per 10 px. Example: a
                    // span of -35 gives zoomScale 3, and a negative span means fingers moved
                    // together, so it zooms out.
                    if (Math.abs(span) >= 10) {
                        int zoomScale = (int) (Math.abs(span)) / 10;
                        zoomScale = zoomScale < 1 ? 1 : zoomScale;

                        // Resets the baseline so the next step is measured from the current
                        // spread.
                        pinchDistance = getPinchDistance(ev);
                        if (span < 0) {
                            onZoomOut(zoomScale);
                        } else {
                            onZoomIn(zoomScale);
                        }

                        // Recomputes the value range after each zoom step.
                        updateValueRange();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setTimestamps(List<Long> timestamps) {
        this.timestamps = timestamps;
    }

    public void setTimeFormat(String timeFormat){
        this.timeFormat = timeFormat;
    }

    public void setShowHorizontalLine(boolean showHorizontalLine) {
        this.showHorizontalLine = showHorizontalLine;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }

    /**
     * Unlike setVisibleCount, this leaves the zoom-out ceiling maxCount unchanged.
     */
    @Override
    public void onVisibleCountChanged(int visibleCount){
        this.visibleCount = visibleCount;
    }

    /**
     * Floor used by onZoomIn.
     */
    @Override
    public void setMinVisibleCount(int minCount) {
        this.minCount = minCount;
    }
}
