// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, served only from JitPack): the callback that
// answers a call between page and app.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    /** Sends {@code data} back to the page as the answer to its call. */
    void onCallBack(String data);
}
