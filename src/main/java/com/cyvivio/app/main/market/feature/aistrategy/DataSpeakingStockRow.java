/*
 * Supplies the text and color of each right-hand cell in a DataSpeakingStockBean quote row. The
 * color is chosen by comparing values.
 */
package com.cyvivio.app.main.market.feature.aistrategy;

import android.content.Context;

import app.util.UiUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean;
import com.cyvivio.app.widget.quote.QuoteDataProvider;
import com.cyvivio.app.widget.quote.QuoteRowAdapter;
import com.cyvivio.app.widget.quote.QuoteRowTableView;

import dz.astock.shiji.R;

/**
 * DataSpeakingStockBean 右侧行
 */

public class DataSpeakingStockRow extends QuoteRowAdapter<DataSpeakingStockBean> {

    public DataSpeakingStockRow(Context context, QuoteDataProvider<DataSpeakingStockBean> dataProvider) {
        super(context, dataProvider);
    }

    @Override
    public QuoteRowTableView.QuoteCellStyle getCellStyle(DataSpeakingStockBean data, int column) {
        QuoteRowTableView.QuoteCellStyle style = new QuoteRowTableView.QuoteCellStyle();
        style.color = UiUtil.getThemeAttrColor(context, R.attr.quote_list_item_title);

        // Maps the displayed column position to the field id that the switch below uses.
        int field = columnIndexAt(column);
        switch (field){
            case 1: {
                style.text = data.getEarnRateYear() + "%";
                // The earn rate must be a numeric string, because it is passed to parseDouble. For
                // example, "-3.2" shows as "-3.2%" in the small-column color, "0" uses the title
                // color, and a positive rate uses the large-column color.
                if (Double.parseDouble(data.getEarnRateYear()) == 0) {
                    style.color = ViewUtils.getAttrColor(context, R.attr.quote_list_item_title);
                }else if (Double.parseDouble(data.getEarnRateYear()) < 0){
                    style.color = ViewUtils.getAttrColor(context, R.attr.data_speak_stock_list_column_small);
                }else {
                    style.color = ViewUtils.getAttrColor(context, R.attr.data_speak_stock_list_column_large);
                }
            }
            break;
            case 2: {

                style.text = data.getChoosePrice();
            }
            break;
            case 3: {// "入选时间"
                style.text = data.getChooseTime();
            }
            break;
            case 4: {
                style.text = data.getNowPrice();
                // Colors the current price against the choose price. For example, with now "10.5"
                // and chosen "10.0", the larger now price takes the large-column color. Both
                // values must parse as numbers.
                if (Double.parseDouble(data.getNowPrice()) == Double.parseDouble(data.getChoosePrice())) {
                    style.color = ViewUtils.getAttrColor(context, R.attr.quote_list_item_title);
                }else if (Double.parseDouble(data.getNowPrice()) < Double.parseDouble(data.getChoosePrice())){
                    style.color = ViewUtils.getAttrColor(context, R.attr.data_speak_stock_list_column_small);
                }else {
                    style.color = ViewUtils.getAttrColor(context, R.attr.data_speak_stock_list_column_large);
                }
            }
            break;
            case 5: {//交易次数
                // Numeric values are turned into text by concatenating an empty string.
                style.text = data.getTradeTimes() + "";
            }
            break;
            case 6: {
                style.text = data.getHoldDays() + "";
            }
            break;
                default:{
                break;
            }

        }
        return style;
    }
}
