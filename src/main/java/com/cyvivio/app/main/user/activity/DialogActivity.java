/*
 * Shows a blocking notice after a kick-offline or expired session, using the "action" extra as its
 * title. The back key is swallowed, so the confirm button is the only way out. Confirm marks the
 * account as a ready guest, clears the session code, shows loading and tries to log in again. When
 * the stored login mode equals 4, it opens the login page directly. Otherwise
 * LauncherPresenter.autoLogin runs: showNotice sends the user to the login page, and onRetry
 * finishes the screen and broadcasts "kick_quote_offline". The lifecycle overrides only add log
 * lines.
 */
package com.cyvivio.app.main.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.ThemeUtil;
import app.util2.PrintUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.launcher.view.EmptyMainView;
import com.cyvivio.app.main.launcher.market.LauncherPresenter;
import com.cyvivio.app.main.market.quotation.MarketSyncManager;

import dz.astock.shiji.R;

/**
 * 踢线或者session过期提示
 */

public class DialogActivity extends BaseActivity {
    /**
     * This is assigned in initListeners and used in initViews, so initListeners has to run first.
     */
    private TextView confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dialog;
    }

    /**
     * Starting from a context that is not an Activity, such as a service, needs
     * FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
     */
    public static void start(Context context, String action) {
        Intent intent = new Intent(context, DialogActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("action", action);
        context.startActivity(intent);
    }

    @Override
    protected void setupLocale() {
        ThemeUtil.applyOfflineDialogTheme(this);
    }

    @Override
    protected boolean isLoggedIn() {
        return true;
    }

    @Override
    protected String getLoadingMessage() {
        return getString(R.string.loading_guest_login);
    }

    @Override
    protected void initViews() {
        // The guest flags and the cleared session code are set before loginAgain, so the retry
        // starts from that state.
        confirmButton.setOnClickListener((View view) -> {
            AccountManager.setReady(true);
            AccountManager.setGuest(activity, true); // 设置为访客
            AccountManager.setSessionCode(activity, null);
            showDefaultLoading();
            loginAgain();
        });

        // The market sync instance is released every time initViews runs, before any re-login.
        MarketSyncManager.releaseInstance();
        PrintUtils.debugLogger.e("踢线Activity", "踢线或者session过期提示");
    }

    @Override
    protected void initListeners() {
        confirmButton = findViewById(R.id.btn_submit);
        TextView titleTextView = findViewById(R.id.title_id);
        Intent intent = getIntent();
        String action = intent.getStringExtra("action");
        if (!TextUtils.isEmpty(action)) {
            titleTextView.setText(action);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrintUtils.debugLogger.e("踢线Activity", "踢线或者session过期提示，onDestroy()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽掉back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PrintUtils.debugLogger.e("踢线Activity", "踢线或者session过期提示，onNewIntent()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrintUtils.debugLogger.e("踢线Activity", "踢线或者session过期提示，onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrintUtils.debugLogger.e("踢线Activity", "踢线或者session过期提示，onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrintUtils.debugLogger.e("踢线Activity", "踢线或者session过期提示，onStop()");
    }

    public void openLoginPage() {
        LoginActivity.startLoginActivityFrom(this, "from launcher");
    }


    private void loginAgain() {
        // This mode skips the automatic login: loading closes, the login page opens and this
        // screen finishes.
        if (AccountManager.getUserInfo(activity).getLoginMode() == 4) {
            dismissLoading();
            openLoginPage();
            finish();
        } else {
            LauncherPresenter helper = new LauncherPresenter(new EmptyMainView() {

                // A failed automatic login logs that the password changed, then sends the user to
                // the login page marked "from launcher" and closes this screen.
                @Override
                public void showNotice(int code, String message) {
                    runOnUiThread(() -> {
                        PrintUtils.debugLogger.info("密码已修改，重新登录失败");
                        dismissLoading();
                        LoginActivity.startLoginActivityFrom(DialogActivity.this, "from launcher");
                        finish();
                    });
                }

                @Override
                public Context getViewContext() {
                    return DialogActivity.this;
                }

                @Override
                public void onRetry() {
                    runOnUiThread(() -> {
                        dismissLoading();
                        finish();
                    });

                    // The broadcast is sent directly, outside runOnUiThread, so it can go out
                    // before the finish runs.
                    AppUtil.sendBroadcastAction(DialogActivity.this, "kick_quote_offline");
                }
            });
            // autoLogin answers through showNotice or onRetry above.
            helper.autoLogin();
        }
    }
}
