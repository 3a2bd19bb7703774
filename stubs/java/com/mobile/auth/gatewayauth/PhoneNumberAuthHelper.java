// Stand-in for the one-click phone-number login SDK (com.mobile.auth.gatewayauth, not served by any
// public registry; the real one asks the mobile carrier's gateway over the SIM's data link and needs
// the vendor's secret). The system property standin.sim names the number of the phone's SIM: with it,
// a token request succeeds with the token "sim-" + number, which the stand-in server's
// /shijiservice/customer/mobile_login accepts for that number, as the carrier's check would; unset,
// it answers as a phone with no SIM card does: the request fails. Results reach the listener on the
// main thread.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {

    /** Result code for "no SIM card". */
    public static final String CODE_NO_SIM = "600007";

    /** Result code for a token given. */
    public static final String CODE_SUCCESS = "600000";

    /** The setting: the number of the phone's SIM. */
    public static final String SIM_PROPERTY = "standin.sim";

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

    /** Asks for a token that proves this phone's number; without a SIM it fails at once. */
    public void getVerifyToken(int timeoutMillis) {
        String number = System.getProperty(SIM_PROPERTY);
        final boolean hasSim = number != null && !number.isEmpty();
        final String ret = hasSim ? new TokenRet(CODE_SUCCESS, "ok", "sim-" + number).toJson()
                : new TokenRet(CODE_NO_SIM, "no SIM card", null).toJson();
        reporter.log("getVerifyToken: " + ret);
        mainHandler.post(() -> {
            TokenResultListener current;
            synchronized (PhoneNumberAuthHelper.this) {
                current = listener;
            }
            if (current != null && hasSim) {
                current.onTokenSuccess(ret);
            } else if (current != null) {
                current.onTokenFailed(ret);
            }
        });
    }
}
