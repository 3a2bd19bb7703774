/*
 * Supplies only the activity_show_fragment layout; initViews and initListeners do nothing, so what
 * it shows comes from that layout alone.
 */
package com.cyvivio.app.main.info.activity;

import com.cyvivio.app.base.BaseActivity;

import dz.astock.shiji.R;

public class ShowFragmentActivity extends BaseActivity {
    @Override protected int getLayoutId() {
        return R.layout.activity_show_fragment;
    }

    @Override protected void initViews() {

    }

    @Override protected void initListeners() {

    }
}
