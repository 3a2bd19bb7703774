/*
 * Forwards a month-popup item click to the activity's selectMonth with the clicked text and the
 * position stored in the item view's tag; dismissing the popup does nothing.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.activity;

import android.view.View;

import com.cyvivio.app.widget.dialog.OptionPopup;

class OptionPopupListener implements OptionPopup.PopupCallback {

    final HKOptionActivity activity;

    OptionPopupListener(HKOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, String value) {
        // The item view's tag must hold an Integer position; a missing tag fails on unboxing.
        int index = (Integer) view.getTag();
        activity.selectMonth(value, index);
    }

    @Override
    public void onDismiss() {
    }
}
