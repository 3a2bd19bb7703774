/*
 * Opens the shared alert form to add an alert for a stock. After the parent's setup has read the
 * stock from the intent, initContent creates a WarningManager, registers this activity for load
 * and operation callbacks, and loads the user's existing alerts. If one already matches the stock,
 * the form is filled from it and turns into an edit screen with the delete button shown. A
 * successful save broadcasts action.warn_add_success, which the alert list screen listens for to
 * reload, and then closes this screen.
 */
package com.cyvivio.app.main.market.warning.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.warning.WarningListener;
import com.cyvivio.app.warning.WarningManager;
import com.cyvivio.app.stats.StatsReporter;

import dz.astock.shiji.R;

import java.util.List;

public class WAdditionActivity extends WarningSetUpActivity implements WarningListener {

    private WarningManager presenter = null;


    public static void start(Context context, BaseStock stock) {
        String title = context.getResources().getString(R.string.act_add_warning);
        WarningSetUpActivity.start(context, stock, title, WAdditionActivity.class);
    }


    @Override
    protected void saveWarning(WarningBean warning) {
        presenter.addWarning(warning);
    }


    @Override
    public void onOperationResult(int code, String msg) {
        showToastText(msg);
        // Only code 0 counts as success; on any other code the message is shown and the form stays
        // open so the user can correct it.
        if (code == 0) {
            sendBroadcast(new Intent("action.warn_add_success"));
            finish();
        }
    }

    @Override
    public void onWarningsLoaded(List<WarningBean> warnings) {
        // Takes only the first alert whose market id and code both equal this stock's; an alert
        // with an empty code never matches, and a failed load simply leaves the form in add mode.
        for (WarningBean warning : warnings) {
            if (stock != null && warning.marketId == stock.marketId
                    && !TextUtils.isEmpty(warning.code)
                    && warning.code.equals(stock.code)) {
                fillWarning(warning);
                // Posted with runOnUiThread because views may only be changed on the UI thread,
                // whichever thread delivers the loaded list.
                runOnUiThread(()->{
                    deleteButton.setVisibility(View.VISIBLE);
                    setTitle(R.string.act_setup_warning);
                });
                break;
            }
        }
    }

    @Override
    public void onWarningFailed(int code, String msg) {
    }

    @Override
    protected int getMode() {
        // Mode 0 makes the parent hide the delete button during setup.
        return 0;
    }

    @Override
    protected void initContent() {
        // The parent must run first, because it sets stock from the intent and onWarningsLoaded
        // compares against it.
        super.initContent();
        presenter = new WarningManager(this);
        presenter.setOperationListener(this);
        presenter.setListener(this);
        presenter.loadWarnings(); //拉取已添加的预警项
        StatsReporter.reportStatistics(this, R.string.stat_add_warning);
    }

}
