/*
 * Hosts an HKInfoTabsFragment in an empty layout and is opened through a login-checked start that
 * carries a "type" int. initListeners copies that type into the fragment's arguments before adding
 * the fragment, and initViews reports a stat event.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.fund.flow.HKInfoTabsFragment;
import com.cyvivio.app.stats.StatsReporter;

import dz.astock.shiji.R;

public class InfoActivity extends BaseActivity {

    public static void start(Context context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        BaseActivity.startActivityWithLoginCheck(context, false, bundle, InfoActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty;
    }


    @Override protected void initViews() {
        StatsReporter.reportStatistics(this, R.string.stat_info);
    }

    @Override
    protected void initListeners() {
        Fragment contentFragment = HKInfoTabsFragment.newInstance(true,true,true);
        Bundle bundle = contentFragment.getArguments();
        Bundle b = getIntent().getExtras();
        // The type is forwarded only when both the intent extras and the fragment arguments exist;
        // otherwise the fragment keeps its own arguments.
        if (null != b && null != bundle) {
            bundle.putInt("type", b.getInt("type"));
        }
        //管理器必须先声明一个开始
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.empty_root_layout_id, contentFragment);
        // Commits even if the activity state has already been saved, accepting that this add may
        // be lost on restore.
        ft.commitAllowingStateLoss();//这是提交保存
    }
}
