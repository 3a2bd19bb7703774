/*
 * Settings hub covering theme, update check, online notifications, About and logout. A
 * VersionPresenter, stored through setPresenter, reports back through showOptionalUpdate,
 * showVersion and showError. The notify switch is saved to StatePreferences, and turning it off
 * first asks for confirmation. Logout confirms, then calls LauncherPresenter.syncSettings and
 * shows a loading dialog. When that presenter's view gets onLoaded, applyLanguage clears the
 * session and opens login. An IntPair event whose first value is 1, as posted by the theme, colour
 * and language screens, makes this screen restart itself.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.AccountManager;
import app.util.InstallPermissionHelper;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.util2.ThrottledClickListener;
import app.util2.ToastUtils;
import app.bus.event.IntPair;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.preference.PreferenceManager;
import com.cyvivio.app.preference.StatePreferences;
import com.cyvivio.app.module.version.contract.BaseVersionView;
import com.cyvivio.app.module.version.contract.VersionView;
import com.cyvivio.app.module.version.presenter.VersionPresenter;
import com.cyvivio.app.main.launcher.view.EmptyMainView;
import com.cyvivio.app.main.launcher.market.LauncherPresenter;
import com.cyvivio.app.main.launcher.upgrade.UpgradeChecker;
import com.cyvivio.app.main.market.quotation.MarketSyncManager;
import com.cyvivio.app.main.user.activity.AboutUsActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.app.widget.dialog.CommonDialogBuilder;
import com.cyvivio.app.widget.dialog.DialogUtils;
import com.cyvivio.app.widget.dialog.LoadingDialogs;

import dz.astock.shiji.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置界面
 */

public class SetActivity extends BaseActivity implements VersionView, CompoundButton.OnCheckedChangeListener {

    private View updateLayout;
    View themeLayout;
    TextView themeInfoView;
    private TextView updateInfoView;
    private Switch notifySwitch;
    /**
     * Holds the version presenter only after setPresenter has been called; the update row checks
     * it for null.
     */
    BaseVersionView presenter;
    private Button exitLoginButton;

    /**
     * Created on the first upgrade dialog and kept, so later activity results reach the same
     * helper.
     */
    private InstallPermissionHelper resultHelper;
    /**
     * The logout loading dialog; applyLanguage dismisses it.
     */
    private AlertDialog dialog;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    protected void initViews() {
        // setPresenter must run first, because the next call goes through the presenter field.
        setPresenter(new VersionPresenter(this));
        presenter.onUpgradeRequired();
    }

    @Override
    protected void initListeners() {
        setCenterTitle(R.string.set_center_title);
        bindBackButton();

        themeLayout = findViewById(R.id.layout_theme);
        themeInfoView = (TextView) findViewById(R.id.tv_theme_info);
        updateInfoView = (TextView) findViewById(R.id.tv_update_info);
        notifySwitch = (Switch) findViewById(R.id.switch_notify_id);
        TextView tvAbout = (TextView) findViewById(R.id.tv_about_title);
        tvAbout.setText(R.string.set_about_title);
        updateLayout = findViewById(R.id.layout_update);
        exitLoginButton = (Button) findViewById(R.id.exit_login_id);

        findViewById(R.id.layout_about).setOnClickListener(v -> AboutUsActivity.start(activity));

        StatePreferences preferences = PreferenceManager.getInstance().getStatePreferences();
        // The stored state is applied before setListeners attaches the listener, so this call does
        // not trigger onCheckedChanged.
        notifySwitch.setChecked(preferences.isNotifyOnline());

        setListeners();
        updateThemeInfo();
        View tvQuoteServerTopDivide = (View) findViewById(R.id.tv_quote_server_top_divide);
        View layoutQuoteServerTitle = (View) findViewById(R.id.layout_quote_server_title);
        View tvTestFunTopDivide = (View) findViewById(R.id.tv_test_func_top_divide);
        View layoutTestFunTitle = (View) findViewById(R.id.layout_test_func_title);
        // The quote-server and test-function sections are always hidden on this screen.
        tvQuoteServerTopDivide.setVisibility(View.GONE);
        layoutQuoteServerTitle.setVisibility(View.GONE);
        tvTestFunTopDivide.setVisibility(View.GONE);
        layoutTestFunTitle.setVisibility(View.GONE);
    }

    private void setListeners() {
        themeLayout.setOnClickListener(v -> ThemeSetActivity.start(this));
        updateLayout.setOnClickListener(v -> {
            if (presenter != null) {
                // Tapping the update row asks the presenter again; nothing happens if no presenter
                // is set.
                presenter.onCheckFinished();
            }
        });
        notifySwitch.setOnCheckedChangeListener(this);

        // INVISIBLE hides the logout button for guests but keeps its space in the layout.
        exitLoginButton.setVisibility(AccountManager.isGuest(this) ? View.INVISIBLE : View.VISIBLE);
        exitLoginButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showExitDialog();
            }
        });
    }

    private void updateThemeInfo() {
        int theme = ThemeUtil.getThemeConfig(this);
        // Shows the name for the stored theme code, the same value the theme and colour screens
        // edit.
        themeInfoView.setText(ThemeUtil.getThemeName(this, theme));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once an upgrade dialog has created the helper.
        if (resultHelper != null) {
            resultHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on saves at once; turning it off waits for the dialog's answer.
        if (isChecked) {
            StatePreferences preferences = PreferenceManager.getInstance().getStatePreferences();
            preferences.setNotifyOnline(true);
            preferences.save(activity);
        } else {
            CommonDialogBuilder builder = new CommonDialogBuilder(activity);
            builder.setTitle(R.string.subscribe_tips);
            builder.setMessage(R.string.set_notify_desc);
            builder.setCancelable(false);
            // Negative re-checks the switch, which calls this method again with true and saves
            // true. Positive calls setChecked(false) on a switch already off, so no second
            // callback fires, and false is saved here.
            builder.setOnClickListener((dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    notifySwitch.setChecked(false);
                    StatePreferences preferences = PreferenceManager.getInstance().getStatePreferences();
                    preferences.setNotifyOnline(false);
                    preferences.save(activity);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    notifySwitch.setChecked(true);
                }

                // The dialog cannot be cancelled, so it closes only through a button.
                dialog.dismiss();
            });
            builder.show();
        }
    }

    @Override
    public void setPresenter(BaseVersionView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String error) {
        ToastUtils.showMessage(this, error);
    }

    @Override
    public void showOptionalUpdate(String version, boolean hasNew) {
        //请求更新完成之后显示当前版本信息
        if (hasNew) {
            String tip = getString(R.string.update_has_new_version);
            // The version is prefixed with "v", so version 2.3 is shown as the tip followed by
            // "v2.3".
            updateInfoView.setText(tip + "v" + version);
        } else {
            String tip = getString(R.string.update_no_new_version);
            updateInfoView.setText(tip + "v" + AppConfig.getVersionName());
        }
    }

    @Override
    public void showVersion(VersionBean version, boolean forceUpdate, boolean hasNewVersion) {
        if (hasNewVersion) {
            // One helper is reused across repeated upgrade prompts.
            if (resultHelper == null) {
                resultHelper = new InstallPermissionHelper();
            }
            new UpgradeChecker(this).showUpgradeDialog(version, forceUpdate, resultHelper);
        } else {
            ToastUtils.showResourceToast(this, R.string.update_already_newest);
        }
    }

    private void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showExitDialog() {
        // A throwaway view for the launcher presenter; when it reports loaded, the logout steps in
        // applyLanguage run against this activity.
        LauncherPresenter presenter = new LauncherPresenter(new EmptyMainView() {
            @Override
            public void onLoaded() {
                applyLanguage();
            }

            @Override
            public Context getViewContext() {
                return SetActivity.this;
            }
        });
        // On confirm, settings are synced and then the loading dialog is shown and stored, so
        // applyLanguage can dismiss it.
        DialogUtils.showConfirm(this, UiUtil.getResString(R.string.exit_message), (iDialog, which, index) -> {
            presenter.syncSettings();
            dialog = LoadingDialogs.showLogoutLoading(this);
        });
    }

    /**
     * The finally block closes this screen even if one of the logout steps throws.
     */
    private void applyLanguage() {
        try {
            dismissLoadingDialog();
            MarketSyncManager.releaseInstance();
            // For any login mode other than 4 the account is switched to guest; with mode 4 the
            // guest flag is left unchanged.
            if (AccountManager.getLoginMode(activity) != 4) {
                AccountManager.setGuest(this, true);
            }
            // The session code and WeChat open id are cleared before the login screen opens.
            AccountManager.setSessionCode(this, null);
            AccountManager.setWxOpenId(this, null);

            LoginActivity.startLoginActivity(this);
        } finally {
            finish();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntPair event) {
        // Restarts this screen with a transition so new settings take effect. Events whose first
        // value is not 1 go to the base handler.
        if (event.getFirst() == 1) {
            finish();
            Intent intent = new Intent(this, SetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.theme_switch_show, R.anim.theme_switch_hide);
        } else {
            super.onMessageEvent(event);
        }
    }
}
