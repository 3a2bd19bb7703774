/*
 * Sends HTTP requests for the app, mostly as Volley POSTs whose JSON replies go to a
 * ResponseCallback. The public post methods pass through runOnUiThread into enqueueJsonRequest or
 * enqueueStringRequest. Those copy the headers, add channelType and build the request with its own
 * listeners; addToQueue then sets the tag and retry policy and adds it to VolleyHelper's shared
 * queue. VolleyHelper.initRequestQueue must have run first, or getRequestQueue throws
 * IllegalStateException. Uploads, GETs and postStringBody instead hand a freshly merged header map
 * to HttpClient.
 */
package app.net;

import android.text.TextUtils;
import android.util.Pair;

import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * Shared by every method here that takes no policy of its own; addToQueue reads a policy from
     * it for each request.
     */
    private static final RetryPolicyHolder retryPolicy = new RetryPolicyHolder();
    /**
     * Built once and passed to the default-header post methods. enqueueJsonRequest and
     * enqueueStringRequest copy it before adding channelType, so this shared map is not written
     * after construction.
     */
    private static final Map<String, String> defaultHeaders = buildDefaultHeaders();

    //创建默认请求头
    public static Map<String, String> buildDefaultHeaders() {
        // Returns a new mutable map on each call, so callers such as uploadFile can add entries
        // without touching defaultHeaders.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json; charset=utf-8");
        headers.put("channelType", "android");
        return headers;
    }


    /***
     * Post Json
     */
    public static void postJsonAsync(final String url, final JSONObject json, final ResponseCallback callback) {

        // The request is built and queued inside the runnable, so nothing is returned to the
        // caller and dispatch may be deferred when called on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enqueueJsonRequest(url, json, defaultHeaders, 0, callback, null, retryPolicy);
            }

        });
    }

    /**
     * Unlike postJsonAsync, this queues the request at once on the calling thread and returns it.
     * A null json returns null and queues nothing.
     */
    public static JsonObjectRequest createJsonRequest(final String url, final JSONObject json, final ResponseCallback callback) {
        return enqueueJsonRequest(url, json, defaultHeaders, 0, callback, null, retryPolicy);
    }

    /**
     * The given headers replace defaultHeaders instead of merging with them, so Accept is sent
     * only if the caller includes it; channelType is still added later.
     */
    public static void postJsonWithHeaders(String url, final JSONObject json, final Map<String, String> headers,
                                           final ResponseCallback callback) {
        postJsonWithPolicy(url, json, headers, retryPolicy, callback);
    }

    /***
     * Post Json 字符串
     */
    public static void postJsonString(final String url, final String body, final ResponseCallback callback) {
        // Sends the string unchanged as the body with a JSON content type; the reply goes through
        // the same parsing as form posts in createStringRequest.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enqueueStringRequest(url, body, "application/json; charset=utf-8",
                        defaultHeaders, callback, null, retryPolicy);
            }
        });
    }


    /**
     * Same as postJsonAsync but with caller headers and retry policy; a null policy falls back to
     * a fresh RetryPolicy in addToQueue.
     */
    public static void postJsonWithPolicy(String url, final JSONObject json,
                                          final Map<String, String> headers, final RetryPolicyHolder retryPolicy,
                                          final ResponseCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enqueueJsonRequest(url, json, headers, 0, callback, null, retryPolicy);
            }
        });
    }

    public static JsonObjectRequest enqueueJsonRequest(final String url,
                                                       final JSONObject json,
                                                       final Map<String, String> customHeaders,
                                                       final int websocketAction,
                                                       final ResponseCallback callback,
                                                       final Object tag,
                                                       final RetryPolicyHolder retryPolicy) {
        // A null body is only logged: nothing is queued, null is returned and the callback is
        // never called.
        if (json == null) {
            PrintUtils.debugLogger.debug("HttpUtils", "post obj param is null");
            return null;
        }

        // 构建 Headers
        Map<String, String> headers = customHeaders != null ? new HashMap<>(customHeaders) : new HashMap<String, String>();
        // Headers are copied first so neither the caller's map nor defaultHeaders is modified.
        // channelType is set to android even if the caller supplied another value.
        headers.put("channelType", "android");

        // 构建并入队请求
        JsonObjectRequest request = createConfiguredJsonRequest(
                url, json, headers, websocketAction, callback);
        addToQueue(tag, request, retryPolicy);

        return request;
    }

    /**
     * The tag is set only when non-null, and a null retryPolicy gets a new RetryPolicy instead of
     * the shared holder.
     */
    private static void addToQueue(Object tag, Request request,
                                   RetryPolicyHolder retryPolicy) {
        if (tag != null) {
            request.setTag(tag);
        }
        request.setRetryPolicy(
                retryPolicy != null ? retryPolicy.getPolicy() : new RetryPolicy());
        VolleyHelper.getRequestQueue().add(request);
    }

    /***
     * Post Param，简单表单：
     */

    public static void postForm(final String url, final String body, final ResponseCallback callback) {
        // The body must already be form-encoded text such as a=1&b=2; it is sent as is with the
        // urlencoded content type and the default headers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enqueueStringRequest(url, body, "application/x-www-form-urlencoded; charset=utf-8",
                        defaultHeaders, callback, null, retryPolicy);
            }
        });
    }

    public static void postFormWithPolicy(final String url, final String body,
                                          final Map<String, String> headers, final RetryPolicyHolder retryPolicy,
                                          final ResponseCallback callback) {
        // Like postForm, but the caller's headers replace the defaults and the caller's policy
        // replaces the shared one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enqueueStringRequest(url, body, "application/x-www-form-urlencoded; charset=utf-8",
                        headers, callback, null, retryPolicy);
            }
        });
    }

    /***
     * Post Param，带Header
     */
    public static void postFormWithHeaders(final String url, final String body, final Map<String, String> headers,
                                           final ResponseCallback callback) {
        // Caller headers replace the defaults, while the shared retry policy is kept.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enqueueStringRequest(url, body, "application/x-www-form-urlencoded; charset=utf-8",
                        headers, callback, null, retryPolicy);
            }
        });
    }

    /***
     * Post Raw String，可指定Content-Type
     */
    public static StringPostRequest enqueueStringRequest(final String url,
                                                         final String body,
                                                         final String contentType,

                                                         final Map<String, String> customHeaders,
                                                         final ResponseCallback callback,
                                                         final Object tag,
                                                         final RetryPolicyHolder retryPolicy) {
        // Same null rule as enqueueJsonRequest: nothing is queued and the callback is never
        // called.
        if (body == null) {
            PrintUtils.debugLogger.debug("HttpUtils", "post obj param is null");
            return null;
        }

        // 构建 Headers
        Map<String, String> headers = customHeaders != null ? new HashMap<>(customHeaders) : new HashMap<String, String>();
        headers.put("channelType", "android");

        // 构建并入队请求
        StringPostRequest request = createStringRequest(url, body, contentType, headers, callback);
        addToQueue(tag, request, retryPolicy);
        return request;
    }

    /**
     * On the main thread the runnable is handed to ThreadUtils.executeRequest. On any other thread
     * it runs inline, so the request is queued before the public method returns.
     */
    private static void runOnUiThread(final Runnable run) {
        Thread t = Thread.currentThread();
        t.getName();
        t.getId();

        if (ThreadUtils.isMainThread()) {
            ThreadUtils.executeRequest(run);
        } else {
            run.run();
        }
    }

    /**
     * Success and failure each build a ResponseDispatcher around the callback, and the raw string
     * reply is normalized to a JSONObject before delivery.
     */
    private static StringPostRequest createStringRequest(final String url, final String json, final String contentType, final Map<String, String> headers,
                                                         final ResponseCallback callback) {
        StringPostRequest request = new StringPostRequest(url, json, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseDispatcher dispatcher = new ResponseDispatcher(callback);
                JSONObject bodyJson;
                try {
                    // A reply that starts with [ and ends with ] is parsed as an array and
                    // wrapped, so [1,2] becomes {"data":[1,2]}; anything else is parsed as an
                    // object.
                    if (response.startsWith("[") && response.endsWith("]")) {
                        // JSON 数组 -> 转成 {"data":[...]} 结构
                        JSONArray arr = new JSONArray(response);
                        bodyJson = new JSONObject();
                        bodyJson.put("data", arr);
                    } else {
                        bodyJson = new JSONObject(response);
                    }
                } catch (JSONException e) {
                    // 非 JSON 时返回空对象
                    bodyJson = new JSONObject();
                }
                // Text that fails to parse is still delivered as a success, carrying an empty
                // JSONObject. A JsonResponseListener then finds no code and calls onError(-1,
                // "load failed.").
                dispatcher.deliverSuccess(url, json, bodyJson);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResponseDispatcher dispatcher = new ResponseDispatcher(callback);
                dispatcher.deliverError(url, error, json);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When built by enqueueStringRequest this map always holds channelType, so it is
                // the map returned.
                if (headers != null && headers.size() > 0)
                    return headers;
                return super.getHeaders();
            }

            @Override
            public String getBodyContentType() {
                // A null or empty contentType falls back to the superclass default.
                if (!TextUtils.isEmpty(contentType)) return contentType;
                return super.getBodyContentType();
            }
        };
        return request;
    }


    /**
     * Volley's JsonObjectRequest parses the reply itself, so a reply that is not a JSON object
     * reaches the error listener instead of becoming an empty object.
     */
    private static JsonObjectRequest createConfiguredJsonRequest(String url, final JSONObject json, final Map<String, String> customHeaders,
                                                                 final int websocketAction,
                                                                 final ResponseCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ResponseDispatcher dispatcher = new ResponseDispatcher(callback);
                dispatcher.deliverSuccess(url, json != null ? json.toString() : "", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResponseDispatcher dispatcher = new ResponseDispatcher(callback);
                dispatcher.deliverError(url, error, json != null ? json.toString() : "");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Non-empty caller headers win outright. Otherwise websocketAction 0 uses Volley's
                // defaults, and any other value sends JSON Content-Type and Accept, adding
                // Connection: Keep-Alive for 2.
                if (customHeaders != null && customHeaders.size() > 0)
                    return customHeaders;
                if (websocketAction == 0) return super.getHeaders();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json; charset=utf-8");
                if (websocketAction == 2)
                    headers.put("Connection", "Keep-Alive");
                return headers;
            }


        };
        return request;
    }

    /**
     * The map argument is merged over a fresh copy of the defaults and sent as request headers, so
     * its keys override Accept or channelType. The file and fields go to HttpClient.uploadFile
     * unchanged.
     */
    public static void uploadFile(String url, File mFile, Map<String, String> formData,
                                  List<Pair<String, String>> mFormFields,
                                  ResponseCallback callback) {
        // 合并头信息
        Map<String, String> headers = buildDefaultHeaders();
        if (formData != null) headers.putAll(formData);

        HttpClient.uploadFile(url, mFile, headers, mFormFields, callback);

    }

    /**
     * Same header merge as uploadFile, without a file.
     */
    public static void uploadFormData(String url, Map<String, String> formData, List<Pair<String, String>> mFormFields,
                                      ResponseCallback callback) {
        // 合并头信息
        Map<String, String> headers = buildDefaultHeaders();
        if (formData != null) headers.putAll(formData);

        HttpClient.postFormData(url, headers, mFormFields, callback);

    }


    /**
     * Headers are the defaults plus the given map, with the map's entries winning; a null map
     * sends the defaults alone.
     */
    public static void getRequest(String url, Map<String, String> formData, ResponseCallback callback) {
        // 合并头信息
        Map<String, String> headers = buildDefaultHeaders();
        if (formData != null) headers.putAll(formData);

        HttpClient.get(url, headers, callback);

    }

    /** GET with the query string (already encoded) appended to url. */
    public static void getRequest(String url, String query, ResponseCallback callback) {
        // The query is appended after a ?, so url must not carry its own query. For example,
        // /items with page=2 becomes /items?page=2, while a null or empty query leaves url as is.
        getRequest(query == null || query.isEmpty() ? url : url + "?" + query, (Map<String, String>) null, callback);
    }

    /**
     * The body string goes to HttpClient.postJson as is, with the merged headers.
     */
    public static void postStringBody(String url, Map<String, String> formData, String body, ResponseCallback callback) {
        // 合并头信息
        Map<String, String> headers = buildDefaultHeaders();
        if (formData != null) headers.putAll(formData);

        HttpClient.postJson(url, headers, body, callback);
    }
}
