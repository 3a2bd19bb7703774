/*
 * Static helpers used across screens: local broadcast wrappers, layout and property animations,
 * URL and dialer launching, foreground and version checks, device-ID persistence, refresh-view
 * setup, version-string comparison, and page launchers gated by account state. None of these
 * helpers keeps state in the class; anything persistent lives in preferences and files. The
 * device-ID path is the most involved. getDeviceUuid looks in preferences, then a private cache
 * file, then an external-root file, then legacy files through readChannelFromFile, and finally
 * generates a random ID. It writes the result back to those stores so later calls hit the
 * preference first. Opening a URL runs openUrlWithBrowser, then getInstalledPackages, then
 * startBrowserActivity, which may pin a component on the shared intent before it is started.
 */
package app.util;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.ViewBinder;
import app.bus.callback.OnActionListener;
import app.util2.FileUtils;
import app.util2.PreferenceUtils;
import app.util2.ViewUtils;
import app.util2.PrintUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.index.cache.IndexManager;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.main.index.entity.IndexFile;
import com.cyvivio.app.main.market.feature.DataSpeakingDetailsActivity;
import com.cyvivio.app.main.market.feature.GreatMasterActivity;
import com.cyvivio.app.main.market.feature.entity.DataShow;
import com.cyvivio.app.main.market.feature.entity.Living;
import com.cyvivio.app.main.market.feature.entity.LivingTitle;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.zenretor.api.ndk.TechIndexLibHelper;

import dz.astock.shiji.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 有关app的常用方法
 */
public class AppUtil {
    /**
     * 设置触摸当前视图所有上层布局均不拦截触摸事件。
     * 如果按钮所在部分的上层布局，有ViewPager控件，可以防止ViewPager控件，拦截触摸事件。
     */
    public static void disallowInterceptTouch(View view) {
        // Walks from the direct parent up to the root and asks every ancestor not to intercept.
        // Android clears this flag at the start of each gesture, so it has to be set again for
        // each new touch sequence.
        try {
            ViewParent viewParent = view.getParent();
            do {
                // A view with no parent returns at once and nothing changes.
                if (viewParent == null) {
                    return;
                }
                viewParent.requestDisallowInterceptTouchEvent(true);
                viewParent = viewParent.getParent();
            } while (viewParent != null);
        } catch (Exception e) {
            e.printStackTrace();
            PrintUtils.i("AppUtil", "设置当前视图所有上层布局均不拦截触摸事件。");
        }
    }

    public static void sendBroadcastAction(Context context, String action) {
        // The intent carries only the action and goes through the process-local bus. Only
        // receivers registered through registerReceiver for the same action get it.
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... action) {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        // One filter is built from all the given actions, so a single receiver gets any of them.
        // Each registration should be paired with unregisterReceiver on the same receiver
        // instance.
        IntentFilter intentFilter = new IntentFilter();
        for (String anAction : action) {
            intentFilter.addAction(anAction);
        }
        instance.registerReceiver(receiver, intentFilter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        instance.unregisterReceiver(broadcastReceiver);
    }

    /**
     * 改变视图高度的动画
     *
     * @param view     View
     * @param from     int
     * @param to       int
     * @param duration long
     */
    public static ValueAnimator animateHeight(View view, int from, int to, long duration) {
        // Animates the layout height in pixels from from to to, rewriting the layout params on
        // every frame. The view must already have layout params, or the listener throws. The
        // started animator is returned so the caller can cancel it.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            int height = (Integer) valueAnimator1.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        });
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * 改变视图宽度的动画
     *
     * @param view     View目标视图
     * @param from     int
     * @param to       int
     * @param duration long
     */
    public static void animateWidth(View view, int from, int to, long duration, Animator.AnimatorListener listener) {
        // Same per-frame scheme as animateHeight, but for width. The optional listener gets start
        // and end callbacks. The animator is not returned, so the caller cannot cancel it.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(animation -> {
            //不断改变宽度用于实时刷新View的显示效果
            int width = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);
        });
        if (listener != null) { //AnimatorListener监听动画
            valueAnimator.addListener(listener);
        }

        valueAnimator.start();
    }

    /**
     * 渐变一个视图
     *
     * @param view     动画目标视图
     * @param from     开始变化的值
     * @param to       终止变化的值
     * @param duration 持续时间
     * @param listener 动画监听。可以为null。
     */
    public static void fadeAlpha(View view, float from, float to, long duration, Animation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(duration);
        // A null listener is allowed and just means no callbacks.
        alphaAnimation.setAnimationListener(listener);
        // Cancels any animation already on the view before this fade starts.
        view.clearAnimation();
        view.startAnimation(alphaAnimation);
    }

    /**
     * 按一定角度连续旋转视图
     *
     * @param view     动画目标视图
     * @param from     开始旋转的角度
     * @param to       终止旋转的角度
     * @param duration 持续时间
     */
    public static void rotateView(View view, int from, int to, long duration) {
        // Animates the view's rotation property in degrees and plays once. For example, 0 to 360
        // over 1000 ms is one full turn in a second.
        ObjectAnimator circleAnimator = ObjectAnimator.ofFloat(view, "rotation", from, to);
        circleAnimator.setDuration(duration);
        circleAnimator.start();
    }


    public static boolean isFeatureEnabled(Context context) {
        // Returns only the login state from AccountManager; nothing else is checked.
        return AccountManager.isLoggedIn(context);
    }

    /**
     * 打开指定浏览器，例如：com.android.chrome
     */
    public static void openUrlWithBrowser(Context context, String url, String browser) {
        // The intent is built once and handed to startBrowserActivity, which may pin it to a
        // browser component. The categories are added afterwards and the intent is started here.
        // If no listed browser is installed, the intent stays implicit and the system resolves it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<String> packageList = AppUtil.getInstalledPackages();
        // A requested browser is used only if its package is in the installed list. Otherwise null
        // is passed, and the first installed package from the fixed list is chosen.
        if (!TextUtils.isEmpty(browser) && packageList.contains(browser)) {
            startBrowserActivity(context, intent, packageList, browser);
            PrintUtils.d("AppUtil", "packageName=" + browser + ", isInstalled=true");
        } else {
            startBrowserActivity(context, intent, packageList, null);
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    private static void startBrowserActivity(Context context, Intent intent, List<String> packageList, String browser) {
        String startApp = "";
        // && binds tighter than ||. So each branch matches either the package that was asked for,
        // or, when none was asked for, the first package in this fixed order that is installed.
        // The matching branch sets an explicit component class on the intent.
        if (TextUtils.isEmpty(browser) && packageList.contains("com.android.browser") || TextUtils.equals(browser, "com.android.browser")) {
            startApp = "com.android.browser.BrowserActivity";
            intent.setClassName("com.android.browser", startApp);
        } else if (TextUtils.isEmpty(browser) && packageList.contains("com.tencent.mtt") || TextUtils.equals(browser, "com.tencent.mtt")) {
            startApp = "com.tencent.mtt.SplashActivity";
            intent.setClassName("com.tencent.mtt", startApp);
        } else if (TextUtils.isEmpty(browser) && packageList.contains("com.UCMobile") || TextUtils.equals(browser, "com.UCMobile")) {
            startApp = "com.UCMobile.main.UCMobile";
            intent.setClassName("com.UCMobile", startApp);
        } else if (TextUtils.isEmpty(browser) && packageList.contains("sogou.mobile.explorer") || TextUtils.equals(browser, "sogou.mobile.explorer")) {
            startApp = "sogou.mobile.explorer.NoDisplayActivity";
            intent.setClassName("sogou.mobile.explorer", startApp);
        } else if (TextUtils.isEmpty(browser) && packageList.contains("com.android.chrome") || TextUtils.equals(browser, "com.android.chrome")) {
            startApp = "com.google.android.apps.chrome.Main";
            intent.setClassName("com.android.chrome", startApp);
        } else if (TextUtils.isEmpty(browser) && packageList.contains("org.mozilla.firefox") || TextUtils.equals(browser, "org.mozilla.firefox")) {
            startApp = "org.mozilla.firefox.App";
            intent.setClassName("org.mozilla.firefox", startApp);
        }
        // When no branch matched, the label logged and reported is the default text. The report is
        // sent as a statistics event through StatsReporter.
        startApp = (TextUtils.isEmpty(startApp)) ? "默认" : startApp;
        String logInfo = "使用指定浏览器：" + startApp;
        StatsReporter.sendStatistics(context, logInfo);
        PrintUtils.d("AppUtil", logInfo);
    }


    /**
     * 获取已安装的应用包名集合（包含系统应用）
     *
     * @return List<String> 包名集合
     */
    public static List<String> getInstalledPackages() {
        try {
            // Lists the packages of user 0 through the shell pm command. Each output line has the
            // form package:name, and substring(8) drops that eight-character prefix. An
            // IOException while starting or reading gives an empty list instead of throwing.
            Process process = Runtime.getRuntime().exec("pm list package --user 0");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            List<String> packagesPackages = new ArrayList<>();
            String line = "";
            while ((line = reader.readLine()) != null) {
                //获取包名
                packagesPackages.add(line.substring(8));
            }
            return packagesPackages;
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>(0);
        }
    }

    /**
     * 判断应用程序是否处于前台运行
     *
     * @param context Context参数
     * @return boolean
     */
    public static boolean isAppInForeground(Context context) {
        try {
            // Returns true only when a running process named exactly like this package has
            // foreground importance. A null process list or any other exception is logged and
            // gives false.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (packageName.equals(appProcess.processName) && ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AppUtil", "判断应用是否在前台运行时异常，原因是：" + e.getMessage());
        }
        return false;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns the manifest versionName, or an empty string when the package lookup fails.
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取手机唯一序列号
     *
     * @param context Context对象
     * @return String设备唯一UUID
     */
    public static String getDeviceUuid(Context context) {
        // The name combines the build suffix and the app code. The same name is used under both
        // the private cache directory and the external storage root.
        String fileName = "_system_imp_data" + AppConfig.getBuildSuffix() + AppConfig.getAppCode() + ".sys";
        String uuidCurrent = PreferenceUtils.getStringOrDefault(context, "sp_data", "device_uuid", "");
        // Every valid ID contains this package-derived suffix; for example, package a.b.c gives
        // a_b_c. A stored value without it is discarded and the search starts over.
        String suffix = context.getPackageName().replace(".", "_");
        if (!uuidCurrent.contains(suffix)) {
            uuidCurrent = "";
        }
        // Fast path: a preference hit is returned at once. First it is copied to the external
        // root, if that file is missing or empty.
        if (!TextUtils.isEmpty(uuidCurrent)) {
            //公有根目录下没有文件时补写一份
            String xml = getExternalRootPath(context) + fileName;
            writeFileIfAbsent(context, xml, uuidCurrent);
            return uuidCurrent;
        }
        String externalRootPath = "";
        String cacheRootPath = "";
        try {
            externalRootPath = getExternalRootPath(context);
            cacheRootPath = context.getCacheDir().getPath() + File.separator;
            //先从私有根目录读取
            uuidCurrent = readTextFile(cacheRootPath + fileName, "utf-8");
            if (TextUtils.isEmpty(uuidCurrent)) {
                //再从公有根目录读取
                uuidCurrent = readTextFile(externalRootPath + fileName, "utf-8");
                if (!TextUtils.isEmpty(uuidCurrent)) {
                    writeTextFile(cacheRootPath + fileName, uuidCurrent);
                }
            }

            if (TextUtils.isEmpty(uuidCurrent)) {
                //兼容之前app的保存方式
                String uuid = readChannelFromFile(cacheRootPath + "_system_imp_data.sys", "utf-8");
                if (TextUtils.isEmpty(uuid)) {
                    uuid = readChannelFromFile(externalRootPath + "_system_imp_data.sys", "utf-8");
                }
                if (!TextUtils.isEmpty(uuid)) {
                    uuidCurrent = uuid + "-" + suffix;
                    writeTextFile(externalRootPath + fileName, uuidCurrent);
                    writeTextFile(cacheRootPath + fileName, uuidCurrent);
                }
            }

            // Checks again whatever was read, so an ID written for another package is rejected.
            if (!uuidCurrent.contains(suffix)) {
                uuidCurrent = "";
            }
        } catch (Exception e) {
            Log.e("AppUtil", "从文件中读取uuid失败。", e);
        } finally {
            // This runs even after an exception. With no valid ID, a random UUID plus the suffix
            // is generated and written to both files. The result always goes into preferences, so
            // the next call takes the fast path.
            if (TextUtils.isEmpty(uuidCurrent)) {
                uuidCurrent = UUID.randomUUID().toString() + "-" + suffix;
                writeTextFile(cacheRootPath + fileName, uuidCurrent);
                writeTextFile(externalRootPath + fileName, uuidCurrent);
            }
            PreferenceUtils.putString(context, "sp_data", "device_uuid", uuidCurrent);
        }
        return uuidCurrent;
    }

    /**
     * 获取外部存储根目录
     *
     * @param context Context
     * @return 目录路径
     */
    private static String getExternalRootPath(Context context) {
        // Returns an empty string when external storage is not mounted and is removable, or when
        // the app has no external cache directory. Otherwise it returns the external storage root
        // with a trailing separator.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            return "";
        }
        if (context.getExternalCacheDir() == null) {
            return "";
        }
        //获取外部存储系统根目录
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    private static String readTextFile(String filePath, String encoding) {
        // Any read failure or null result gives an empty string, which callers treat as not found.
        String text = "";
        try {
            StringBuilder sb = FileUtils.readFile(filePath, encoding);
            if (sb != null) {
                text = sb.toString();
            }
        } catch (Exception e) {
            //nothing
        }
        return text;
    }

    private static void writeTextFile(String filePath, String text) {
        try {
            // Overwrites the file. Runtime exceptions are swallowed, so a failed write never stops
            // the ID lookup.
            FileUtils.overwriteText(filePath, text);
        } catch (RuntimeException ex) {
            //nothing
        }
    }

    private static void writeFileIfAbsent(Context context, String xml, String text) {
        try {
            // Writes only when both storage permissions are held and the file is missing or empty.
            // The context is cast to Activity, so with any other context the cast throws, the
            // exception is swallowed and nothing is written.
            boolean write = PermissionUtil.hasPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean read = PermissionUtil.hasPermission((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (write && read) {
                File file = new File(xml);
                if (!file.exists() || file.length() == 0) {
                    writeTextFile(xml, text);
                }
            }
        } catch (Exception e) {
            //nothing
        }
    }

    /**
     * 从指定的文件读取渠道。
     *
     * @param filePath 文件路径
     * @param encoding 编码
     * @return 渠道号
     */
    private static String readChannelFromFile(String filePath, String encoding) {
        try {
            StringBuilder sb = FileUtils.readFile(filePath, encoding);
            // Accepts the content only if it ends with one of two fixed markers, and returns
            // everything before the last hyphen; a text of the form X-marker gives X. Anything
            // else, or a read failure, gives an empty string.
            if (sb != null && !TextUtils.isEmpty(sb.toString())) {
                String text = sb.toString();
                if (text.endsWith("dz_fyt_adviser") || text.endsWith("dz_gdd_adviser")) {
                    return text.substring(0, text.lastIndexOf('-'));
                }
            }
        } catch (Exception ignored) {
            //nothing
            return "";
        }
        return "";
    }

    public static void openUrl(Context context, String url) {
        // Passing null lets startBrowserActivity choose from its fixed browser list.
        openUrlWithBrowser(context, url, null);
    }

    /**
     * 拨打默认客服电话
     *
     * @param activity 使用的Activity对象
     */
    public static void dialDefaultPhone(Activity activity) {
        // Dials the configured service number with request code 102. The activity's permission
        // result handler receives that code if the permission has to be requested.
        dialPhone(activity, 102, AppConfig.getServicePhone());
    }

    public static void dialPhone(Activity mActivity, int requestCode, String phoneNumber) {
        // Without CALL_PHONE this only requests the permission and returns without dialing, so the
        // caller must call again after it is granted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestPermissions(mActivity, requestCode, Manifest.permission.CALL_PHONE);
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The prefix check ignores case, so TEL:123 is used as it is. Any other number gets
            // tel: prepended.
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.toLowerCase().startsWith("tel:")) {
                intent.setData(Uri.parse(phoneNumber));
            } else {
                intent.setData(Uri.parse("tel:" + phoneNumber));
            }
            mActivity.startActivity(intent);
        }
    }

    /**
     * 判断RecyclerView是否滚动到底部。
     *
     * @param view 参考视图对象
     * @return Boolean
     */
    public static boolean isScrolledToBottom(RecyclerView view) {
        if (view != null) {
            // The bottom is reached when the visible extent plus the scroll offset covers the
            // whole range. For example, extent 800 and offset 1200 against range 2000 gives true.
            // A null view gives false.
            int totalHeight = view.computeVerticalScrollExtent() + view.computeVerticalScrollOffset();
            int measureTotalHeight = view.computeVerticalScrollRange();
            return totalHeight >= measureTotalHeight;
        }
        return false;
    }

    /**
     * 创建RecyclerView适配器的页脚视图，一般页脚视图为：加载更多...。
     *
     * @param context Context对象
     * @return TextView对象，RecyclerView适配器的页脚视图
     */
    public static TextView createLoadingView(Context context) {
        TextView footer = new TextView(context);
        footer.setText(R.string.loading_more);
        // Converts 10 dp to pixels and rounds. At density 3 that is 30.0 + 0.5, truncated to 30.
        int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
                .getDisplayMetrics()) + 0.5);
        footer.setPadding(0, padding, 0, padding);
        footer.setTextColor(Color.parseColor("#333333"));
        footer.setTextSize(14);
        footer.setGravity(Gravity.CENTER);
        return footer;
    }

    /**
     * 设置刷新视图的背景颜色和按钮颜色
     *
     * @param context       上下文
     * @param loaderView    刷新按钮视图
     * @param handler       消息处理器
     * @param viewDelegator 视图委托人
     * @return 刷新视图
     */
    public static ViewGroup setupRefreshView(Context context, RefreshAndLoadView loaderView, Handler handler, ViewBinder viewDelegator) {
        // A null loaderView is replaced by a new one that fills its parent. Either way, the passed
        // or created view is configured and returned.
        if (loaderView == null) {
            //自定义一个加载数据的视图
            loaderView = new RefreshAndLoadView(context);
            loaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loaderView.setIsEnableLoading(true);
        loaderView.setLoading(false);
        loaderView.setColorSchemeColors(UiUtil.getThemeAttrColor(context, R.attr.swipe_refresh_color));
        loaderView.setBackgroundColor(ViewUtils.getColor(context, android.R.color.white));
        final RefreshAndLoadView finalLoaderView = loaderView;
        // On each pull the delegate binds the view again. When a handler is given, stopRefreshing
        // is posted 15 000 ms later, so the spinner stops after 15 seconds even if loading never
        // ends it.
        loaderView.setOnRefreshListener(() -> {
            if (viewDelegator != null) {
                viewDelegator.bindView(finalLoaderView);
            }
            if (handler != null) {
                handler.postDelayed(finalLoaderView::stopRefreshing, 15 * 1000);
            }
        });
        return loaderView;
    }

    /**
     * 设置刷新视图的背景颜色和按钮颜色
     *
     * @param context      上下文对象
     * @param swipeRefresh SwipeRefreshLayout视图对象
     * @param handler      消息队列处理Handler
     * @param viewDelegate 控件委托人，用户重载方法，完成各自的功能
     * @return RefreshView刷新视图
     */
    public static ViewGroup setupSwipeRefresh(Context context, SwipeRefreshLayout swipeRefresh, Handler handler, ViewBinder viewDelegate) {
        // Same flow as setupRefreshView, but for a plain SwipeRefreshLayout, with the theme
        // background attribute instead of white.
        if (swipeRefresh == null) {
            //自定义一个加载数据的视图
            swipeRefresh = new SwipeRefreshLayout(context);
            swipeRefresh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        swipeRefresh.setColorSchemeColors(UiUtil.getThemeAttrColor(context, R.attr.swipe_refresh_color));
        swipeRefresh.setBackgroundColor(ViewUtils.getThemeColor(context, R.attr.app_background));
        final SwipeRefreshLayout finalSwipeRefresh = swipeRefresh;
        swipeRefresh.setOnRefreshListener(() -> {
            if (viewDelegate != null) {
                viewDelegate.bindView(finalSwipeRefresh);
            }
            if (handler != null) {
                // 15 000 ms after a pull the refreshing flag is cleared, whether or not the
                // delegate has finished.
                handler.postDelayed(() -> finalSwipeRefresh.setRefreshing(false), 15 * 1000);
            }
        });
        return swipeRefresh;
    }

    /**
     * 判断第二个版本号是否大于第一个版本号
     *
     * @param currentVersion 版本号1(V1)
     * @param otherVersion   版本号2(V2)
     * @return Boolean V2大于V1，返回true,否则返回false
     */
    public static boolean isVersionGreater(String currentVersion, String otherVersion) {
        try {
            // Splits both strings on dots and compares the numeric parts from left to right. When
            // V1 has more parts, only a larger shared part makes V2 greater, so 1.2.1 against 1.2
            // gives false. Otherwise, if the shared parts are equal, any positive extra part of V2
            // decides, so 1.2 against 1.2.1 gives true. A non-numeric part throws and gives false.
            String[] arr = currentVersion.split("\\.");//V1
            String[] array = otherVersion.split("\\.");//V2
            int len1 = arr.length;
            int len2 = array.length;
            int ret;
            if (len1 > len2) {
                ret = compareVersionParts(arr, array, len2);
                return ret == 1;
            }
            ret = compareVersionParts(arr, array, len1);
            if (ret == 0) {
                for (int i = len1; i < len2; i++) {
                    // 前几位相等时，V2的后续位若大于0，V2大于V1。
                    if (Integer.parseInt(array[i]) > 0) {
                        return true;
                    }
                }
            } else if (ret == 1) {
                return true;
            }
        } catch (Exception e) {
            //nothing
        }
        return false;
    }

    private static int compareVersionParts(String[] arr, String[] array, int len2) {
        // Returns 1 at the first part where V2 is larger and -1 at the first where it is smaller.
        // It returns 0 if every compared part matches. With a count of zero nothing is compared
        // and -1 is returned.
        int ret = -1;
        for (int i = 0; i < len2; i++) {
            int v1 = Integer.parseInt(arr[i]);
            int v2 = Integer.parseInt(array[i]);
            //大于
            if (v2 > v1) {
                ret = 1;
                break;
            } else if (v2 == v1) {//等于
                ret = 0;
            } else {
                //小于
                ret = -1;
                break;
            }
        }
        return ret;
    }

    /**
     * 打开app权限设置界面
     *
     * @param context Context
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // The new-task flag lets a non-Activity context open this app's system details settings
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void applyDefaultStyle(Context context, View actionTag) {
        // Delegates entirely to FeatureAccessUtil.showContactUsDialog with the same arguments;
        // nothing else happens here.
        FeatureAccessUtil.showContactUsDialog(context, actionTag);
    }

    public static synchronized int getAppLabelRes(Context context, int defRes) {
        try {
            // Returns this application's label resource, or defRes if the package info lookup
            // throws.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
        } catch (Exception e) {
            e.printStackTrace();
            return defRes;
        }
    }

    /**
     * 重新加载索引，完成后重新初始化指标库并回调
     *
     * @param activity      Activity
     * @param indexFile     IndexFile
     * @param actionListner OnActionListener
     */
    public static void reloadIndexAndNotify(Activity activity, IndexFile indexFile, OnActionListener actionListner) {
        if (indexFile != null) {
            // The stored index version is reset before the new index is saved. In the save
            // callback TechIndexLibHelper reloads first, then the listener gets the callback's
            // code and message. A null indexFile does nothing, and the listener is never called.
            IndexCacheUtils.resetIndexVersion(activity);
            IndexManager.getInstance().saveIndex(activity,
                    indexFile, (code, message) -> {
                        TechIndexLibHelper.reload(activity);
                        if (actionListner != null) {
                            actionListner.onAction(code, message);
                        }
                    });

        }
    }


    /**
     * 打开名师部落详情页面
     *
     * @param context 打开页面的activity上下文
     * @param living  直播标签对象的信息
     */
    public static void openGreatMaster(Context context, Living living) {
        // Opens the page only when isPayEnabled is false. The title is built from the item's
        // teacher id, name and header, with zero and empty strings for the other fields.
        if (!AccountManager.isPayEnabled(context)) {
            GreatMasterActivity.launcher.start(context, new LivingTitle(living.getTeacherId(),
                    living.getTeacherName(), living.getHeader(), 0, "", "", ""));
        }
    }

    /**
     * 打开数据说话详情页面
     *
     * @param context 打开页面的activity上下文
     * @param dataShow 数据秀实体类
     */
    public static void openDataSpeaking(Context context, DataShow dataShow) {
        // Same gate as openGreatMaster: the page opens only when isPayEnabled returns false.
        if (!AccountManager.isPayEnabled(context)) {
            DataSpeakingDetailsActivity.Launcher.launch(context, dataShow);
        }
    }

    /**
     * 获取通过FileProvider分享的文件uri
     *
     * @param context the context
     * @param file    the file
     * @return the file uri
     */
    public static Uri getFileUri(Context context, File file) {
        // Passes the .fileProvider suffix to FileUtils.getFileUri to build the shareable content
        // URI.
        return FileUtils.getFileUri(context, file, ".fileProvider");
    }

}
