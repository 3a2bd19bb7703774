/*
 * Option popup listing minute-period titles from a string-array resource, styled from the
 * popup-list theme attributes; it is 80 wide when style is 0 and 120 for any other style.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.View;

import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.widget.dialog.OptionPopup;

import dz.astock.shiji.R;

public class MinutePeriodPopup extends OptionPopup {

    public MinutePeriodPopup(Context context, int style) {
        super(context);

        setItemBgColor(IndicatorUtils.getDimenPx(context, R.attr.popup_list_bg));
        setTextColor(IndicatorUtils.getDimenPx(context, R.attr.popup_list_normal));
        setSelectedTextColor(IndicatorUtils.getDimenPx(context, R.attr.popup_list_checked));
        setDividerColor(IndicatorUtils.getDimenPx(context, R.attr.popup_list_divide));
        setPopupWidth(style == 0 ? 80 : 120);
    }

    public void show(View anchoredView, String selectedTitle, PopupCallback callback) {
        // Titles are read from resources on each show, with the caller's selected title passed
        // through.
        String[] titles = getContext().getResources().getStringArray(R.array.minute_titles);
        super.show(anchoredView, titles, selectedTitle, callback);
    }

    @Override
    protected int getTextSize() {
        return 11;
    }
}
