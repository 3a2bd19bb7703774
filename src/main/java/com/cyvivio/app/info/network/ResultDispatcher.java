package com.cyvivio.app.info.network;

import org.json.JSONObject;

// Hands a finance response back to the fetcher for parsing on a worker thread
class ResultDispatcher implements Runnable {

    final FinanceCallback callback;
    final JSONObject object;

    ResultDispatcher(FinanceCallback callback, JSONObject object){
        this.callback = callback;
        this.object = object;
    }

    @Override
    public void run() {
        // Fetcher and handler are read from the callback at run time; the handler was checked
        // non-null before submission.
        callback.fetcher.parseFinanceResponse(object, callback.handler);
    }
}
