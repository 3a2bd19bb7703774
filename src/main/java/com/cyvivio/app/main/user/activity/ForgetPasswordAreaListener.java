/*
 * Popup callback for the forgot-password screen: a chosen area code is stored in the activity's
 * areaCode field and then shown in its area code view, while dismissal does nothing.
 */
package com.cyvivio.app.main.user.activity;

import android.view.View;

import com.cyvivio.app.widget.dialog.OptionPopup;

class ForgetPasswordAreaListener implements OptionPopup.PopupCallback {

    final ForgetPasswordActivity activity;

    ForgetPasswordAreaListener(ForgetPasswordActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(View v, String item) {
        // The field is set before the view, so the view always shows the stored value. Any later
        // read of areaCode gets the same string the user picked.
        activity.areaCode = item;
        activity.areaCodeView.setText(activity.areaCode);
    }

    @Override
    public void onDismiss() {

    }
}
