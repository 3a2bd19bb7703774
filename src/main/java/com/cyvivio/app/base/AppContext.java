/*
 * Holds one process-wide Context, set by the first init call and kept for the life of the process.
 * Later init calls are ignored. getInstance throws until init has run, so code that may run
 * earlier can check isInitialized first.
 */
package com.cyvivio.app.base;

import android.content.Context;

public class AppContext {
    private static AppContext instance;
    private Context context;

    private AppContext(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // The outer check skips the lock once an instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext(context);
                }
            }
        }
    }

    public static AppContext getInstance() {
        if (instance == null) {
            throw new RuntimeException("AppContext还未初始化");
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public Context getContext() {
        return context;
    }
}
