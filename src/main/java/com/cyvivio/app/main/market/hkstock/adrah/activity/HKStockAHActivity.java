/*
 * Hosts AhListFragment inside the activity_empty layout. registerFinishReceiver supplies that
 * layout. applyTitleBackground adds the fragment into empty_root_layout_id, and initContent sets
 * the title and shows the search bar.
 */
package com.cyvivio.app.main.market.hkstock.adrah.activity;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.ahadr.page.AhListFragment;

import dz.astock.shiji.R;

public class HKStockAHActivity extends AppBaseActivity {

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_empty;
    }

    @Override
    protected void applyTitleBackground(View layoutRoot) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.empty_root_layout_id, new AhListFragment());
        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // but then this add may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initContent() {
        setTitle(R.string.ah_hk);
        showSearchLayout();
    }
    @Override
    protected void onSearchClick() {
        // Only delegates to the base search behaviour.
        super.onSearchClick();
    }
}
