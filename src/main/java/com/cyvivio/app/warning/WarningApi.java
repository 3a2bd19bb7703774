/*
 * Sends warning requests to the account's base URL and turns JSON responses into ListResultHandler
 * calls. Add and modify go through sendWarningConfig to /warn/set_config, as does
 * submitNewWarning, which sends a bean holding only market and code and is used by WarningManager
 * for deletion. fetchWarnings posts to /warn/get_config and parses the data array into WarningBean
 * objects on a background executor. On error, handlers receive an empty list from newList.
 */
package com.cyvivio.app.warning;

import app.util.AccountManager;
import app.callback.ListResultHandler;
import app.net.HttpUtils;
import app.net.JsonResponseListener;
import app.util2.JsonUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.market.quotation.QuotationRequests;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarningApi {
    private final String baseUrl;

    WarningApi() {
        // Read once when the object is built; WarningManager creates a new WarningApi for each
        // request, so each request uses the current base URL.
        baseUrl = AccountManager.getBaseUrl();
    }

    private void sendWarningConfig(WarningBean bean, String deviceUuid, String sessionId, ListResultHandler<JSONObject> callback) {
        JSONObject params = QuotationRequests.buildWarningRequest(bean, deviceUuid, sessionId);
        // On success the response object goes into a one-slot list, which stays empty if the
        // response is null, and is passed on with retCode 0.
        HttpUtils.postJsonAsync(baseUrl + "/warn/set_config", params, new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonData) {
                if (callback != null) {
                    List<JSONObject> list = callback.newList(1);
                    if (jsonData != null) {
                        list.add(jsonData);
                    }
                    callback.onResult(list, 0, getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onResult(callback.newList(0), errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Used by WarningManager.modifyWarning; sends exactly the same request as submitWarning.
     */
    void submitWarningDirect(WarningBean bean, String deviceUuid, String sessionId, ListResultHandler<JSONObject> callback) {
        sendWarningConfig(bean, deviceUuid, sessionId, callback);
    }

    public void submitWarning(WarningBean bean, String deviceUuid, String sessionId, ListResultHandler<JSONObject> callback) {
        sendWarningConfig(bean, deviceUuid, sessionId, callback);
    }

    public void fetchWarnings(String deviceUuid, String sessionId, final ListResultHandler<WarningBean> callback) {
        JSONObject params = QuotationRequests.buildSessionRequest(deviceUuid, sessionId);
        HttpUtils.postJsonAsync(baseUrl + "/warn/get_config", params, new JsonResponseListener() {
            @Override
            public void onSuccess(final JSONObject resultObj) {
                // Parsing runs on the default executor, so the handler is called on that
                // executor's thread.
                ThreadUtils.defaultExecutor().execute(() -> {
                    if (callback == null) {
                        return;
                    }
                    try {
                        JSONArray dataArray = resultObj.optJSONArray("data");
                        if (dataArray == null || dataArray.length() == 0) {
                            // A missing or empty data array is reported as code 2018 with an empty
                            // list, so WarningFetchCallback treats it as a failure.
                            callback.onResult(callback.newList(0), 2018, "empty data:" + getMessage());
                            return;
                        }
                        List<WarningBean> warnings = parseWarnings(dataArray);
                        callback.onResult(warnings, 0, getMessage());
                    } catch (Exception e) {
                        // Parse failures go through the same onError path with code -2018, so the
                        // handler gets an empty list and the exception message.
                        onError(-2018, e.getMessage());
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onResult(callback.newList(0), errorCode, errorMessage);
                }
            }
        });
    }

    private List<WarningBean> parseWarnings(JSONArray dataArray) {
        int dataSize = dataArray.length();
        List<WarningBean> warningList = new ArrayList<>(dataSize);
        for (int i = 0; i < dataSize; i++) {
            JSONObject item = dataArray.optJSONObject(i);
            String rawJson = item.toString();
            WarningBean warning = JsonUtils.fromJson(rawJson, WarningBean.class);
            // Each switch is on exactly when the matching threshold parsed to a number other than
            // NaN.
            warning.upPriceSwitch = !Double.isNaN(warning.upPrice);
            warning.downPriceSwitch = !Double.isNaN(warning.downPrice);
            warning.upPctSwitch = !Double.isNaN(warning.upPct);
            warning.downPctSwitch = !Double.isNaN(warning.downPct);
            warningList.add(warning);
        }
        return warningList;
    }

    /**
     * Builds a bean carrying only market id and code and posts it to set_config; no threshold
     * fields are filled.
     */
    public void submitNewWarning(int marketId, String code, String deviceUuid, String sessionId, ListResultHandler<JSONObject> callback) {
        WarningBean warning = new WarningBean();
        warning.marketId = marketId;
        warning.code = code;
        sendWarningConfig(warning, deviceUuid, sessionId, callback);
    }
}
