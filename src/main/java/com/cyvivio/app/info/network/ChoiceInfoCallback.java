/*
 * Turns a response's "list" array into ChoiceInfo objects and reports them to the listener inside
 * onSuccess itself, with no executor hand-off. Transport errors pass through unchanged.
 */
package com.cyvivio.app.info.network;

import app.callback.ListResultListener;
import app.net.JsonResponseListener;
import app.util2.JsonUtils;

import com.cyvivio.app.main.info.bean.ChoiceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ChoiceInfoCallback extends JsonResponseListener {

    final ListResultListener callback;

    ChoiceInfoCallback(InfoNetworkApi repository, ListResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if(callback != null){
            JSONArray array = json.optJSONArray("list");
            // A missing "list" key and an empty array both count as failure, reported with
            // getMessage() alone and no code.
            if(array != null && array.length() > 0){
                List<ChoiceInfo> list = JsonUtils.jsonArrayToList(array, ChoiceInfo.class);
                // The code and message come from the inherited getCode() and getMessage(), not
                // from the array.
                callback.onList(list, getCode(), getMessage());
            }else {
                callback.onFailure(getMessage());
            }
        }
    }

    @Override
    public void onError(int code, String message) {
        if(callback != null){
            callback.onError(code, message);
        }
    }
}
