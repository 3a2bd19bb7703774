/*
 * Maps the whole response object, not a nested field, into one AStockInfoContentBean and delivers
 * it as a one-element list on the default executor. Transport errors go straight to the listener.
 * A null listener makes both paths no-ops.
 */
package com.cyvivio.app.info.network;

import app.net.ResponseCallbackAdapter;
import app.callback.ListResultListener;
import app.util2.JsonUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.info.bean.AStockInfoContentBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

class StockInfoContentCallback extends ResponseCallbackAdapter {

    final ListResultListener callback;

    StockInfoContentCallback(InfoNetworkApi infoNetworkApi, ListResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if(callback != null){
            ExecutorService service = ThreadUtils.defaultExecutor();
            service.execute(() -> {
                try {
                    // fromJson takes text, so the already-parsed JSONObject is serialised to a
                    // string again first.
                    AStockInfoContentBean infoContentBean = JsonUtils.fromJson(json.toString(), AStockInfoContentBean.class);
                    if(infoContentBean!= null){
                        List<AStockInfoContentBean> list = new ArrayList<>(1);
                        list.add(infoContentBean);
                        // Code 0 and "Success" are fixed here because this path never reads a code
                        // or message from the response.
                        callback.onList(list, 0, "Success");
                    }else {
                        callback.onFailure("Empty");
                    }
                }catch (Exception e){
                    callback.onError(-1, "Error:" + e.getMessage());
                }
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
