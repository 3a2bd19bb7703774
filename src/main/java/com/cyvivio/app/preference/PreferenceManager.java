/*
 * Lazily created singleton that owns one StatePreferences and one SelectionPreferences, each bound
 * to its own file. init builds both and loads their stored values, and the getters refuse to hand
 * them out until init has run at least once. getInstance(Context) runs init on every call, so each
 * such call replaces both objects with freshly loaded ones, while getInstance() returns the
 * instance as it is.
 */
package com.cyvivio.app.preference;

import android.content.Context;

public final class PreferenceManager {
    private boolean initialized = false;
    private SelectionPreferences selectionPreferences;
    private StatePreferences statePreferences;

    /**
     * 静态内部类，用于处理PreferenceManager 实例化
     */
    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched; JVM class initialization makes this lazy
         * and single.
         */
        static final PreferenceManager INSTANCE = new PreferenceManager();
    }

    public static PreferenceManager getInstance(Context context) {
        InstanceHolder.INSTANCE.init(context);
        return InstanceHolder.INSTANCE;
    }

    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Preferences类未被初始化，请在使用前先调用init(context) 方法！");
        }
    }

    private PreferenceManager() {
    }

    public static PreferenceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null.");
        }
        try {
            statePreferences = new StatePreferences(context, "state_preference");
            selectionPreferences = new SelectionPreferences(context, "value_preference");
            statePreferences.load(context.getApplicationContext());
            selectionPreferences.load(context.getApplicationContext());
        } finally {
            // Set in finally, so the flag turns true even when construction or loading throws.
            initialized = true;
        }
    }

    public SelectionPreferences getSelectionPreferences() {
        checkInitialized();
        return selectionPreferences;
    }

    public StatePreferences getStatePreferences() {
        checkInitialized();
        return statePreferences;
    }
}
