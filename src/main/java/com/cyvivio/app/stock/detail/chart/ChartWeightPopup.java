/*
 * Option popup that offers two weighting choices, styled from the popup-list theme attributes.
 * show builds the two localized titles and hands them, with the current selection, to the base
 * OptionPopup. getItemIds returns ids in the same order, so the first title pairs with
 * chart_weight_forward and the second with chart_weight_none.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.View;

import app.util2.ViewUtils;

import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.widget.dialog.OptionPopup;

import dz.astock.shiji.R;

public class ChartWeightPopup extends OptionPopup {

    public ChartWeightPopup(Context context) {
        super(context);

        setItemBgColor(IndicatorUtils.getDimenPx(context, R.attr.popup_list_bg));
        setTextColor(IndicatorUtils.getDimenPx(context, R.attr.popup_list_normal));
        setSelectedTextColor(IndicatorUtils.getDimenPx(context, R.attr.popup_list_checked));
        setDividerColor(IndicatorUtils.getDimenPx(context, R.attr.popup_list_divide));
        setPopupWidth(100);
    }

    public void show(View anchoredView, String selectedTitle, PopupCallback callback) {
        // Keep this array and getItemIds in the same order and length; adding an option means
        // adding to both.
        String[] titles = {
                ViewUtils.getString(getContext(), R.string.forward_weight),
                ViewUtils.getString(getContext(), R.string.none_weight)
        };

        super.show(anchoredView, titles, selectedTitle, callback);
    }

    @Override
    public int[] getItemIds() {
        return new int[] {
                R.id.chart_weight_forward,
                R.id.chart_weight_none
        };
    }

    @Override
    protected int getMaxHeightDp() {
        return 90;
    }

    @Override
    protected int getTextSize() {
        return 11;
    }
}
