// Stand-in for the one-click phone-number login SDK (com.mobile.auth.gatewayauth, not served by any
// public registry): hears the result of a token request, as TokenRet JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
