/*
 * Forwards a successful response, with the repository and listener, to the static
 * InfoNetworkApi.parseSummaryResult as a task on the default executor. Transport errors go
 * directly to the listener's onError.
 */
package com.cyvivio.app.info.network;

import app.callback.ListResultListener;
import app.net.ResponseCallbackAdapter;
import app.util2.ThreadUtils;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

class SummaryResultCallback extends ResponseCallbackAdapter {

    final InfoNetworkApi repository;
    final ListResultListener callback;

    SummaryResultCallback(InfoNetworkApi infoNetworkApi, ListResultListener callback) {
        repository = infoNetworkApi;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if(callback != null){
            ExecutorService service = ThreadUtils.defaultExecutor();
            service.execute(() -> {
                // Because parseSummaryResult is static, the repository is passed in explicitly,
                // and the listener is notified only from there.
                InfoNetworkApi.parseSummaryResult(repository, json, callback);
            });
        }
    }

    @Override
    public void onError(int code, String message) {
        if(callback != null){
            callback.onError(code, message);
        }
    }
}
