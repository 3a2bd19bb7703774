/*
 * Handles clicks in the option-group popup: the last entry opens the search page, and any other
 * entry applies that group on the activity by text and position, read from the item view's tag.
 * Dismissing the popup does nothing.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.activity;

import android.view.View;

import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.widget.dialog.OptionPopup;

class OptionPopupSearchListener implements OptionPopup.PopupCallback {

    final HKOptionActivity activity;
    /**
     * Only the array's length is used, to recognise the last entry.
     */
    final String[] options;

    OptionPopupSearchListener(HKOptionActivity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public void onItemClick(View view, String value) {
        // The item view's tag must hold an Integer position; a missing tag fails on unboxing.
        int index = (Integer) view.getTag();
        // the last entry opens the search page
        if (index == options.length - 1) {
            SearchActivity.startFromOption(activity);
        } else {
            // Every entry but the last selects a group, identified by both its text and its
            // position.
            activity.applyOptionGroup(value, index);
        }
    }

    @Override
    public void onDismiss() {
    }
}
