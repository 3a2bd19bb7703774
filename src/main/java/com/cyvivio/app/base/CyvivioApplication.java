/*
 * Application that sets up shared singletons at startup and logs each activity's creation through
 * its own lifecycle callbacks.
 */
package com.cyvivio.app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.net.VolleyHelper;
import app.util2.PrintUtils;

import com.cyvivio.app.preference.PreferenceManager;

public class CyvivioApplication extends Application implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onCreate() {
        super.onCreate();

        // The steps run in order and the first exception skips all later ones, but finally still
        // registers the lifecycle callbacks.
        try {
            PreferenceManager.getInstance(this);

            // Guarded so AppContext is initialised only once, even if it was already set up
            // earlier.
            if (!AppContext.isInitialized()) {
                AppContext.init(this);
            }

            //主线程Handler
            Handler handler = new Handler(Looper.getMainLooper());

            VolleyHelper.initRequestQueue(getApplicationContext());

            CrashHandler.INSTANCE.install();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            registerActivityLifecycleCallbacks(this);
        }
    }

    public static CyvivioApplication getInstance() {
        // Valid only after AppContext.init has received this application, as in onCreate; the cast
        // assumes the stored context is a CyvivioApplication.
        return (CyvivioApplication) AppContext.getInstance().getContext();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only creation is logged; the other lifecycle callbacks do nothing.
        PrintUtils.debugLogger.i("CyvivioApp", "activity create>>" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
