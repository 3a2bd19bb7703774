/*
 * Draws a nine-column options quote grid on top of the BivariateTableView drawing loop, with one
 * Option per row: drawRow paints each row's background layers and drawCell picks and formats one
 * field per column. When showAverageMode is set, the column order is the mirror of the normal
 * order, and the change column sits at index 4 in both. setData is the only place that stores the
 * mode and the boundary row, and it does so before handing the list to setItems.
 * setSelectedPosition only moves the highlight and redraws. The market value column needs
 * setSimpleStock to have been called first; otherwise it shows a dash.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import app.util.OptionalStockUtil;
import app.util2.RatioUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.user.bean.OptionStock;
import com.cyvivio.app.widget.BivariateTableView;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 期权列表
 */
public class OptionTableView extends BivariateTableView<Option> {

    /**
     * Underlying stock whose holding formatMarketValue looks up; while null, the market value
     * column shows a dash.
     */
    private SimpleStock simpleStock;
    /**
     * Picks the column order in drawCell and which side of selectedLinePosition drawRow tints.
     */
    private boolean showAverageMode;
    //均值期权背景色
    private int avgOptionBgColor;
    //列表背景色
    private int canvasColor;
    //分割线颜色
    private int listDivideColor;
    //均值期权分割线颜色
    private int avgOptionDivideColor;
    //选中颜色
    private int selectedItemColor;
    //加粗的线宽
    private int strokeWidth;
    //默认分割线高度1px
    private int dividerHeight;
    //选中行的index
    private int selectedPosition;
    //均值变正真的线位置
    private int selectedLinePosition = -1;

    public OptionTableView(Context context) {
        super(context);
    }

    public OptionTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeItemWidth() {
        //屏幕宽度减去行权价列宽后四等分
        int dp1px = (int) ViewUtils.getDimension(getContext(), R.dimen.hk_option_line_width);
        // The strike-price column (StrikePriceTableView uses the same dimension) is taken off the
        // screen width, and four option cells share the rest; e.g. 1080px screen and 120px column
        // give (1080 - 120) / 4 = 240px per cell.
        return (getContext().getResources().getDisplayMetrics().widthPixels - dp1px) / 4;
    }

    @Override
    protected int computeItemHeight() {
        return (int) ViewUtils.getDimension(getContext(), R.dimen.hk_option_line_height);
    }

    @Override
    protected void initLayout(Context context) {
        avgOptionBgColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_avg_option_bg);
        textColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_list_item_title);
        avgOptionDivideColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_avg_option_divide);
        selectedItemColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_list_item_selected);
        listDivideColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_list_divide);
        canvasColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_bg);
        strokeWidth = ViewUtils.dpToPx(getContext(), 2f);
        dividerHeight = 1;
        // Both indexes start at -1, so no highlight or boundary is drawn until setSelectedPosition
        // or setData supply one.
        selectedPosition = -1;
        selectedLinePosition = -1;
    }

    @Override
    protected int getCanvasColor() {
        return canvasColor;
    }

    /**
     * Mode and boundary are stored before setItems so the redraw it triggers already uses them;
     * selectedLinePosition of -1 turns the boundary effects off.
     */
    public void setData(List<Option> data, int position, boolean showAverageMode, int selectedLinePosition) {
        this.showAverageMode = showAverageMode;
        this.selectedLinePosition = selectedLinePosition;
        setItems(data, position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // postInvalidate, so this can be called off the UI thread; the highlight moves on the next
        // draw.
        postInvalidate();
    }

    @Override
    protected void drawRow(Canvas canvas, int top, int position, int width, Paint paint, Option data) {
        paint.setAlpha(255);
        //均值期权背景色
        if (selectedLinePosition != -1) {
            // With selectedLinePosition 3, average mode tints rows 0 to 3, and normal mode tints
            // rows 4 onward.
            if ((showAverageMode && position <= selectedLinePosition) || (!showAverageMode && position > selectedLinePosition)) {
                paint.setAlpha(3);
                paint.setColor(avgOptionBgColor);
                canvas.drawRect(0, top, width, top + getItemHeight(), paint);
            }

        }
        //分割线
        paint.setColor(listDivideColor);
        // Thin divider along the bottom edge of every row, dividerHeight pixels tall.
        canvas.drawRect(0, top + getItemHeight() - dividerHeight, width, top + getItemHeight(), paint);
        //均值期权加粗分割线
        if (position == selectedLinePosition && selectedLinePosition != -1) {
            paint.setColor(avgOptionDivideColor);
            paint.setStrokeWidth(strokeWidth);
            // Drawn after the thin divider and sharing its bottom edge, so on the boundary row it
            // covers it with a strokeWidth-tall band.
            canvas.drawRect(0, top + getItemHeight() - strokeWidth, width, top + getItemHeight(), paint);
        }
        //选中
        if (selectedPosition != -1 && selectedPosition == position) {
            // Drawn last so the selection covers the tint and both dividers.
            paint.setColor(selectedItemColor);
            canvas.drawRect(0, top, width, top + getItemHeight(), paint);
        }
    }

    private String formatLastAndOpen(Symbol symbol) {
        int dec = symbol.getDec();
        // Previous close and open, both with the symbol's own decimal count.
        return RatioUtils.formatDefault(symbol.lastClose, dec)
                + " / "
                + RatioUtils.formatDefault(symbol.open, dec);
    }

    private String formatHighLow(Symbol symbol) {
        int dec = symbol.getDec();
        return RatioUtils.formatDefault(symbol.high, dec)
                + " / "
                + RatioUtils.formatDefault(symbol.low, dec);
    }

    private String formatPriceWithVolume(Symbol symbol, long volumeUnit) {
        int priceDec = symbol.getDec();
        // Current volume is divided by the market's volume unit, then formatted with the price's
        // decimal count.
        String volume = RatioUtils.formatAmountUnits(RatioUtils.divide(symbol.currVolume, volumeUnit), priceDec, true, null);
        return RatioUtils.formatDefault(symbol.price, priceDec)
                + "(" + volume + ")";
    }

    private String formatMarketValue(double price) {
        SymbolMark simpleStock = this.simpleStock;
        if (simpleStock != null) {
            // The lookup key is the underlying stock's code, not the option's, so every row
            // multiplies the same holding count by its own price.
            OptionStock stock = OptionalStockUtil.optionStockMap.get(simpleStock.code);
            if (stock != null && !Double.isNaN(price)) {
                // E.g. a holding of 500 at price 1.25 gives 625, shown with 2 decimals.
                double marketValue = stock.number * price;
                return RatioUtils.formatDefault(marketValue, 2);
            }
        }

        return "--";
    }

    @Override
    protected void drawCell(Canvas canvas, int left, int top, int row, int position, Paint paint, Option data) {
        int dec = data.getDec();
        // Looked up for every cell, though only the price-with-volume column uses it.
        long volumeUnit = MarketCache.getVolumeUnit(context, data.market);
        paint.setColor(textColor);
        // Stays "--" for any column whose branch leaves it unset, such as an empty bid or ask.
        String text = "--";
        // Each field sits at column i in average mode and 8 - i otherwise; e.g. hold is column 0
        // in average mode and column 8 in normal mode.
        if ((showAverageMode && position == 0) || (!showAverageMode && position == 8)) {
            text = RatioUtils.formatAmountUnits(data.hold, dec, true, null);

        } else if ((showAverageMode && position == 1) || (!showAverageMode && position == 7)) {
            text = formatMarketValue(data.price);

        } else if ((showAverageMode && position == 2) || (!showAverageMode && position == 6)) {
            text = formatLastAndOpen(data);

        } else if ((showAverageMode && position == 3) || (!showAverageMode && position == 5)) {
            text = RatioUtils.formatAmountCapped(data.volume, dec, true, null);

        } else if ((showAverageMode && position == 4) || (!showAverageMode && position == 4)){
            double change = data.getChange(context);
            text = RatioUtils.formatSignedOrDash(change, dec);
            int colorAttr;
            // NaN or zero change keeps the neutral title color; only a strict sign picks the up or
            // down color.
            if (Double.isNaN(change) || change == 0) {
                colorAttr = R.attr.market_hk_option_list_item_title;
            } else if (change > 0) {
                colorAttr = R.attr.up_color;
            } else {
                colorAttr = R.attr.down_color;
            }
            paint.setColor(ViewUtils.getThemeColor(context, colorAttr));

        } else if ((showAverageMode && position == 5) || (!showAverageMode && position == 3)) {
            // Drawn when at least one of volume or price is present, so the other may render as
            // its NaN form inside the formatter.
            if (!Double.isNaN(data.currVolume) || !Double.isNaN(data.price)) {
                text = formatPriceWithVolume(data, volumeUnit);
            }

        } else if ((showAverageMode && position == 6) || (!showAverageMode && position == 2)) {
            // A zero or NaN bid volume or price leaves "--" in the neutral color.
            if (RatioUtils.isZeroOrNaN(data.buyVolume0) || RatioUtils.isZeroOrNaN(data.buyPrice0)) {
                paint.setColor(ViewUtils.getThemeColor(context, R.attr.market_hk_option_list_item_title));
            } else {
                String b0Volume = RatioUtils.formatAmountUnits(data.buyVolume0, dec, true, null);
                // Bid reads volume before price, while the ask below reads price before volume.
                text = "(" + b0Volume + ")" +
                        RatioUtils.formatDefault(data.buyPrice0, dec);
                paint.setColor(ViewUtils.getThemeColor(context, R.attr.up_color));
            }

        } else if ((showAverageMode && position == 7) || (!showAverageMode && position == 1)) {
            if (RatioUtils.isZeroOrNaN(data.sellVolume0) || RatioUtils.isZeroOrNaN(data.sellPrice0)) {
                paint.setColor(ViewUtils.getThemeColor(context, R.attr.market_hk_option_list_item_title));
            } else {
                String s0Volume = RatioUtils.formatAmountUnits(data.sellVolume0, dec, true, null);
                text = RatioUtils.formatDefault(data.sellPrice0, dec) +
                        "(" + s0Volume + ")";
                paint.setColor(ViewUtils.getThemeColor(context, R.attr.down_color));
            }

        } else if ((showAverageMode && position == 8) || (!showAverageMode && position == 0)) {
            text = formatHighLow(data);
        }

        // The text size is fitted to the cell for every cell, because texts differ in length.
        fitTextSize(text, paint);
        PointF pointF = getTextPosition(text, left, top);
        canvas.drawText(text, pointF.x, pointF.y, paint);
    }

    public void setSimpleStock(SimpleStock simpleStock) {
        // No redraw is requested; the new stock takes effect at the next draw.
        this.simpleStock = simpleStock;
    }
}
