/*
 * Queries a stock's company profile and parses the reply into ProfileBean objects. fetchProfile
 * builds the stockCode/language body inside a task given to ThreadUtils.executeRequest. That task
 * posts to the news URL with a ProfileResponseCallback, which calls back into
 * parseProfileResponse. The parser reports a non-empty list through onList, an empty or missing
 * result through onFailure, and any non-zero code or exception through onError.
 */
package com.cyvivio.app.info.network;

import app.callback.ListResultListener;
import app.net.HttpUtils;
import app.net.JsonBuilder;
import app.util2.JsonUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.info.bean.ProfileBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

public class ProfileFetcher {

    public void fetchProfile(String stockCode, String language, ListResultListener<ProfileBean> callback){
        ThreadUtils.executeRequest(() -> {
            JsonBuilder param = new JsonBuilder();
            param.put("stockCode", stockCode);
            param.put("language", language);
            HttpUtils.postJsonAsync(AppConfig.resolveNewsUrl("/f10/profile/query_profile"),
                    param.getJson(),
                    new ProfileResponseCallback(this, callback)
            );
        });
    }

    /**
     * Any exception here, including one thrown by the listener's own onList, becomes onError with
     * code -1 and the exception message.
     */
    final void parseProfileResponse(JSONObject json, ListResultListener<ProfileBean> callback) {
        try {
            int code = json.optInt("code");
            String message = json.optString("message");
            // As with optInt elsewhere, a missing code reads as 0 and counts as success.
            if(code == 0){
                JSONArray result = json.optJSONArray("result");
                if (result != null && result.length() > 0) {
                    List<ProfileBean> profileBeans = JsonUtils.fromJsonList(result.toString(), new TypeToken<List<ProfileBean>>(){}.getType());
                    if(profileBeans != null && profileBeans.size() > 0){
                        callback.onList(profileBeans, code, message);
                    }else {
                        callback.onFailure(message);
                    }
                }else {
                    callback.onFailure(message);
                }
            }else {
                callback.onError(code, message);
            }
        }catch (Exception e){
            callback.onError(-1, "Error:" + e.getMessage());
        }
    }
}
