/*
 * Starts configuration, session and registration requests. Each method that sends a request queues
 * a lambda with ThreadUtils.executeRequest that builds a new CustomerServiceApi or RegisterApi and
 * passes the caller's listener on, so calls share no state and results arrive only through that
 * listener.
 */
package com.cyvivio.app.module.user.api;

import android.content.Context;

import app.callback.ListResponseHandler;
import app.callback.ListResultListener;
import app.util.UiUtil;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.user.bean.AppConfigBean;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;
import com.cyvivio.app.main.user.bean.UrlConfigBean;

import org.json.JSONObject;

public final class ConfigRequester {

    public void getUrlConfig(Context context, final String token,
                             final ListResultListener<UrlConfigBean> callback) {
        ThreadUtils.executeRequest(() -> new CustomerServiceApi()
                .getServerUrlConfig(context, token, callback));
    }

    public void getJsonConfig(final String token,
                              final ListResultListener<JSONObject> callback) {
        // Issues refreshSession with the application context from UiUtil.getApp().
        ThreadUtils.executeRequest(() -> new CustomerServiceApi()
                .refreshSession(UiUtil.getApp(), token, callback));
    }

    public void getSubscribeConfig(final String token,
                                   final ListResultListener<SubscribeConfigBean> callback) {
        // Only this request wraps the listener in a ListResponseHandler before handing it to the
        // API.
        ThreadUtils.executeRequest(() -> new CustomerServiceApi()
                .querySubscribeRights(token, new ListResponseHandler(callback)));
    }

    public void getUrlConfig(final String token,
                             final ListResultListener<UrlConfigBean> callback) {
        // Uses the application context from UiUtil.getApp() for callers that hold no Context.
        getUrlConfig(UiUtil.getApp(), token, callback);
    }

    public void getAppConfig(final String token, final String otransCode,
                             final ListResultListener<AppConfigBean> callback) {
        ThreadUtils.executeRequest(() -> new CustomerServiceApi()
                .queryAppConfig(token, otransCode, callback));
    }

    /**
     * 注册新用户
     */
    public void registerAccount(final String capitalAccount, final String capitalPassword, final String cellphoneNo,
                                final String phoneCode, final String introduceCode,final ListResultListener<JSONObject> callback) {
        // The app code and platform from AppConfig are inserted between cellphoneNo and phoneCode,
        // so callers supply only the user's own fields.
        ThreadUtils.executeRequest(() -> new RegisterApi().registerAccount(capitalAccount, capitalPassword, cellphoneNo,
                AppConfig.getAppCode(), AppConfig.getPlatform(),
                phoneCode,introduceCode,callback));
    }

    public void getUserConfig(final String token,
                              final ListResultListener<JSONObject> callback) {
        // Issues checkSession with the application context, like getJsonConfig but through a
        // different API call.
        ThreadUtils.executeRequest(() -> new CustomerServiceApi()
                .checkSession(UiUtil.getApp(), token, callback));
    }
}
