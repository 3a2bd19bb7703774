/*
 * Turns quote-server replies into onSuccess or onError calls for subclasses. onResponse reads
 * status and msg, and only status 0 counts as success. On server, no-connection, timeout and
 * bad-URL errors, onErrorResponse may first switch the app to the next quote server and broadcast
 * the old and new URL. Every Volley error then reaches onError with a code from VolleyHelper. Both
 * entry points are final, so subclasses cannot bypass this routing.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Intent;
import android.text.TextUtils;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.UiUtil;
import app.net.ResponseCallback;
import app.net.VolleyHelper;
import app.util2.PrintUtils;

import com.cyvivio.app.main.user.bean.UrlConfigBean;

import hk.android.volley.BadURLError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class QuotationResponseListener implements ResponseCallback {

    /**
     * The lock is static, so only one listener in the process at a time checks the error mark and
     * switches servers.
     */
    private static final Object lock = new Object();

    private final String quoteUrl;
    private int status;
    private String message;

    public QuotationResponseListener(String quoteUrl) {
        this.quoteUrl = quoteUrl;
    }


    public String getMessage() {
        return message;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // A missing status reads as -2018, which is non-zero and so goes to onError; reqtype,
        // reqid and servertime are read but not kept.
        this.status = response.optInt("status", -2018);
        response.optInt("reqtype", -2018);
        response.optInt("reqid", -2018);
        message = response.optString("msg");
        response.optString("servertime");
        if (status == 0) {
            onSuccess(response);
        } else {
            onError(status, message);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (error instanceof ServerError
                || error instanceof NoConnectionError
                || error instanceof TimeoutError
                || error instanceof BadURLError) {
            // on connection-level errors, switch to another quote server once per failing url
            synchronized (lock) {
                String quoteUrl = this.quoteUrl;
                // Without a URL there is nothing to mark or replace, so switching is skipped and
                // only a warning is logged.
                if (!TextUtils.isEmpty(quoteUrl)) {
                    boolean isServerErrored = AccountManager.isServerErrored(UiUtil.getApp(), quoteUrl);
                    // The switch happens only if AccountManager does not already mark this URL as
                    // failed. A null next server means nothing is broadcast.
                    if (!isServerErrored) {
                        UrlConfigBean.Server server = AccountManager.switchToNextServer(UiUtil.getApp());
                        if (server != null) {
                            Intent intent = new Intent("broadcast.change.quote.url");
                            intent.putExtra("oldUrl", this.quoteUrl);
                            intent.putExtra("newUrl", AccountManager.buildHttpUrl(server));
                            AppUtil.sendLocalBroadcast(UiUtil.getApp(), intent);
                            PrintUtils.errorLogger.warn("行情接口发生错误，切换行情地址，新地址[" + AccountManager.buildHttpUrl(server) + "]，旧地址[" + quoteUrl + "]");
                        }
                    }
                } else {
                    PrintUtils.errorLogger.warn("行情接口发生错误，跳过切换行情地址，旧地址[" + this.quoteUrl + "]");
                }
            }
        }
        PrintUtils.errorLogger.error("行情错误回包[" + this.quoteUrl + "]", error);
        // Reached for every Volley error type, including those that never trigger a server switch.
        onError(VolleyHelper.toErrorCode(error), error.toString());
    }
}
