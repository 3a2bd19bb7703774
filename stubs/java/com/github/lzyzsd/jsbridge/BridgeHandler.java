// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, served only from JitPack): app code that the
// page can call by name through BridgeWebView.registerHandler.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    /**
     * @param data     what the page sent
     * @param function answers the page, or null when the page wants no answer
     */
    void handler(String data, CallBackFunction function);
}
