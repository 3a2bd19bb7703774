/*
 * Passes a successful response to the repository's parseInfoTab as a task on the default executor,
 * which then reports to the listener. Errors go directly to the listener's onError. A null
 * listener makes both paths no-ops.
 */
package com.cyvivio.app.info.network;

import app.callback.ListResultListener;
import app.net.ResponseCallbackAdapter;
import app.util2.ThreadUtils;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

class ResponseCallback extends ResponseCallbackAdapter {
    final InfoNetworkApi repository;
    final ListResultListener callback;

    ResponseCallback(InfoNetworkApi infoNetworkApi, ListResultListener callback) {
        repository = infoNetworkApi;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if(callback != null){
            ExecutorService service = ThreadUtils.defaultExecutor();
            service.execute(() -> {
                // The listener hears about success only through parseInfoTab.
                repository.parseInfoTab(json, callback);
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
