/*
 * Shows the service terms asset with the agreement button hidden and its own title, ignoring the
 * what extra.
 */
package com.cyvivio.app.main.userset.activity;

import android.view.View;

import dz.astock.shiji.R;

/**
 * 服务条款
 */
public class ServiceTermsActivity extends StateWithoutResActivity {
    @Override
    protected void initContent() {
        super.initContent();
        // Runs after super.initContent and after applyTitleBackground, so it hides the button even
        // when the arg extra was false.
        agreementButton.setVisibility(View.GONE);
        setTitle(R.string.about_us_service);
    }

    @Override
    protected String getProtocolKey() {
        // Same asset as protocol type 3.
        return "service_protocol";
    }
}
