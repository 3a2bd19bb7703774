// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, served only from JitPack): the callback that
// answers a call between page and app (also imported under its shrunken name d).
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction extends d {
}
