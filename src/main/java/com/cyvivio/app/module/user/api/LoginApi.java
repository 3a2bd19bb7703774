/*
 * Sends login, logout and login-statistics requests, and turns login replies into a single
 * UserInfoBean for the caller's handler. Each login request carries the same headers: a JSON
 * Accept, channelType android, the app version name and a device description from getDeviceInfo.
 * Success callbacks hand the raw JSON to parseLoginResult on a ThreadUtils worker and tag the bean
 * with a login mode number chosen by the entry point. The async and convenience methods fill in
 * defaults such as app code, platform or device UUID and defer the request through
 * ThreadUtils.executeRequest. The class does not extend SessionAwareApi, so its errors reach the
 * handler with no session-expiry handling.
 */
package com.cyvivio.app.module.user.api;

import android.content.Context;
import android.os.Build;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.callback.ListResultHandler;
import app.callback.ListResultListener;
import app.net.HttpUtils;
import app.net.JsonResponseListener;
import app.net.QueryBuilder;
import app.util2.JsonUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.user.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginApi {

    /**
     * Read once when the instance is built. Password login, logout and both mobile logins use this
     * stored value, while wechatLogin reads AppConfig on each call.
     */
    private final String baseUrl = AppConfig.getFallbackBaseUrl();

    /**
     * 密码登录
     * @param loginName             用户名
     * @param pwd                   密码
     * @param device                设备号
     * @param orgCode               机构号
     * @param channelType           类型
     * @param responseHandler       响应
     */
    private void loginWithPasswordRequest(Context context, String loginName, String pwd, String orgCode, String channelType, String device, final ListResultHandler<UserInfoBean> responseHandler){
        QueryBuilder builder = new QueryBuilder();

        builder.add("loginName", loginName);
        builder.add("pwd", pwd);
        builder.add("device", device);
        builder.add("orgCode", orgCode);
        builder.add("channelType", channelType);

        // Uses the register convention 0 or 1. A loginName that AccountManager.isValidPhoneNumber
        // accepts gives 0, and any other name, such as a plain username, gives 1.
        int tranche = AccountManager.isValidPhoneNumber(loginName) ? 0 : 1;
        builder.add("tranche", tranche);
        builder.add("language", ThemeUtil.getSimplifiedLanguageTag(context));

        Map<String, String> map = new HashMap<>();
        map.put("Accept", "application/json; charset=utf-8");
        map.put("channelType", "android");
        map.put("versionNumber", AppConfig.getVersionName());
        // systemType holds the brand, model and Android release text built by getDeviceInfo.
        map.put("systemType", getDeviceInfo());

        HttpUtils.postFormWithHeaders(baseUrl + "/shijiservice/customer/login",
                builder.toString(),
                map,
                new JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        PrintUtils.debugLogger.debug("密码登录成功:");
                        // Parsing is moved to ThreadUtils.execute, and getCode() and getMessage()
                        // are read inside the lambda. Mode 0 is the value this password path
                        // stores on the bean.
                        ThreadUtils.execute(() -> parseLoginResult(context, resp.toString(), responseHandler, getCode(), getMessage(), 0));
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        PrintUtils.debugLogger.debug("密码失败:");
                        // On failure the handler gets an empty list from newList(0) with the error
                        // code and text, and nothing is parsed.
                        if (responseHandler != null) {
                            responseHandler.onResult(responseHandler.newList(0), errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * 密码登录
     * @param loginName             用户名
     * @param pwd                   密码
     * @param device                设备号
     * @param orgCode               机构号
     * @param channelType           类型
     * @param responseHandler       回调
     */
    public void loginWithPasswordAsync(final Context context, final String loginName, final String pwd, final String orgCode, final String channelType, final String device, final ListResultHandler<UserInfoBean> responseHandler){
        // Defers the whole request, form building included, to ThreadUtils.executeRequest.
        ThreadUtils.executeRequest(() -> loginWithPasswordRequest(context, loginName, pwd, orgCode, channelType, device, responseHandler));
    }

    /**
     * 密码登录
     * @param loginName             用户名
     * @param pwd                   密码
     * @param responseHandler       回调
     */
    public void loginWithPassword(Context context, String loginName, String pwd, ListResultHandler<UserInfoBean> responseHandler){
        // Fills orgCode from AppConfig.getAppCode(), channelType from AppConfig.getPlatform() and
        // device from AppUtil.getDeviceUuid, then takes the deferred path.
        loginWithPasswordAsync(context, loginName, pwd, AppConfig.getAppCode(), AppConfig.getPlatform(), AppUtil.getDeviceUuid(context), responseHandler);
    }

    /**
     * 微信登录
     */
    public void wechatLogin(final Context context, String openId, final ListResultHandler<UserInfoBean> responseHandler) {
        // Sends only openId, the device UUID and the app code. This method posts directly rather
        // than through executeRequest.
        QueryBuilder builder = new QueryBuilder();
        builder.add("openId", openId);
        builder.add("device", AppUtil.getDeviceUuid(context));
        builder.add("orgCode", AppConfig.getAppCode());

        Map<String, String> map = new HashMap<>();
        map.put("Accept", "application/json; charset=utf-8");
        map.put("channelType", "android");
        map.put("versionNumber", AppConfig.getVersionName());
        map.put("systemType", getDeviceInfo());

        HttpUtils.postFormWithHeaders(AppConfig.getFallbackBaseUrl() + "/shijiservice/customer/wechatLogin"
                , builder.toString()
                , map
                , new JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        // Mode 5 is the value stored on beans from this openId login.
                        ThreadUtils.execute(() -> parseLoginResult(context, resp.toString(), responseHandler, getCode(), getMessage(), 5));
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (responseHandler != null) {
                            responseHandler.onResult(responseHandler.newList(0), errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * 反回登录信息
     * @param context   上下文
     * @param result    信息
     * @param handler   回调
     * @param code      服务器code
     * @param msg       服务器msg
     * @param type      登录类型
     */
    private void parseLoginResult(Context context, String result, ListResultHandler<UserInfoBean> handler, int code, String msg, int type){
        // With a null handler nothing is parsed or reported.
        if(handler != null){
            try {
                // Both a parse exception and a null result from JsonUtils.fromJson answer the
                // handler with an empty list and code 2018, keeping the server message.
                UserInfoBean model = JsonUtils.fromJson(result, UserInfoBean.class);
                if(model != null){
                    // The bean carries the caller-supplied type as its login mode.
                    model.setLoginMode(type);

                    List<UserInfoBean> list = new ArrayList<>(1);
                    list.add(model);
                    // The server code is passed through unchanged, so a parsed bean can arrive
                    // with a nonzero code. Callers must check the code as well as the list size.
                    handler.onResult(list, code, msg);
                } else {
                    handler.onResult(handler.newList(0), 2018, msg);
                }
            } catch (Exception e) {
                handler.onResult(handler.newList(0), 2018, msg);
            }
        }
    }

    /**
     * 登出
     * @param sessionCode           session
     * @param responseHandler       回调
     */
    private void logout(String sessionCode, final ListResultHandler<JSONObject> responseHandler){
        // Logout sends no headers. Its language tag comes from the application context returned by
        // UiUtil.getApp().
        QueryBuilder builder = new QueryBuilder();
        builder.add("sessionCode", sessionCode);
        builder.add("language", ThemeUtil.getSimplifiedLanguageTag(UiUtil.getApp()));

        HttpUtils.postForm(baseUrl + "/shijiservice/customer/logout"
                , builder.toString()
                , new JsonResponseListener(){
                    @Override
                    public void onSuccess(JSONObject resp) {
                        if(responseHandler != null) {
                            // Only server code 0 delivers the response as a one-element list with
                            // code 0. Any other code gives an empty list with that code and
                            // message.
                            if (getCode() == 0) {
                                List<JSONObject> keywords = responseHandler.newList(1);
                                keywords.add(resp);
                                responseHandler.onResult(keywords, 0, getMessage());
                            } else {
                                responseHandler.onResult(responseHandler.newList(0), getCode(), getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if(responseHandler != null){
                            responseHandler.onResult(responseHandler.newList(0), errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * 登出
     * @param sessionCode           session
     * @param responseHandler       回调
     */
    public void logoutAsync(final String sessionCode, final ListResultHandler<JSONObject> responseHandler){
        // Defers logout to ThreadUtils.executeRequest. This is the only public route to the
        // private logout method.
        ThreadUtils.executeRequest(() -> logout(sessionCode, responseHandler));
    }

    /**
     * 执行登录请求
     *
     * @param mobile          手机号
     * @param verificationCode 短信验证码
     * @param device          设备
     * @param openId          open id
     * @param nickName        昵称
     * @param pic             图片地址
     */
    public void mobileLogin(Context context, String mobile, String verificationCode, String device, String openId, String nickName, String pic, final ListResultHandler<UserInfoBean> responseHandler) {
        QueryBuilder builder = new QueryBuilder();

        builder.add("mobile", mobile);
        builder.add("verificationCode", verificationCode);
        builder.add("device", device);
        builder.add("orgCode", AppConfig.getAppCode());
        builder.add("openId", openId);
        builder.add("nickName", nickName);
        builder.add("pic", pic);

        Map<String, String> map = new HashMap<>();
        map.put("Accept", "application/json; charset=utf-8");
        map.put("channelType", "android");
        map.put("versionNumber", AppConfig.getVersionName());
        map.put("systemType", getDeviceInfo());

        // Posts on the calling path. mobileLoginAsync is the deferred variant.
        HttpUtils.postFormWithHeaders(baseUrl + "/shijiservice/customer/mobile_login"
                , builder.toString()
                , map
                , new JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        // Mode 1 is the value stored on beans from this verification-code login.
                        ThreadUtils.execute(() -> parseLoginResult(context, resp.toString(), responseHandler, getCode(), getMessage(), 1));

                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (responseHandler != null) {
                            responseHandler.onResult(responseHandler.newList(0), errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * 执行登录请求
     *
     * @param mobile          手机号
     * @param verificationCode 短信验证码
     * @param device          设备
     * @param openId          open id
     * @param nickName        昵称
     * @param pic             图片地址
     */
    public void mobileLoginAsync(Context context, String mobile, String verificationCode, String device, String openId, String nickName, String pic,final ListResultHandler<UserInfoBean> responseHandler) {
        // Defers mobileLogin to ThreadUtils.executeRequest with the arguments unchanged.
        ThreadUtils.executeRequest(() -> mobileLogin(context, mobile, verificationCode, device, openId, nickName, pic, responseHandler));
    }

    /**
     * 执行登录请求
     *
     * @param mobile          手机号
     * @param verificationCode 短信验证码
     * @param openId          open id
     * @param nickName        昵称
     * @param pic             图片地址
     */
    public void mobileLoginDefaultDevice(Context context, String mobile, String verificationCode, String openId, String nickName, String pic, final ListResultHandler<UserInfoBean> responseHandler) {
        // Supplies the device UUID as device, then goes through the deferred path.
        mobileLoginAsync(context, mobile, verificationCode, AppUtil.getDeviceUuid(context), openId, nickName, pic, responseHandler);
    }

    /**
     * 上报登录状态
     */
    public void reportLoginStatistic(final Context context, String platform,String deviceId, String mobile, final ListResultListener<String> listener) {
        QueryBuilder builder = new QueryBuilder();
        builder.add("platform", platform);
        builder.add("systemType", "Android");
        // origin carries the deviceId argument, while deviceNo always carries this device's UUID.
        // systemType here is the fixed text Android, not the getDeviceInfo string.
        builder.add("origin", deviceId);
        builder.add("mobile", mobile);
        builder.add("deviceNo", AppUtil.getDeviceUuid(context));

        // Goes to AppConfig.getStatisticsUrl() rather than the fallback base URL, with no headers
        // and no session handling.
        HttpUtils.postForm(AppConfig.getStatisticsUrl() + "/count/loginStatistic"
                , builder.toString()
                , new JsonResponseListener(){
                    @Override
                    public void onSuccess(JSONObject resp) {
                        if(listener != null) {
                            listener.onFailure("");
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if(listener != null){
                            listener.onError(errCode, errMsg);
                        }
                    }
                });
    }


    /**
     * 执行登录请求
     *
     * @param mobile          手机号
     * @param device          设备
     * @param openId          open id
     * @param nickName        昵称
     * @param pic             图片地址
     */
    public void mobileLoginByAccessCode(final Context context, String mobile, String device, String openId, String nickName, String pic, int type, String accessCode, final ListResultHandler<UserInfoBean> responseHandler) {
        // Uses the same mobile_login endpoint as mobileLogin but sends type and accessCode in
        // place of a verificationCode.
        QueryBuilder builder = new QueryBuilder();

        builder.add("mobile", mobile);
        builder.add("device", device);
        builder.add("orgCode", AppConfig.getAppCode());
        builder.add("openId", openId);
        builder.add("nickName", nickName);
        builder.add("pic", pic);
        builder.add("type", type);
        builder.add("accessCode", accessCode);

        Map<String, String> map = new HashMap<>();
        map.put("Accept", "application/json; charset=utf-8");
        map.put("channelType", "android");
        map.put("versionNumber", AppConfig.getVersionName());
        map.put("systemType", getDeviceInfo());

        HttpUtils.postFormWithHeaders(baseUrl + "/shijiservice/customer/mobile_login"
                , builder.toString()
                , map
                , new JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        // Mode 4 is stored on beans from this path whatever the type argument was.
                        ThreadUtils.execute(() -> parseLoginResult(context, resp.toString(), responseHandler, getCode(), getMessage(), 4));

                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (responseHandler != null) {
                            responseHandler.onResult(responseHandler.newList(0), errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * 执行登录请求
     * @param mobile                手机号
     * @param openId                open id
     * @param nickName              昵称
     * @param pic                   图片地址
     */
    public void loginByType(Context context, String mobile, String openId, String nickName, String pic, int type, String accessCode, ListResultHandler<UserInfoBean> responseHandler) {
        // Fills device with the device UUID and defers the access-code login to
        // ThreadUtils.executeRequest.
        ThreadUtils.executeRequest(() -> mobileLoginByAccessCode(context, mobile, AppUtil.getDeviceUuid(context), openId, nickName, pic, type, accessCode, responseHandler));
    }

    /**
     * Builds text shaped like "<brand> <model> Android <release>" from android.os.Build, used as
     * the systemType header of every login request.
     */
    private String getDeviceInfo(){
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
