/*
 * Hosts a single ranking fragment in an empty layout and passes it a Field read from the launching
 * Intent. defaultField and createFragment are protected, so a subclass can change the fallback
 * Field or the hosted fragment while reusing this flow. A missing extra falls back to Field(2, 1).
 */
package com.cyvivio.app.main.market.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.base.list.RankingFragment;
import com.cyvivio.app.main.market.entity.Field;

import dz.astock.shiji.R;

public class MoreRankingListActivity extends AppBaseActivity {

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_empty;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void applyTitleBackground(View contentRoot) {
        showSearchLayout();
        // createFragment is called on each activity creation, and its result receives the Field as
        // its "object" argument.
        Fragment fragment = createFragment();
        Bundle b = new Bundle();
        b.putParcelable("object", getFieldFromIntent());
        fragment.setArguments(b);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.empty_root_layout_id, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Both missing extras and a missing "object" extra fall back to defaultField().
     */
    private Field getFieldFromIntent() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            Field data = b.getParcelable("object");
            if (data == null) {
                data = defaultField();
            }
            return data;
        }
        return defaultField();
    }


    protected Field defaultField() {
        return new Field(2, 1);
    }

    protected BaseFragment createFragment() {
        return new RankingFragment();
    }
}
