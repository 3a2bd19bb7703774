/*
 * Receives responses for FinanceFetcher requests. On success it wraps the JSON in a
 * ResultDispatcher and runs it on the default executor so the fetcher parses it. On error it hands
 * the handler an empty list from newList(0) with the server's code and message.
 */
package com.cyvivio.app.info.network;

import app.callback.ListResultHandler;
import app.net.ResponseCallbackAdapter;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.info.bean.FinanceBean;

import java.util.concurrent.Executor;

import org.json.JSONObject;

class FinanceCallback extends ResponseCallbackAdapter {

    final FinanceFetcher fetcher;
    final ListResultHandler<FinanceBean> handler;

    FinanceCallback(FinanceFetcher fetcher, ListResultHandler<FinanceBean> handler) {
        this.fetcher = fetcher;
        this.handler = handler;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if(handler != null) {
            Executor executor = ThreadUtils.defaultExecutor();
            // ResultDispatcher reads fetcher and handler from this callback, which is why both
            // fields are package-visible rather than private.
            executor.execute(new ResultDispatcher(this, json));
        }
    }

    @Override
    public void onError(int code, String message) {
        if(handler != null){
            handler.onResult(handler.newList(0), code, message);
        }
    }
}
