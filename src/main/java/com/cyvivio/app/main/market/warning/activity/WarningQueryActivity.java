/*
 * Shows the user's saved stock alerts in a pull-to-refresh list, with a network tip header and an
 * add-alert footer. The setup override applyTitleBackground creates the WarningManager, adapter,
 * list and broadcast receiver, and initContent then loads the alerts. Every load result or failure
 * replaces the adapter contents and ends the refresh animation. The list reloads on
 * pull-to-refresh, on the action.warn_add_success broadcast from the add screen, on a RESULT_OK
 * return from request 1999 (the modify screen), and after any successful operation reported to
 * onOperationResult.
 */
package com.cyvivio.app.main.market.warning.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppUtil;
import app.util.UiUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.app.module.market.warning.adapter.WarningListAdapter;
import com.cyvivio.app.warning.OperationListener;
import com.cyvivio.app.warning.WarningListener;
import com.cyvivio.app.warning.WarningManager;
import com.cyvivio.app.widget.RefreshAndLoadView;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class WarningQueryActivity extends AppBaseActivity implements WarningListener, OperationListener {
    private WarningQueryActivity.WarningReceiver warningReceiver;

    /**
     * Reloads the list when an alert is added on another screen; it is registered in
     * applyTitleBackground and unregistered in onDestroy.
     */
    class WarningReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.warn_add_success".equalsIgnoreCase(action)) {
                reloadWarnings();
            }
        }
    }

    private RefreshAndLoadView refreshLayout;
    private WarningListAdapter adapter;
    private WarningManager presenter;
    /**
     * Allows pull-to-refresh only while the list is scrolled fully to the top, so dragging down in
     * the middle of the list scrolls it instead of refreshing.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // check if the first item of the list is visible
            boolean firstItemVisible = firstVisibleItem == 0;
            // check if the top of the first item is visible
            View childAt = view.getChildAt(firstVisibleItem);
            // A missing child, for example before any row is laid out, counts as being at the top.
            // When firstVisibleItem is not 0 the result is false anyway, so the child lookup by
            // that index matters only for the first row.
            boolean topOfFirstItemVisible = childAt == null || childAt.getTop() == 0;
            // enabling or disabling the refresh layout
            refreshLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);

        }
    };

    /**
     * Builds the header row: the network tip text in themed colors at 14sp, with a minimum height
     * and equal padding on all sides sized through UiUtil.pxToDp.
     */
    private TextView createTipView() {
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        tv.setText(getString(R.string.act_network_tips));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(UiUtil.getThemeAttrColor(this, R.attr.warning_tip_text));
        tv.setBackgroundColor(UiUtil.getThemeAttrColor(this, R.attr.warning_top_tip_bg));
        tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        tv.setMinHeight(UiUtil.pxToDp(50));
        int padding = UiUtil.pxToDp(13);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }


    /**
     * Skips the load until applyTitleBackground has created the presenter.
     */
    private void reloadWarnings() {
        if (null != presenter) {
            presenter.loadWarnings();
        }
    }

    @Override
    protected void initContent() {
        reloadWarnings();
    }

    @Override
    protected void onRightTextClick() {
        WebActivity.startMessageCenterFromHome(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1999 is the request code the modify screen is started with; every other result goes to
        // the parent.
        if (requestCode == 1999 && resultCode == RESULT_OK) {
            reloadWarnings(); //修改成功返回需要更新列表
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null if setup never ran, and the check avoids unregistering a receiver
        // that was never registered.
        if (null != warningReceiver) {
            unregisterReceiver(warningReceiver);
        }
    }

    /**
     * Opens the list behind a login check, passing the title and the caller's entrance tag in the
     * bundle.
     */
    public static void start(Context context, String fromEntrance) {
        Bundle bundle = new Bundle();
        bundle.putString("title", ViewUtils.getString(context, R.string.act_my_warning));
        bundle.putString("arg", fromEntrance);
        BaseActivity.startActivityWithLoginCheck(context, true, bundle, WarningQueryActivity.class);
    }


    @Override
    protected void applyTitleBackground(View container) {

        // The presenter is created first because the adapter below is built with it; this activity
        // receives both its load and its operation callbacks.
        presenter = new WarningManager(this);
        presenter.setListener(this);
        presenter.setOperationListener(this);

        setTitle(R.string.act_my_warning);
        RefreshAndLoadView refresh = (RefreshAndLoadView) container.findViewById(R.id.warning_query_root_layout_id);

        adapter = new WarningListAdapter(this, presenter);
        ListView listView = (ListView) container.findViewById(R.id.warning_list_view_id);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(createTipView());
        listView.setAdapter(adapter);
        View footView = LayoutInflater.from(this).inflate(R.layout.item_footer_add_warning, listView, false);
        listView.addFooterView(footView);
        AppUtil.setupRefreshView(this, refresh, refresh.getHandler(), v -> {
            reloadWarnings();
        });
        // refreshLayout must be assigned before the scroll listener is attached, because onScroll
        // uses it.
        refreshLayout = refresh;
        listView.setOnScrollListener(scrollListener);

        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.act_warning_record);
        rightText.setTextColor(ViewUtils.getThemeColor(this, R.attr.warning_list_right_text));

        footView.setOnClickListener(v -> {
            SearchActivity.startFromAddWarn(this);
        });

        warningReceiver = new WarningReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.warn_add_success");
        registerReceiver(warningReceiver, filter);
    }

    @Override
    protected int registerFinishReceiver() {
        // Supplies the layout resource for this screen.
        return R.layout.activity_warning_query;
    }

    @Override
    public void onWarningsLoaded(List<WarningBean> warnings) {
        // Posted to the UI thread because the adapter and the refresh view may only be touched
        // there, whichever thread delivers the result.
        runOnUiThread(()->{
            adapter.setWarnings(warnings);
            if (null != refreshLayout) {
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onWarningFailed(int code,String msg) {
        runOnUiThread(()->{
            // A failed load empties the list instead of keeping stale alerts.
            adapter.setWarnings(new ArrayList<>());
            if (null != refreshLayout) {
                refreshLayout.finishRefresh();
            }
        });
    }


    @Override
    public void onOperationResult(int code, String msg) {
        // Only code 0 triggers a reload; the message is shown for every result.
        if (code == 0) {
            reloadWarnings();
        }

        showToastText(msg);
    }
}
