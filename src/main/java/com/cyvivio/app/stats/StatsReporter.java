/*
 * Static reporting helpers: reportStatistics resolves a string resource to a URL and hands it to
 * sendStatistics, and catches and logs any exception so callers never see a failure. reportCrash
 * only writes the given message to the debug logger.
 */
package com.cyvivio.app.stats;

import android.content.Context;

import app.util2.PrintUtils;
import app.util2.ViewUtils;

public class StatsReporter {

    public static void reportStatistics(Context context, int statisticsRes) {
        try {
            String url = ViewUtils.getString(context, statisticsRes);
            sendStatistics(context, url);
        } catch (Exception e) {
            PrintUtils.debugLogger.logException("统计功能请求失败：" + e.toString(), e);
        }
    }

    public static void reportCrash(Context context, String message) {
        PrintUtils.debugLogger.logMessage("记录崩溃信息请求失败：" + message);
    }

    public static void sendStatistics(Context context, String url) {
        // No-op.
    }
}
