/*
 * Draws a series of string values as a line over the window from offset to offset + visibleCount,
 * optionally with a gradient fill under it. One-finger drags change offset and two-finger pinches
 * change visibleCount and offset, and each gesture then calls updateValueRange. getPointAt maps
 * values with minValue and maxValue, so the range must be current before draw. In normal mode one
 * line path and one fill path are built and drawn after the loop, with breakIndexes splitting the
 * line. In candle mode a zero value ends a segment, and each segment is filled and drawn on its
 * own. Both paths are reused and reset at the start of each draw.
 */
package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.MotionEvent;

import app.util2.NumberUtils;
import app.util2.PrintUtils;

import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.main.market.chart.widget.model.ChartController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrokenLineRenderer extends BaseRenderer {
    Paint linePaint = null;
    private Paint fillPaint = null;
    private boolean fillEnabled = true;
    List<String> data;
    /**
     * Data index shown in the first visible slot.
     */
    int offset = 0;
    /**
     * Number of slots drawn. setVisibleCount sets it together with maxVisibleCount, and pinches
     * move it between minVisibleCount and maxVisibleCount.
     */
    int visibleCount = 2;
    private int minVisibleCount = 2;
    /**
     * Stays 0 until setVisibleCount or setPointCount runs, and caps zoom-out.
     */
    private int maxVisibleCount = 0;
    private int gradientStartColor = Color.WHITE;
    private int gradientEndColor = Color.BLACK;
    private boolean scrolling = false;
    private float lastSpan = 0;

    /**
     * Data index under the pinch midpoint, recorded on the second pointer down; zoom-in keeps
     * offset below it.
     */
    private int zoomAnchor = 0;

    //这两个是缓存对象，主要是清空缓存列表
    private Path fillPath = null;
    private Path linePath = null;
    /**
     * Recomputed on every draw as the available width divided by visibleCount.
     */
    protected float pointWidth = 0;

    //固定线宽，为-1时按点宽计算
    protected float fixedStrokeWidth = -1;

    /**
     * true时起点从点的左侧画起，false时从点的中心画起
     */
    private boolean centerPoints = false;
    /**
     * When true, the last visible point is drawn half a point width to the right so the line and
     * fill reach the right edge.
     */
    private boolean rightAlignPoints = false;
    private boolean candleMode = false;
    /**
     * When false, the scan in updateValueRange lowers the minimum only with positive values after
     * the first value in the window.
     */
    private boolean useMinValue = false;
    /**
     * Data indexes where the normal-mode line restarts with moveTo, both at the index and at the
     * point after it.
     */
    private List<Integer> breakIndexes = new ArrayList<>();

    public BrokenLineRenderer() {
        data = new CopyOnWriteArrayList<>();
        initPaints();
        initPaths();
    }

    /**
     * dx comes from the last touch minus the current x, so a leftward drag is positive and raises
     * offset. For example, offset 3 with a rightward drag of 5 steps gives -2, which is clamped to
     * 0.
     */
    private void scrollBy(float displacementX, int fingers) {
        if (displacementX > 0) {//左移
            offset += fingers;
        } else if (displacementX < 0 && offset > 0) {//右移
            offset -= fingers;
        }
        // The upper bound lets offset pass the last full window by chartMaxCount, e.g. size 100,
        // visible 60, chartMaxCount 10 gives at most 50.
        offset = Math.min(data.size() - (visibleCount) + getChartMaxCount(), offset);
        offset = Math.max(offset, 0);
    }

    /**
     * Turns both pointer x values into slot numbers and returns the data index halfway between
     * them. For example, visibleCount 60, width 600 and x values 100 and 400 give slots 10 and 40,
     * so with offset 20 the result is 20 + 15 + 10 = 45.
     */
    private int getMidIndex(MotionEvent event) {
        float min = Math.min(event.getX(0), event.getX(1));
        float max = Math.max(event.getX(0), event.getX(1));
        int start = (int) (min * visibleCount / getAvailableWidth());
        int cha = (int) (max * visibleCount / getAvailableWidth()) - start;
        int area = cha / 2;
        return offset + area + start;
    }

    /**
     * Straight-line distance between the first two pointers.
     */
    private float getSpan(MotionEvent event) {
        float v1 = event.getX(0) - event.getX(1);
        float v2 = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(v1 * v1 + v2 * v2);
    }

    /**
     * 初始化画板
     */
    private void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f);
        linePaint.setColor(Color.BLACK);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private void initPaths() {
        fillPath = new Path();
        linePath = new Path();
    }

    public void setBreakIndexes(List<Integer> breakIndexes) {
        this.breakIndexes = breakIndexes;
    }

    @Override
    public void onZoomIn(int fingers) {
        // For example, visibleCount 60, offset 20, anchor 45 and 2 steps give visibleCount 54 and
        // offset 26. The window still reaches the anchor, so there is no extra shift, and 26 stays
        // below 45. If offset reaches the anchor it is set to anchor - 3, then floored at 0.
        if (visibleCount > minVisibleCount) {
            visibleCount -= scaleY(fingers);
            offset += scaleX(fingers);

            if (visibleCount + offset < zoomAnchor) {
                offset += scaleY(fingers);
            }
            visibleCount = Math.max(visibleCount, minVisibleCount);
            offset = offset >= zoomAnchor ? zoomAnchor - 3 : offset;
            offset = Math.max(offset, 0);
        } else {
            visibleCount = minVisibleCount;
        }
    }

    @Override
    public void onZoomOut(int fingers) {
        // For example, with size 100 and maxVisibleCount 60, offset is capped at 39 after
        // widening, then floored at 0. The count never grows past maxVisibleCount.
        if (visibleCount < maxVisibleCount) {
            visibleCount += scaleY(fingers);
            offset -= scaleX(fingers);
            visibleCount = Math.min(visibleCount, maxVisibleCount);
            offset = Math.min(offset, data.size() - maxVisibleCount - 1);
            offset = Math.max(offset, 0);
        } else {
            visibleCount = maxVisibleCount;
        }
    }

    public void setFixedStrokeWidth(float strokeWidth) {
        this.fixedStrokeWidth = strokeWidth;
    }

    /**
     * Line width, the same as setFixedStrokeWidth.
     */
    public void setLastValue(float strokeWidth) {
        setFixedStrokeWidth(strokeWidth);
    }

    public void setPointCount(int pointCount) {
        setVisibleCount(pointCount);
    }

    /**
     * Rounds the corners of the line between points.
     */
    public void setSmooth(boolean smooth) {
        linePaint.setPathEffect(smooth ? new CornerPathEffect(8f) : null);
    }

    @Override
    public void setVisibleCount(int _visibleCount) {
        // Resets both the current and the maximum count, so zoom-out can never exceed the last
        // value set here.
        maxVisibleCount = _visibleCount;
        visibleCount = _visibleCount;
    }

    @Override
    public void setOffset(int o) {
        offset = o;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
    }

    public List<String> getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }

    public int getLineColor() {
        return linePaint.getColor();
    }

    public float getPointWidth() {
        return pointWidth;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        PrintUtils.debugLogger.d("BrokenLine", "w=" + width + ", h=" + height);
        try {
            if (this.visible) {
                checkSize();
                // For example, a width of 600 with 60 visible gives 10 per point.
                pointWidth = getAvailableWidth() / visibleCount;
                fillPath.reset();
                linePath.reset();

                PointF point = null;
                int size = data.size();

                boolean firstPoint = true;
                boolean lastPointIsShow = false;
                //这个是计算数据点数
                int i, pointsCount = 0;

                if (fixedStrokeWidth != -1)
                    linePaint.setStrokeWidth(fixedStrokeWidth);
                else
                    linePaint.setStrokeWidth(IndicatorUtils.getScaleStep(pointWidth));
                // i is the screen slot and index the data position; an index past the end goes to
                // the else branch and stops the loop.
                for (i = 0; i < visibleCount && (i < size); i++) {

                    int index = offset + i;
                    if (index < size) {
                        String pointDate = data.get(index);
                        // Empty or "null" entries are skipped without a moveTo, so the next drawn
                        // point connects across the gap.
                        if (TextUtils.isEmpty(pointDate) || TextUtils.equals(data.get(index), "null")) {
                            continue;
                        }

                        float value = NumberUtils.parseFloat(pointDate);
                        point = getPointAt(index, i);
                        // getPointAt returns (0,0) for an index outside the data, and such points
                        // are skipped.
                        if (point.x == 0 && point.y == 0) {
                            continue;
                        }
                        //贴近顶边的点下移一个线宽
                        if (point.y < 1) point.y = linePaint.getStrokeWidth();
                        if (candleMode) {
                            if (value == 0) {
                                //值为0时断开，已有两个以上点时先画出当前段
                                if (pointsCount >= 2) drawFillSegment(c, point);
                                linePath.reset();
                                fillPath.reset();
                                pointsCount = 0;
                                continue;
                            }

                            if (pointsCount == 0) {
                                linePath.moveTo(point.x, point.y);
                                appendFillPoint(point, 0);
                            } else {
                                linePath.lineTo(point.x, point.y);
                                appendFillPoint(point, 1);
                            }

                            //最后一个可见点时画出当前段
                            if (i == visibleCount - 1 || i == size - 1) {
                                drawFillSegment(c, point);
                            }
                            pointsCount++;
                        } else {
                            if (firstPoint) {
                                float pointX = centerPoints ? point.x - pointWidth / 2 : point.x;
                                // While the range is positive, leading zero values only move the
                                // path start and keep firstPoint true. The first non-zero value
                                // starts the fill and is the only point passed to drawLabel.
                                if (maxValue > 0 && minValue > 0 && value == 0) {
                                    linePath.moveTo(pointX, point.y);
                                    if (fillEnabled)
                                        fillPath.moveTo(pointX, getHeight() + paddingBottom);
                                    firstPoint = true;
                                } else {
                                    firstPoint = false;
                                    linePath.moveTo(pointX, point.y);
                                    if (fillEnabled) {
                                        fillPath.moveTo(pointX, getHeight() + paddingBottom);
                                        fillPath.lineTo(pointX, point.y);
                                    }
                                    drawLabel(c, linePaint, pointX, point.y, data.get(index));
                                }
                            } else {
                                // The last slot extends only the line. The fill reaches the same
                                // shifted x when it is closed after the loop, because
                                // lastPointIsShow is set.
                                if (i == visibleCount - 1) {
                                    float pointX = rightAlignPoints ? point.x + pointWidth / 2 : point.x;
                                    linePath.lineTo(pointX, point.y);
                                    lastPointIsShow = true;
                                    continue;
                                }
                                // The fill path still joins these points; only the line is broken.
                                if (breakIndexes != null && breakIndexes.contains(index)) { //指定间断点处断开
                                    linePath.moveTo(point.x, point.y);
                                } else if (breakIndexes != null && breakIndexes.contains(index - 1)) { //指定间断点的后一个点也断开
                                    linePath.moveTo(point.x, point.y);
                                } else {
                                    linePath.lineTo(point.x, point.y);
                                }
                                if (fillEnabled)
                                    fillPath.lineTo(point.x, point.y);
                            }
                        }
                    } else {
                        if (candleMode) {
                            // The data ran out before the window was full, so the open segment is
                            // closed at the last data point.
                            point = getPointAt(size - 1, size - 1 - offset);
                            drawFillSegment(c, point);
                        }
                        break;
                    }
                }
                // Fill is drawn before the line, so the line stays on top.
                if (!candleMode) {
                    if (fillEnabled && point != null) {
                        float pointX = rightAlignPoints && lastPointIsShow ? point.x + pointWidth / 2 : point.x;
                        fillPath.lineTo(pointX, point.y);
                        fillPath.lineTo(pointX, getHeight() + paddingBottom);
                        fillPath.close();
                        c.drawPath(fillPath, fillPaint);
                    }
                    c.drawPath(linePath, linePaint);
                }

                drawSelf(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFillEnabled(boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
    }

    @Override
    public void onVisibleCountChanged(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    @Override
    public void onMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Blocks onTouchMove scrolling until ACTION_UP.
                scrolling = true;
                zoomAnchor = getMidIndex(event);
                lastSpan = getSpan(event);
                break;
            case MotionEvent.ACTION_UP:
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) {
                    return;
                }
                // For example, a span growing from 200 to 235 gives 35, which means 3 steps, or 9
                // points of zoom-in through scaleY. lastSpan only moves once 10 px is reached, so
                // small changes add up.
                float displacementY = getSpan(event) - lastSpan;
                int fingers = Math.max((int) Math.abs(displacementY) / 10, 1);
                if (Math.abs(displacementY) >= 10) {
                    lastSpan = getSpan(event);
                    if (displacementY < 0) {
                        onZoomOut(fingers);
                    } else {
                        onZoomIn(fingers);
                    }
                    updateValueRange();
                }
                break;
        }
    }

    public void setUseMinValue(boolean useMinValue) {
        this.useMinValue = useMinValue;
    }

    public void setCandleMode(boolean candleMode) {
        this.candleMode = candleMode;
    }

    void drawSelf(Canvas c) {
        drawValues(c, offset, visibleCount);
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
    }

    /**
     * A null list is ignored and the old data is kept. Neither offset nor the value range is
     * updated here.
     */
    public void setData(List<String> transform) {
        if (transform != null) {
            data.clear();
            data.addAll(transform);
        }
    }

    @Override
    public void setMinVisibleCount(int minVisibleCount) {
        this.minVisibleCount = minVisibleCount;
    }

    /**
     * 绘制折线下方的阴影部分
     *
     * @param c     画布
     * @param point 结束点
     */
    private void drawFillSegment(Canvas c, PointF point) {
        //画线
        c.drawPath(linePath, linePaint);
        //闭合Fill
        appendFillPoint(point, 2);
        //画fill填充
        c.drawPath(fillPath, fillPaint);
        //重置Line 和 Fill
        linePath.reset();
        fillPath.reset();
    }

    /**
     * 添加Fill点
     *
     * @param point 点
     * @param mode  四种模式，0：moveTo； 1：lineTo； 2：close； 3：不做任何处理
     */
    private void appendFillPoint(PointF point, int mode) {
        if (fillEnabled) {
            if (mode == 0) {
                // Each segment's fill starts at the bottom edge, height + paddingBottom, and rises
                // to the point.
                fillPath.moveTo(point.x, getHeight() + paddingBottom);
                fillPath.lineTo(point.x, point.y);
            } else if (mode == 1) {
                fillPath.lineTo(point.x, point.y);
            } else if (mode == 2) {
                fillPath.lineTo(point.x, point.y);
                fillPath.lineTo(point.x, getHeight() + paddingBottom);
                fillPath.close();
            }
        }
    }

    /**
     * 在指定位置创建一个点位
     *
     * @param index         数据下标
     * @param pointInScreen 屏幕内的位置
     */
    protected PointF getPointAt(int index, int pointInScreen) {
        PointF p = new PointF();
        // Returns (0,0) when the index is past the data, and draw treats that as a point to skip.
        if ((data.size() - 1) >= index) {
            String pointData = data.get(index);
            // Slot centre plus left padding; for example, pointWidth 10, slot 3 and paddingLeft 5
            // give x = 40.
            float pointX = pointWidth * pointInScreen + pointWidth / 2 + paddingLeft;
            // maxValue maps to paddingBottom and minValue to height + paddingBottom; for example,
            // a range of 10 to 20, value 15 and height 200 give y = 100 + paddingBottom.
            float pointY = (1.0f - (NumberUtils.parseFloat(pointData) - minValue) / (maxValue - minValue)) * getHeight() + paddingBottom;
            p.set(pointX, pointY);
        }
        return p;
    }

    /**
     * The colours only take effect when setHeight next rebuilds the shader; level is the fill
     * alpha from 0 to 255.
     */
    public void setGradient(int startColor, int endColor, int level) {
        fillEnabled = true;
        this.gradientStartColor = startColor;
        this.gradientEndColor = endColor;
        fillPaint.setAlpha(level);
    }

    /**
     * Empty hook for subclasses, called once per draw for the first non-zero point in normal mode.
     */
    protected void drawLabel(Canvas c, Paint textPaint, float x, float y, String text) {

    }

    private final PointF lastTouch = new PointF();

    @Override
    public void onTouchMove(MotionEvent event) {
        // Ignored while a pinch is active.
        if (scrolling) return;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = lastTouch.x - event.getX();
                // For example, a 23 px move to the left gives dx 23 and 2 steps; moves under 5 px
                // do nothing, and lastTouch still updates, so very slow drags never scroll.
                int fingers = Math.max((int) Math.abs(dx) / 10, 1);
                if (Math.abs(dx) >= 5) {
                    onScroll(dx, fingers);
                    updateValueRange();
                }
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();
                break;
        }
    }

    @Override
    public void onScroll(float dx, int fingers) {
        ChartController controller = null;
        if (chart != null) {
            controller = chart.getMarker();
        }
        if (controller != null) {
            //先由控制器准备数据，回调结果为0时再滚动
            controller.getData().draw(dx, paddingRight, offset, visibleCount, data.size(), this, ((result, error) -> {
                if (result == 0) {
                    scrollBy(dx, fingers);
                }
            }));
        } else {
            scrollBy(dx, fingers);
        }
    }

    @Override
    public void updateValueRange() {
        if (dataEnabled) {
            if (rangeProvider != null) {
                // A provider returns the maximum first and the minimum second for the window;
                // shorter or null arrays keep the old range.
                float[] range = rangeProvider.getRange(offset, visibleCount);
                if (range != null && range.length >= 2) {
                    maxValue = range[0];
                    minValue = range[1];
                }
            } else {
                int size = data.size();
                int start = offset, end = visibleCount + start;
                // An offset past the end of the data keeps the previous range.
                if (size > start) {
                    float minV = NumberUtils.parseFloat(data.get(start));
                    float maxV = NumberUtils.parseFloat(data.get(start));
                    for (int i = start + 1; (i < end && i < size); i++) {
                        float currentValue = NumberUtils.parseFloat(data.get(i));
                        //使用MinValue
                        if (useMinValue) {
                            minV = Math.min(currentValue, minV);
                        } else {
                            // For example, window values 5, 0, 8 and 3 give a min of 3 and a max
                            // of 8 here, or a min of 0 with useMinValue.
                            if (currentValue < minV && currentValue > 0) {
                                minV = currentValue;
                            }
                        }
                        maxV = Math.max(maxV, currentValue);
                    }
                    maxValue = maxV;
                    minValue = minV;
                }
            }
        }

        // The listener is notified even when dataEnabled is false and nothing was recomputed.
        RangeListener listener = this.rangeListener;
        if (listener != null) {
            listener.onRangeChanged(maxValue, minValue);
        }

    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        // Vertical gradient from the top down to this height, mirrored beyond it, using the
        // current gradient colours.
        LinearGradient gradient = new LinearGradient(0, 0, 0, height, gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR);
        fillPaint.setShader(gradient);
    }
}
