/*
 * Test activity that sets its layout and adds a SymbolQuoteFragment into it.
 */
package com.cyvivio.app.widget.quote2;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.cyvivio.app.base.AppBaseActivity;

import dz.astock.shiji.R;

/**
 * 仅作测试用。
 */
public class TempStockQuoteActivity extends AppBaseActivity {
    @Override
    protected int registerFinishReceiver() {
        // Returns the layout resource the activity uses for its content.
        return R.layout.test_stock_quote_activity;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void applyTitleBackground(View v) {
        SymbolQuoteFragment fragment = new SymbolQuoteFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.test_stock_quote_activity_id, fragment, "stock_quote");
        // Commits even after the state is saved, in which case the add may be lost when the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
    }
}
