/*
 * Callbacks that WebActivity and its subclasses implement, and that WebActivity passes to
 * WebBridgeHelper. They cover page title, progress, URL loading, JS commands, the right title
 * button, fullscreen and login.
 */
package com.cyvivio.app.main.web.callback;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.cyvivio.app.main.web.bean.CommandBean;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONException;

public interface WebViewListener {
    void onReceivedTitle(WebView view, String title);
    void setRightButton(String msg, CommandBean bean);
    /**
     * Returns true when the command is handled; WebActivity returns false for commands it does not
     * know.
     */
    boolean handleJsCommand(int type, CommandBean bean, CallBackFunction jsCallback) throws JSONException;
    /**
     * Returning true, as WebActivity does for PDF links, keeps the WebView from loading the
     * request itself.
     */
    boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);
    void onPageFinished(WebView view, String url);
    void setFullscreen(boolean full);

    boolean onLoginCallback(String msg);
    void refreshWebView();
    void onProgressChanged(WebView view, int newProgress);
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
}
