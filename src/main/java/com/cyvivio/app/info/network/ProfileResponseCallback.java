/*
 * Routes a profile response back to ProfileFetcher. On success, the JSON and listener go to
 * parseProfileResponse as a task on the default executor. Transport errors go directly to the
 * listener's onError. A null listener turns both paths into no-ops.
 */
package com.cyvivio.app.info.network;

import app.callback.ListResultListener;
import app.net.ResponseCallbackAdapter;
import app.util2.ThreadUtils;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

class ProfileResponseCallback extends ResponseCallbackAdapter {
    final ProfileFetcher repository;
    final ListResultListener callback;

    ProfileResponseCallback(ProfileFetcher profileFetcher, ListResultListener callback) {
        repository = profileFetcher;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if(callback != null){
            ExecutorService service = ThreadUtils.defaultExecutor();
            service.execute(() -> {
                repository.parseProfileResponse(json, callback);
            });
        }
    }

    @Override
    public void onError(int code, String message) {
        if(callback !=null){
            callback.onError(code, message);
        }
    }
}
