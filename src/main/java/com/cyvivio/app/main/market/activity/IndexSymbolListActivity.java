/*
 * Hosts an InternationalIndexFragment configured by a Field taken from the launching Intent. start
 * packs a title and the Field into extras, and applyTitleBackground passes the Field on as the
 * fragment's "object" argument. Field(0, 0) is used whenever no Field is supplied.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.list.InternationalIndexFragment;
import com.cyvivio.app.main.market.entity.Field;

import dz.astock.shiji.R;

public class IndexSymbolListActivity extends AppBaseActivity {

    public static void start(Context context, String title, Field data) {
        Intent intent = new Intent(context, IndexSymbolListActivity.class);
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putParcelable("object", data);
        intent.putExtras(b);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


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
        Fragment fragment = new InternationalIndexFragment();
        Bundle b = new Bundle();
        b.putParcelable("object", getFieldFromIntent());
        fragment.setArguments(b);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.empty_root_layout_id, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Missing extras and a missing "object" extra both produce the same Field(0, 0).
     */
    private Field getFieldFromIntent() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            Field data = b.getParcelable("object");
            if (data == null) {
                data = new Field(0, 0);
            }
            return data;
        }
        return new Field(0, 0);
    }

}
