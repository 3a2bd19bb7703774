/*
 * Changes the user name by posting the session code and the URL-encoded name, and reports the
 * reply as a one-element JSON list. The public updateUserInfo only forwards to the private
 * updateUserName, which does the request and error handling.
 */
package com.cyvivio.app.module.user.api;

import app.util.UiUtil;
import app.callback.ListResultListener;
import app.net.HttpUtils;
import app.net.JsonResponseListener;
import app.net.QueryBuilder;
import app.util2.EncodingUtils;

import com.cyvivio.app.base.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfoApi extends SessionAwareApi {

    /**
     * 执行修改用户名
     * @param sessionCode           session
     * @param name                  新用户名
     * @param listener              回调
     */
    private void updateUserName(String sessionCode, String name, final ListResultListener<JSONObject> listener){
        QueryBuilder builder = new QueryBuilder();

        builder.add("sessionCode", sessionCode);
        // The name goes through EncodingUtils.urlEncode before being added to the form.
        builder.add("name", EncodingUtils.urlEncode(name));

        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/shijiservice/customer/modify_info"
                , builder.toString()
                , new JsonResponseListener(){
                    @Override
                    public void onSuccess(JSONObject resp) {
                        if(listener != null){
                            // The server code passes through unchanged, and a null body becomes
                            // onFailure with the server message.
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
                        // Errors go through handleSessionError with the application context, even
                        // when listener is null, and then reach onError.
                        handleSessionError(UiUtil.getApp(), errCode, errMsg);
                        if(listener != null){
                            listener.onError(errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * 执行修改用户名
     * @param sessionCode           session
     * @param name                  新用户名
     * @param listener              回调
     */
    public void updateUserInfo(String sessionCode, String name, final ListResultListener<JSONObject> listener){
        // Public entry point. It forwards all three arguments to updateUserName unchanged.
        updateUserName(sessionCode, name, listener);
    }
}
