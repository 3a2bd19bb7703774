/*
 * Fills the right-hand columns of a quote list with SjStrategyData, using a layout that the
 * constructor's type fixes for the adapter's life. Mode 1 fills columns 1 to 3 with the max rate,
 * hit time and block name. Any other mode fills columns 1 to 6 with the short and mid status
 * symbols, the price, the rise rate, the hit time and the block name. bindCell sets the text size
 * and turns the column name into an index before handing the cell to the single ColumnStyler.
 * Every cell first gets the title color, which later cases may override.
 */
package com.cyvivio.app.main.market.feature.aistrategy;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.view.View;
import android.widget.TextView;

import app.util.FeatureAccessUtil;
import app.util.UiUtil;
import app.util2.DateTimeUtils;
import app.util2.RatioUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.feature.abnormal.SmartPoolManager;
import com.cyvivio.app.main.market.feature.entity.SjStrategyData;
import com.cyvivio.app.widget.quote.QuoteDataProvider;
import com.cyvivio.app.widget.quote.QuoteRightColumnAdapter;

import dz.astock.shiji.R;

/**
 * 盯盘 - 信号记录、预警池列表设置
 */
public class StrategyItemStyler extends QuoteRightColumnAdapter<SjStrategyData> {
    /**
     * One styler serves every cell, and bindCell overwrites its titleAttr on each call.
     */
    private ColumnStyler styler;

    public StrategyItemStyler(Context context, QuoteDataProvider<SjStrategyData> provider, int type) {
        super(context, provider);
        styler = new ColumnStyler(type);
    }

    public static class ColumnStyler {
        /**
         * Mode 1 selects the warning-pool layout and every other value selects the signal-record
         * layout.
         */
        private int mode;
        int titleAttr = R.attr.quote_list_item_title;

        /**
         * @param mode 信号记录、预警池
         */
        public ColumnStyler(int mode) {
            this.mode = mode;
        }

        /**
         * Always returns true, whichever column was handled.
         */
        public boolean bind(Context context, TextView view, int columnIndex, SjStrategyData item) {
            // A titleAttr of 0 falls back to the default title attribute, and the color is reset
            // so a recycled view does not keep an earlier trend color.
            int colorTitle = UiUtil.getThemeAttrColor(context, titleAttr == 0 ? R.attr.quote_list_item_title : titleAttr);
            view.setTextColor(colorTitle);
            // The change from last close to price is computed for every cell but only colors the
            // price in column 3.
            float priceRise = RatioUtils.change(item.getPrice(), item.getLastClose());
            int i = UiUtil.getTrendColorByIndex(context, priceRise, R.attr.strategy_ai_list_other_text);
            // color_with_hole starts as the triangle color; in columns 1 and 2 an unmatched status
            // leaves the text empty, so this color has nothing to paint.
            int color_with_hole = ViewUtils.getThemeColor(context, R.attr.market_hot_short_mid_triangle);
            if (mode == 1) {
                //预警池
                switch (columnIndex) {
                    // Column indexes with no case here only get the title color, and their text is
                    // not touched.
                    case 1:
                        view.setText(RatioUtils.formatAmount(item.getChooseMaxRate(), 2));
                        view.setTextColor(UiUtil.getTrendColor(context, item.getChooseMaxRate()));
                        break;
                    case 2:
                        // The hit time becomes month-day over hour-minute on two lines, and
                        // setLines(2) reserves room for both.
                        view.setText(DateTimeUtils.reformat(item.getHitTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd\nHH:mm"));
                        view.setLines(2);
                        break;
                    case 3:
                        view.setText(item.getBlockName());
                        break;
                }
            } else {
                //信号记录
                String strName = "";
                // Columns 1 to 6 belong to the signal-record layout; any other index is left with
                // the title color.
                switch (columnIndex) {
                    case 1:
                        // getShort must not return null, because a switch on a null String throws
                        // NullPointerException; "2" gives a circle, "0" an up triangle, "1" a down
                        // triangle and "3" a square, each in its theme color.
                        switch (item.getShort()) {
                            case "2":
                                color_with_hole = ViewUtils.getThemeColor(context, R.attr.market_hot_short_mid_circle);
                                strName = "\u25cf";
                                break;
                            case "0":
                                color_with_hole = ViewUtils.getThemeColor(context, R.attr.market_hot_short_mid_triangle);
                                strName = "\u25b2";
                                break;
                            case "1":
                                color_with_hole = ViewUtils.getThemeColor(context, R.attr.market_hot_short_mid_inverted_triangle);
                                strName = "\u25bc";
                                break;
                            case "3":
                                color_with_hole = ViewUtils.getThemeColor(context, R.attr.market_hot_short_mid_just_square);
                                strName = "\u25a0";
                                break;
                            default:
                                break;

                        }
                        view.setText(strName);
                        view.setTextColor(color_with_hole);
                        break;
                    case 2:

                        // The mid status uses the same mapping from code to symbol and color as
                        // the short status, so both columns read alike.
                        switch (item.getMid()) {
                            case "0":
                                color_with_hole = ViewUtils.getThemeColor(context, R.attr.market_hot_short_mid_triangle);
                                strName = "\u25b2";
                                break;
                            case "2":
                                color_with_hole = ViewUtils.getThemeColor(context, R.attr.market_hot_short_mid_circle);
                                strName = "\u25cf";
                                break;
                            case "1":
                                color_with_hole = ViewUtils.getThemeColor(context, R.attr.market_hot_short_mid_inverted_triangle);
                                strName = "\u25bc";
                                break;
                            case "3":
                                color_with_hole = ViewUtils.getThemeColor(context, R.attr.market_hot_short_mid_just_square);
                                strName = "\u25a0";
                                break;
                            default:
                                break;
                        }
                        view.setText(strName);
                        view.setTextColor(color_with_hole);
                        break;
                    case 3:
                        // Access is checked per item through the type code of its indexType; with
                        // access the mask filter is cleared, since a recycled view may still hold
                        // the blur.
                        boolean notShowFuzzy = FeatureAccessUtil.hasAccess(context, SmartPoolManager.helper.getTypeCode(item.getIndexType()));
                        if (notShowFuzzy) {
                            // 已开通
                            view.getPaint().setMaskFilter(null);
                        } else {
                            // 未开通，价格模糊显示
                            float radius = ViewUtils.dpToPx(context, 5.0F);
                            // BlurMaskFilter is not drawn under hardware acceleration, so the view
                            // is switched to a software layer first.
                            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
                            view.getPaint().setMaskFilter(filter);
                        }
                        // The price takes the trend color of its change from last close, as
                        // computed above.
                        view.setTextColor(i);
                        view.setText(RatioUtils.formatDefault(item.getPrice(), 2));
                        break;
                    case 4:
                        view.setText(RatioUtils.formatAmount(item.getRiseRate(), 2));
                        view.setTextColor(UiUtil.getTrendColor(context, item.getRiseRate()));
                        break;
                    case 5:
                        view.setText(DateTimeUtils.reformat(item.getHitTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd\nHH:mm"));
                        view.setLines(2);
                        break;
                    case 6:
                        view.setText(item.getBlockName());
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    }

    @Override
    protected boolean bindCell(View cell, int row, SjStrategyData item, String column) {
        TextView view = (TextView) cell;
        // setTextSize(float) uses sp units, so the size follows the user's font scale.
        view.setTextSize(getTextSize());
        int columnIndex = columnIndexOf(column);
        styler.titleAttr = getColumnCount();
        return styler.bind(context, view, columnIndex, item);
    }

    /**
     * Subclasses can override this to change the cell text size; the default is 14 sp.
     */
    protected float getTextSize() {
        return 14f;
    }
}
