// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, served only from JitPack), under the shrunken
// name the app imports: the callback that answers a call from the page. CallBackFunction is the
// same callback under its full name.
package com.github.lzyzsd.jsbridge;

public interface d {
    /** Sends {@code data} back to the page as the answer to its call. */
    void onCallBack(String data);
}
