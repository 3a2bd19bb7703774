/*
 * Sends device registration, device removal and message-push requests as asynchronous JSON POSTs
 * to message-center endpoints under the fallback base URL. Each method builds its body with
 * JsonBuilder and reports through an optional listener with an ApiResult. On success that result
 * takes the code and message from the response handler's own getCode and getMessage, and passes
 * the message as the data too. On error it carries the code and message from the HTTP layer. A
 * null listener makes the call fire-and-forget.
 */
package com.cyvivio.app.main.service.push;

import android.text.TextUtils;

import app.callback.ResponseListener;
import app.net.HttpUtils;
import app.net.JsonBuilder;
import app.net.JsonResponseListener;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.module.user.api.ApiResult;
import com.cyvivio.app.module.user.api.SessionAwareApi;
import com.cyvivio.app.main.service.GetuiIntentService;

import org.json.JSONObject;

class PushApi extends SessionAwareApi {
    /**
     * The URL is fixed when the instance is built, so a later change of the fallback base URL only
     * reaches new PushApi instances.
     */
    private final String baseUrl;

    PushApi() {
        this.baseUrl = AppConfig.getFallbackBaseUrl() + "/msg-center";
        AppConfig.getFallbackBaseUrl();
    }

    void updateDevice(int userId, String token, ResponseListener<ApiResult<String>> listener) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("userid", userId);
        builder.put("deviceToken", token);
        builder.put("type", 1);
        HttpUtils.postJsonAsync(baseUrl + "/push/updateDevice", builder.getJson(), new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // The result parameter is not read; code and message come from the handler, so a
                // success callback can still carry a nonzero code, which PushSender treats as a
                // failure.
                if (listener != null) {

                    int code = getCode();
                    String message = getMessage();
                    listener.onResponse(new ApiResult<>(code, message, message), code, message);
                }

            }

            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    // Errors use the two-argument ApiResult, so no data is attached.
                    listener.onResponse(new ApiResult<>(code, message), code, message);
                }
            }
        });
    }

    void deleteDevice(String token, ResponseListener<ApiResult<String>> listener){
        JsonBuilder builder = new JsonBuilder();
        builder.put("deviceToken", token);

        HttpUtils.postJsonAsync(baseUrl + "/push/delDevice", builder.getJson(), new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (listener != null) {

                    int code = getCode();
                    String message = getMessage();
                    listener.onResponse(new ApiResult<>(code, message, message), code, message);
                }

            }

            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    listener.onResponse(new ApiResult<>(code, message), code, message);
                }
            }
        });
    }

    /**
     * The outer body holds the recipients, type, title and content. A second object, transContent,
     * repeats them under keys named like GetuiPushInfo's fields and adds the URLs and extra data.
     */
    void executePush(int pushType, String users, String url,
                     String title, String content, String exData, ResponseListener<ApiResult<String>> listener) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("users", users);
        builder.put("msgType", pushType);
        builder.put("title", title);
        builder.put("content", content);

        // 透传消息内容
        JsonBuilder transContent = new JsonBuilder();
        transContent.put("infoTitle", title);
        transContent.put("infoURL", url);
        // 消息类型
        transContent.put("infoType", String.valueOf(pushType));
        // 消息内容
        transContent.put("infoContent", content);
        // app跳转的url
        String webType = "";
        // infoURLApp gets the url only for push types GetuiIntentService.isWebType accepts; every
        // other type sends an empty string.
        if (GetuiIntentService.isWebType(pushType)) {
            webType = url;
        }

        transContent.put("infoURLApp", webType);
        // Both null and empty exData become "", so the infoExdata key is always present.
        if (!TextUtils.isEmpty(exData)) {
            transContent.put("infoExdata", exData);
        } else {
            // 空字符串
            transContent.put("infoExdata", "");
        }

        // transContent is embedded as a JSON string, not as a nested object, so the receiving side
        // must parse it a second time.
        builder.put("transContent", transContent.getJson().toString());

        HttpUtils.postJsonAsync(baseUrl + "/push/execute", builder.getJson(), new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (listener != null) {
                    int code = getCode();
                    String message = getMessage();
                    listener.onResponse(new ApiResult<>(code, message, message), code, message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    listener.onResponse(new ApiResult<>(code, message), code, message);
                }
            }
        });
    }
}
