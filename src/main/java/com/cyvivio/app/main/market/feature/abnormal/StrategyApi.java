/*
 * Sends this feature's strategy requests over HTTP and turns the JSON replies into listener calls.
 * queryResult posts a page query, parses the reply on a background executor and reports a single
 * FpsResult. saveStrategy and fetchRemoveHistory post with session headers taken from
 * AccountManager, and they pass error codes to handleSessionError before notifying the listener.
 * Each method skips its callbacks when the listener is null, and every URL is built from the base
 * URL fixed at construction.
 */
package com.cyvivio.app.main.market.feature.abnormal;

import android.content.Context;

import app.callback.ListResultHandler;
import app.callback.ListResultListener;
import app.callback.ResponseListener;
import app.net.HttpUtils;
import app.net.JsonBuilder;
import app.net.JsonResponseListener;
import app.net.ResponseCallbackAdapter;
import app.util.AccountManager;
import app.util.ThemeUtil;
import app.util2.JsonUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.module.user.api.SessionAwareApi;
import com.cyvivio.app.main.market.feature.entity.FpsResult;
import com.cyvivio.app.main.market.feature.entity.HistoryStock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyApi extends SessionAwareApi {


    private final String baseUrl;

    /**
     * Without an argument, the base URL comes from AppConfig.getFallbackBaseUrl.
     */
    StrategyApi() {
        this(AppConfig.getFallbackBaseUrl());
    }

    StrategyApi(String url) {
        baseUrl = url;
    }

    /**
     * Builds the body from the paging and sort arguments and posts it to
     * /stockData/data/queryResult. On success the reply is parsed away from the HTTP callback;
     * HTTP errors are passed on as onError with the same code and message.
     */
    void queryResult(String rid, int page, int size, int type, String sortName, ListResultListener<FpsResult> listener) {
        JSONObject params = buildQueryParams(rid, page, size, type, sortName);
        PrintUtils.debugLogger.i("财务选股", "用户选择请求：" + params.toString());
        String url = baseUrl + "/stockData/data/queryResult";
        HttpUtils.postJsonAsync(url, params, new ResponseCallbackAdapter() {
            @Override
            public void onSuccess(JSONObject response) {
                if (null != listener) {
                    // Parsing runs on ThreadUtils.defaultExecutor, so onList, onFailure or onError
                    // for a successful reply arrive on that executor's thread.
                    ThreadUtils.defaultExecutor().execute(() -> {
                        PrintUtils.debugLogger.i("财务选股", "用户选择：" + response.toString());
                        parseQueryResponse(response, listener);
                    });
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (null != listener) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    private JSONObject buildQueryParams(String rid, int page, int size, int type, String sortName) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("rid", rid);
        builder.put("page", page);
        builder.put("size", size);
        // A type of 1 or less sorts descending and anything larger sorts ascending: 0 and 1 give
        // desc, and 2 gives asc.
        builder.put("sortType", type <= 1 ? "desc" : "asc");
        builder.put("sortName", sortName);
        return builder.getJson();
    }

    /**
     * Turns the reply into listener calls. A result object yields onList with a one-element list
     * and the reply's code and message, a missing result yields onFailure with the message, and
     * any exception yields onError with code -1.
     */
    private void parseQueryResponse(JSONObject response, ListResultListener<FpsResult> listener) {
        try {
            int code = response.optInt("code");
            String msg = response.optString("message");
            JSONObject some = response.optJSONObject("result");
            if (some != null) {
                FpsResult result = new FpsResult();
                result.count = some.optInt("count");
                result.page = some.optInt("page");
                result.number = some.optInt("num");
                result.position = some.optInt("position");

                JSONArray array = some.optJSONArray("data");
                if (array != null) {
                    // When data is absent, list keeps whatever value FpsResult gives it at
                    // creation.
                    result.list = JsonUtils.jsonToMapList(array.toString(), String.class);
                }
                List<FpsResult> list = new ArrayList<>(1);
                list.add(result);

                listener.onList(list, code, msg);
            } else {
                listener.onFailure(msg);
            }
        } catch (Exception e) {
            listener.onError(-1, e.toString());
            PrintUtils.debugLogger.logException("财务选股", "解析失败：" + e.toString(), e);
        }
    }


    /**
     * Posts the name, the language tag and the condition array serialised as a string. On success
     * the listener receives the reply's code; on error it receives the HTTP code and message.
     */
    void saveStrategy(Context context, String name, JSONArray condition, ResponseListener<String> listener) {
        String session = AccountManager.getSessionCode(context);
        String lang = ThemeUtil.getSimplifiedLanguageTag(context);
        JsonBuilder builder = new JsonBuilder();
        builder.put("language", lang);
        builder.put("name", name);
        builder.put("indexCondition", condition.toString());

        HttpUtils.postJsonWithHeaders(baseUrl + "/finance/strategy/saveStrategy",
                builder.getJson(), buildHeaders(session), new JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (listener != null) {
                            listener.onResponse(getMessage(), getCode(), getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        handleSessionError(context, code, msg);
                        if (listener != null) {
                            listener.onResponse(getMessage(), code, msg);
                        }
                    }
                });
    }

    /**
     * Posts the id and the language tag, then converts the reply's data array into HistoryStock
     * items.
     */
    void fetchRemoveHistory(Context context, int id, ListResultHandler<HistoryStock> listener) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("language", ThemeUtil.getSimplifiedLanguageTag(context));
        builder.put("id", id);
        String url = baseUrl + "/finance/strategy/getRemoveHistory";

        String session = AccountManager.getSessionCode(context);
        HttpUtils.postJsonWithHeaders(url, builder.getJson(), buildHeaders(session), new JsonResponseListener() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray array = response.optJSONArray("data");
                    List<HistoryStock> list = JsonUtils.jsonArrayToList(array, HistoryStock.class);
                    if (listener != null) {
                        // A parsed but empty list is reported with code 2018 and the message
                        // prefixed with empty data>>; a non-empty list is reported with code 0.
                        if (list.isEmpty()) {
                            listener.onResult(list, 2018, "empty data>>" + getMessage());
                        } else {
                            listener.onResult(list, 0, getMessage());
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        // Parse exceptions and HTTP errors both deliver a fresh empty list from
                        // listener.newList, with code -2018.
                        listener.onResult(listener.newList(0), -2018, getMessage() + ">>" + e.toString());
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                handleSessionError(context, code, msg);
                if (listener != null) {
                    listener.onResult(listener.newList(0), -2018, msg);
                }
            }
        });
    }
}
