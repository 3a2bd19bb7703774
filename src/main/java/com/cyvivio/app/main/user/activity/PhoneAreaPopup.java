/*
 * Styles an OptionPopup for picking a phone area code. The constructor reads text, selected-text,
 * item background and divider colors from theme attributes. The overrides then set inner padding,
 * ask for no position shift and place the arrow from the anchor width.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.graphics.Point;

import app.util2.ViewUtils;

import com.cyvivio.app.widget.CustomBgLinearLayout;
import com.cyvivio.app.widget.dialog.OptionPopup;

import dz.astock.shiji.R;

public class PhoneAreaPopup extends OptionPopup {

    public PhoneAreaPopup(Context context) {
        super(context);
        setTextColor(ViewUtils.getThemeColor(context, R.attr.phone_area_popup_text));
        setSelectedTextColor(ViewUtils.getThemeColor(
                context, R.attr.phone_area_popup_text_checked));
        setItemBgColor(ViewUtils.getThemeColor(context, R.attr.phone_area_popup_bg));
        setDividerColor(ViewUtils.getThemeColor(context, R.attr.phone_area_popup_divide));
    }

    @Override
    protected void onLayoutReady(CustomBgLinearLayout layout) {
        // Vertical padding is twice the horizontal padding. Both are converted from dp so they
        // scale with screen density.
        int padding_y = ViewUtils.dpToPx(getContext(), 10.0F);
        int padding_x = ViewUtils.dpToPx(getContext(), 5.0F);
        layout.setPadding(padding_x, padding_y, padding_x, padding_y);
    }

    @Override
    protected Point calcOffset(Context context) {
        // No x or y shift is requested.
        return new Point(0, 0);
    }

    @Override
    protected int calcArrowX(int anchorWidth, int arrowWidth) {
        // Integer division rounds anchorWidth * 4 / 5 down. A 200 px anchor with a 20 px arrow
        // gives 200 - 160 + 20 = 60.
        return anchorWidth - anchorWidth * 4 / 5 + arrowWidth;
    }
}
