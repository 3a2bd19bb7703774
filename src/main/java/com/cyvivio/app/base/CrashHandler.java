/*
 * Installed as the process-wide default handler for uncaught exceptions. On a crash it builds a
 * text block from the message and full stack trace, sends it through StatsReporter using the
 * AppContext context, logs it as fatal, and then kills the process from a background executor. The
 * crash report needs AppContext.init to have run first; otherwise getInstance throws inside the
 * handler.
 */
package com.cyvivio.app.base;

import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.stats.StatsReporter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    static final CrashHandler INSTANCE = new CrashHandler();

    private CrashHandler() {

    }

    /**
     * Replaces whatever default handler is set, so after this call every uncaught exception in any
     * thread comes here.
     */
    public void install() {
        Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String crashInfo = "\n--------------Crash start--------------\n"
                + e.getMessage() + "\n" + stackTraceToString(e)
                + "\n--------------Crash end--------------";

        //统计Crash信息
        StatsReporter.reportCrash(AppContext.getInstance().getContext(), crashInfo);
        PrintUtils.errorLogger.fatal(crashInfo);


        // Kills the process on an executor thread after the report and log calls above have
        // returned.
        ThreadUtils.defaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    /**
     * Returns "" for null. It normally uses printStackTrace, which also prints causes. If that
     * fails, it lists only this throwable's own frames, joined by \r\n with none after the last.
     */
    private static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        try {
            StringWriter buffer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(buffer));
            return buffer.toString();
        } catch (Exception ex) {
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            int size = stackTrace.length;
            StringBuilder sb = new StringBuilder(throwable.toString());
            sb.append("\r\n");
            for (int i = 0; i < size; i++) {
                sb.append(stackTrace[i].toString());
                if (i != size - 1) {
                    sb.append("\r\n");
                }
            }
            return sb.toString();
        }
    }
}
