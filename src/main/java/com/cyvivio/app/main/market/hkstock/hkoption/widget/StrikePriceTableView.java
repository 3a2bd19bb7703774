/*
 * Draws the strike-price column beside the option grid, one string per row, on the
 * BivariateTableView loop. drawRow lays down, in order, the background, the divider, the bold
 * divider at selectedLinePosition and the selection highlight, so each later layer covers the
 * earlier ones. drawCell adds an inset box behind the boundary row's text, then draws the text.
 * setData stores the boundary before setItems, and setSelectedPosition only moves the highlight
 * and redraws.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import app.util2.ViewUtils;

import com.cyvivio.app.widget.BivariateTableView;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 期权界面行权价列表
 */
public class StrikePriceTableView extends BivariateTableView<String> {

    private int padding;
    //加粗的线宽
    private int strokeWidth;
    //默认分割线高度1px
    private int dividerHeight;

    //背景色
    private int layoutBgColor;
    //分割线颜色
    private int listDivideColor;
    //均值期权分割线颜色
    private int avgOptionDivideColor;
    //选中颜色
    private int selectedItemColor;
    //均值期权底色
    private int itemBgColor;
    //选中行的index
    private int selectedPosition;
    //均值变正数的脚标
    private int selectedLinePosition;

    public StrikePriceTableView(Context context) {
        super(context);
    }

    public StrikePriceTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrikePriceTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeItemWidth() {
        // OptionTableView subtracts this same width from the screen width before splitting the
        // rest into four cells, so the two columns add up to the screen width, short only by
        // integer-division rounding.
        return (int) ViewUtils.getDimension(getContext(), R.dimen.hk_option_line_width);
    }

    @Override
    protected int computeItemHeight() {
        return (int) ViewUtils.getDimension(getContext(), R.dimen.hk_option_line_height);
    }

    @Override
    protected void initLayout(Context context) {
        // Inset on each side of the boundary row's background box in drawCell.
        padding = ViewUtils.dpToPx(this.context, 5f);

        strokeWidth = ViewUtils.dpToPx(getContext(), 2f);
        dividerHeight = 1;

        itemBgColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_strike_price_item_bg);
        textColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_list_item_title);
        avgOptionDivideColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_avg_option_divide);
        layoutBgColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_strike_price_layout_bg);
        selectedItemColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_list_item_selected);
        listDivideColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_list_divide);

        selectedPosition = -1;
        selectedLinePosition = -1;
    }

    /**
     * The boundary index is stored before setItems so the redraw it triggers already draws the
     * bold divider and box; -1 draws neither.
     */
    public void setData(List<String> data, int selectedLinePosition) {
        this.selectedLinePosition = selectedLinePosition;
        setItems(data, 1);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        postInvalidate();
    }

    @Override
    protected void drawRow(Canvas canvas, int top, int position, int width, Paint paint, String data) {
        // The fill and dividers reach 1dp past the width passed in.
        width = width + ViewUtils.dpToPx(getContext(), 1f);

        paint.setColor(layoutBgColor);
        // The background is painted on every row before the other layers.
        canvas.drawRect(0, top, width, top + getItemHeight(), paint);

        paint.setColor(listDivideColor);
        canvas.drawRect(0, top + getItemHeight() - dividerHeight, width, top + getItemHeight(), paint);
        //加粗分割线
        if (selectedLinePosition != -1 && position == selectedLinePosition) {
            paint.setColor(avgOptionDivideColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRect(0, top + getItemHeight() - strokeWidth, width, top + getItemHeight(), paint);
        }
        //选中
        if (selectedPosition != -1 && selectedPosition == position) {
            // Drawn last so it sits over the background and both dividers.
            paint.setColor(selectedItemColor);
            canvas.drawRect(0, top, width, top + getItemHeight(), paint);
        }
    }

    @Override
    protected void drawCell(Canvas canvas, int left, int top, int row, int position, Paint paint, String data) {
        // Tested against row, not position, because position here is the column index.
        if (selectedLinePosition != -1 && row == selectedLinePosition) {
            fillPaint.setColor(itemBgColor);
            // Uses fillPaint, so the text paint only gets its color below; e.g. a 120x48px cell
            // with 15px padding gives a 90x18px box.
            canvas.drawRect(left + padding, top + padding, left + getItemWidth() - padding, top + getItemHeight() - padding, fillPaint);
        }
        paint.setColor(textColor);
        fitTextSize(data, paint);
        PointF pointF = getTextPosition(data, left, top);
        canvas.drawText(data, pointF.x, pointF.y, paint);
    }
}
