// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, served only from JitPack), under the shrunken
// name the app imports: a hook that sees each URL the web view is about to load
// (BridgeWebView.setWebClientInterceptHandler).
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface f {
    /**
     * @param favicon the page's icon when a page starts loading, null for a link being followed
     * @return true when the app has dealt with the URL, so that the web view does not load it
     */
    boolean a(WebView webView, String url, Bitmap favicon);
}
