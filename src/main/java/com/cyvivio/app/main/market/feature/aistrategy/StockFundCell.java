/*
 * Binds StockFund values into the TextViews of a quote table's right-hand columns. bindCell sets
 * the text size, resolves the column name to an index and hands the view to a ColumnRenderer. The
 * renderer sets a default color and then, per column index, the text and color for price, rise
 * rate, short and mid signals, and week, month and year rises.
 */
package com.cyvivio.app.main.market.feature.aistrategy;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.RatioUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.feature.entity.StockFund;
import com.cyvivio.app.widget.quote.QuoteDataProvider;
import com.cyvivio.app.widget.quote.QuoteRightColumnAdapter;

import dz.astock.shiji.R;

/**
 * 股票资金列表单元格设置器
 */

public class StockFundCell extends QuoteRightColumnAdapter<StockFund> {
    /**
     * One renderer is shared by every cell this adapter binds, and its titleAttr is set again
     * before each render.
     */
    private ColumnRenderer renderer = new ColumnRenderer();
    public StockFundCell(Context context, QuoteDataProvider<StockFund> dataProvider) {
        super(context, dataProvider);
    }

    @Override
    protected boolean bindCell(View view, int row, StockFund data, String column) {
        TextView tvView = (TextView) view;
        tvView.setTextSize(getTextSize());

        // columnIndexOf turns the column name into the index that the renderer's switch uses.
        int columnIndex = columnIndexOf(column);
        renderer.titleAttr = getColumnCount();
        return renderer.renderColumn(context, tvView, columnIndex, data);
    }

    /**
     * Subclasses can override the size; TextView.setTextSize(float) reads this value as sp.
     */
    protected float getTextSize() {
        return 14;
    }

    /**
     * Static and public, so it can render StockFund columns into any TextView outside this
     * adapter.
     */
    public static class ColumnRenderer {
        int titleAttr = R.attr.quote_list_item_title;

        public boolean renderColumn(Context context, TextView view, int column, StockFund item) {
            // A titleAttr of 0 falls back to quote_list_item_title. A column index outside 1–7
            // keeps this color and leaves the text unchanged.
            view.setTextColor(UiUtil.getThemeAttrColor(context,
                    titleAttr == 0 ? R.attr.quote_list_item_title : titleAttr));

            // Computed before the switch from the price against the last close. Only column 1 uses
            // this value; columns 5–7 recompute it from their own rise values.
            int cMarket = UiUtil.getTrendColorByIndex(context,
                    RatioUtils.getChange(item.price, item.lastClose), R.attr.strategy_ai_list_other_text);
            // Default signal color, replaced when the code matches one of the cases below.
            int cShortAndMid = ViewUtils.getAttrColor(context, R.attr.market_hot_short_mid_triangle);

            switch (column) {
                case 1:
                    view.setTextColor(cMarket);
                    // Price is shown with two decimals in the trend color worked out above.
                    view.setText(RatioUtils.formatDefault(item.price, 2));
                    break;
                case 2: {
                    // Rise rate is shown signed with two decimals and colored by its own sign
                    // through getTrendColor.
                    view.setText(RatioUtils.formatSignedAmount(item.riseRate, 2));
                    view.setTextColor(UiUtil.getTrendColor(context, item.riseRate));
                    break;
                }
                case 3:
                {
                    String iSourceText = "";
                    // Codes "0" to "3" map to a symbol and its color. Any other code leaves the
                    // text empty and the color at the triangle default. iShort must not be null,
                    // because a switch on a null String throws NullPointerException.
                    switch (item.iShort) {
                        case "1":
                            iSourceText = "▼";//倒三角
                            cShortAndMid = ViewUtils.getAttrColor(context, R.attr.market_hot_short_mid_inverted_triangle);
                            break;
                        case "2":
                            iSourceText = "●";//圆点
                            cShortAndMid = ViewUtils.getAttrColor(context, R.attr.market_hot_short_mid_circle);
                            break;
                        case "3":
                            iSourceText = "■";//正方形
                            cShortAndMid = ViewUtils.getAttrColor(context, R.attr.market_hot_short_mid_just_square);
                            break;
                        case "0":
                            iSourceText = "▲";//正三角
                            cShortAndMid = ViewUtils.getAttrColor(context, R.attr.market_hot_short_mid_triangle);
                            break;
                        default:
                            break;

                    }
                    view.setText(iSourceText);
                    view.setTextColor(cShortAndMid);
                }
                    break;
                case 4: {
                    String iSourceText = "";
                    // Same code-to-symbol mapping as the short signal, applied to the mid field
                    // under the same non-null rule.
                    switch (item.mid) {
                        case "1":
                            iSourceText = "▼";//倒三角
                            cShortAndMid = ViewUtils.getAttrColor(context, R.attr.market_hot_short_mid_inverted_triangle);
                            break;
                        case "2":
                            iSourceText = "●";//圆点
                            cShortAndMid = ViewUtils.getAttrColor(context, R.attr.market_hot_short_mid_circle);
                            break;
                        case "3":
                            iSourceText = "■";//正方形
                            cShortAndMid = ViewUtils.getAttrColor(context, R.attr.market_hot_short_mid_just_square);
                            break;
                        case "0":
                            iSourceText = "▲";//正三角
                            cShortAndMid = ViewUtils.getAttrColor(context, R.attr.market_hot_short_mid_triangle);
                            break;
                        default:
                            break;

                    }
                    view.setText(iSourceText);
                    view.setTextColor(cShortAndMid);
                }
                    break;
                // Columns 5–7 share one pattern: each rise is shown signed with two decimals and
                // colored by its own trend, with quote_list_item_title passed as the attribute.
                case 5: {//近一周涨幅
                    view.setText(RatioUtils.formatSignedAmount(item.weekRise, 2));
                    cMarket = UiUtil.getTrendColorByIndex(context, item.weekRise, R.attr.quote_list_item_title);
                    view.setTextColor(cMarket);
                    break;
                }
                case 6: {//近一月涨幅
                    view.setText(RatioUtils.formatSignedAmount(item.monthRise, 2));
                    cMarket = UiUtil.getTrendColorByIndex(context, item.monthRise, R.attr.quote_list_item_title);
                    view.setTextColor(cMarket);
                    break;
                }
                case 7: {//近一年涨幅
                    view.setText(RatioUtils.formatSignedAmount(item.annualRise, 2));
                    cMarket = UiUtil.getTrendColorByIndex(context, item.annualRise, R.attr.quote_list_item_title);
                    view.setTextColor(cMarket);
                    break;
                }
            }
            // Returns true for every column, including ones the switch does not handle.
            return true;
        }
    }

}
