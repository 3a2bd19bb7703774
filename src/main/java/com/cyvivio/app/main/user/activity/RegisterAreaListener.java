/*
 * Popup callback for the registration screen: a chosen area code is stored in the activity's
 * areaCode field and then shown in its area code view, while dismissal does nothing.
 */
package com.cyvivio.app.main.user.activity;

import android.view.View;

import com.cyvivio.app.widget.dialog.OptionPopup;

class RegisterAreaListener implements OptionPopup.PopupCallback {

    final RegisterActivity activity;

    RegisterAreaListener(RegisterActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(View v, String item) {
        activity.areaCode = item;
        activity.areaCodeView.setText(activity.areaCode);
    }

    @Override
    public void onDismiss() {

    }
}
