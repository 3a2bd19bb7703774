/*
 * Sets the AppBaseStatus theme before BaseActivity.onCreate inflates the layout, so the whole
 * screen is themed by it.
 */
package com.cyvivio.app.base;

import android.os.Bundle;

import dz.astock.shiji.R;

public abstract class DarkModeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppBaseStatus);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
