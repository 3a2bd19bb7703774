/*
 * Runs the launcher (splash) screen and picks where the app goes next. onCreate sets the splash
 * image and the skip button, initListeners applies a one-time language and theme setup and creates
 * mainHandler, and initViews broadcasts a query to a running MainActivity, then posts
 * startupRunnable after 800 ms. If no reply cancels that runnable, it checks privacy consent,
 * storage permission and the app version, then either logs in with the saved account or opens
 * LoginActivity. A successful login leads to the sign-agreement check and a six-second countdown
 * before MainActivity. The flags mainPending, loginRequired and updateAllowed are shared by these
 * steps, onResume and the broadcast receiver.
 */
package com.cyvivio.app.main.launcher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AccountManager;
import app.util.FeatureAccessUtil;
import app.util.InstallPermissionHelper;
import app.util.OptionalStockUtil;
import app.util.PermissionUtil;
import app.util.ThemeUtil;
import app.bus.callback.OnActionListener;
import app.bus.event.IntPair;
import app.util2.PrintUtils;
import app.util2.Throttle;
import app.util2.ViewUtils;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.launcher.view.AccountView;
import com.cyvivio.app.main.launcher.view.MainView;
import com.cyvivio.app.main.launcher.market.LauncherPresenter;
import com.cyvivio.app.main.launcher.upgrade.UpgradeChecker;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.userset.activity.ProtocolActivity;
import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.module.version.presenter.VersionPresenter;
import com.cyvivio.app.module.version.contract.NoOpVersionView;
import com.cyvivio.app.wechat.model.WxUserInfoBean;
import com.cyvivio.app.widget.dialog.PrivacyDialog;
import com.igexin.sdk.PushManager;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import dz.astock.shiji.R;

public class LauncherActivity extends BaseActivity implements MainView {
    /**
     * Kept as one field so that onBroadcastReceived can remove exactly this posted instance when
     * MainActivity reports that it is already running.
     */
    private final Runnable startupRunnable = () -> checkPrivacyThenInit();
    /**
     * Set to a LauncherPresenter in initUpdateFlow and used by decideNextScreen; it is null before
     * initUpdateFlow runs.
     */
    private AccountView presenter;
    /**
     * The notify* fields are filled in readArguments and passed on by applyLanguage to
     * MainActivity and to the startup broadcast.
     */
    private Serializable notifyObject;
    private int notifyWhat;
    private int notifyCode;
    private String notifyTitle;
    private String notifySubtitle;
    private int notifyId;
    /**
     * Created only when the forced upgrade dialog is shown; onActivityResult forwards results to
     * it.
     */
    private InstallPermissionHelper activityResultHandler;
    private int notifyType;
    private String notifyUrl;
    private Handler mainHandler;
    private VersionPresenter versionChecker;
    /**
     * Set when a permission result has started the version check, so later results and onResume do
     * not start it again.
     */
    private boolean permissionRequested = false;
    private TextView skipButton;
    private UpgradeChecker upgradeHelper;
    private boolean paused = false;
    /**
     * True while a saved-account login is running; a "login.success" broadcast then leaves this
     * screen open.
     */
    private boolean mainPending = false;
    private final Throttle delayTimer = new Throttle(DateUtils.SECOND_IN_MILLIS * 5);
    /**
     * True once LoginActivity has been opened from here; onResume then no longer re-runs the
     * version check.
     */
    private boolean loginRequired = false;
    /**
     * True while a saved-account login runs; onResume returns early while it is set.
     */
    private boolean updateAllowed = false;
    private CountDownTimer countDownTimer;

    /**
     * Returns true when storage write permission is held; otherwise it requests it with request
     * code 1 and returns false, and onRequestPermissionsResult continues the version check.
     */
    private boolean registerFinishReceiver() {
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.requestPermissions(this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * Packs the notification fields read in readArguments into a Bundle for MainActivity and for
     * the startup broadcast.
     */
    private Bundle applyLanguage() {
        Bundle bundle = new Bundle();
        //传输一些通知相关参数
        bundle.putSerializable("notify.object", notifyObject);
        bundle.putInt("notify.what", notifyCode);
        // Same key as the line above, so the bundle keeps notifyWhat.
        bundle.putInt("notify.what", notifyWhat);
        bundle.putInt("notify.id", notifyId);
        bundle.putInt("notify.type", notifyType);
        bundle.putString("notify.title", notifyTitle);
        bundle.putString("notify.subtitle", notifySubtitle);
        bundle.putString("notify.url", notifyUrl);
        return bundle;
    }

    /**
     * Clears the session code and builds the upgrade helper, the presenter and a version checker
     * with auto-check and three retries. A version result with both flags true shows the upgrade
     * dialog; any other result goes on to decideNextScreen. An optional-update callback goes on
     * only when the version is empty and the update is not optional. checkUpdate may wait for the
     * storage permission first.
     */
    private void initUpdateFlow() {
        AccountManager.setSessionCode(this, null);
        upgradeHelper = new UpgradeChecker(this);
        setPresenter(new LauncherPresenter(this));
        VersionPresenter checker = new VersionPresenter(new NoOpVersionView() {
            @Override
            public void showVersion(VersionBean bean, boolean enabled, boolean siteEnable) {
                if (siteEnable && enabled) {
                    activityResultHandler = new InstallPermissionHelper();
                    upgradeHelper.showUpgradeDialog(bean, true, activityResultHandler);
                } else {
                    decideNextScreen();
                }
            }

            @Override
            public void showOptionalUpdate(String version, boolean optional) {
                if (TextUtils.isEmpty(version) && !optional) {
                    decideNextScreen();
                }
            }
        });
        checker.setAutoCheck(true);
        checker.setRetryCount(3);
        versionChecker = checker;
        checkUpdate();
    }

    /**
     * If the first value of the screen ratio pair is smaller than the second, it uses app_bg4620;
     * otherwise it uses app_bg5625.
     */
    private int getSplashBackground() {
        Pair ratio = ViewUtils.getScreenRatioDelta(this);
        if ((Float) ratio.first < (Float) ratio.second) {
            return R.drawable.app_bg4620;
        }
        return R.drawable.app_bg5625;
    }

    /**
     * Runs only while ThemeUtil reports the initialized flag as set. It applies language config 5
     * and theme config 3, then clears the flag, so the block runs again only if the flag is set
     * again.
     */
    private void configureWindow() {
        if (!ThemeUtil.isThemeInitialized(this)) {
            return;
        }
        //初始化语言
        ThemeUtil.setLanguageConfig(this, 5);
        ThemeUtil.applyLocale(this, 5);
        //初始化皮肤
        ThemeUtil.setThemeConfig(this, 3);
        ThemeUtil.applyThemeWithoutFullScreen(this, 3);
        ThemeUtil.setThemeInitialized(this, false);
    }

    /**
     * Reached from the skip button and from the countdown's onFinish; cancelling the timer stops a
     * pending onFinish from starting MainActivity a second time.
     */
    private void goToMain() {
        MainActivity.start(this, applyLanguage());
        finish();
        // 取消掉倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Code 0 cancels any earlier timer, shows the skip button and counts down 6 s in 1 s ticks.
     * Integer division sets the label, so 4980 ms left shows "4S 跳过". When the countdown ends it
     * calls goToMain. Any other code sends the user to login through onRefresh.
     */
    private void handleStartResult(int code) {
        if (code == 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            skipButton.setVisibility(View.VISIBLE);
            countDownTimer = new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    PrintUtils.debugLogger.i(LauncherActivity.class.getSimpleName(), "millisUntilFinished=" + millisUntilFinished);
                    runOnUiThread(() -> skipButton.setText(millisUntilFinished / 1000 + "S 跳过"));
                }

                @Override
                public void onFinish() {
                    goToMain();
                }
            };
            countDownTimer.start();
        } else {
            onRefresh();
        }
    }

    /**
     * With consent already stored, it continues at once. Otherwise the privacy dialog answers
     * later: 0 continues and any other code closes the screen.
     */
    private void checkPrivacyThenInit() {
        if (checkPrivacyAgreed(this, (code, str) -> {
            if (code == 0) {
                initUpdateFlow();
            } else {
                finish();
            }
        })) {
            initUpdateFlow();
        }
    }

    /**
     * Stops when the permission is not held yet, because the request result resumes the check, or
     * when no checker exists.
     */
    private void checkUpdate() {
        if (!registerFinishReceiver() || versionChecker == null) {
            return;
        }
        versionChecker.onCheckFinished();
    }

    /**
     * An empty account key, a guest, or a key equal to the channel code sends the user to
     * LoginActivity. Otherwise it logs in with the saved account and sets mainPending, so that
     * "login.success" does not finish this screen, and updateAllowed, so that onResume does not
     * re-check the version.
     */
    private void decideNextScreen() {
        String accountName = AccountManager.getAccountKey(this);
        boolean guestMode = AccountManager.isGuest(this);
        if (TextUtils.isEmpty(accountName) || guestMode || AppConfig.getChannelCode().equals(accountName)) {
            mainPending = false;
            loginRequired = true;
            updateAllowed = false;
            LoginActivity.startLoginActivityFrom(this, "from launcher");
        } else {
            presenter.loginWithSavedAccount();
            mainPending = true;
            loginRequired = false;
            updateAllowed = true;
        }
    }

    @Override
    protected void setupLocale() {
        // Applies the saved theme before the launcher style is set on top of it.
        ThemeUtil.applyTheme(this, ThemeUtil.getThemeConfig(this), true);
        setTheme(R.style.AppTheme_Launcher);
    }

    @Override
    protected void initViews() {
        // Intent type 1400 asks for a notice check and 1300 clears a push red point; other values,
        // including the default -1, send nothing.
        int notifyType = getIntent().getIntExtra("type", -1);
        if (notifyType == 1400) {
            sendMessage("action.CHECK_NOTICE");
        } else if (notifyType == 1300) {
            sendMessage("action.clear_afsa_msg_push_red_point");
        }

        Intent broadcastIntent = new Intent("action.CHECK_MAIN_ACTIVITY_RUNNABLE");
        broadcastIntent.putExtras(applyLanguage());
        sendIntentBroadcast(broadcastIntent);
        // The 800 ms delay gives a running MainActivity time to answer with
        // "action.CHECK_MAIN_ACTIVITY_RESULT_OK", which removes this runnable. It needs
        // mainHandler from initListeners.
        mainHandler.postDelayed(startupRunnable, 800L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ImageView) findViewById(R.id.app_bg_id)).setImageResource(getSplashBackground());
        skipButton = findViewById(R.id.jump_id);
        skipButton.setOnClickListener(v -> goToMain());
        delayTimer.isElapsed();
        if (getIntent() != null) {
            // Uses -1 when the intent carries no "notify.id".
            ViewUtils.deleteNotificationChannel(this, getIntent().getIntExtra("notify.id", -1));
        }
        // Each callback only raises the skip button's top margin to at least top and never lowers
        // it. Failures such as a failed cast are logged instead of thrown.
        ViewUtils.addKeyboardHeightListener(getWindow().getDecorView(), (value, top, tag) -> {
            try {
                // “跳过”按钮的上边距至少为top
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
                if (layoutParams.topMargin < top) {
                    layoutParams.topMargin = top;
                    skipButton.setLayoutParams(layoutParams);
                    PrintUtils.debugLogger.e("启动页", "top=" + top);
                }
            } catch (Exception e) {
                PrintUtils.debugLogger.e("启动页", "更改“跳过”的topMargin异常>>" + e.toString());
            }
        });
    }

    @Override
    protected void readArguments(Bundle arguments) {
        if (arguments != null) {
            notifyObject = arguments.getSerializable("notify.object");
            // Both notifyWhat and notifyCode read the same key, so they hold the same value.
            notifyWhat = arguments.getInt("notify.what");
            notifyCode = arguments.getInt("notify.what");
            notifyId = arguments.getInt("notify.id");
            notifyType = arguments.getInt("notify.type");
            notifyTitle = arguments.getString("notify.title");
            notifySubtitle = arguments.getString("notify.subtitle");
            notifyUrl = arguments.getString("notify.url");
            // Type 1100 reports a statistic under the notification title, or under a fixed default
            // text when the title is empty.
            if (notifyType == 1100) {
                StatsReporter.sendStatistics(this, TextUtils.isEmpty(notifyTitle) ? "示例早參" : notifyTitle);
            }
            PrintUtils.debugLogger.d("LauncherActivity", "接收通知栏携带的数据，类型：" + notifyType);
        }
    }

    @Override
    protected boolean isLoggedIn() {
        return true;
    }

    /**
     * Returns true when consent is already stored. Otherwise it shows the dialog and returns
     * false, and the listener later gets 0 for agree or -1 for refuse.
     */
    private boolean checkPrivacyAgreed(Context context, OnActionListener listener) {
        if (!AccountManager.isPrivacyShow(context)) {
            showPrivacyDialog(listener);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Protocol id "0" opens the service agreement and "1" the privacy policy page, with the 《》
     * brackets stripped from the title. Confirming stores consent and tells the push SDK before
     * calling back; cancelling only calls back.
     */
    private void showPrivacyDialog(OnActionListener listener) {
        PrivacyDialog privacyDialog = new PrivacyDialog(this);
        privacyDialog.setListener(new PrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onProtocolClick(@NotNull String str) {
                if (str.equals("0")) {
                    // 服务协议
                    String title = ViewUtils.getString(LauncherActivity.this, R.string.service_protocol).replace("《", "").replace("》", "");
                    ProtocolActivity.start(LauncherActivity.this, title, true, 3);
                } else if (str.equals("1")) {
                    // 隐私政策
                    String title = ViewUtils.getString(LauncherActivity.this, R.string.privacy_protocol).replace("《", "").replace("》", "");
                    WebActivity.startWebPageRequiringLogin(LauncherActivity.this.activity, AppConfig.resolvePageUrl("http://privacy.example/privacy-policy/index.html"), title, true);
                }
            }

            @Override
            public void onConfirm() {
                AccountManager.setPrivacyShow(LauncherActivity.this, true);
                PushManager.getInstance().setPrivacyPolicyStrategy(LauncherActivity.this, true);
                if (listener != null)
                    listener.onAction(0, "agree");
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onAction(-1, "refuse");
            }
        });
        privacyDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void setPresenter(AccountView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(WxUserInfoBean wxUserInfoBean) {

    }

    @Override
    public void showNotice(int type, String notice) {

    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onRetry() {
        // Does nothing once the activity is finishing. Otherwise it clears updateAllowed on the UI
        // thread and passes the sign-agreement result code to handleStartResult.
        synchronized (this) {
            if (isFinishing()) {
                PrintUtils.debugLogger.info("我已经退出啦，不再进主界面了，拜拜~");
                return;
            }
            runOnUiThread(() -> {
                updateAllowed = false;
                FeatureAccessUtil.checkSignAgreement(this.activity, (i, msg) -> handleStartResult(i));
            });
        }
    }

    @Override
    public void onEmpty() {
        PrintUtils.debugLogger.info("启动渠道上报成功");
        // Marks the first channel report as done, so the flag stays set after this launch.
        AccountManager.setFirstChannelReported(this.activity, true);
    }

    @Override
    public void showTip(int code, String tip) {
        // Any tip, whatever its code, ends the automatic path and opens LoginActivity.
        updateAllowed = false;
        onRefresh();
    }

    @Override
    public void showStatus(int code, int status, String msg) {
        // Without a message, it shows the error text mapped from status followed by " code=" and
        // the status.
        if (!TextUtils.isEmpty(msg)) {
            showToastText(msg);
        } else {
            showToastText(getString(OptionalStockUtil.getErrorMessageRes(status)) + " code=" + status);
        }
    }

    @Override
    public void onRefresh() {
        // Puts the flags in the login state: onResume stops re-checking and "login.success" may
        // close this screen.
        mainPending = false;
        loginRequired = true;
        updateAllowed = false;
        LoginActivity.startLoginActivityFrom(this, "from launcher");
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @NotNull
    @Override
    protected String[] getReceiverActions() {
        return new String[]{"action.CANCEL_DOWNLOADING", "login.success", "action.CHECK_MAIN_ACTIVITY_RESULT_OK"};
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        // Cancelling a download closes the launcher. "login.success" closes it only when no
        // saved-account login is pending. A reply from a running MainActivity cancels the delayed
        // startup and closes it.
        String what = intent.getAction();
        if ("action.CANCEL_DOWNLOADING".equals(what)) {
            finish();
        } else if ("login.success".equals(what)) {
            if (!mainPending) {
                finish();
                PrintUtils.errorLogger.d("LauncherActivity", "关闭启动页");
            }
        } else if ("action.CHECK_MAIN_ACTIVITY_RESULT_OK".equals(what)) {
            PrintUtils.errorLogger.info("召唤起了Application，MainActivity在运行，不继续启动。");
            mainHandler.removeCallbacks(startupRunnable);
            finish();
        }
    }

    @Override
    protected void initListeners() {
        // Creates mainHandler, which initViews and onBroadcastReceived use, so this must run
        // before them.
        configureWindow();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onMessageEvent(IntPair p) {
        // An event whose first value is 6 closes the launcher.
        if (p.getFirst() == 6) {
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request count is checked, not whether it was granted, so the check runs once on
        // any non-empty result for code 1.
        if (requestCode == 1 && grantResults.length > 0) {
            if (versionChecker != null && !this.permissionRequested) {
                this.permissionRequested = true;
                versionChecker.onCheckFinished();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from starting MainActivity after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a real pause, it re-runs the version check only when a checker exists, no login
        // screen was opened, the permission result has not run it, no saved login is running, no
        // upgrade download is in progress and privacy consent is stored.
        if (paused) {
            paused = false;
            if (versionChecker != null && !loginRequired && !permissionRequested) {
                boolean upgrading = upgradeHelper != null && upgradeHelper.isDownloading();
                if (updateAllowed || upgrading || !AccountManager.isPrivacyShow(this)) {
                    return;
                }
                versionChecker.onCheckFinished();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PrintUtils.errorLogger.d(LauncherActivity.class.getSimpleName(), "onActivityResult");
        // Set only when the forced upgrade dialog was shown; otherwise results are ignored here.
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
