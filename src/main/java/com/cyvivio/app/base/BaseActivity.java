/*
 * Base for the app's screens. onCreate runs a fixed sequence: enter animation, the beforeCreate
 * hook, keep-screen-on, locale, the layout from getLayoutId, an optional hash-code registry, state
 * restore, EventBus registration, readArguments and the local receiver. It then calls the subclass
 * hooks initListeners and initViews around the status bar styling. Status bar styling combines
 * display-cutout insets, a transparent bar and a title background chosen by AppConfig rotation,
 * and is reapplied after layout. onDestroy undoes the EventBus, receiver and registry
 * registrations. Further helpers cover loading dialogs, toasts, titles, finish broadcasts and
 * login-gated navigation.
 */
package com.cyvivio.app.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.bus.event.IntPair;
import app.util.AccountManager;
import app.util.AppUtil;
import app.util.BroadcastRegister;
import app.util.HashCodeHelper;
import app.util.OptionalStockUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.util2.PrintUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.quote.BaseModel;
import com.cyvivio.app.base.quote.ClassResolver;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.widget.dialog.DialogUtils;

import dz.astock.shiji.R;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity
        implements BroadcastRegister.ReceiveCallback, ClassResolver {
    /**
     * Created by registerLocalReceiver; stays null when neither receiver actions nor a registry
     * exist, so onDestroy checks it before unregistering.
     */
    protected BroadcastRegister receiver;
    /**
     * Kept across showLoading calls and handed back to DialogUtils.showProgress, so dismissLoading
     * closes whichever dialog was last returned.
     */
    protected ProgressDialog progressDialog;
    /**
     * Top safe inset of the display cutout in px, written by hasNotchCutout; 0 until a cutout with
     * a nonzero top inset is seen.
     */
    protected int statusBarInset = 0;
    /**
     * Returned by createRegistry in onCreate; when non-null, this screen is recorded under its
     * hashCode string and also listens for the finish action.
     */
    protected HashCodeHelper activityRegistry = null;

    /**
     * Set in onCreate and cleared in onDestroy, so a null value means the screen is not alive;
     * showToastText relies on this.
     */
    public BaseActivity activity;

    /**
     * This screen while it is alive; Kotlin callers read it as mActivity.
     */
    public final BaseActivity getMActivity() {
        return activity;
    }

    /**
     * When checkLogin is true and no account is logged in, the login screen opens instead and
     * toActivityClass is not started at all.
     */
    public static void startActivityWithLoginCheck(Context context, boolean checkLogin, Bundle bundle, Class<?> toActivityClass) {
        if (checkLogin && !AccountManager.isLoggedIn(context)) {
            LoginActivity.startLoginActivity(context);
        } else {
            Intent intent = new Intent(context, toActivityClass);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Applies the status bar appearance, registers a layout listener that reapplies it, and
     * colours the platform's status bar background view.
     */
    private void applyStatusBarStyle() {
        // The inset check runs first, so hasNotchCutout (which stores the inset as a side effect)
        // is only queried while statusBarInset is still 0.
        if(Build.VERSION.SDK_INT >= 28 && isStatusBarInsetZero() && hasNotchCutout()) {
            PrintUtils.debugLogger.e("刘海屏", "有刘海屏<<==height==>>" + statusBarInset + ">><<默认状态栏==height==>>" + ViewUtils.getDimension(this, R.dimen.status_height));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Light status bar icons are dropped when the top has a user background, or in dark
            // mode unless the screen asks for dark icons; both branches draw content under the
            // status bar.
            getWindow().getDecorView().setSystemUiVisibility(hasTopUserBackground() || (!usesDarkStatusIcons() && ThemeUtil.isDarkMode(this))
                    ? (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                    : (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Before the decor view is attached, getRootWindowInsets returns null and the cutout is
        // missed. This listener reruns refreshStatusBar on the next layout; that call registers a
        // fresh listener, so the style is reapplied after each later layout change.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                refreshStatusBar();
                getWindow().getDecorView().removeOnLayoutChangeListener(this);
            }
        });
        // Looks up the platform id of the status bar background view; the view may not exist yet,
        // and applyTitleBackground then colours the window's status bar instead.
        final int statusBarId = getResources().getIdentifier("statusBarBackground", "id", "android");
        applyTitleBackground(getWindow().findViewById(statusBarId));
    }

    /**
     * Example: with actions {"A"} and a registry, the receiver listens to {"A", finish action}.
     * With no actions and a registry, it listens only to the finish action. With neither, no
     * receiver is created.
     */
    private void registerFinishReceiver(){
        String[] actions = getReceiverActions();
        if(actions != null && actions.length > 0){
            if(null != activityRegistry){
                String[] tmp = Arrays.copyOf(actions, actions.length + 1);
                tmp[tmp.length - 1] = "action.FINISH_ACTIVITY_WITH_HASHCODE";
                actions = tmp;
            }
            registerLocalReceiver(actions);
        }else if(null != activityRegistry){
            registerLocalReceiver(new String[]{"action.FINISH_ACTIVITY_WITH_HASHCODE"});
        }
    }

    private void   applyLanguage(){
        Context context = this;
        // Reads the stored theme config value and applies it through ThemeUtil without going
        // fullscreen.
        int language = ThemeUtil.getThemeConfig(this);
        ThemeUtil.applyThemeWithoutFullScreen(context, language);
    }

    /**
     * Hook run in onCreate before setContentView; subclasses override it to add window flags or
     * other setup.
     */
    protected void setupLocale() {
        applyLanguage();
    }

    public void dismissLoading() {
        DialogUtils.dismissSafely(progressDialog);
    }

    protected boolean isLoggedIn(){
        return AccountManager.isLoggedIn(this);
    }

    /**
     * Pair {enter, exit} passed to overridePendingTransition in finish; 0 means no animation for
     * the screen underneath. Returning null or fewer than two entries skips the override.
     */
    protected int[] getExitAnimation() {
        return new int[]{ 0, R.anim.slide_out_from_right2 };
    }

    /**
     * Pair {enter, exit} applied at the very start of onCreate under the same null and length rule
     * as getExitAnimation.
     */
    protected int[] getEnterAnimation() {
        return new int[]{ R.anim.slide_in_from_right2, R.anim.activity_keep_show };
    }

    protected int getBackgroundColor() {
        return UiUtil.getThemeAttrColor(this, R.attr.app_background);
    }

    protected String getLoadingMessage() {
        return getString(R.string.loading_msg);
    }

    /**
     * Returns true only when root insets and a display cutout with bounding rects exist, and then
     * also records the top safe inset.
     */
    public boolean hasNotchCutout(){
        WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                if (displayCutout.getBoundingRects() != null) {
                    // 安全区域距离屏幕顶部的距离 px
                    statusBarInset = displayCutout.getSafeInsetTop();
                    // Seeds the shared statusBarHeight with the top safe inset in px, only while it is
                    // still 0.
                    if(OptionalStockUtil.statusBarHeight == 0)
                    {
                        OptionalStockUtil.statusBarHeight = statusBarInset;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    protected void refreshStatusBar() {
        applyStatusBarStyle();
    }

    /**
     * True until hasNotchCutout has stored a nonzero top inset; a cutout whose top inset is 0
     * leaves it true.
     */
    protected boolean isStatusBarInsetZero() {
        return statusBarInset== 0;
    }

    public void sendIntentBroadcast(Intent intent) {
        AppUtil.sendLocalBroadcast(this, intent);
    }

    /**
     * Requires the layout to contain btn_back; otherwise findViewById returns null and this
     * throws.
     */
    protected void bindBackButton() {
        findViewById(R.id.btn_back).setOnClickListener((v) -> finish());
    }

    /**
     * cancelable controls both the back key and touches outside the dialog; nothing is shown once
     * the screen is finishing.
     */
    public void showLoading(boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        progressDialog = DialogUtils.showProgress(this, progressDialog, getLoadingMessage());
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setCancelable(cancelable);
    }

    public void showDefaultLoading() {
        showLoading(true);
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition takes effect only when called right after finish, so the exit
        // pair is applied here.
        int[] animations = getExitAnimation();
        if (animations != null && animations.length >= 2) {
            this.overridePendingTransition(animations[0], animations[1]);
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            // Pins fontScale to 1.0 on every call, so the system font size setting never scales
            // this screen's text. Example: a user font scale of 1.3 is reset to 1.0 before the
            // resources are returned.
            if (config != null && config.fontScale != 1.0F) {
                config.fontScale = 1.0F;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * Requires tv_center_title in the layout; there is no null check here, unlike setRightButton.
     */
    protected void setCenterTitle(int txtStrRes) {
        TextView tvTitle = findViewById(R.id.tv_center_title);
        tvTitle.setText(txtStrRes);
    }

    public void showToast(int res) {
        showToastText(getString(res));
    }

    /**
     * Screens whose registry is non-null listen for this action, and their registry's
     * handleFinishIntent receives the intent carrying "what".
     */
    public void sendFinishBroadcast(String what){
        final Intent intent = new Intent("action.FINISH_ACTIVITY_WITH_HASHCODE");
        intent.putExtra("what", what);
        AppUtil.sendLocalBroadcast(this,intent);
    }

    public void sendMessage(String action){
        AppUtil.sendBroadcastAction(this, action);
    }

    protected void beforeCreate() { }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Enter animation and the beforeCreate hook run before super.onCreate, the point where
        // subclasses can still change the theme or window.
        int[] animations = getEnterAnimation();
        if (animations != null && animations.length >= 2) {
            this.overridePendingTransition(animations[0], animations[1]);
        }

        beforeCreate();
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON stays set for the screen's lifetime and is cleared in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = this;
        ThemeUtil.applySavedLocale(this);
        PrintUtils.debugLogger.d("BastActivity", "启动Activity时，加载语言环境。 >>" + getClass().getSimpleName());
        setupLocale();
        // The layout must be set before the registry, listeners, status bar styling and initViews,
        // since all of them look up views.
        setContentView(getLayoutId());

        // The hashCode string key is removed again in onDestroy, so both sides must use the same
        // key.
        activityRegistry = createRegistry();
        if(null != activityRegistry){
            String hashStr = String.valueOf(hashCode());
            activityRegistry.pushAndNotify(hashStr, this);//记录启动页面
            PrintUtils.debugLogger.d(getClass().getSimpleName(), "当前页面的hashCode=" + hashStr);
        }

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // Registration requires at least one @Subscribe method, which onMessageEvent provides.
        EventBus.getDefault().register(this);
        Bundle extras = getIntent().getExtras();
        // extras is null when the starting intent carried none; readArguments overrides must
        // handle that.
        readArguments(extras);
        // Must run after createRegistry, because it adds the finish action only when
        // activityRegistry is set.
        registerFinishReceiver();//注册页面关闭广播
        // initListeners runs before initViews, so views bound in initListeners (as
        // LockScreenTipsActivity does) are ready when initViews uses them.
        initListeners();
        refreshStatusBar();
        initViews();
    }

    protected void readArguments(@Nullable Bundle extras) {
    }

    protected void restoreState(@NonNull Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each registration made in onCreate is released here: EventBus, the keep-screen-on flag,
        // the receiver and the registry entry.
        EventBus.getDefault().unregister(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = null;
        if (receiver != null) {
            receiver.unregisterLocalReceiver();
        }
        if(activityRegistry != null){
            activityRegistry.remove(String.valueOf(hashCode()));
        }
    }

    /**
     * Events whose first value is 1 or 5 close the screen with the theme-switch animation,
     * replacing the exit pair set inside finish; other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntPair message) {
        if (message.getFirst() == 1) {
            finish();
            overridePendingTransition(R.anim.theme_switch_show, R.anim.theme_switch_hide);
        } else if (message.getFirst() == 5) {
            finish();
            overridePendingTransition(R.anim.theme_switch_show, R.anim.theme_switch_hide);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PrintUtils.printArray(new String[]{"requestCode=" + requestCode});
        PrintUtils.printArray(permissions);
        PrintUtils.printIntArray(grantResults);
        // Only the first permission is checked: request 102 with CALL_PHONE granted dials the
        // default number.
        if(requestCode == 102
                && permissions.length > 0 && grantResults.length > 0
                && Manifest.permission.CALL_PHONE.equals(permissions[0])
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            AppUtil.dialDefaultPhone(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrintUtils.debugLogger.d(this.getClass().getSimpleName(), "onResume()>>context=" + this + ", 当前locale值>>" + this.getResources().getConfiguration().locale.toString());
        ThemeUtil.fitLanguageConfig(this);
        // Runs on every resume, so while logged out each return to this screen opens the login
        // screen again.
        if(!isLoggedIn()) {
            LoginActivity.startLoginActivity(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();//onStop先于onDestroy
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {

    }

    protected void setCenterTitleText(String title) {
        TextView tvTitle = findViewById(R.id.tv_center_title);
        tvTitle.setText(title);
    }

    public void showToastText(String text){
        // Posted to the UI thread so it may be called from any thread; after onDestroy cleared
        // activity, the application context is used.
        runOnUiThread(() -> ToastUtils.showIfNotEmpty(activity == null ? UiUtil.getApp() : activity, text));
    }

    /**
     * Picks the title and status bar backgrounds by AppConfig rotation; v is the platform status
     * bar view and may be null, in which case the window's status bar colour is set instead.
     */
    private void applyTitleBackground(View v) {
        View titleView = findViewById(R.id.title_layout_id);
        View space = findViewById(R.id.space_id);

        if (AppConfig.isRotated0() || AppConfig.isRotated180()) {
            if (titleView != null) {
                titleView.setBackgroundResource(AppConfig.isRotated0() ? R.drawable.bg_user_from_left : R.drawable.bg_user_from_right);
            }
            // At 0 and 180 degrees a null status bar view falls back to the app_bg_start colour in
            // both cases.
            int bg = R.drawable.bg_user_from_left;
            if (v != null) {
                v.setBackgroundResource(AppConfig.isRotated180() ? R.drawable.bg_user_from_right : bg);
            } else if (ViewUtils.isAtLeastAndroid5()) {
                getWindow().setStatusBarColor(UiUtil.getThemeAttrColor(this, R.attr.app_bg_start));
            }
        } else if (AppConfig.isRotated90() || AppConfig.isRotated270()) {
            if (titleView != null) {
                titleView.setBackgroundResource(AppConfig.isRotated90() ? R.drawable.bg_user_from_top : R.drawable.bg_user_from_bottom);
            }

            // At 90 degrees the status bar takes the start colour and at 270 the end colour,
            // matching the edge where the gradient begins.
            if (AppConfig.isRotated90()) {
                int startColor = UiUtil.getThemeAttrColor(this, R.attr.app_bg_start);
                if (v != null) {
                    v.setBackgroundColor(startColor);
                } else if (ViewUtils.isAtLeastAndroid5()) {
                    getWindow().setStatusBarColor(startColor);
                }
            } else {
                int endColor = UiUtil.getThemeAttrColor(this, R.attr.app_bg_end);
                if (v != null) {
                    v.setBackgroundColor(endColor);
                } else if (ViewUtils.isAtLeastAndroid5()) {
                    getWindow().setStatusBarColor(endColor);
                }
            }
        } else {
            // Default case: the title drawable is applied only when isTitleBackgroundEnabled,
            // while the status bar always takes getBackgroundColor.
            if (titleView != null && isTitleBackgroundEnabled()) {
                titleView.setBackgroundResource(getDefaultBackgroundRes());
            }

            int backgroundColor = getBackgroundColor();
            if (v != null) {
                v.setBackgroundColor(backgroundColor);
            } else if (ViewUtils.isAtLeastAndroid5()) {
                getWindow().setStatusBarColor(backgroundColor);
            }
        }

        if (!ViewUtils.isAtLeastAndroid5() && space != null) {
            space.setVisibility(View.GONE);
        }

        // Example: a cutout top inset of 80 px sets the space view's height to 80 px so content
        // starts below the cutout.
        if (statusBarInset != 0) {
            ViewUtils.postViewHeight(space, statusBarInset);
        }
    }

    protected int getDefaultBackgroundRes() {
        return R.drawable.bg_user_from_defalut;
    }

    protected boolean isTitleBackgroundEnabled() {
        return true;
    }

    protected boolean usesDarkStatusIcons() {
        return false;
    }

    protected boolean hasTopUserBackground() {
        return false;
    }

    /**
     * Called from onCreate after setContentView and before the status bar styling and initViews.
     */
    protected abstract void initListeners();

    protected abstract void initViews();

    protected abstract int getLayoutId();

    /**
     * Default resolver returns no model; subclasses override it to supply one.
     */
    @Override
    public BaseModel resolve(Class<?> modelClass) {
        return null;
    }

    /**
     * Return a non-null registry to have this screen tracked by hashCode and closable through
     * sendFinishBroadcast.
     */
    public HashCodeHelper createRegistry(){return null;}

    private void registerLocalReceiver(String[] actions){
        receiver = BroadcastRegister.createAndRegisterLocal(this,
                (context, intent) -> {
                    // The registry sees the intent first; afterwards every received intent, finish
                    // or not, is passed to onBroadcastReceived.
                    if(activityRegistry != null){
                        activityRegistry.handleFinishIntent(this, intent);
                    }
                    BaseActivity.this.onBroadcastReceived(context, intent);

                }, actions);
    }

    /**
     * Extra local broadcast actions for onBroadcastReceived; null or empty means only the finish
     * action, and only when a registry exists.
     */
    protected String[] getReceiverActions(){
        return null;
    }

    /**
     * Does nothing when the layout has no btn_right view.
     */
    protected void setRightButton(int txt, View.OnClickListener listener){
        TextView btnRight = findViewById(R.id.btn_right);
        if (btnRight != null) {
            btnRight.setText(txt);
            btnRight.setOnClickListener(listener);
        }
    }
}
