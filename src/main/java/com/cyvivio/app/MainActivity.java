/*
 * Hosts the main tabbed screen. A NavigationMenu selection goes to selectTab, which finds or adds
 * that tab's tagged fragment in its container inside a ViewFlipper, shows the flipper child at the
 * same position, and then has showFragmentByTag mark that fragment shown and the other tagged
 * fragments hidden. onCreate starts the market sync timers, binds MainService and sets up the push
 * SDK. initViews stores the version-check Task as pendingCallback and then runs startupTasks,
 * which loads the index repository off the main thread and prunes saved chart indicators back on
 * it through handleMessage. Broadcasts and EventBus IntPair events switch tabs, update the user
 * badge, restart the screen or exit, and notification extras are acted on later by
 * openNotifyTarget.
 */
package com.cyvivio.app;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util2.PreferenceUtils;
import app.util2.PrintUtils;
import app.util2.Throttle;
import app.util2.ThreadUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;
import app.util.AccountManager;
import app.util.AppUtil;
import app.util.HashCodeHelper;
import app.util.InstallPermissionHelper;
import app.util.OptionalStockUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.bus.event.IntPair;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.base.LightModeActivity;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.index.entity.IndexFile;
import com.cyvivio.app.main.launcher.upgrade.UpgradeChecker;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.FutureIndexWarningActivity;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.living.LivingVideoFragment;
import com.cyvivio.app.main.market.feature.living.StrategyPickingFragment;
import com.cyvivio.app.main.market.quotation.MarketSyncManager;
import com.cyvivio.app.main.service.GetuiIntentService;
import com.cyvivio.app.main.service.GetuiPushService;
import com.cyvivio.app.main.service.push.PushSender;
import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.app.home.datashow.HomePagerFragment;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.index.cache.IndexManager;
import com.cyvivio.app.index.cache.IndexSkillSet;
import com.cyvivio.app.index.cache.IndexThreadState;
import com.cyvivio.app.fund.flow.HKInfoTabsFragment;
import com.cyvivio.app.base.list.MarketPagerFragment;
import com.cyvivio.app.preference.PreferenceManager;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.module.version.contract.NoOpVersionView;
import com.cyvivio.app.user.ui.UserFragment;
import com.cyvivio.app.widget.NavigationMenu;
import com.cyvivio.app.widget.dialog.InitConfigDialog;
import com.igexin.sdk.PushManager;
import com.zenretor.api.ndk.TechIndexLibHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import dz.astock.shiji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends LightModeActivity implements Handler.Callback {

    /**
     * The six TAB_ constants take indices 0 to 5 of this array, so it must hold at least six
     * entries or class initialization fails. Each value is used both as a NavigationMenu position
     * and as a ViewFlipper child index.
     */
    private static final int[] tabIds = MainMenuItems.Companion.getTabOrder();
    public static final int TAB_HOME = tabIds[0];
    public static final int TAB_MARKET = tabIds[1];
    public static final int TAB_STRATEGY = tabIds[2];
    public static final int TAB_TRADE = tabIds[3];
    public static final int TAB_INFO = tabIds[4];
    public static final int TAB_USER = tabIds[5];

    /**
     * Both views are looked up in initListeners, so methods that use them without a null check,
     * such as selectTab and onKeyDown, must run after it.
     */
    private NavigationMenu navMenu;
    private ViewFlipper contentFlipper;  // 主要显示内容
    /**
     * Set once in initViews and run by runPendingCallback with no null check, so checkInitConfig
     * may only run after initViews has installed it.
     */
    private Task pendingCallback;
    /**
     * Created only when showVersion decides to show the upgrade dialog; onActivityResult passes
     * results to it while it is non-null.
     */
    private InstallPermissionHelper upgradeCallback;

    /**
     * Each tab fragment field stays null until its tab is first selected, and onActivityResult
     * skips the null ones.
     */
    private StrategyPickingFragment strategyFragment; // 选股
    private MarketPagerFragment marketFragment;     // 行情
    private LivingVideoFragment guestInfoFragment;   // 游客信息
    private HKInfoTabsFragment infoFragment;      // 需要权限的信息
    private UserFragment userFragment;       // 用户

    private HomePagerFragment homeFragment;       // 首页

    /**
     * Filled by readNotifyExtras; a notifyType above zero means openNotifyTarget still has a jump
     * to make.
     */
    private Serializable notifyObject;
    private int notifyType;

    /**
     * Built when the field is initialized, from the pay flag at that moment; it supplies the menu
     * titles and icons used in initListeners.
     */
    private final MainMenuItems modeSetting = new MainMenuItems(AccountManager.isPayEnabled(UiUtil.getApp()));
    /**
     * Static, so createRegistry hands the same instance to every MainActivity.
     */
    private static final HashCodeHelper lightModeConfig = new HashCodeHelper(1);

    // 返回键逻辑
    private final Throttle backPressTimer = new Throttle(2000L);

    /**
     * showFragmentByTag toggles only the fragments whose tag appears in this array.
     */
    private final String[] fragmentTags = MainMenuItems.Companion.getTabKeys();

    /**
     * Bound in onCreate and unbound in both releaseAndExit and onDestroy. The second unbind is
     * inside a try/catch because unbinding a connection that is no longer bound throws
     * IllegalArgumentException.
     */
    private final MainServiceConnection serviceConnection = new MainServiceConnection();

    /**
     * onStop dismisses this dialog if it is showing and sets dialogShownOnStop, and onResume shows
     * it again when both are set.
     */
    private AlertDialog stoppedDialog;

    private boolean dialogShownOnStop = false;

    private boolean needsInit = true;

    /**
     * Set by the restart event before finish, so that onDestroy leaves the shared index holder and
     * MarketSyncManager in place for the new instance.
     */
    private boolean restarting = false;

    /**
     * Keeps only the serializable object and the type; the other keys are read and dropped. A null
     * bundle leaves the previous values in place, and a bundle without "notify.type" gives 0,
     * which makes openNotifyTarget do nothing.
     */
    private void readNotifyExtras(final Bundle bundle) {
        if (null != bundle) {
            notifyObject = bundle.getSerializable("notify.object");
            bundle.getInt("notify.what");
            bundle.getInt("notify.what");
            bundle.getInt("notify.id");
            notifyType = bundle.getInt("notify.type");
            bundle.getString("notify.title");
            bundle.getString("notify.subtitle");
            bundle.getString("notify.url");
            PrintUtils.debugLogger.debug("MainActivity", "接收通知栏携带的数据，类型：" + notifyType);
        }
    }

    private void cancelAllNotifications() {
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != nm) {
            nm.cancelAll();
        }
    }

    @Override
    protected boolean isTitleBackgroundEnabled() {
        // The strategy tab turns off the title background; every other tab uses the superclass
        // setting.
        if (null != contentFlipper && contentFlipper.getDisplayedChild() == TAB_STRATEGY) {
            return false;
        }
        return super.isTitleBackgroundEnabled();
    }

    /**
     * Clearing the field stops onActivityResult from passing results to the removed fragment. It
     * is called after login and on the remove-strategy event.
     */
    private void removeStrategyFragment() {
        if (null != strategyFragment) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(strategyFragment);
            ft.commit();
            strategyFragment = null;
        }
    }

    private void requestExit() {
        releaseAndExit();
    }

    /**
     * dispatchShown is called right after commit, which only schedules the add. showFragmentByTag
     * then calls it again once the fragment can be found by its tag.
     */
    private void showStrategyFragment(int position) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("strategyPickingStock");
        if (null == fragment) {
            fragment = new StrategyPickingFragment();
            FragmentManager fm2 = getSupportFragmentManager();
            FragmentTransaction ft2 = fm2.beginTransaction();
            ft2.add(R.id.cyvivio_selection_id, fragment, "strategyPickingStock");
            ft2.commit();
            ((BaseFragment)fragment).dispatchShown();
        }

        strategyFragment = (StrategyPickingFragment)fragment;
        contentFlipper.setDisplayedChild(position);
        showFragmentByTag("strategyPickingStock");
    }

    private String[] getMenuTitles() {
        return ViewUtils.getStrings(this, modeSetting.getTitles());
    }

    /**
     * Every tab branch follows one pattern: find the fragment by its tag or add a new one to that
     * tab's container, keep it in a field, show the flipper child at this position, and then
     * toggle visibility by tag. A position that matches no constant only moves the menu highlight.
     */
    private void selectTab(int position) {
        navMenu.setDisplayedItem(position);

        if (position == TAB_HOME) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("home");
            if (null == fragment) {
                fragment = new HomePagerFragment();
                FragmentManager fm2 = getSupportFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                ft2.add(R.id.home_id, fragment, "home");
                ft2.commit();
                ((BaseFragment)fragment).dispatchShown();
            }

            homeFragment = (HomePagerFragment)fragment;
            contentFlipper.setDisplayedChild(position);
            showFragmentByTag("home");
        }
        else if (position == TAB_MARKET) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("market");
            if (null == fragment) {
                fragment = new MarketPagerFragment();
                FragmentManager fm2 = getSupportFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                ft2.add(R.id.market_id, fragment, "market");
                ft2.commit();
                ((BaseFragment)fragment).dispatchShown();
            }

            marketFragment = (MarketPagerFragment)fragment;
            contentFlipper.setDisplayedChild(position);
            showFragmentByTag("market");
        }
        else if (position == TAB_INFO) {
            // The pay flag matters only when the fragment is first created. An existing
            // "information" fragment is reused whatever the flag now says.
            BaseFragment fragment;
            FragmentManager fm = getSupportFragmentManager();
            Fragment oldFragment = fm.findFragmentByTag("information");
            boolean isPay = AccountManager.isPayEnabled(this);
            if (null == oldFragment) {
                if (isPay) {
                    fragment = HKInfoTabsFragment.newInstance(true, true, false);
                } else {
                    String h5Url = AccountManager.getH5Url(this, "/live.html");
                    fragment = LivingVideoFragment.Companion.newInstance(h5Url);
                }
                FragmentManager fm2 = getSupportFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                ft2.add(R.id.info_id, fragment, "information");
                ft2.commit();
                fragment.dispatchShown();
            } else {
                fragment = (BaseFragment)oldFragment;
            }
            // Any fragment that is not an HKInfoTabsFragment is cast to LivingVideoFragment.
            if (fragment instanceof HKInfoTabsFragment) {
                infoFragment = (HKInfoTabsFragment)fragment;
            } else {
                guestInfoFragment = (LivingVideoFragment)fragment;
            }

            contentFlipper.setDisplayedChild(position);
            showFragmentByTag("information");
        }
        else if (position == TAB_USER) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("user");
            if (null == fragment) {
                fragment = new UserFragment();
                FragmentManager fm2 = getSupportFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                ft2.add(R.id.user_id, fragment, "user");
                ft2.commit();
                ((BaseFragment)fragment).dispatchShown();
            }

            userFragment = (UserFragment)fragment;
            contentFlipper.setDisplayedChild(position);
            showFragmentByTag("user");
        }
        else if (position == TAB_TRADE) {
        }
        else if (position == TAB_STRATEGY) {
            reportSelectionStat();

            // For a user who is not logged in, the statistic is still reported and the menu shows
            // the strategy item, but the flipper stays on the child it was showing.
            if (AccountManager.isLoggedIn(this)) {
                showStrategyFragment(position);
            }
        }
    }

    // 注册推送客户端
    private void registerPushClient() {
        // Called at startup and on the push client-id broadcast. A signed-in user has the push
        // client id bound to their customer id, and a guest has the id deleted.
        PushSender sender = new PushSender();
        // 注册或者更新设备token
        String token = PushManager.getInstance().getClientid(this);
        int userId = AccountManager.getCurrentCustomerId();
        if (!AccountManager.isGuest(this)) {
            sender.updateDeviceTokenForUser(token, userId);
            PrintUtils.debugLogger.debug("MainActivity", "用户id：" + userId + ", token:" + token);
        }
        else {
            sender.deleteDeviceToken(token);
            PrintUtils.debugLogger.debug("MainActivity", "游客id：" + userId + ", token:" + token);
        }
    }

    /**
     * The saved version falls back to the incoming one, so a missing value counts as a match. For
     * example, saved "3.1" with the flag set and incoming "3.2" gives false, and the dialog is
     * shown.
     */
    private boolean isUpgradeHinted(String version) {
        String oldVersion = PreferenceUtils.getStringOrDefault(this, "sp_config", "save_version", version);
        boolean checked = PreferenceUtils.getBoolean(this, "sp_config", "no_more_upgrade_hint", false);
        return oldVersion.equals(version) && checked;
    }

    // 缓存指标、注册推送、检查初始配置并处理通知跳转
    private void startupTasks() {
        // 缓存指标
        loadIndexCache();
        // 推送服务
        registerPushClient();

        // This must come after registerPushClient because it runs the pending version check,
        // either at once or after the config dialog's start button.
        checkInitConfig();

        // Startup waits 2000 ms before the jump; the CHECK_MAIN_ACTIVITY_RUNNABLE broadcast path
        // waits only 500 ms.
        openNotifyTarget(2000);
    }

    private void showFragmentByTag(String tag) {
        for (String item : fragmentTags) {
            // Each fragment found is cast to BaseFragment, so every tag in fragmentTags must
            // belong to a BaseFragment subclass.
            BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag(item);
            if (null == fragment) {
                continue;
            }

            if (item.equals(tag)) {
                fragment.dispatchShown();
            }
            else {
                fragment.dispatchHidden();
            }
        }

        applyLanguage();
    }

    private void loadIndexCache() {
        // The handler uses this activity as its Callback, so the what=0 message below is handled
        // by handleMessage on the main thread.
        Handler handler = new Handler(Looper.getMainLooper(), this);

        ThreadUtils.defaultExecutor().execute(() -> {
            try {
                IndexFile repository = IndexManager.getInstance().loadIndex(this);
                IndexSkillSet skillSet = new IndexSkillSet(this, repository);

                Message message = Message.obtain();
                message.what = 0;
                message.obj = skillSet.getRepository();
                // Nothing is posted once the activity is finishing. On an exception the error is
                // logged and no message is sent, so the saved caches stay as they are.
                if (!isFinishing()) {
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                PrintUtils.errorLogger.log("读取指标文件的内容失败。", e);
            }
        });
    }

    /**
     * The loggers and the market sync manager are released before the activity finishes. The push
     * service keeps running only when the state preferences have notify-online turned on.
     */
    private void releaseAndExit() {
        PrintUtils.debugLogger.release();
        PrintUtils.errorLogger.release();
        PrintUtils.pushLogger.release();

        MarketSyncManager.releaseInstance();

        if (!PreferenceManager.getInstance().getStatePreferences().isNotifyOnline()) {
            Intent service = new Intent(this, GetuiPushService.class);
            stopService(service);
        }

        unbindService(serviceConnection);

        finish();
    }

    private void selectHomeTab() {
        // selectTab calls setDisplayedItem as well, so the menu is set twice with the same
        // position.
        navMenu.setDisplayedItem(TAB_HOME);
        selectTab(TAB_HOME);
    }

    private void checkInitConfig() {
        try {
            // The dialog's start button clears the theme flag and posts IntPair(1), which
            // onMessageEvent handles by restarting this screen; the pending callback then runs.
            // Any exception here still runs the callback, so the version check is never skipped.
            if (ThemeUtil.isThemeInitialized(this)) {
                InitConfigDialog dialog = new InitConfigDialog(this);
                dialog.setOnStartClickListener(v -> {
                    ThemeUtil.setThemeInitialized(activity, false);

                    // 通知主界面重新加载
                    EventBus.getDefault().post(new IntPair(1));
                    runPendingCallback();
                });
                dialog.show();
            } else {
                runPendingCallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            runPendingCallback();
        }
    }

    private void selectStrategyTab() {
        navMenu.setDisplayedItem(TAB_STRATEGY);
        selectTab(TAB_STRATEGY);
    }

    private void selectInfoTab() {
        navMenu.setDisplayedItem(TAB_INFO);
        selectTab(TAB_INFO);
    }

    private void reportSelectionStat() {
        StatsReporter.reportStatistics(activity, R.string.stat_cyvivio_selection);
    }

    @Override
    protected void setupLocale() {
        super.setupLocale();
    }

    @Override
    public HashCodeHelper createRegistry() {
        // Returns the static shared instance and does not create a new one for each activity.
        return lightModeConfig;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected String[] getReceiverActions() {
        // Each action listed here has a matching branch in onBroadcastReceived.
        return new String[] {
                "login.success",
                "trade_login.success",
                "trade_login.exit",
                "trade_order.done",

                "action.new_push_msg",
                "action.clear_msg_push_red_point",
                "action.clear_fiwarn_push_red_point",
                "action.get_push_cid",
                "action.CHECK_DELAY_QUOTE_TIP",
                "action.clear_afsa_msg_push_red_point",

                "action.CHECK_NOTICE",
                "action.CHECK_MAIN_ACTIVITY_RUNNABLE",
                "action.FINISH_MAIN_ACTIVITY_FROM_LAUNCHER",
        };
    }

    @Override
    protected void initViews() {
        // 更新监听回调
        setPendingCallback(new TaskRunner(new NoOpVersionView() {
            @Override
            public void showError(String error) {
                showToastText(error);
            }

            @Override
            public void showVersion(VersionBean version, boolean updateRequired, boolean hint) {
                // A response without the hint flag is ignored, even when an update is required.
                if (!hint) {
                    return;
                }

                // A required update always shows the dialog. Otherwise it is shown unless
                // isUpgradeHinted finds the same version saved with the do-not-remind flag set.
                boolean showDialog = updateRequired || !isUpgradeHinted(version.getVersionNumber());
                if (showDialog) {
                    upgradeCallback = new InstallPermissionHelper();
                    new UpgradeChecker(MainActivity.this)
                            .showUpgradeDialog(version, updateRequired, upgradeCallback);
                }
            }
        }));

        initData();
    }

    @Override
    protected void initListeners() {
        // The tab comes from the intent's "type" extra and falls back to home. The flipper is
        // reset to home first, so a position that matches no branch in selectTab leaves home
        // showing.
        int type = getIntent().getIntExtra("type", TAB_HOME);
        navMenu = findViewById(R.id.nav_menu_id);
        contentFlipper = findViewById(R.id.view_flipper_id);
        contentFlipper.setDisplayedChild(TAB_HOME);

        // 移除交易页
        if (OptionalStockUtil.isEnabled()) {
            View tradeView = findViewById(R.id.trade_id);
            contentFlipper.removeView(tradeView);
        }

        // The intercept listener always returns false through onMenuIntercept.
        navMenu.setOnMenuInterceptListener((view, menuId, position) -> onMenuIntercept(position));
        navMenu.setOnItemSelectedListener((view, menuId, position) -> selectTab(position));
        navMenu.setItems(getMenuTitles(), modeSetting.getNormalIcons(), modeSetting.getCheckedIcons(), true);

        // When entry 0 of the subscription cache is empty, it is rebuilt from the stored account
        // key and session code, and the event is logged and reported.
        if (AccountManager.getSubscribeCache().get(0) == null) {
            String account = AccountManager.getAccountKey(this);
            String subscribeUrl = AccountManager.getSessionCode(this);

            AccountManager.getSubscribeCache().put(this, account);
            AccountManager.getSubscribeCache().update(getApplicationContext(), account, subscribeUrl, 1);
            PrintUtils.debugLogger.error("MainActivity", "当前权限信息是null，重新读取缓存！account=" + account);
            StatsReporter.reportCrash(this, "当前缓存的权限信息是null，重新读取并请求最新权限数据。");
        }

        selectTab(type);

        // The user badge is restored from the saved new-message flag that updateNewMsgFlag writes
        // for type 200.
        if (PreferenceUtils.getBooleanOrFalse(this, "new_msg", OptionalStockUtil.getNewMsgKey())) {
            navMenu.showBadge(TAB_USER);
        }
    }

    private boolean onMenuIntercept(int position) {
        return false;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what=0 with a non-null object is handled: the saved indicators are pruned against
        // the new repository, which is then published in IndexThreadState.repositoryHolder. Every
        // other message returns false.
        if (msg.what == 0) {
            if (msg.obj != null) {
                IndexFile incoming = (IndexFile)msg.obj;
                refreshIndexCache(activity, incoming);
                IndexThreadState.repositoryHolder.set(incoming);
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to each tab fragment that has been created and to the upgrade helper,
        // and then to the superclass.
        if (null != homeFragment) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (null != marketFragment) {
            marketFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (null != guestInfoFragment) {
            guestInfoFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (null != infoFragment) {
            infoFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (null != userFragment) {
            userFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (null != strategyFragment) {
            strategyFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (null != upgradeCallback) {
            upgradeCallback.onActivityResult(activity, requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate has run.
        setTheme(R.style.AppTheme);

        MarketSyncManager.getInstance().startTimers();
        MarketSyncManager.getInstance().setIndices(2002, 0);

        Intent intent = new Intent(this, MainService.class);
        // BIND_AUTO_CREATE starts MainService if needed. MainServiceConnection then receives the
        // binder and starts the service's settings thread.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // 检测推送服务是否开启，未开启则去开启
        if (!PushManager.getInstance().isPushTurnedOn(getApplicationContext())) {
            PushManager.getInstance().turnOnPush(getApplicationContext());
        }

        // 注册推送服务
        PushManager.getInstance().initialize(getApplicationContext(), GetuiPushService.class);
        // 注册自定义接口类，用于接收推送消息
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GetuiIntentService.class);

        PushManager.getInstance().setPrivacyPolicyStrategy(this, true);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This cancels only the notification with id 1, while cancelAllNotifications clears them
        // all.
        nm.cancel(1);

        onPushReady();

        final View mainRootLayout = findViewById(R.id.main_root_layout_id);
        // Each keyboard height reported for the root layout is stored in the static
        // OptionalStockUtil.pendingCount.
        ViewUtils.addKeyboardHeightListener(mainRootLayout, (panelHeight, keyboardHeight, panelState) -> {
            OptionalStockUtil.pendingCount = keyboardHeight;
        });
    }

    private void onPushReady() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the holder drops the repository published by handleMessage together with this
        // activity, unless a restart has already handed it to a new instance.
        if (!restarting) {
            IndexThreadState.repositoryHolder.set(null);

            MarketSyncManager.releaseInstance();
        }

        // Runs whether or not a restart is in progress, once the info tab has created an
        // HKInfoTabsFragment.
        if (infoFragment != null) {
            infoFragment.onAppKilled();
        }

        try {
            // releaseAndExit may already have unbound the connection, so a failure here is only
            // logged.
            unbindService(serviceConnection);
        }
        catch (Exception e) {
            PrintUtils.debugLogger.error("MainActivity", "解绑Service异常：" + e.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. When backPressTimer reports that its 2000 ms window has
        // elapsed, a hint toast appears; a press inside the window exits through releaseAndExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int currTab = contentFlipper.getDisplayedChild();
            if (backPressTimer.isElapsed()) {
                ToastUtils.showResourceToast(this, R.string.exit_tips);
            }
            else {
                requestExit();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from initViews and starts the startup sequence.
     */
    private void initData() {
        applyLanguage();

        startupTasks();
    }

    private void applyLanguage() {
    }

    /**
     * The first value selects the action: 1 restarts the screen, 2 follows a login, 6 exits, 5
     * removes the strategy fragment, 8 opens the strategy tab and 9 opens the info tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(IntPair event) {
        // 重启主界面
        if (event.getFirst() == 1) {
            // restarting must be set before finish so that onDestroy keeps the shared state for
            // the instance that start creates. start always opens that instance on the home tab.
            restarting = true;
            finish();
            start(this);
            overridePendingTransition(R.anim.theme_switch_show, R.anim.theme_switch_hide);

            if (event.getSecond() == 4) {
                TechIndexLibHelper.reload(this);
            }
        }
        // 登录成功
        else if (event.getFirst() == 2) {
            applyLanguage();

            // 更新当前有效指标。
            IndexCacheUtils.syncSkillsInBackground(this);

            syncServiceConfig();  // 更新订阅的用户信息

            if (!AccountManager.isGuest(this)) {
                if (PreferenceUtils.getBooleanOrFalse(this, "new_msg", OptionalStockUtil.getNewMsgKey())) {
                    navMenu.showBadge(TAB_USER);
                } else {
                    navMenu.hideBadge(TAB_USER);
                }

                // 在选股页面时，跳转到首页
                if (null != contentFlipper && contentFlipper.getDisplayedChild() == TAB_STRATEGY) {
                    selectHomeTab();
                }

                removeStrategyFragment();
                MarketSyncManager.getInstance().setIndices(2002, 0);
                MarketSyncManager.getInstance().startTimers();
            }
            else {
                navMenu.hideBadge(TAB_USER);
            }

            PrintUtils.debugLogger.error("MainActivity", "登录成功Event Bus");
        }
        // 退出应用
        else if (event.getFirst() == 6) {
            requestExit();
        }
        // 移除选股页面
        else if (event.getFirst() == 5) {
            // 检查当前界面是否选股页。
            if (event.getSecond() == 5) {
                if (null != contentFlipper && contentFlipper.getDisplayedChild() == TAB_STRATEGY) {
                    selectHomeTab();
                }
            }

            removeStrategyFragment();
        }
        // 切回选股界面
        else if (event.getFirst() == 8) {
            selectStrategyTab();
        }
        else if (event.getFirst() == 9) {
            selectInfoTab();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        PrintUtils.debugLogger.debug("MainActivity", "onNewIntent()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        PrintUtils.debugLogger.print("重新启动了");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 恢复在onStop()中关闭的对话框
        if (dialogShownOnStop && null != stoppedDialog) {
            stoppedDialog.show();
        }

        // Sync work is rebuilt when releaseAndExit or onDestroy has released the manager, here
        // with -1 as the second argument where onCreate uses 0.
        if (null == MarketSyncManager.peekInstance()) {
            MarketSyncManager.getInstance().setIndices(2002, -1);
        }

        // The callback runs here only when needsInit is false, and the flag is then set back to
        // true.
        if (!needsInit) {
            runPendingCallback();
            needsInit = true;
        }
    }

    private void runPendingCallback() {
        pendingCallback.execute();
    }

    @Override
    public void onBroadcastReceived(final Context context, Intent intent) {
        String action = intent.getAction();
        PrintUtils.debugLogger.info("MainActivity", "onReceive() " + action);

        // A login re-runs the full startup sequence: the index reload, push registration, the
        // config check with its version callback, and any pending notification jump.
        if ("login.success".equals(action)) {
            if (null != homeFragment) {
                applyLanguage();
            }

            cancelAllNotifications();
            startupTasks();
            PrintUtils.debugLogger.debug("MainActivity", "登录成功：" + AccountManager.getAccountKey(context));
        }
        else if ("trade_login.success".equals(action)) {
            // Selecting TAB_TRADE changes only the menu highlight, because selectTab has no work
            // for that position.
            navMenu.setDisplayedItem(TAB_TRADE);
            selectTab(TAB_TRADE);
        }
        else if ("trade_login.exit".equals(action)) {
            navMenu.setDisplayedItem(TAB_HOME);
            selectTab(TAB_HOME);
        }
        else if ("trade_order.done".equals(action)) {
            navMenu.setDisplayedItem(TAB_TRADE);
            selectTab(TAB_TRADE);
        }
        else if (TextUtils.equals(action, "action.new_push_msg")
                || TextUtils.equals(action, "action.clear_msg_push_red_point")
                || TextUtils.equals(action, "action.clear_fiwarn_push_red_point")
                || TextUtils.equals(action, "action.get_push_cid")
                || TextUtils.equals(action, "action.clear_afsa_msg_push_red_point")) {
            handlePushAction(context, intent);
        }
        else if ("action.CHECK_DELAY_QUOTE_TIP".equals(action)) {
            applyLanguage();
        }
        else if (TextUtils.equals(action, "action.CHECK_NOTICE")) {
            PrintUtils.debugLogger.debug("MainActivity", "关闭其他Activity，并更新公告信息。");
            // Posts IntPair(5), which onMessageEvent handles by removing the strategy fragment.
            EventBus.getDefault().post(new IntPair(5));
        }
        else if (TextUtils.equals("action.CHECK_MAIN_ACTIVITY_RUNNABLE", action)) {
            PrintUtils.debugLogger.debug("MainActivity", "检测当前主界面是否存在，能打印此信息说明是存在的！");
            // Confirms to the sender that this screen exists, then takes the notification extras
            // from the broadcast and jumps after 500 ms.
            AppUtil.sendBroadcastAction(context, "action.CHECK_MAIN_ACTIVITY_RESULT_OK");
            readNotifyExtras(intent.getExtras());
            openNotifyTarget(500);
        }
        else if (TextUtils.equals("action.FINISH_MAIN_ACTIVITY_FROM_LAUNCHER", action)) {
            EventBus.getDefault().post(new IntPair(5));
            finish();
        }
    }

    private void handlePushAction(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action.new_push_msg".equals(action)) {
            // The message type defaults to 200. Type 1000 never shows the badge, 1400 calls
            // onPushReady, 1500 refreshes the home fragment when one exists, and any other type
            // shows the user badge.
            int type = intent.getIntExtra("msg_type", 200);
            if (type != 1000) {
                if (type == 1400) {
                    onPushReady();
                }
                else if (type == 1500) {
                    if (null != homeFragment) {
                        homeFragment.refreshData();
                    }
                }
                else {
                    navMenu.showBadge(TAB_USER);
                }
            }

            if (null != userFragment) {
                userFragment.showMessageHint(type);
            }

            // Only types 200 and 1000 are stored. For example, a 1500 push refreshes home and
            // passes the type to the user fragment, but changes no saved flag.
            updateNewMsgFlag(true, type, intent);
        }
        else if ("action.clear_msg_push_red_point".equals(action)) {
            navMenu.hideBadge(TAB_USER);
            updateNewMsgFlag(false, 200, intent);
        }
        else if ("action.clear_fiwarn_push_red_point".equals(action)) {
            updateNewMsgFlag(false, 1000, intent);
        }
        else if ("action.get_push_cid".equals(action)) {
            registerPushClient();
        }
    }

    private void updateNewMsgFlag(boolean hasNewMsg, int type, Intent intent) {
        // Type 200 writes the general new-message key and 1000 writes the futures-warning key; any
        // other type is ignored.
        if (type == 200) {
            PreferenceUtils.putBoolean(this, "new_msg", OptionalStockUtil.getNewMsgKey(), hasNewMsg);
        } else if (type == 1000) {
            PreferenceUtils.putBoolean(this, "new_msg", OptionalStockUtil.getFiwNewMsgKey(), hasNewMsg);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The superclass call is skipped, so the only thing written to the bundle is the session
        // code under "arg".
        outState.putString("arg", AccountManager.getSessionCode(this));
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // The launch arguments pass through the same reader as the notification broadcast, so they
        // set the target for the startup jump.
        readNotifyExtras(arguments);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (null != stoppedDialog && stoppedDialog.isShowing()) {
            stoppedDialog.dismiss();
            dialogShownOnStop = true;
        }
    }

    /**
     * The delay starts from the call, but notifyType and notifyObject are read when the runnable
     * runs, so a readNotifyExtras call within the delay changes the target. A type of zero or less
     * does nothing, and notifyType is cleared once the jump runs, so later startupTasks calls do
     * not repeat it.
     */
    private void openNotifyTarget(long delay) {
        if (notifyType <= 0) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            // 跳转到对应的界面
            if (notifyType == 1000 || notifyType == 1500) {
                if (notifyObject instanceof FISignalRecord) {
                    FutureIndexWarningActivity.startWarning(activity, 1);
                }
            }
            else if (notifyType == 200) {
                try {
                    ArrayList selectedBundle = (ArrayList)notifyObject;
                    StockDetailActivity.startActivityWithStocks(
                            MainActivity.this,
                            new Bundle(),
                            selectedBundle,
                            0,
                            "Notification");
                }
                catch (Exception e) {
                    PrintUtils.errorLogger.warn("Tips", "预警消息跳转个股详情异常。", e);
                }
            }
            notifyType = 0;
        }, delay);
    }

    // ---------------------------- 处理数据 -----------------------------------

    private List<IndexCacheData> filterIndexCaches(List<IndexCacheData> skills, IndexFile newRepository) {
        // With no repository the list comes back unchanged. Otherwise only the skills whose id the
        // repository resolves are kept, in their original order.
        if (newRepository == null) {
            return skills;
        }

        List<IndexCacheData> result = new ArrayList<>(skills.size());
        for (IndexCacheData skill : skills) {
            if (newRepository.getIndex(skill.id) != null) {
                result.add(skill);
            }
        }

        return result;
    }

    private List<String> filterIndexNames(List<String> indexNames, IndexFile repository) {
        // Same rule as filterIndexCaches, applied to indicator names; for example ["MA", "XYZ"]
        // against a repository without "XYZ" gives ["MA"].
        if (repository == null) {
            return indexNames;
        }

        List<String> result = new ArrayList<>(indexNames.size());
        for (String name : indexNames) {
            if (repository.getIndex(name) != null) {
                result.add(name);
            }
        }

        return result;
    }

    private void refreshIndexCache(Context context, IndexFile repository) {
        // The main and sub chart indicator lists and the skill list are each pruned against the
        // same repository and saved back, so indicators the repository no longer has drop out of
        // the stored settings.
        List<String> mainIndexNames = IndexCacheUtils.getMainChartViews(context);
        List<String> subIndexNames = IndexCacheUtils.getSubChartViews(context);

        mainIndexNames = filterIndexNames(mainIndexNames, repository);
        IndexCacheUtils.saveMainChartViews(context, mainIndexNames, "");

        subIndexNames = filterIndexNames(subIndexNames, repository);
        IndexCacheUtils.saveSubChartViews(context, subIndexNames, "");

        List<IndexCacheData> localSkills = IndexCacheUtils.getSkillsOrDefault(context);
        localSkills = filterIndexCaches(localSkills, repository);

        IndexCacheUtils.saveSkills(context, localSkills);
        PrintUtils.debugLogger.debug("MainActivity", "过滤已经被废除的指标缓存");
    }

    public static void start(Context context) {
        // Starts the screen on the home tab with no extra arguments.
        start(context, new Bundle());
    }

    public static void start(Context context, Bundle bundle) {
        // The caller's bundle is added after "type", so a "type" entry in it overrides the home
        // default. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the screen.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", TAB_HOME);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void setPendingCallback(Task task) {
        pendingCallback = task;
    }

    private void syncServiceConfig() {
        // Does nothing until onServiceConnected has set the service.
        if (null != serviceConnection.service) {
            serviceConnection.service.syncSubscribeConfig(this);
        }
    }

    /**
     * Static, so it keeps no reference to the activity. The service reference set on connect is
     * kept after a disconnect, where only the settings thread is stopped.
     */
    private static class MainServiceConnection implements ServiceConnection {
        private MainService service;

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            service = ((MainService.LocalBinder)iBinder).getService();
            service.startReadSettingThread();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (null != service) {
                service.stopReadSettingThread();
            }
        }
    }
}
