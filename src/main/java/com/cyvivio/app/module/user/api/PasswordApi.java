/*
 * Posts password reset and password change forms and reports the server's reply to the listener as
 * a one-element JSON list. Both methods turn a null body into onFailure. Both route errors through
 * handleSessionError with the application context before calling listener.onError.
 */
package com.cyvivio.app.module.user.api;

import app.util.ThemeUtil;
import app.util.UiUtil;
import app.callback.ListResultListener;
import app.net.HttpUtils;
import app.net.JsonResponseListener;
import app.net.QueryBuilder;

import com.cyvivio.app.base.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PasswordApi extends SessionAwareApi {

    /**
     * 重新设置密码
     * @param sessionCode           session
     * @param mobile               手机号
     * @param pwd                   密码
     * @param listener              回调
     */
    public void resetPassword(String sessionCode, String mobile, String pwd, String verificationCode, final ListResultListener<JSONObject> listener){
        QueryBuilder builder = new QueryBuilder();

        // A reset identifies the account by session code and mobile number and needs the SMS
        // verification code alongside the new password.
        builder.add("sessionCode", sessionCode);
        builder.add("mobile", mobile);
        builder.add("pwd", pwd);
        builder.add("verificationCode", verificationCode);

        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/shijiservice/customer/reset_pwd"
                , builder.toString()
                , new JsonResponseListener(){
                    @Override
                    public void onSuccess(JSONObject resp) {
                        // The server code goes to onList as is, so a list can arrive with a
                        // nonzero code. A null body gives onFailure with the server message
                        // instead.
                        if(listener != null){
                            if(resp != null) {
                                List<JSONObject> list = new ArrayList<>(1);
                                list.add(resp);

                                listener.onList(list, getCode(), getMessage());
                            } else {
                                listener.onFailure(getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // Session handling uses UiUtil.getApp() because the method takes no
                        // Context, and it runs even when listener is null.
                        handleSessionError(UiUtil.getApp(), errCode, errMsg);
                        if(listener != null){
                            listener.onError(errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * 修改密码
     * @param customerId            用户id
     * @param pwd                   旧密码
     * @param pwdNew                新密码
     * @param listener              回调
     */
    public void modifyPassword(int customerId, String pwd, String pwdNew, final ListResultListener<JSONObject> listener){
        QueryBuilder builder = new QueryBuilder();

        // A change identifies the user by customerId and sends the old and new passwords with the
        // UI language tag. No session code is sent.
        builder.add("customerId", customerId);
        builder.add("pwd", pwd);
        builder.add("pwdNew", pwdNew);
        builder.add("language", ThemeUtil.getSimplifiedLanguageTag(UiUtil.getApp()));

        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/shijiservice/customer/modify_pwd"
                , builder.toString()
                , new JsonResponseListener(){
                    @Override
                    public void onSuccess(JSONObject resp) {
                        if(listener != null){
                            if(resp != null) {
                                List<JSONObject> list = new ArrayList<>(1);
                                list.add(resp);

                                listener.onList(list, getCode(), getMessage());
                            } else {
                                listener.onFailure(getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // Same error path as resetPassword: session handling first, then onError
                        // when a listener exists.
                        handleSessionError(UiUtil.getApp(), errCode, errMsg);
                        if(listener != null){
                            listener.onError(errCode, errMsg);
                        }
                    }
                });
    }
}
