/*
 * Wraps the HTTP endpoints of the future index warning service: reading and saving settings,
 * turning all strategies on or off, and fetching recent messages and warning records. Each call
 * sends the session code as a JSON body or a form. The response listener turns the reply into a
 * list for a ListResultHandler, or into a code for a ResponseListener. Heavier parsing runs on
 * ThreadUtils' default executor. Results carry code 0 when something was parsed and 2018 when
 * nothing usable came back.
 */
package com.cyvivio.app.main.market.feature.abnormal;

import android.text.TextUtils;
import android.util.Pair;

import app.callback.ListResultHandler;
import app.callback.ResponseListener;
import app.net.EntityResponseListener;
import app.net.HttpUtils;
import app.net.JsonBuilder;
import app.net.JsonResponseListener;
import app.net.QueryBuilder;

import app.util2.JsonUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.market.feature.BigOrderUtil;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.entity.FiwIndexBean;
import com.cyvivio.app.main.market.feature.entity.FiwSettingBean;
import com.cyvivio.app.main.market.feature.entity.FiwSwitchBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

final class FiwApi {

    /**
     * Read once per instance. FiwRepository builds a new FiwApi for each request, so every request
     * uses the fallback base URL that is current at that moment.
     */
    private final String baseUrl = AppConfig.getFallbackBaseUrl();

    FiwApi() {

    }

    /**
     * request FiwSettingBean for settings
     *
     * @param session session code of a login user
     * @param handler listener for the response
     */
    void getSettingConfig(String session, ListResultHandler<FiwSettingBean> handler) {
        // This endpoint takes a JSON body; the reply's status and data fields are read in
        // parseSettingResponse.
        String url = baseUrl + "/quota_warn/get_config";
        JsonBuilder builder = new JsonBuilder();
        builder.put("sessionCode", session);
        HttpUtils.postJsonAsync(url, builder.getJson(), new EntityResponseListener<FiwSettingBean>(handler) {
            @Override
            public void onSuccess(JSONObject response) {
                if (handler != null) {
                    // Parsing moves off the response callback onto the default executor, so the
                    // handler is called from that executor.
                    Executor executor = ThreadUtils.defaultExecutor();
                    executor.execute(() -> parseSettingResponse(response, getMessage(), handler));
                }
            }
        });
    }

    /**
     * request fis switch bean
     *
     * @param session session code of a login user
     * @param handler listener for the response
     */
    void getSwitchConfig(String session, ListResultHandler<FiwSwitchBean> handler) {
        String url = baseUrl + "/msg/futures_waring/get_cfg";
        QueryBuilder params = new QueryBuilder();
        params.add("sessionCode", session);
        // Sent as a form, not as JSON. The whole reply object is later mapped onto one
        // FiwSwitchBean.
        HttpUtils.postForm(url, params.toQueryString(), new EntityResponseListener<FiwSwitchBean>(handler) {
            @Override
            public void onSuccess(JSONObject response) {
                Executor executor = ThreadUtils.defaultExecutor();
                executor.execute(() -> {
                    if (handler != null) {
                        parseSwitchBean(response, getMessage(), handler);
                    }
                });
            }
        });
    }

    /**
     * save fis config
     *
     * @param session    session code of a login user
     * @param method     warning message way
     * @param tone       ring tone
     * @param mobileTone use mobile ring tone
     * @param handler    listener for the response
     */
    void saveConfig(String session, int method, int tone, int mobileTone, ListResultHandler<String> handler) {
        String url = baseUrl + "/msg/futures_waring/save_cfg";
        QueryBuilder params = new QueryBuilder();
        params.add("sessionCode", session);
        params.add("waringMethod", method);
        params.add("warningTone", tone);
        params.add("enableMobileTone", mobileTone);
        // The reply body is not parsed. Success yields a one-element list holding the server
        // message, with code 0.
        HttpUtils.postForm(url, params.build(), new EntityResponseListener<String>(handler) {
            @Override
            public void onSuccess(JSONObject response) {
                if (handler != null) {
                    List<String> list = handler.newList(1);
                    list.add(getMessage());
                    handler.onResult(list, 0, getMessage());
                }
            }
        });
    }

    /**
     * request fis recent message
     *
     * @param session session code of a login user
     * @param handler listener for the response
     */
    void getRecentMessages(String session, ListResultHandler<Pair<String, String>> handler) {
        String url = baseUrl + "/quota_warn/get_recently_message";
        JsonBuilder builder = new JsonBuilder();
        builder.put("sessionCode", session);

        // Adds an Accept header that asks for JSON in UTF-8.
        Map<String, String> headers = buildHeaders();
        JSONObject jsonData = builder.getJson();

        HttpUtils.postJsonWithHeaders(url, jsonData, headers, new EntityResponseListener<Pair<String, String>>(handler) {
            @Override
            public void onSuccess(JSONObject response) {
                if (handler != null) {
                    List<Pair<String, String>> list = handler.newList(1);
                    // optString does not return null for a missing field, so the handler always
                    // gets exactly one pair, ordered as (time, message).
                    String warnMessage = response.optString("warnMessage");
                    String time = response.optString("time");
                    Pair<String, String> pair = new Pair<>(time, warnMessage);
                    list.add(pair);
                    handler.onResult(list, 0, getMessage());
                }
            }
        });
    }

    /**
     * disable all strategies config
     *
     * @param session  session code of a login user
     * @param listener listener for the response
     */
    void disableConfig(String session, ResponseListener<Integer> listener) {
        String url = baseUrl + "/quota_warn/disable_config";
        JsonBuilder builder = new JsonBuilder();
        builder.put("sessionCode", session);
        JSONObject jsonData = builder.getJson();
        HttpUtils.postJsonAsync(url, jsonData, new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    // The response code is passed both as the value and as the status.
                    listener.onResponse(getCode(), getCode(), getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors come through the same callback with the error code, so callers can tell
                // success from failure only by that code.
                if (listener != null) {
                    listener.onResponse(code, code, msg);
                }
            }
        });
    }

    /**
     * enable all strategies config
     *
     * @param session  session code of a login user
     * @param listener listener for the response
     */
    void enableConfig(String session, ResponseListener<Integer> listener) {
        String url = baseUrl + "/quota_warn/enable_config";
        JsonBuilder builder = new JsonBuilder();
        builder.put("sessionCode", session);
        JSONObject jsonData = builder.getJson();
        HttpUtils.postJsonAsync(url, jsonData, new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    listener.onResponse(getCode(), getCode(), getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onResponse(code, code, msg);
                }
            }
        });
    }

    /**
     * Sends the per-strategy settings as the data array next to the session code. As with
     * saveConfig, success returns only the server message, with code 0.
     */
    void setConfig(String session, JSONArray data, ListResultHandler<String> handler) {
        String url = baseUrl + "/quota_warn/set_config";
        JsonBuilder builder = new JsonBuilder();
        builder.put("sessionCode", session);
        builder.put("data", data);

        HttpUtils.postJsonAsync(url, builder.getJson(), new EntityResponseListener<String>(handler) {
            @Override
            public void onSuccess(JSONObject response) {
                if (handler != null) {
                    List<String> list = handler.newList(1);
                    list.add(getMessage());
                    handler.onResult(list, 0, getMessage());
                }
            }
        });
    }

    /**
     * request future index warning records
     *
     * @param offset  offset from start
     * @param handler listener of the response
     */
    void getRecordList(String session, int offset, int count, ListResultHandler<FISignalRecord> handler) {
        String url = baseUrl + "/quota_warn/record_list";
        JsonBuilder builder = new JsonBuilder();
        builder.put("sessionCode", session);
        builder.put("offset", offset);
        builder.put("count", count);

        Map<String, String> headers = buildHeaders();
        JSONObject jsonData = builder.getJson();

        HttpUtils.postJsonWithHeaders(url, jsonData, headers, new EntityResponseListener<FISignalRecord>(handler) {
            @Override
            public void onSuccess(JSONObject response) {
                Executor executor = ThreadUtils.defaultExecutor();
                executor.execute(() -> {
                    if (handler != null) {
                        // A missing data array and an empty one both give an empty list with code
                        // 2018 instead of 0. For example, "data": [] gives newList(0) and code
                        // 2018.
                        JSONArray array = response.optJSONArray("data");
                        if (array != null) {
                            int length = array.length();
                            List<FISignalRecord> list = handler.newList(length);
                            for (int i = 0; i < length; i++) {
                                JSONObject object = array.optJSONObject(i);
                                // Each element is mapped through its JSON text into an
                                // FISignalRecord, keeping server order.
                                FISignalRecord data = JsonUtils.fromJson(object.toString(),
                                        FISignalRecord.class);
                                list.add(data);
                            }
                            if (list.size() > 0) {
                                handler.onResult(list, 0, getMessage());
                            } else {
                                handler.onResult(list, 2018, getMessage());
                            }
                        } else {
                            handler.onResult(handler.newList(0), 2018, getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps the whole reply onto one FiwSwitchBean. A bean gives a one-element list with code 0. A
     * null result gives an empty list with code 2018. Any exception gives an empty list with code
     * 2018, with the exception text appended to the message after ">>".
     */
    private void parseSwitchBean(JSONObject response, String message, ListResultHandler<FiwSwitchBean> handler) {
        try {
            List<FiwSwitchBean> list = handler.newList(1);
            String json = response.toString();
            FiwSwitchBean bean = JsonUtils.fromJson(json, FiwSwitchBean.class);
            if (bean != null) {
                list.add(bean);
                handler.onResult(list, 0, message);
            } else {
                handler.onResult(list, 2018, message);
            }
        } catch (Exception ex) {
            handler.onResult(handler.newList(0), 2018, message + ">>" + ex.toString());
        }
    }

    private void parseSettingResponse(JSONObject response, String message, ListResultHandler<FiwSettingBean> handler) {
        try {
            // Only status 1 means enabled. Any other value, including a missing field that optInt
            // reads as 0, means disabled.
            int status = response.optInt("status");

            FiwSettingBean bean = new FiwSettingBean();
            bean.enabled = status == 1;
            // optString also returns the text of a JSON array value, so data parses whether the
            // server sends it as an array or as a string that holds one.
            String data = response.optString("data");
            // A data value that is not array text only loses the index list. The inner catch keeps
            // the bean and its enabled flag, so the result still carries code 0.
            try {
                JSONArray array = new JSONArray(data);
                parseIndexBeans(array, bean);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            List<FiwSettingBean> list = handler.newList(0);
            list.add(bean);
            if (list.size() > 0) {
                handler.onResult(list, 0, message);
            } else {
                handler.onResult(list, 2018, message);
            }
        } catch (Exception ex) {
            handler.onResult(handler.newList(0), 2018, message + ">>" + ex.toString());
        }
    }

    /**
     * Turns each object into an FiwIndexBean. Its id and name are both the strategy name looked up
     * from indexType, and its up and down comma lists are split into names. A null or empty array
     * adds nothing.
     */
    private void parseIndexBeans(JSONArray array, FiwSettingBean setting) {
        if (array != null && array.length() > 0) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                FiwIndexBean bean = new FiwIndexBean();

                bean.indexType = object.optInt("indexType");
                bean.id = BigOrderUtil.getStrategyName(bean.indexType);
                bean.name = bean.id;
                bean.addUps(splitNames(object.optString("up")));
                bean.addDowns(splitNames(object.optString("down")));

                setting.addIndex(bean);
            }
        }
    }

    /**
     * Splits on commas and trims each part. For example, "a, b ,c" gives [a, b, c] and "a,,b"
     * keeps an empty middle entry. Null or empty input gives an empty list.
     */
    private List<String> splitNames(String value) {
        if (!TextUtils.isEmpty(value)) {
            String[] names = value.split(",");
            List<String> list = new ArrayList<>(names.length);
            for (String name : names) {
                list.add(name.trim());
            }
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Built fresh on each call, so a caller may change the returned map without affecting other
     * requests.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json; charset=utf-8");
        return headers;
    }
}
