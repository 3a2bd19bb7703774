/*
 * Base for the user API classes. handleSessionError reacts to two error codes by showing
 * DialogActivity and logging, and buildHeaders makes the session header map for requests that send
 * one.
 */
package com.cyvivio.app.module.user.api;

import android.content.Context;
import android.text.TextUtils;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util2.PrintUtils;

import com.cyvivio.app.main.user.activity.DialogActivity;
import com.cyvivio.app.stats.StatsReporter;

import dz.astock.shiji.R;

import java.util.HashMap;
import java.util.Map;

public abstract class SessionAwareApi {

    /**
     * 处理踢线、session失效等问题
     * @param context           上下文，建议使用app context
     * @param code              error code
     * @param message           message
     */
    public final void handleSessionError(Context context, int code, String message){
        try {
            // Guests are skipped entirely, with only a warning logged.
            if(AccountManager.isGuest(context)){
                PrintUtils.debugLogger.warn("当前是游客状态，不处理踢线 [" + code + ", " + message + "]");
                return ;
            }

            // Code 1031 sets isOfflineKick and 401 sets isSessionInvalid. Any other code passes
            // through with no effect.
            boolean isOfflineKick = 1031 == code;
            boolean isSessionInvalid = 401 == code;

            if((isOfflineKick || isSessionInvalid) && AppUtil.isAppInForeground(context)) {
                if (TextUtils.isEmpty(message)) {
                    // An empty message is replaced by the string resource matching the code.
                    message = context.getResources().getString(isOfflineKick ? R.string.offline_msg : R.string.invalid_session);
                }

                // The dialog and the crash report also need a non-empty current session code, so
                // an error after logout shows nothing.
                if(AppUtil.isAppInForeground(context) && !TextUtils.isEmpty(AccountManager.getCurrentSessionCode())){
                    DialogActivity.start(context, message);
                    StatsReporter.reportCrash(context, message);
                }
            }

            if(isOfflineKick || isSessionInvalid) {
                PrintUtils.debugLogger.info((isOfflineKick ? "踢线：" : "sessionCode失效：") + code + ", " + message + ", Foreground " + AppUtil.isAppInForeground(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建header
     * @param sessionCode   sessionCode
     * @return header
     */
    protected Map<String, String> buildHeaders(String sessionCode){
        Map<String, String> map = new HashMap<>();

        // A null or empty session code yields an empty map, with no Accept entry either.
        if(!TextUtils.isEmpty(sessionCode)){
            map.put("sessionCode", sessionCode);
            map.put("Accept", "application/json; charset=utf-8");
        }
        return map;
    }
}
