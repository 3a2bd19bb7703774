/*
 * Shows the disclaimer asset (type 0, "withoutres") with the agreement button hidden and a title
 * taken from resources.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;

import app.util2.ViewUtils;

import dz.astock.shiji.R;

/**
 * 声明及不可免责声明
 */
public class StateWithoutResActivity extends ProtocolActivity {

    public static void start(Context context) {
        ProtocolActivity.start(context, ViewUtils.getString(context, R.string.about_us_mz), true, 0, StateWithoutResActivity.class);
    }
}
