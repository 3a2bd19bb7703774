/*
 * Drives the launcher's login flow for a view that implements MainView. Each entry point sends one
 * login request through LoginApi, using the stored login mode and credentials or the values passed
 * in. Every successful login goes to onLoginSuccess, which keeps the user in loginCache and starts
 * three config requests: server list, subscription rights and app config. Each of these requests
 * sets its own loaded flag and calls tryFinishLogin. Only when all three flags are set does
 * saveLoginCache write everything under AccountManager.lock, broadcast "login.success" and call
 * view.onRetry. The flags and retry counters are cleared only by resetLoginState, so a second
 * login on the same instance needs that call first.
 */
package com.cyvivio.app.main.launcher.market;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.callback.ListResultHandler;
import app.callback.ListResultListener;
import app.callback.SimpleListener;
import app.net.JsonResponseListener;
import app.util2.EncodingUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.module.user.api.ConfigRequester;
import com.cyvivio.app.module.user.api.LoginApi;
import com.cyvivio.app.main.launcher.view.AccountView;
import com.cyvivio.app.main.launcher.view.MainView;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.service.push.PushSender;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.bean.AppConfigBean;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.wechat.WechatRequest;
import com.cyvivio.app.wechat.model.WxUserInfoBean;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import dz.astock.shiji.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public class LauncherPresenter implements AccountView {
    /**
     * Sends every login, logout and statistics request this presenter makes.
     */
    private final LoginApi authRepository;
    private final MainView view;
    /**
     * Built in initPhoneAuth. requestVerifyToken attaches it to authHelper, and both of its
     * callbacks detach it again.
     */
    private TokenResultListener tokenListener;
    private PhoneNumberAuthHelper authHelper;
    /**
     * Retries left for the server-config request. Starting at 2, a failure drops it to 1 and
     * reloads, a second failure drops it to 0 and reloads, and a third failure shows the error, so
     * there are at most three attempts.
     */
    private int loginRetries = 2;
    /**
     * Retries left for the subscription-config request, counted the same way as loginRetries.
     */
    private int permissionRetries = 2;
    int state = 2;
    /**
     * Holds the login results while the three config requests are still running. saveLoginCache
     * clears it.
     */
    private final LoginCache loginCache;
    /**
     * The three flags below are set when their requests end. tryFinishLogin needs all three set
     * before it saves.
     */
    private boolean appConfigLoaded = false;
    private boolean subscribeLoaded = false;
    private boolean serverConfigLoaded = false;

    /**
     * The view must not be null here, because initPhoneAuth calls view.getViewContext() straight
     * away, even though later methods check for null.
     */
    public LauncherPresenter(MainView view) {
        this.view = view;
        authRepository = new LoginApi();
        loginCache = new LoginCache();
        initPhoneAuth();
    }

    /**
     * Puts the counters and flags back to their constructor values. A following login then waits
     * for fresh results from all three config requests instead of finishing on flags left over
     * from the previous login.
     */
    @Override
    public void resetLoginState() {
        loginRetries = 2;
        permissionRetries = 2;
        state = 2;
        serverConfigLoaded = false;
        appConfigLoaded = false;
        subscribeLoaded = false;
    }

    /**
     * Picks the login path from the stored mode. Mode 0 logs in with the stored account and
     * password and sends the app code, platform and device UUID. Mode 1 opens LoginActivity. Mode
     * 5 logs in again with the stored WeChat openid. Any other mode, including 4, shows the login
     * screen.
     */
    public void autoLogin() {
        if (view == null) return;
        final Context context = view.getViewContext();
        final long start = System.currentTimeMillis();
        // The stored password is also passed to onLoginSuccess, so saveLoginCache writes it back
        // unchanged.
        final String SS = AccountManager.getUserPwd(context);
        final String openid = AccountManager.getWxOpenId(context);
        int mode = AccountManager.getLoginMode(context);

        if(mode==0){
            authRepository.loginWithPasswordAsync( context, AccountManager.getUserAccount(context), SS, AppConfig.getAppCode(), AppConfig.getPlatform(), AppUtil.getDeviceUuid(context), new ListResultHandler<UserInfoBean>() {
                @Override
                public void onResult(List<UserInfoBean> arr, int code, String msg) {
                    long currentTimeMillis = System.currentTimeMillis();
                    PrintUtils.debugLogger.debug("LauncherPresenter", "登录接口接口耗时：" + (currentTimeMillis - start) + "ms");

                    // A login counts as successful only when the code is 0 and at least one user
                    // came back. Failures are reported under mode 0.
                    if (arr.size() > 0 && code == 0) {
                        onLoginSuccess(context, arr.get(0), SS);
                    } else {
                        notifyLoginError(0, code, msg);
                    }
                }
            });
        }else if(1==mode){
            LoginActivity.startLoginActivityFrom(context,"from launcher");
        }else if( 5==mode){
            showMessage(openid);
        }else{
            showLoginScreen();
        }
    }

    /**
     * Unlike autoLogin, the account comes from getAccountKey and mode 4 is handled, by starting a
     * one-tap phone verification with a 5000 ms timeout.
     */
    @Override
    public void loginWithSavedAccount() {
        if (view == null) return;
        final Context context = view.getViewContext();
        int mode = AccountManager.getLoginMode(context);
        final String account = AccountManager.getAccountKey(context);
        final String pwd = AccountManager.getUserPwd(context);
        final String openid = AccountManager.getWxOpenId(context);
        final long start = System.currentTimeMillis();
        // Only a masked placeholder is logged, never the password itself.
        PrintUtils.debugLogger.log("登录密码：******");
        //0-帐号密码登录，1-手机号验证码登录，2-游客登录，3-游客升级注册
        if (mode == 0) {//账户登录
            authRepository.loginWithPassword(context, account, pwd, new ListResultHandler<UserInfoBean>() {
                @Override
                public void onResult(List<UserInfoBean> arr, int code, String msg) {
                    {
                        long currentTimeMillis = System.currentTimeMillis();
                        PrintUtils.debugLogger.debug("LauncherPresenter", "登录接口接口耗时：" + (currentTimeMillis - start) + "ms");

                    }
                    if (arr.size() > 0 && code == 0) {
                        onLoginSuccess(context, arr.get(0), pwd);
                    }
                    else {
                        notifyLoginError(0, code, msg);
                    }
                }
            });
        } else if (1 == mode) {//手机验证码登录
            // For a code login, the stored pwd value is sent as the verification code, and
            // channel, supplier and third-party id are left empty. Failures are reported under
            // mode 4, not 0.
            authRepository.mobileLoginDefaultDevice(context, account, pwd, "", "", "",
                    new ListResultHandler<UserInfoBean>() {
                        @Override
                        public void onResult(List<UserInfoBean> arr, int code, String msg) {
                            {
                                long currentTimeMillis = System.currentTimeMillis();
                                PrintUtils.debugLogger.debug("LauncherPresenter", "验证码登录接口接口耗时：" + (currentTimeMillis - start) + "ms");

                            }
                            if (arr.size() > 0 && code == 0) {
                                onLoginSuccess(context, arr.get(0), pwd);
                            } else {
                                notifyLoginError(4, code, msg);
                            }
                        }
                    });
        } else if (5 == mode) {//微信登录
            showMessage(openid);
        } else if (4 == mode) {//自动登录一键登的
            requestVerifyToken(5000);
        } else {
            showLoginScreen();
        }
    }

    /**
     * Asks the view to refresh; the view decides what that shows.
     */
    public void showLoginScreen() {
        if (view != null) {
            view.onRefresh();
        }
    }

    /**
     * Sends a logout request with the stored session code. On success it marks AccountManager
     * ready and calls view.onLoaded. On failure it reports under mode 3.
     */
    public void syncSettings() {
        if (view == null) return;
        final Context context = view.getViewContext();
        final String sessionCode = AccountManager.getSessionCode(context);
        authRepository.logoutAsync(sessionCode, new ListResultHandler<JSONObject>() {
            @Override
            public void onResult(List<JSONObject> arr, int code, String msg) {
                if (arr.size() > 0 && code == 0) {
                    AccountManager.setReady(true);
                    view.onLoaded();
                } else {
                    view.showNotice(3, msg);
                    view.showStatus(3, code, msg);
                }
                // Runs on both outcomes and sends an empty push device token.
                new PushSender().updateDeviceToken("");
            }
        });
    }

    /**
     * Sends a login statistic for the given channel, name and mobile. It falls back to the
     * application context when there is no view. A failure calls view.onEmpty, and an error is
     * ignored.
     */
    public void reportLoginEvent(String channel, String name, String mobile) {
        final Context context = view == null ? UiUtil.getApp() : view.getViewContext();
        authRepository.reportLoginStatistic(context, channel, name, mobile, new SimpleListener<String>() {
            @Override
            public void onFailure(String msg) {
                if (view != null) {
                    view.onEmpty();
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * view is used without a null check, so this must only be called while the view is attached.
     */
    public void loginWithCode(final String mobile, final String code, String channel, String supplier, String thirdUniqueId) {
        final Context context = view.getViewContext();
        authRepository.mobileLoginAsync(context, mobile, code, AppUtil.getDeviceUuid(context), channel, supplier, thirdUniqueId,
                new ListResultHandler<UserInfoBean>() {
                    @Override
                    public void onResult(List<UserInfoBean> arr, int code1, String msg) {
                        if (arr.size() > 0 && code1 == 0) {
                            onLoginSuccess(context, arr.get(0), code);
                        } else {
                            // Failures of the code login are reported under mode 4.
                            view.showNotice(4, msg);
                            view.showStatus(4, code1, msg);
                        }
                    }
                });
    }

    /**
     * Takes the password as typed, hashes it with MD5 and sends the hash. The same hash goes to
     * onLoginSuccess, so only the hash is stored. Failures are reported under mode 2, and only
     * while a view is attached.
     */
    @Override
    public void showDialog(String loginName, final String original) {
        final Context context = view == null ? UiUtil.getApp() : view.getViewContext();
        final String pwd = EncodingUtils.md5(original);
        authRepository.loginWithPasswordAsync(context, loginName, pwd, AppConfig.getAppCode(), AppConfig.getPlatform(), AppUtil.getDeviceUuid(context), new ListResultHandler<UserInfoBean>() {
            @Override
            public void onResult(List<UserInfoBean> arr, int code, String msg) {
                PrintUtils.debugLogger.log("登录返回参数：" + arr.size());
                if (arr.size() > 0 && code == 0) {
                    onLoginSuccess(context, arr.get(0), pwd);
                } else {
                    if (view != null) {
                        view.showNotice(2, msg);
                        view.showStatus(2, code, msg);
                    }
                }
            }
        });
    }

    /**
     * The argument is used as a WeChat authorization code. It is exchanged for an access token,
     * and the access_token and openid from the response are passed to fetchWechatUserInfo.
     * optString returns an empty string when a key is missing.
     */
    @Override
    public void showError(final String code) {
        new WechatRequest().requestAccessToken("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code, new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                fetchWechatUserInfo(object.optString("access_token"), object.optString("openid"));
            }

            @Override
            public void onError(int errorCode, String msg) {
                view.showNotice(errorCode, msg);
            }
        });
    }

    /**
     * 使用accessToken获取微信用户信息，拿到后展示
     */
    private void fetchWechatUserInfo(String token, final String openid) {
        Log.e("微信登录getUserInfo:", openid);
        // Any missing key makes getString throw a JSONException. The outer catch logs it, and
        // showResult is then never called.
        new WechatRequest().requestUserInfo(token, openid, new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                final String json = object.toString();
                try {
                    String nickname = object.getString("nickname");
                    String headimgurl = object.getString("headimgurl");
                    Log.e("openid:", object.getString("openid"));
                    Log.e("nickname:", object.getString("nickname"));
                    Log.e("headimgurl:", object.getString("headimgurl"));
                    Log.e("微信登录UserInfo前:", json);
                    WxUserInfoBean wxUserInfoBean = new WxUserInfoBean();
                    wxUserInfoBean.openId = object.getString("openid");
                    wxUserInfoBean.nickname = object.getString("nickname");
                    wxUserInfoBean.headImgUrl = object.getString("headimgurl");
                    Log.e("微信登录UserInfo:", wxUserInfoBean.toString());
                    Log.e("微信登录UserInfo后:", json);
                    //微信显示昵称转码
                    try {
                        // Turns each character of the nickname into one ISO-8859-1 byte and
                        // decodes those bytes as UTF-8. This repairs a UTF-8 nickname that had
                        // been read as Latin-1. If either charset is unsupported, the raw nickname
                        // is kept.
                        wxUserInfoBean.nickname = new String(wxUserInfoBean.nickname.getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        wxUserInfoBean.nickname = object.getString("nickname");
                    }

                    view.showResult(wxUserInfoBean);
                } catch (Exception e) {
                    PrintUtils.debugLogger.error("微信登录getUserInfo" + e.getMessage());

                }
            }

            @Override
            public void onError(int code, String msg) {
                view.showNotice(code, msg);
            }
        });
    }

    /**
     * Logs in through loginByType with the given values. The one-tap token path calls this with
     * appCode 3 and the token in the version slot. A success stores an empty password. A failure
     * refreshes the view and reports under mode 4.
     */
    @Override
    public void showUpgradeInfo(final String mobile,
                                String supplier, String equipment, String packageName, int appCode, String version) {
        final Context context = view.getViewContext();
        authRepository.loginByType(context, mobile, supplier, equipment, packageName, appCode, version, new ListResultHandler<UserInfoBean>() {
            @Override
            public void onResult(List<UserInfoBean> arr, int code, String msg) {
                if (arr.size() > 0 && code == 0) {
                    onLoginSuccess(context, arr.get(0), "");
                } else {
                    view.onRefresh();
                    view.showNotice(4, msg);
                    view.showStatus(4, code, msg);
                }
            }
        });
    }

    /**
     * Logs in with a WeChat openid. On success the openid is stored and then used as the password
     * passed to onLoginSuccess.
     */
    @Override
    public void showMessage(final String openid) {
        final Context context = view.getViewContext();
        authRepository.wechatLogin(context, openid, new ListResultHandler<UserInfoBean>() {
            @Override
            public void onResult(List<UserInfoBean> arr, int code, String msg) {
                PrintUtils.debugLogger.log("微信登录：" + arr.size() + ",code:" + code);
                Log.e("微信登录:", openid + code);
                if (arr.size() > 0 && code == 0) {
                    AccountManager.setWxOpenId(context, openid);
                    //跳转绑定手机号界面
                    if (arr.get(0).getCustomerId() == 0) {
                        Intent intent = new Intent("wechat_oauthed_bind");
                        intent.putExtra("bind", true);
                        AppUtil.sendLocalBroadcast(context, intent);
                    } else {
                        //正常登陆，跳主页
                        onLoginSuccess(context, arr.get(0), openid);
                    }
                } else {
                    //登陆错误
                    if (view != null) {
                        // Failures show tip 1 and status mode 6, without a showNotice call.
                        view.showTip(1, msg);
                        view.showStatus(6, code, msg);
                    }
                }
            }
        });
    }

    private void onLoginSuccess(Context context, UserInfoBean userInfo, String pwd) {
        Context targetCtx = view != null ? view.getViewContext() : UiUtil.getApp();
        // The credential is attached to the cached user so that saveLoginCache can store it
        // together with the account.
        loginCache.userInfo = userInfo;
        userInfo.setPwd(pwd);
        try {
            // Marks the account not ready before the config requests start. syncSettings sets it
            // ready again after a successful logout.
            AccountManager.setReady(false);
            final String mobile = userInfo.getLoginName();
            // The three requests are started one after another and do not wait for each other. The
            // catch only covers exceptions thrown while they are being started.
            loadServerConfig(userInfo.getSessionCode());

            loadSubscribeConfig(context,mobile, userInfo.getSessionCode());
            loadAppConfig();

        } catch (Exception e) {
            if (view != null) {
                view.onRefresh();
                view.showNotice(-1,
                        ViewUtils.getString(context, R.string.login_failed));
                view.showStatus(-1, -2018,
                        ViewUtils.getString(context, R.string.login_failed));
            }
        }
    }

    private void loadServerConfig(final String sessionCode) {
        if (view == null) return;
        final long start = System.currentTimeMillis();
        ConfigRequester authApi = new ConfigRequester();
        authApi.getUrlConfig(sessionCode, new ListResultListener<UrlConfigBean>() {
            @Override
            public void onList(List<UrlConfigBean> list, int code, String msg) {
                long currentTimeMillis = System.currentTimeMillis();
                PrintUtils.debugLogger.debug("LauncherPresenter", "获取服务器信息接口耗时：" + (currentTimeMillis - start) + "ms");
                try {
                    List<UrlConfigBean.Server> sers = list.get(0).getSers();
                    if (sers.size() > 0) {
                        for (UrlConfigBean.Server server : sers) {
                            if (server != null &&
                                    server.getServerType() == 1) {
                                String boardUrl = "http://" + server.getIp() + ":" + server.getHttpPort();
                                onQuotaServerFound(boardUrl);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when the scan throws, so a bad server entry does not stop the
                    // login from finishing. The first config entry is still cached for
                    // saveLoginCache.
                    serverConfigLoaded = true;
                    loginCache.urlConfig = list.get(0);
                    tryFinishLogin();
                }

            }

            @Override
            public void onError(int code, String msg) {
                long currentTimeMillis = System.currentTimeMillis();
                PrintUtils.debugLogger.debug("LauncherPresenter", "获取服务器信息接口失败耗时：" + (currentTimeMillis - start) + "ms");
                retryServerConfig(sessionCode, code, msg);
            }

            @Override
            public void onFailure(String msg) {
                // A transport failure has no server code, so 2018 is reported in its place.
                retryServerConfig(sessionCode, 2018, msg);
            }
        });
    }

    /**
     * Each call uses up one retry and requests the config again. Once no retries remain, tip 1 and
     * mode -1 are shown. serverConfigLoaded then stays false, so tryFinishLogin never saves for
     * this login.
     */
    private void retryServerConfig(String sessionCode, int code, String msg) {
        if (view == null) {
            return;
        }
        if (loginRetries > 0) {
            loginRetries--;
            loadServerConfig(sessionCode);
        } else {
            view.showTip(1, msg);
            view.showNotice(-1, msg);
            view.showStatus(-1, code, msg);
        }
    }

    /**
     * Fetches the subscription rights for the session. A success caches the first entry for
     * saveLoginCache and also writes it to the AccountManager subscribe cache under the mobile
     * number. Timings are sent through StatsReporter.reportCrash.
     */
    private void loadSubscribeConfig(final Context context,String mobile, String sessionCode) {
        if (view == null) return;
        final long start = System.currentTimeMillis();

        ConfigRequester authApi = new ConfigRequester();
        authApi.getSubscribeConfig(sessionCode, new ListResultListener<SubscribeConfigBean>() {

            @Override
            public void onList(List<SubscribeConfigBean> list, int code, String msg) {
                long currentTimeMillis = System.currentTimeMillis();


                // The flag is set and tryFinishLogin runs before the subscribe cache below is
                // cleared and rewritten. The final save can therefore happen before that write.
                subscribeLoaded = true;
                loginCache.subscribeConfig = list.get(0);
                tryFinishLogin();
                AccountManager.getSubscribeCache().clear();
                AccountManager.getSubscribeCache().save(list.get(0));
                AccountManager.getSubscribeCache().writeSubscribeCache(context.getApplicationContext(),mobile);
                StatsReporter.reportCrash(context,"获取权限信息完成，接口耗时："+ (currentTimeMillis - start) + "ms");

            }

            @Override
            public void onError(int code, String msg) {
                long currentTimeMillis = System.currentTimeMillis();
                retryLoadSubscribe(context,mobile, sessionCode, code, msg);
                StatsReporter.reportCrash(context,"获取权限信息接口失败，接口耗时："+ (currentTimeMillis - start) + "ms");

            }

            @Override
            public void onFailure(String msg) {

                // Only a failure after every retry is used up lets the login finish without
                // subscription rights. loginCache.subscribeConfig is then null, so saveLoginCache
                // skips it. The following retryLoadSubscribe call still shows the tip.
                if (permissionRetries <= 0) {
                    subscribeLoaded = true;
                    tryFinishLogin();
                }
                // The stored subscribe cache is cleared on every failure, so stale rights are not
                // kept.
                AccountManager.getSubscribeCache().clear();
                long currentTimeMillis = System.currentTimeMillis();
                retryLoadSubscribe(context,mobile, sessionCode, 2018, msg);
                StatsReporter.reportCrash(context,"获取权限信息为空，接口耗时："+ (currentTimeMillis - start) + "ms");

            }
        });

    }

    //验证是否全部加载成功
    private void tryFinishLogin() {
        // saveLoginCache runs before view.onRetry, so the stored account is in place when the view
        // continues.
        if (view != null &&
                serverConfigLoaded &&
                appConfigLoaded &&
                subscribeLoaded
        ) {
            saveLoginCache();
            view.onRetry();
        }
    }

    /**
     * Loads board data for every market id that MarketCache reports as supported, from the given
     * quotation server.
     */
    final void loadBoardData(String url) {
        int[] marketIds = MarketCache.getSupportedMarketIds();
        loadQuotes(marketIds, url);
    }

    private void loadQuotes(final int[] marketIds, final String url) {
        // The request runs through ThreadUtils.executeRequest. The RetryCallback gets this
        // presenter and the same URL.
        ThreadUtils.executeRequest(() -> new QuotationRepository(url)
                .loadMarketInfoDetails(marketIds, new RetryCallback(this,url)));
    }

    /**
     * Unlike the other two requests, this one has no retry. Both error paths still set the flag,
     * so the login finishes without app config and saveLoginCache skips it.
     */
    private void loadAppConfig() {
        if (view == null) return;
        final long mStart = System.currentTimeMillis();

        ConfigRequester authApi = new ConfigRequester();
        // The request is keyed by the app code and the installed version name.
        authApi.getAppConfig(AppConfig.getAppCode(), AppUtil.getVersionName(view.getViewContext()),
                new ListResultListener<AppConfigBean>() {
                    @Override
                    public void onList(List<AppConfigBean> list, int code, String msg) {
                        long currentTimeMillis = System.currentTimeMillis();
                        PrintUtils.debugLogger.debug("LauncherPresenter", "获取App配置信息接口耗时：" + (currentTimeMillis - mStart) + "ms");
                        appConfigLoaded = true;
                        loginCache.appConfig = list.get(0);
                        tryFinishLogin();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        appConfigLoaded = true;
                        tryFinishLogin();
                    }

                    @Override
                    public void onFailure(String msg) {
                        appConfigLoaded = true;
                        tryFinishLogin();
                    }
                });
    }

    /**
     * Writes the cached results while holding AccountManager.lock. Login mode 2 is stored as
     * guest.
     */
    private void saveLoginCache() {
        final Context context = view.getViewContext();
        AccountManager.lock.lock();
        try {
            if (loginCache.userInfo != null) {
                UserInfoBean userInfo = loginCache.userInfo;
                //-------------------------确保账户信息必须存储------------------------------
                AccountManager.setGuest(context, userInfo.getLoginMode() == 2);
                AccountManager.setSessionCode(context, userInfo.getSessionCode());
                AccountManager.setCustomerId(context, userInfo.getCustomerId());
                //更新用户登录信息
                AccountManager.setUserInfo(context, userInfo);
                //存储登录账户还有密码
                AccountManager.setUserAccount(context, userInfo.getLoginName());
                AccountManager.setUserPwd(context, userInfo.getPwd());
                AccountManager.setLoginMode(context, userInfo.getLoginMode());//记录全局登录方式
            }
            // The app, subscription and server configs each have their own try block. An exception
            // in one is printed, and the remaining blocks still run.
            try {
                if (loginCache.appConfig != null) {
                    ThemeUtil.setCodeLogin(context, loginCache.appConfig);
                    PrintUtils.debugLogger.info("Subscribe", "写入APP配置完成>>" + loginCache.appConfig.getPAY_SWITCH());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if (loginCache.subscribeConfig != null) {
                    AccountManager.saveSubscribe(context, loginCache.subscribeConfig);
                    PrintUtils.debugLogger.info("Subscribe", "写入APP权限信息完成1");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if (loginCache.urlConfig != null) {
                    UrlConfigBean config = loginCache.urlConfig;
                    // 存储行情数据
                    for (UrlConfigBean.Server server : config.getSers()) {
                        server.setFlag(config.getFlag());
                        server.setErrServer(false);
                    }
                    //存储服务器配置
                    AccountManager.saveServerList(context, config.getSers());
                    MarketCache.setMarkets(config.getBms(), config.getUms());
                    AccountManager.setMarketConfig(context, config.getResponseString());
                    PrintUtils.debugLogger.info("Subscribe", "写入APP服务器、市场信息完成");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } finally {
            // The finally block always clears the cache and releases the lock. The broadcast, the
            // background list loads and the channel report then run after the lock is released.
            loginCache.clear();
            AccountManager.lock.unlock();
            AppUtil.sendBroadcastAction(context, "login.success");

            final String accountKey = AccountManager.getAccountKey(context);
            final String sessionCode=AccountManager.getSessionCode(context);
            // Loads the saved optional list for the account and then its groups, on a background
            // request thread.
            ThreadUtils.executeRequest(()->{
                OptionalManager.Companion.getOptionalListResult().loadFromFile(context.getApplicationContext(), accountKey);
                new OptionalManager(sessionCode,null).loadGroups();
            });

            PrintUtils.debugLogger.log("登录成功！手机号：" + AccountManager.getAccountKey(context));
            try {
                ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // The channel comes from the SHIJI_CHANNEL manifest meta-data and is reported only
                // when isFirstShijiChannel returns false.
                String SHIJI_CHANNEL = appinfo.metaData.getString("SHIJI_CHANNEL");
                PrintUtils.debugLogger.log("启动:" + SHIJI_CHANNEL);
                if (!AccountManager.isFirstShijiChannel(context)) {
                    String client_type = "";
                    //条件判断  抖音
                    switch (SHIJI_CHANNEL) {
                        case "douyin":
                            client_type = "2";
                            break;
                        default:
                            client_type = "1";
                    }
                    if (!"".equals(AccountManager.getAccountKey(context)) && AccountManager.getAccountKey(context) != null)
                        reportLoginEvent(client_type, "Shiji_V" + AppConfig.getVersionName() + "_" + SHIJI_CHANNEL, AccountManager.getAccountKey(context));

                }
            } catch (PackageManager.NameNotFoundException e) {
                PrintUtils.debugLogger.error(e.getMessage());
            }
        }

    }

    /**
     * Keeps the four results together until saveLoginCache stores them and clears them.
     */
    private static class LoginCache {
        UserInfoBean userInfo;
        UrlConfigBean urlConfig;
        AppConfigBean appConfig;

        SubscribeConfigBean subscribeConfig;


        void clear() {
            userInfo = null;
            urlConfig = null;
            appConfig = null;

            subscribeConfig=null;
        }
    }

    /**
     * Sets up the phone-number auth helper for the one-tap login. A failed token detaches the
     * listener and reports login_failed under mode -1 with code -2018.
     */
    private void initPhoneAuth() {
        Context context = view.getViewContext();
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenFailed(String s) {
                //获取 Token失败
                s = "获取token失败：" + s;

                authHelper.setAuthListener(null);
                if (view != null) {
                    view.onRefresh();
                    view.showNotice(-1, ViewUtils.getString(context, R.string.login_failed));
                    view.showStatus(-1, -2018, ViewUtils.getString(context, R.string.login_failed));
                }
            }

            @Override
            public void onTokenSuccess(String s) {
                //获取token 成功
                final String result = "获取token成功：" + s;
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Only result code "600000" with a non-empty token goes on to the login. Any
                    // other result just detaches the listener and does not notify the view.
                    if ("600000".equals(tokenRet.getCode()) && !TextUtils.isEmpty(tokenRet.getToken())) {
                        showUpgradeInfo(AccountManager.getAccountKey(context), "", "", "", 3, tokenRet.getToken());
                    }
                    authHelper.setAuthListener(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The helper is created with the view context and this listener. Logging is turned on, and
        // the SDK secret is set before any token request.
        authHelper = PhoneNumberAuthHelper.getInstance(view.getViewContext(), tokenListener);
        authHelper.getReporter().setLoggerEnable(true);
        authHelper.setAuthSDKInfo("YOUR_AUTH_SDK_SECRET");
    }

    /**
     * Connects the server-config result to the market board load.
     */
    private void onQuotaServerFound(String url) {
        loadBoardData(url);
    }

    /***
     * 获取本机号码校验接口
     * @param timeout 超时时间，单位: 毫秒
     */
    public void requestVerifyToken(int timeout) {
        // Both token callbacks set the listener to null. It has to be attached again before every
        // verify request, or the result would not be delivered.
        authHelper.setAuthListener(tokenListener);
        authHelper.getVerifyToken(timeout);
    }

    /**
     * @param mode     登录模式
     * @param code     返回码
     * @param errormsg 错误信息描述
     */
    private void notifyLoginError(int mode, int code, String errormsg) {
        // mode tells the view which login path failed, for example 0 for password login and 4 for
        // code login.
        if (view != null) {
            view.onRefresh();
            view.showNotice(mode, errormsg);
            view.showStatus(mode, code, errormsg);
        }
    }

    /**
     * Uses the same countdown as retryServerConfig. Once no retries remain, it shows tip 2 and
     * mode -1, and subscribeLoaded is left as the failure callback set it.
     */
    private void retryLoadSubscribe(Context context,String mobile, String sessionCode, int code, String msg) {
        if (permissionRetries > 0) {
            permissionRetries--;
            loadSubscribeConfig(context, mobile, sessionCode);
        } else {
            view.showTip(2, msg);
            view.showNotice(-1, msg);
            view.showStatus(-1, code, msg);
        }
    }
}
