/*
 * Shows a message in a toast with a custom layout, reusing one static Toast across all calls.
 */
package com.velvono.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.res.Layouts;
import app.res.ViewIds;

public class ToastHelper {

    private static Toast toast;

    public static void show(Context context, String msg, int duration) {

        // Null or empty messages are ignored and nothing is shown.
        if (TextUtils.isEmpty(msg))
            return;

        // Built once with the first caller's context; its gravity and 100-pixel bottom offset then
        // apply to every later call.
        if (toast == null) {
            toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        }
        // The context must be an Activity, because it is cast to look up toast_root.
        View layout = LayoutInflater.from(context).inflate(Layouts.custom_toast,
                (ViewGroup) ((Activity) context).findViewById(ViewIds.toast_root));

        TextView toast_text = (TextView) layout.findViewById(ViewIds.toast_msg);
        toast_text.setText(msg);
        // Duration and view are reset on each call, since the Toast itself is shared.
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

}
