/*
 * Adapts the network response for an InfoNetworkApi request. On success, the repository's
 * parseInfoTabItemContent runs as a task on the default executor and reports to the listener. On
 * error, the code and message go straight to the listener. With a null listener, success only logs
 * and errors are dropped.
 */
package com.cyvivio.app.info.network;

import app.callback.ListResultListener;
import app.net.ResponseCallbackAdapter;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

class CachingResponseCallback extends ResponseCallbackAdapter {

    final InfoNetworkApi repository;
    final ListResultListener callback;

    CachingResponseCallback(InfoNetworkApi infoNetworkApi, ListResultListener callback) {
        repository = infoNetworkApi;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if(callback != null){
            ExecutorService service = ThreadUtils.defaultExecutor();
            // The lambda captures json and callback, so the listener hears about the result only
            // through parseInfoTabItemContent.
            service.execute(() -> {
                repository.parseInfoTabItemContent(json, callback);
            });
        }
        // The raw response is logged whether or not a listener is set
        PrintUtils.debugLogger.log(json.toString());
    }

    @Override
    public void onError(int code, String message) {
        if(callback != null){
            callback.onError(code, message);
        }
    }
}
