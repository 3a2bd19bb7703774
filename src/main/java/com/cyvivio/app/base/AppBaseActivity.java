/*
 * Base screen with a shared title bar (back, title, search, help tips and right text) above a
 * content area that subclasses fill. initListeners looks up the bar views, sets the title from the
 * intent and inflates the subclass's layout into contentLayout; initViews then wires clicks to
 * overridable handlers and calls initContent. The bar-building methods are final, so subclasses
 * customise only through the abstract hooks and click methods. Font scaling is pinned to 1 and
 * instance state is never saved.
 */
package com.cyvivio.app.base;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.PrintUtils;

import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.web.activity.WebActivity;

import dz.astock.shiji.R;

public abstract class AppBaseActivity extends LightModeActivity {

    protected LinearLayout contentLayout;

    protected TextView titleView;

    protected TextView backText;

    protected TextView rightText;

    protected View tipsLayout;

    protected View backLayout;

    protected View searchLayout;

    @Override
    protected final void initViews() {
        backLayout.setOnClickListener(view -> onBackClick());
        searchLayout.setOnClickListener(v -> onSearchClick());
        tipsLayout.setOnClickListener(v -> onTipsClick());
        rightText.setOnClickListener(v -> onRightTextClick());

        initContent();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_app_base;
    }

    @Override
    protected final void initListeners() {
        View titleLayout = findViewById(R.id.app_base_title_layout_id);
        backLayout = titleLayout.findViewById(R.id.back_icon_layout_id);
        backText = titleLayout.findViewById(R.id.back_text_id);
        titleView = titleLayout.findViewById(R.id.title_id);
        ImageView searchIcon = titleLayout.findViewById(R.id.search_id);
        searchLayout = titleLayout.findViewById(R.id.search_layout_id);
        ImageView tipsIcon = titleLayout.findViewById(R.id.tips_id);
        tipsLayout = titleLayout.findViewById(R.id.tips_layout_id);
        rightText = titleLayout.findViewById(R.id.right_text_id);
        contentLayout = findViewById(R.id.app_base_content_layout_id);

        // A non-empty "title" extra wins, and an empty or missing one falls back to
        // applyLanguage(). With no extras at all, the title is left unset here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String titleStr = bundle.getString("title");
            setTitle(TextUtils.isEmpty(titleStr) ? applyLanguage() : titleStr);
        }

        try {
            LayoutInflater inflate = LayoutInflater.from(this);

            // Because a root is passed, inflate attaches the content to contentLayout and returns
            // contentLayout itself, which is what applyTitleBackground receives; on any exception
            // it gets null instead.
            View layout = inflate.inflate(registerFinishReceiver(), contentLayout);
            applyTitleBackground(layout);
        } catch (Exception e) {
            e.printStackTrace();

            applyTitleBackground(null);
        }
    }

    protected String applyLanguage() {
        return getString(R.string.app_name);
    }

    public final LinearLayout applyStatusBarStyle() {
        return contentLayout;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            // Makes text ignore the system font-size setting: a scale of, say, 1.3 is reset to 1
            // and pushed back into the resources on each call where it differs.
            if (config != null && config.fontScale != 1) {
                config.fontScale = 1;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    protected void hideTipsLayout() {
        tipsLayout.setVisibility(View.GONE);
    }

    protected void showTipsLayout() {
        tipsLayout.setVisibility(View.VISIBLE);
    }

    protected void showSearchLayout() {
        searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence s) {
        // titleView must already be assigned by initListeners, or this throws.
        super.setTitle(s);

        titleView.setText(s);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);

        titleView.setText(titleId);
    }

    /**
     * 接收填充到内容区的view，填充失败时为null
     * @param titleBackground 内容区view
     */
    protected abstract void applyTitleBackground(View titleBackground);

    /**
     * @return 内容区的布局资源id
     */
    protected abstract int registerFinishReceiver();
    protected abstract void initContent();

    protected void onBackClick() {
        finish();
    }
    protected void onSearchClick() {
        SearchActivity.startFromAll(this);
    }
    protected void onTipsClick() {
        WebActivity.startHelpCenter(this);
    }
    protected void onRightTextClick() {

    }

    /**
     * Skipping super means no view or fragment state is saved, so nothing is restored when the
     * activity is recreated.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "ignore onSaveInstanceState()");
    }
}
