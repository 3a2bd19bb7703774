/*
 * Opens the registration protocol (type 1) with the agreement button hidden; a null or empty title
 * falls back to a resource string.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;
import android.text.TextUtils;

import app.util2.ViewUtils;

import dz.astock.shiji.R;

/**
 * 用户协议
 */
public class UserProtocolActivity extends ProtocolActivity {
    public static void start(Context context, String title) {
        ProtocolActivity.start(context,TextUtils.isEmpty(title) ? ViewUtils.getString(context, R.string.register_user_protocol) :title
                , true, 1, UserProtocolActivity.class);
    }
}
