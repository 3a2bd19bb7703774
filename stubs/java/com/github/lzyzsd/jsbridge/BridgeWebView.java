// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, served only from JitPack): a WebView with a
// two-way bridge. The page gets window.WebViewJavascriptBridge (registerHandler, callHandler, send,
// init) from a script put in after each page load; its calls reach the app through a
// JavascriptInterface, and the app's calls and answers reach the page through loadUrl("javascript:").
// Each message is a JSON object {handlerName, data, callbackId} or, for an answer,
// {responseId, responseData}.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** Hears the web view scroll. */
    public interface b_2 {
        void onScrollChanged(BridgeWebView webView, int l, int t, int oldl, int oldt);
    }

    static final String JS_INTERFACE = "JsBridgeNative";

    /** The page side of the bridge, put into every page once it has loaded. */
    static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0,defaultHandler=null;"
            + "function post(m){window." + JS_INTERFACE + ".send(JSON.stringify(m));}"
            + "function callHandler(name,data,cb){var m={data:data};if(name){m.handlerName=name;}"
            + "if(cb){var id='js_'+(++seq)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}post(m);}"
            + "function fromNative(json){var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "var respond=m.callbackId?function(d){post({responseId:m.callbackId,responseData:d});}:function(){};"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h){h(m.data,respond);}}"
            + "window.WebViewJavascriptBridge={init:function(h){defaultHandler=h;},"
            + "registerHandler:function(n,h){handlers[n]=h;},callHandler:callHandler,"
            + "send:function(d,cb){callHandler(null,d,cb);},_handleMessageFromNative:fromNative};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    /** Messages for the page held until its bridge script is in. */
    private final List<String> pending = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean pageReady;
    private long callbackSeq;
    private f interceptHandler;
    private b_2 scrollListener;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageMessages(), JS_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Makes {@code handler} callable from the page as {@code name}. */
    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(name, handler);
        }
    }

    /** Calls the page's handler {@code name} with {@code data}; its answer goes to {@code callback}. */
    public void callHandler(String name, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            message.put("data", data);
            if (callback != null) {
                String id = "java_" + (++callbackSeq) + "_" + System.currentTimeMillis();
                responseCallbacks.put(id, callback);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        toPage(message.toString());
    }

    public void setWebClientInterceptHandler(f handler) {
        this.interceptHandler = handler;
    }

    f getWebClientInterceptHandler() {
        return interceptHandler;
    }

    public void setOnWebViewScrollChangeListener(b_2 listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    void onPageStarted() {
        pageReady = false;
    }

    /** Puts the bridge script into the page just loaded, then sends what waited for it. */
    void onPageFinished() {
        loadUrl("javascript:" + BRIDGE_JS);
        pageReady = true;
        List<String> waiting = new ArrayList<>(pending);
        pending.clear();
        for (String message : waiting) {
            toPage(message);
        }
    }

    private void toPage(final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> toPage(message));
            return;
        }
        if (!pageReady) {
            pending.add(message);
            return;
        }
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message) + ");");
    }

    /** A message from the page: an answer to one of ours, or a call of one of our handlers. */
    void fromPage(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(message.optString("responseData", ""));
            }
            return;
        }
        BridgeHandler handler = handlers.get(message.optString("handlerName", ""));
        if (handler == null) {
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        CallBackFunction answer = null;
        if (callbackId != null) {
            answer = data -> {
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                toPage(response.toString());
            };
        }
        handler.handler(message.optString("data", ""), answer);
    }

    /** What the page's script calls; WebView calls it on a background thread. */
    public class PageMessages {
        @JavascriptInterface
        public void send(final String json) {
            mainHandler.post(() -> fromPage(json));
        }
    }
}
