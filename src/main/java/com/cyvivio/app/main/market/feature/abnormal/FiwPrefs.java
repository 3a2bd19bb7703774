package com.cyvivio.app.main.market.feature.abnormal;

import android.content.Context;
import android.text.TextUtils;

import app.util.AccountManager;
import app.util2.PreferenceUtils;

import com.cyvivio.app.base.AppConfig;

/**
 * Future index warning preferences
 */
public final class FiwPrefs {

    /**
     * Both flags start true and only the setters change them. The getters return the value
     * stored for the current account, and these flags only where nothing is stored yet.
     */
    private static boolean enabled = true;
    private static boolean soundEnabled = true;

    /**
     * set future index warning enabled
     *
     * @param enabled enabled
     */
    public static synchronized void setEnabled(Context context, boolean enabled) {
        // The in-memory flag is set as well; the getters fall back to it only where nothing is
        // stored for the account.
        FiwPrefs.enabled = enabled;
        String key = buildPrefKey(context);
        PreferenceUtils.putBoolean(context, key, "Fiw_Switch", enabled);
    }

    /**
     * set future index warning sound enabled
     *
     * @param enabled enabled
     */
    public static synchronized void setSoundEnabled(Context context, boolean enabled) {
        FiwPrefs.soundEnabled = enabled;
        String key = buildPrefKey(context);
        PreferenceUtils.putBoolean(context, key, "Fiw_SoundSwitch", enabled);
    }

    /**
     * get enabled
     *
     * @return true if future index warning is enabled
     */
    public static synchronized boolean getEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, buildPrefKey(context), "Fiw_Switch", enabled);
    }

    /**
     * is sound enabled
     *
     * @return true if enabled
     */
    public static synchronized boolean getSoundEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, buildPrefKey(context), "Fiw_SoundSwitch", soundEnabled);
    }

    /**
     * Accounts with no key, or whose key equals the channel code, share one guest key. For
     * example, account "abc" maps to "abc_FutureIndexWarning".
     */
    private static String buildPrefKey(Context context) {
        String accountKey = AccountManager.getAccountKey(context);
        if (TextUtils.isEmpty(accountKey)
                || AppConfig.getChannelCode().equals(accountKey)) {
            return "Guest_FutureIndexWarning";
        } else {
            return accountKey + "_FutureIndexWarning";
        }
    }
}
