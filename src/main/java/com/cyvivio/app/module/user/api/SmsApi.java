/*
 * Requests SMS verification codes by posting the mobile number and a use value. The three public
 * methods differ only in the use value they pass. The reply reaches the listener as a one-element
 * JSON list, or as onFailure when the body is null, and errors pass through handleSessionError
 * first.
 */
package com.cyvivio.app.module.user.api;

import app.util.UiUtil;
import app.callback.ListResultListener;
import app.net.HttpUtils;
import app.net.JsonResponseListener;
import app.net.QueryBuilder;

import com.cyvivio.app.base.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SmsApi extends SessionAwareApi {

    /**
     * 发送验证码（use = 2）
     * @param phone                     phone
     * @param listener                  listener
     */
    public void sendSmsCode(String phone, ListResultListener<JSONObject> listener){
        requestSmsCode(phone, 2, listener);
    }

    /**
     * 发送验证码（use = 1）
     * @param phone                     phone
     * @param listener                  listener
     */
    public void sendLoginSmsCode(String phone, ListResultListener<JSONObject> listener){
        requestSmsCode(phone, 1, listener);
    }

    /**
     * 发送验证码（use = 1）
     * @param phone                     phone
     * @param listener                  listener
     */
    public void sendSmsCodeDefault(String phone, ListResultListener<JSONObject> listener){
        // Sends the same use value as sendLoginSmsCode.
        requestSmsCode(phone, 1, listener);
    }

    /**
     * 发短信验证码
     * @param mobile                    mobile
     * @param use                       use
     * @param listener                  listener
     */
    private void requestSmsCode(String mobile, int use, ListResultListener<JSONObject> listener){
        QueryBuilder builder = new QueryBuilder();
        builder.add("mobile", mobile);
        // use is added as an int, and the public wrappers supply only 1 or 2.
        builder.add("use", use);

        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/shijiservice/customer/send_sms"
                , builder.toString()
                , new JsonResponseListener(){
                    @Override
                    public void onSuccess(JSONObject resp) {
                        if(listener != null){
                            if(resp != null) {
                                List<JSONObject> list = new ArrayList<>(1);
                                list.add(resp);

                                // The server code is passed on unchanged, so a nonzero code can
                                // arrive through onList rather than onError.
                                listener.onList(list, getCode(), getMessage());
                            } else {
                                listener.onFailure(getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // Session handling uses the application context and runs even when
                        // listener is null.
                        handleSessionError(UiUtil.getApp(), errCode, errMsg);
                        if(listener != null){
                            listener.onError(errCode, errMsg);
                        }
                    }
                });
    }
}
