// Stand-in for the one-click phone-number login SDK (com.mobile.auth.gatewayauth, not served by any
// public registry; the real one asks the mobile carrier's gateway over the SIM's data link and needs
// the vendor's secret). This one answers as a phone with no SIM card does: every token request
// fails, reported to the listener on the main thread.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {

    /** Result code for "no SIM card". */
    public static final String CODE_NO_SIM = "600007";

    /** The SDK's log switch. */
    public static class Reporter {
        private boolean loggerEnabled;

        public void setLoggerEnable(boolean enabled) {
            this.loggerEnabled = enabled;
        }

        void log(String message) {
            if (loggerEnabled) {
                Log.d("PhoneNumberAuthHelper", message);
            }
        }
    }

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Reporter reporter = new Reporter();
    private TokenResultListener listener;
    private String sdkInfo;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(listener);
        } else {
            instance.setAuthListener(listener);
        }
        return instance;
    }

    public Reporter getReporter() {
        return reporter;
    }

    /** The vendor secret; without a SIM no request gets as far as using it. */
    public void setAuthSDKInfo(String info) {
        this.sdkInfo = info;
    }

    public synchronized void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /** Asks for a token that proves this phone's number; fails at once, as no SIM is present. */
    public void getVerifyToken(int timeoutMillis) {
        final String ret = new TokenRet(CODE_NO_SIM, "no SIM card", null).toJson();
        reporter.log("getVerifyToken: " + ret);
        mainHandler.post(() -> {
            TokenResultListener current;
            synchronized (PhoneNumberAuthHelper.this) {
                current = listener;
            }
            if (current != null) {
                current.onTokenFailed(ret);
            }
        });
    }
}
