/*
 * Draws a two-series line chart: net fund flow scaled against a left axis and the index price
 * scaled against a right axis, over a 4x4 grid with five date labels along the bottom.
 * setNetFundFlowLineList and setStockLineList copy the points, recompute that series' max/min
 * through computeValueRange and request a redraw. onDraw maps every point through mapToPoint,
 * which shares the insets and the x spacing from getLineWidth with the grid and the crosshair. A
 * long press turns on a crosshair that follows later moves, snaps to a data index and shows value
 * boxes; lifting or cancelling hides it. While the crosshair is shown the host EnabledListener
 * gets false, and it gets true again on release.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.UiUtil;
import app.util2.DateTimeUtils;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.RatioUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.util.EnabledListener;
import com.cyvivio.app.market.indexchart.KlinePoint;

import dz.astock.shiji.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 港股资金流向的行情折线图
 */

public final class FundFlowChartView extends View {

    /**
     * Log tag for failures while drawing the date axis.
     */
    private final static String TAG = "FundFloatChartView";

    /**
     * 资金流向线和恒生指数线的颜色
     */
    private int netFundFlowColor, stockLineColor;

    /**
     * view宽高
     */
    private int viewWidth, viewHeight;

    /**
     * 左,右,下 坐标需留出的 空间(从left，right，bottom直接向中心移动)
     */
    private int leftInset, rightInset, bottomInset;

    /**
     * 净流入数据, 恒生指数价格
     */
    private List<KlinePoint> netFundFlowItems, stockItems;

    /**
     * 最大值, 最小值
     */
    private double netMax = 100, netMin = 0, stockMax = 100, stockMin = 0;

    /**
     * 画笔
     */
    private Paint netFundFlowPaint, stockLinePaint, textPaint, gridPaint, crossPaint;

    /**
     * Theme colours for the crosshair lines, the value-box backgrounds, the value text and the
     * date in the info box; crossPaint is recoloured with one of these before each draw.
     */
    private int crossLineColor, crossLineBgColor,
            crossLineTextColor, crossLineTimeColor;

    /**
     * 显示十字线
     */
    private boolean crossLineVisible = false;

    /**
     * 十字线交点x, y
     */
    private float touchX = 0, touchY = 0;

    /**
     * 恒生指数与净流入 小数点的位数显示
     */
    private int stockDecimals = 2, netDecimals = 2;

    /**
     * 左右坐标显示在坐标线上文字的内侧
     */
    private boolean labelsInside = true;

    /**
     * 设置滚动是否拦截监听
     */
    private EnabledListener interceptListener;

    public FundFlowChartView(Context context) {
        super(context);
        initView(context);
    }

    public FundFlowChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FundFlowChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors: creates empty series lists, builds the paints from theme
     * attributes and derives the insets. With labelsInside true, which is the default, the left
     * and right insets are just the padding; otherwise each also gets room for a label about as
     * wide as "#.###". bottomInset reserves one text line plus the bottom padding for the date
     * axis.
     */
    private void initView(Context context) {

        stockItems = new ArrayList<>();
        netFundFlowItems = new ArrayList<>();

        netFundFlowColor = ViewUtils.getThemeColor(context, R.attr.hshk_net_fund_flow_line);
        stockLineColor = ViewUtils.getThemeColor(context, R.attr.hshk_stock_line);

        // 资金净流入折线画笔
        netFundFlowPaint = new Paint();
        netFundFlowPaint.setStyle(Paint.Style.STROKE);
        netFundFlowPaint.setColor(netFundFlowColor);
        netFundFlowPaint.setAntiAlias(true);
        netFundFlowPaint.setStrokeWidth(ViewUtils.dpToPx(context, 1f));

        stockLinePaint = new Paint();
        stockLinePaint.setStyle(Paint.Style.STROKE);
        stockLinePaint.setColor(stockLineColor);
        stockLinePaint.setAntiAlias(true);
        stockLinePaint.setStrokeWidth(ViewUtils.dpToPx(context, 1f));

        // 文字画笔
        textPaint = new Paint();
        textPaint.setTextSize(ViewUtils.spToPx(context, 12));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(ViewUtils.getThemeColor(context, R.attr.hshk_fund_coordinate_text));
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(ViewUtils.dpToPx(context, 1f));

        // 网格线画笔
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(ViewUtils.getThemeColor(context, R.attr.hshk_fund_coordinate_line));
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(ViewUtils.dpToPx(context, 1f));

        //十字线画笔
        crossLineColor = ViewUtils.getThemeColor(context, R.attr.hshk_fund_cross_line);
        crossLineBgColor = ViewUtils.getThemeColor(context, R.attr.hshk_fund_cross_line_bg);
        crossLineTextColor = ViewUtils.getThemeColor(context, R.attr.hshk_fund_cross_line_text);
        crossLineTimeColor = ViewUtils.getThemeColor(context, R.attr.hshk_fund_cross_line_time_text);

        crossPaint = new Paint();
        crossPaint.setTextSize(ViewUtils.spToPx(context, 12));
        crossPaint.setStyle(Paint.Style.FILL);
        crossPaint.setColor(crossLineColor);
        crossPaint.setAntiAlias(true);
        crossPaint.setStrokeWidth(ViewUtils.dpToPx(context, 1f));

        int mathSignWidth = (int) textPaint.measureText("#.###") + 1;
        leftInset = getPaddingLeft();
        leftInset += (labelsInside ? 0 : mathSignWidth);
        rightInset = getPaddingEnd();
        rightInset += (labelsInside ? 0 : mathSignWidth);
        bottomInset = (int) (ViewUtils.getTextHeight(textPaint) + 0.5f);
        bottomInset += getPaddingBottom();

        // The context is cast directly, so it must implement EnabledListener; a long press then
        // shows the crosshair and reports false to the host.
        interceptListener = (EnabledListener) context; //宿主提供的拦截监听
        setOnLongClickListener(v -> {
            crossLineVisible = true;
            postInvalidate();
            setNeedIntercept(false);
            return true;
        });
    }

    /**
     * Passes the flag to the host listener, if there is one: false while the crosshair is shown,
     * true once the finger lifts or the gesture is cancelled.
     */
    private void setNeedIntercept(boolean isNeed) {
        if (interceptListener != null)
            interceptListener.onEnabledChanged(isNeed);
    }

    /**
     * Draw order sets the layering: grid and labels first, then the index line, the net flow line
     * over it, and the crosshair and info box on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawGrid(canvas);

        drawStockLine(canvas);
        drawNetFundFlowLine(canvas);

        if (crossLineVisible)
            drawCrossHair(canvas);
    }

    /**
     * Both measuring and size changes cache the dimensions that every drawing step reads.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
    }

    /**
     * ACTION_DOWN always records the touch point, so a long press opens the crosshair where the
     * finger is; moves update it only while the crosshair is shown. Calling super keeps the View's
     * own long-press detection running, which is what turns the crosshair on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (crossLineVisible) {//十字线已出现时才跟随移动
                    touchX = event.getX();
                    touchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                crossLineVisible = false; //松开时取消十字线
                // Hand touch interception back to the host.
                setNeedIntercept(true);
                break;
        }
        postInvalidate(); //统一到重绘
        return super.onTouchEvent(event);
    }

    /**
     * Copies the points into the view's own list, so later changes to the caller's list do not
     * reach the chart. When the list is empty or all NaN, computeValueRange returns its sentinels
     * and the previous netMax and netMin are kept.
     */
    public void setNetFundFlowLineList(List<KlinePoint> netFundFlowLineList) {
        netFundFlowItems.clear();
        netFundFlowItems.addAll(netFundFlowLineList);

        double[] minAndMax = computeValueRange(netFundFlowItems);
        if (minAndMax[0] != -Double.MAX_VALUE) this.netMax = minAndMax[0];
        if (minAndMax[1] != Double.MAX_VALUE) this.netMin = minAndMax[1];

        String maxText = NumberUtils.formatCompactPlain(netMax, netDecimals, true);
        // Only when labels sit outside the grid does the left inset widen, to the width of the
        // formatted netMax label plus 1px.
        if (!labelsInside) leftInset = getPaddingLeft() + (int) textPaint.measureText(maxText) + 1;
        postInvalidate();

    }

    /**
     * Same flow as setNetFundFlowLineList for the index series; the right inset widens only for
     * outside labels.
     */
    public void setStockLineList(List<KlinePoint> stockLineList) {
        stockItems.clear();
        stockItems.addAll(stockLineList);

        double[] minAndMax = computeValueRange(stockItems);
        if (minAndMax[0] != -Double.MAX_VALUE) this.stockMax = minAndMax[0];
        if (minAndMax[1] != Double.MAX_VALUE) this.stockMin = minAndMax[1];

        if (!labelsInside)
            rightInset = getPaddingEnd()
                    + (int) textPaint.measureText(RatioUtils.formatDefault(stockMax, stockDecimals)) + 1;
        postInvalidate();
    }

    /**
     * 画网格
     */
    private void drawGrid(Canvas canvas) {

        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();

        // Rows split the padded height into four bands; ySteps is the column width between the
        // insets. Integer division drops remainders, e.g. height 403 with no padding gives verStep
        // 100, so the last row line sits at 400.
        int verStep = (viewHeight - paddingTop - getPaddingBottom()) / 4;
        int ySteps = (viewWidth - leftInset - rightInset) / 4;

        // 纵坐标分4等分，共5个刻度
        double netStep = Math.abs(netMax - netMin) / 4;
        // Row i is labelled max minus i steps, e.g. max 100 and min 20 give labels 100, 80, 60,
        // 40, 20.
        double stockStep = Math.abs(stockMax - stockMin) / 4;

        int dpv = ViewUtils.dpToPx(getContext(), 2f);
        int signWordWidth = dpv;

        for (int i = 0; i < 5; i++) {

            // The top edge gets no horizontal line; rows 1 to 4 are drawn at verStep * i measured
            // from the view top, not offset by the top padding.
            if (i != 0)
                canvas.drawLine(leftInset, verStep * i, viewWidth - rightInset, verStep * i,
                        gridPaint);

            //绘制坐标文本
            String netFundFloatStr = NumberUtils.formatCompactPlain(netMax - netStep * i, netDecimals, true);
            String stockIndexStr = RatioUtils.formatDefault(stockMax - stockStep * i, stockDecimals);

            // With labels inside, each right label is shifted left by its own width plus 2dp, so
            // it ends 2dp inside the right grid edge; otherwise only the 2dp offset applies.
            if (labelsInside)
                signWordWidth = (int) textPaint.measureText(stockIndexStr) + ViewUtils.dpToPx(getContext(), 2f);

            // The first row's baseline sits at the top padding, and the last row prints netMin
            // directly instead of netMax minus four steps.
            if (i == 0) /*补齐第一个*/
                canvas.drawText(netFundFloatStr, paddingLeft, paddingTop, textPaint);
            else if (i != 4) {
                canvas.drawText(netFundFloatStr, paddingLeft, verStep * i,
                        textPaint);
            } else { //补齐最后一个
                netFundFloatStr = NumberUtils.formatCompactPlain(netMin, netDecimals, true);
                canvas.drawText(netFundFloatStr, paddingLeft, verStep * i,
                        textPaint);
            }

            if (i == 0) {
                canvas.drawText(stockIndexStr, viewWidth - rightInset - signWordWidth, paddingTop,
                        textPaint);
            } else if (i != 4) {
                canvas.drawText(stockIndexStr, viewWidth - rightInset - signWordWidth, verStep * i,
                        textPaint);
            } else {
                stockIndexStr = RatioUtils.formatDefault(stockMin, stockDecimals);
                canvas.drawText(stockIndexStr, viewWidth - rightInset - signWordWidth, verStep * i,
                        textPaint);
            }
        }

        // 竖直网格线
        for (int i = 0; i < 5; i++) {
            // Five vertical lines on the column boundaries, e.g. 400px between insets gives x
            // offsets 0, 100, 200, 300 and 400.
            canvas.drawLine(leftInset + ySteps * i, paddingTop, leftInset + ySteps * i,
                    viewHeight - bottomInset, gridPaint);
        }

        drawDateAxis(canvas, ySteps);
    }

    /**
     * 画x轴的日期
     */
    private void drawDateAxis(Canvas canvas, int ySteps) {

        // Dates come from the index series when it has points, otherwise from the net flow series.
        List<KlinePoint> items;
        if (stockItems.size() > 0)
            items = stockItems;
        else
            items = netFundFlowItems;

        int length = items.size();
        // index is the spacing used for the three middle labels, rounded up for lists of 12 or
        // more that are not a multiple of 4. E.g. 22 points: 22/4 = 5, plus 1 = 6, so the labels
        // use indices 0, 6, 12, 18 and 21.
        int index = length / 4;

        if (length >= 12 && (length % 4) > 0)
            index += 1;

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.CHINA);
        for (int i = 0; i < 5; i++) {
            try {

                KlinePoint klineItem;

                int currIndex;

                // The last label always uses the final point; with an empty list items.get throws,
                // and that label is logged and skipped.
                if (i == 0) currIndex = 0;
                else if (i == 4) currIndex = length - 1;
                else currIndex = (index * i);

                klineItem = items.get(currIndex);

                // The point's code field is parsed as a date-time string and shown as month/day.
                String dateStr = sdf.format(DateTimeUtils.parseDateTimeToDate(klineItem.code));

                float x = ySteps * i;
                // The first label starts at its column line, the middle ones are centred on theirs
                // and the last one ends at the right grid edge; every baseline is the view's
                // bottom edge.
                if (i != 0) {
                    float textWidth = textPaint.measureText(dateStr);
                    x = i != 4 ? x - textWidth / 2f : x - textWidth;
                }
                canvas.drawText(dateStr, leftInset + x, viewHeight, textPaint);

            } catch (Exception ex) {
                PrintUtils.debugLogger.e(TAG, "绘制底部日期异常：" + ex.toString());
            }
        }
    }

    /**
     * 绘制资金净流入折线
     */
    private void drawNetFundFlowLine(Canvas canvas) {
        drawLineSeries(canvas, netFundFlowItems, netMax, netMin, netFundFlowPaint);
    }

    /**
     * 绘制恒生指数折线
     */
    private void drawStockLine(Canvas canvas) {
        drawLineSeries(canvas, stockItems, stockMax, stockMin, stockLinePaint);
    }

    /**
     * Pixel distance between consecutive points, taken from the longer series so both lines share
     * x positions; e.g. 400px between insets and 5 points gives 100px. With zero or one point the
     * full width is returned.
     */
    private float getLineWidth() {

        int itemInterval = Math.max(netFundFlowItems.size(), stockItems.size()) - 1;
        float interval = viewWidth - leftInset - rightInset;

        if (itemInterval > 0) //只有一个点时不再等分
            interval = interval / itemInterval;

        return interval;
    }

    /**
     * 绘制十字线
     */
    private void drawCrossHair(Canvas canvas) {

        int graphHeight = viewHeight - getPaddingTop() - bottomInset;
        int graphWidth = viewWidth - leftInset - rightInset;

        int paddingTop = getPaddingTop();

        //上下左右顶死限制
        float crossX = touchX;
        if (crossX <= leftInset) crossX = leftInset;
        else if (crossX >= viewWidth - rightInset) crossX = viewWidth - rightInset;

        float crossY = touchY;
        if (crossY <= paddingTop) crossY = paddingTop;
        else if (crossY >= viewHeight - bottomInset) crossY = viewHeight - bottomInset;

        //记算x坐标点
        int indexXPoint = (int) ((crossX - leftInset) / getLineWidth());
        // indexXPoint is floored, so the crosshair snaps to the point at or left of the finger:
        // with 100px spacing and crossX 250px past leftInset the index is 2, and the vertical line
        // sits at leftInset + 200.
        float pointX = leftInset + getLineWidth() * indexXPoint;

        //记算y坐标点值
        float pointY = crossY - getPaddingTop();
        // Inverts mapToPoint's scale at the finger's height, not at the data point: pointY 0 gives
        // netMax and graphHeight gives netMin. E.g. netMax 100, netMin 0, graphHeight 200 and
        // pointY 50 give 75.
        double netPrice = (netMax - netMin) * (1f - pointY / graphHeight) + netMin;
        String netPriceStr = NumberUtils.formatCompactPlain(netPrice, netDecimals, true);

        pointY = crossY - getPaddingTop();
        // Same inversion on the index scale, for the right-hand value box.
        double stockPrice = (1f - pointY / graphHeight) * (stockMax - stockMin) + stockMin;
        String stockPriceStr = RatioUtils.formatDefault(stockPrice, stockDecimals);

        //记算坐标值(和文字宽)
        float headTextY = ViewUtils.getTextHeight(textPaint);
        float netFloatWidth = textPaint.measureText(netPriceStr);
        float stockWidth = textPaint.measureText(stockPriceStr);

        // 绘制十字线主图
        crossPaint.setColor(crossLineColor);
        // The horizontal line follows the finger's clamped y, while the vertical line uses the
        // snapped pointX.
        canvas.drawLine(leftInset, crossY, viewWidth - rightInset, crossY, crossPaint);
        canvas.drawLine(pointX, paddingTop, pointX, viewHeight - bottomInset, crossPaint);

        /*绘制数值及背景*/
        crossPaint.setColor(crossLineBgColor);
        // The left box holds the net flow value against the left grid edge and the right box holds
        // the index value against the right edge, each padded 5px around one text height centred
        // on crossY.
        canvas.drawRoundRect(leftInset, crossY - headTextY / 2f - 5,
                leftInset + netFloatWidth + 5, crossY + headTextY / 2f + 5, 5f, 5f, crossPaint);
        canvas.drawRoundRect(viewWidth - rightInset - 5 - stockWidth, crossY - headTextY / 2f - 5,
                viewWidth - rightInset, crossY + headTextY / 2f + 5, 5f, 5f, crossPaint);

        crossPaint.setColor(crossLineTextColor);
        canvas.drawText(netPriceStr, leftInset + 5,
                crossY + headTextY / 4f + 5, crossPaint);
        canvas.drawText(stockPriceStr, viewWidth - rightInset - stockWidth,
                crossY + headTextY / 4f + 5, crossPaint);

        /*绘制信息框*/
        int infoRectWidth = ViewUtils.dpToPx(getContext(), 150);
        int infoRectHeight = ViewUtils.dpToPx(getContext(), 60);
        int infoPaddingWidth = ViewUtils.dpToPx(getContext(), 45);
        int paddingWidth = ViewUtils.dpToPx(getContext(), 8);

        RectF infoRectF = new RectF();

        //记算信息框绘制进左还是右
        if (crossX >= leftInset + (graphWidth / 2f)) { //进左边
            infoRectF.left = (crossX - infoPaddingWidth) - infoRectWidth;
            infoRectF.right = crossX - infoPaddingWidth;
        } else { //进右边
            infoRectF.left = crossX + infoPaddingWidth;
            infoRectF.right = infoRectF.left + infoRectWidth;
        }

        // The box sits above crossY unless crossY is within one box height of the view top; then
        // it is pinned just under the top padding.
        infoRectF.top = crossY <= infoRectHeight ? paddingTop : crossY - infoRectHeight;
        infoRectF.bottom = crossY <= infoRectHeight ? paddingTop + infoRectHeight : crossY;

        //添加内部三个文字
        double currencyPrice = (netFundFlowItems.size() > indexXPoint
                ? netFundFlowItems.get(indexXPoint).price : 0);
        // Both values come from the snapped index; a series too short to have that index shows 0.
        double stcokPrice = (stockItems.size() > indexXPoint
                ? stockItems.get(indexXPoint).price : 0f);

        // A NaN net flow shows "--", and positive values get a leading "+".
        String currencyPriceStr = Double.isNaN(currencyPrice) ? "--" :
                ((currencyPrice > 0 ? "+" : "") +
                        NumberUtils.formatCompactPlain(currencyPrice, netDecimals, true));
        String stockPriceTex = RatioUtils.formatDefault(stcokPrice, stockDecimals);

        // The date comes from the index series at that index, then from the net flow series, and
        // otherwise an empty string is parsed.
        String dateStr = stockItems.size() > indexXPoint
                ? stockItems.get(indexXPoint).code
                : (netFundFlowItems.size() > indexXPoint
                ? netFundFlowItems.get(indexXPoint).code : "");
        // Formatted as year/month/day followed by the weekday name, in the Chinese locale.
        dateStr = new SimpleDateFormat("yyyy/MM/dd E", Locale.CHINA)
                .format(DateTimeUtils.parseDateTimeToDate(dateStr));

        //绘制框
        crossPaint.setColor(crossLineBgColor);
        canvas.drawRoundRect(infoRectF, 5, 5, crossPaint);

        //绘制内部文字
        crossPaint.setColor(crossLineTimeColor);
        // The box height is split into thirds, each baseline 8dp above the bottom of its third:
        // the centred date first, then the net flow row, then the index row.
        float textWidth = crossPaint.measureText(dateStr);
        canvas.drawText(dateStr, infoRectF.left + (infoRectWidth - textWidth) / 2f,
                infoRectF.top + infoRectHeight / 3f - paddingWidth, crossPaint);

        crossPaint.setColor(crossLineTextColor);
        canvas.drawText(ViewUtils.getString(getContext(), R.string.hshk_net_fund_flow),
                infoRectF.left + paddingWidth,
                infoRectF.top + 2 * (infoRectHeight / 3f) - paddingWidth, crossPaint);
        canvas.drawText(ViewUtils.getString(getContext(), R.string.hshk_hsi),
                infoRectF.left + paddingWidth, infoRectF.top + infoRectHeight / 3f * 3 - paddingWidth,
                crossPaint);

        //绘制指数值
        float floatTextWidth = crossPaint.measureText(currencyPriceStr);
        // The net flow value is right-aligned in its row and coloured by UiUtil.getTrendColor for
        // that value; the index value uses the date colour.
        int priceColor = UiUtil.getTrendColor(getContext(), currencyPrice);
        crossPaint.setColor(priceColor);
        canvas.drawText(currencyPriceStr, infoRectF.right - floatTextWidth - paddingWidth,
                infoRectF.top + 2 * (infoRectHeight / 3f) - paddingWidth, crossPaint);

        float timeTextWidth = crossPaint.measureText(stockPriceTex);
        crossPaint.setColor(crossLineTimeColor);
        canvas.drawText(stockPriceTex, infoRectF.right - timeTextWidth - paddingWidth,
                infoRectF.top + infoRectHeight / 3f * 3 - paddingWidth, crossPaint);
    }

    /**
     * 绘制折线
     */
    private void drawLineSeries(Canvas canvas, List<KlinePoint> items,
                                double max, double min, Paint paint) {

        // Builds one path through every point in list order, with moveTo at index 0 and lineTo
        // after it; an empty list leaves an empty path.
        Path path = new Path();
        PointF pivot = new PointF();

        int size = items.size();

        for (int i = 0; i < size; i++) {

            KlinePoint item = items.get(i);

            mapToPoint(item.price, i, max, min, pivot);

            if (i == 0) path.moveTo(pivot.x, pivot.y);
            else path.lineTo(pivot.x, pivot.y);
        }

        canvas.drawPath(path, paint);
    }

    /**
     * 线图项目取得坐标, 无效值落在底边
     */
    private void mapToPoint(double amount, int position, double max, double min, PointF point) {

        // max maps to the top padding and min to the plot bottom: e.g. max 100, min 0, graphHeight
        // 200 and amount 75 give fill 50, so y is the top padding plus 50; x is leftInset plus
        // position times getLineWidth.
        int graphHeight = viewHeight - getPaddingTop() - bottomInset;
        double fill = Double.isNaN(amount) ? graphHeight :
                (graphHeight * (1 - (amount - min) / (max - min)));

        point.set(leftInset + getLineWidth() * position, (float) (getPaddingTop() + fill));
    }

    /**
     * Updates the stored colours and both line paints without requesting a redraw, so the change
     * appears on the next draw.
     */
    public void setLineColors(int fundFlowColor, int stockLineColor) {

        this.netFundFlowColor = fundFlowColor;
        this.stockLineColor = stockLineColor;
        netFundFlowPaint.setColor(netFundFlowColor);
        stockLinePaint.setColor(stockLineColor);
    }

    /**
     * 计算数据的最大值和最小值, 两者相等时上下各扩展一半
     *
     * @param items 数据列表
     * @return double[] [0] 最大值, [1] 最小值
     */
    private double[] computeValueRange(List<KlinePoint> items) {

        // Starts from opposite extremes so any real value replaces them; NaN entries are skipped,
        // and if none are counted the sentinels are returned and callers keep their old bounds.
        double h = -Double.MAX_VALUE;
        double l = Double.MAX_VALUE;

        for (KlinePoint price : items) {

            if (Double.isNaN(price.price)) continue;

            h = Math.max(h, price.price);
            l = Math.min(l, price.price);
        }

        // E.g. a single value 10 gives max 15 and min 5, while -10 gives -5 and -15, because the
        // absolute half is used.
        if (h == l) {
            double half = h / 2;
            h += Math.abs(half);
            l -= Math.abs(half);
        }

        return new double[]{h, l};
    }

}
