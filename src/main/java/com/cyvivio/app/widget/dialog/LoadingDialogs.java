/*
 * Shows non-cancelable loading dialogs with a login, logout or custom message. Each one is built
 * by LoadingBuilder from R.layout.dialog_loading. The window width is set through
 * DialogUtils.setWindowWidth and the decor view is made transparent, so only the layout's own
 * content shows.
 */
package com.cyvivio.app.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dz.astock.shiji.R;

public class LoadingDialogs {

    public static AlertDialog showLoading(Context context) {
        String loading = context.getResources().getString(R.string.loading_login);
        return showLoadingWithMessage(context, loading);
    }

    public static AlertDialog showLogoutLoading(Context context) {
        String loading = context.getResources().getString(R.string.loading_logout);
        return showLoadingWithMessage(context, loading);
    }

    public static AlertDialog showLoadingWithMessage(Context context, String msg) {
        LoadingBuilder builder = new LoadingBuilder(context);
        builder.setCancelable(false)
                .setMessage(msg);
        return builder.show();
    }

    /**
     * The setters only store values, and build reads them. Calls to setMessage or setCancelable
     * after build or show have no effect on that dialog.
     */
    public static class LoadingBuilder {
        final Context context;
        private String message;
        /**
         * Defaults to false, so a builder used without setCancelable produces a dialog that Back
         * cannot close.
         */
        private boolean cancelable;

        public LoadingBuilder(Context context) {
            this.context = context;
        }

        public LoadingBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialog show() {
            AlertDialog alertDialog = build();
            alertDialog.show();
            return alertDialog;
        }

        public LoadingBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            View messageView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            TextView tv = (TextView) messageView.findViewById(R.id.message_id);
            // The value is a per-side margin in dp, not a width. Without a message the margin is
            // 120dp, which gives a narrow box. With a message it drops to 60dp. On a 360dp-wide
            // screen that is 120dp versus 240dp of dialog width.
            int dialogWidth = 120;
            if (!TextUtils.isEmpty(message)) {
                tv.setText(message);
                tv.setVisibility(View.VISIBLE);
                dialogWidth = 60;
            } else {
                tv.setText("");
                tv.setVisibility(View.GONE);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(messageView);
            builder.setCancelable(cancelable);
            AlertDialog alertDialog = builder.create();
            // The window exists once create() has run, so its width and background can be set
            // before show().
            DialogUtils.setWindowWidth(context, alertDialog.getWindow(), dialogWidth);
            alertDialog.getWindow().getDecorView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            return alertDialog;
        }

    }
}
