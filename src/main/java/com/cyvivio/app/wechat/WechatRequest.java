/*
 * Every request reaches the caller's callback only through a JsonResponseListener whose Volley
 * callbacks forward to it, with -1 standing for any transport failure. The request methods keep no
 * state between calls; each one uses only the callback passed to it.
 */
package com.cyvivio.app.wechat;

import app.net.HttpUtils;
import app.net.ResponseCallback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Builds each request URL from a WechatUrls template, sends it as a form POST, and hands the JSON
 * reply or the failure to the caller's ResponseCallback.
 */
public class WechatRequest {

    private ResponseCallback listener;

    public WechatRequest() {
        listener = new ResponseCallback() {
            @Override
            public void onResponse(JSONObject object) {
                WechatRequest.this.listener.onSuccess(object);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                WechatRequest.this.listener.onError(-1, error.getMessage());
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(JSONObject object) {
            }
        };
    }
    /*
     * 获取用户个人信息
     */
    public void requestUserInfo(String token, String openId, final ResponseCallback listener) {
        // Arguments go in the order token, openId, and must match the placeholder order in
        // USER_INFO_URL.
        String requestUrl = String.format(WechatUrls.USER_INFO_URL, token, openId);
        HttpUtils.postForm(requestUrl, "", new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject object) {
                listener.onSuccess(object);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(-1, error.getMessage());
            }
        });
    }

    /*
     获取access_token
     */
    public void requestAccessToken(String appId, String secret, String code, final ResponseCallback listener) {
        // Arguments must follow the placeholder order of ACCESS_TOKEN_URL: appId, secret, code.
        String requestUrl = String.format(WechatUrls.ACCESS_TOKEN_URL, appId, secret, code);
        HttpUtils.postForm(requestUrl, "", new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject object) {
                listener.onSuccess(object);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // -1 marks a transport failure, and the message comes from the VolleyError.
                listener.onError(-1, error.getMessage());
            }
        });
    }

    /**
     * onError and onSuccess are left empty, so each request only implements onResponse and
     * onErrorResponse.
     */
    abstract class JsonResponseListener implements ResponseCallback {

        @Override
        public void onError(int code, String msg) {
        }

        @Override
        public void onSuccess(JSONObject object) {
        }
    }
}
