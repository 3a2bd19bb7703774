/*
 * Posts the registration form and reports the reply to the listener as a one-element JSON list,
 * passing errors through handleSessionError before onError.
 */
package com.cyvivio.app.module.user.api;

import app.util.ThemeUtil;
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

public class RegisterApi extends SessionAwareApi {

    /**
     * 执行注册
     * @param mobile                手机号
     * @param pwd                   密码
     * @param orgCode               机构code
     * @param channelType           app类型
     * @param tranche               0-手机号1-用户名
     * @param listener              回调
     */
    void registerAccount(String mobile, String pwd, String verificationCode, String orgCode, String channelType, String tranche, String loginName, final ListResultListener<JSONObject> listener){
        QueryBuilder builder = new QueryBuilder();

        builder.add("mobile", mobile);
        builder.add("pwd", pwd);
        builder.add("verificationCode", verificationCode);
        builder.add("orgCode", orgCode);
        // Only loginName goes through EncodingUtils.urlEncode here. The other fields go to
        // QueryBuilder as given.
        builder.add("loginName", EncodingUtils.urlEncode(loginName));
        builder.add("channelType", channelType);
        builder.add("tranche", tranche);
        // The language tag is taken from the application context, because the method has no
        // Context parameter.
        builder.add("language", ThemeUtil.getSimplifiedLanguageTag(UiUtil.getApp()));

        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/shijiservice/customer/register"
               , builder.toString()
                , new JsonResponseListener(){
                    @Override
                    public void onSuccess(JSONObject resp) {
                        if(listener != null){
                            if(resp != null) {
                                List<JSONObject> list = new ArrayList<>(1);
                                list.add(resp);

                                // onList receives the server code unchanged, so a nonzero code can
                                // arrive here. A null body becomes onFailure with the server
                                // message.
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
