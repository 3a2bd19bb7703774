/*
 * Reads and writes single string, int and boolean values in private-mode SharedPreferences files,
 * one static call per operation. Each call resolves the file through nameOrDefault, so a null or
 * empty name falls back to "sp_data". Writers return the boolean result of commit().
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

public class PreferenceUtils {
    /**
     * Maps a null or empty name to the shared default file.
     */
    private static String nameOrDefault(String name) {
        String result;
        if (TextUtils.isEmpty(name)) {
            result = "sp_data";
        } else {
            result = name;
        }

        return result;
    }

    public static boolean putString(Context context, String name, String key, String value) {
        // commit() writes synchronously on the calling thread and returns
        // false if the write fails.
        return context.getSharedPreferences(nameOrDefault(name), Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(Context context, String name, String key) {
        return getStringOrDefault(context, nameOrDefault(name), key, null);
    }

    public static boolean remove(Context context, String name, String key) {
        // Removes a single key and returns commit()'s result.
        return context.getSharedPreferences(nameOrDefault(name), Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public static String getStringOrDefault(Context context, String name, String key, String defaultValue) {
        return context.getSharedPreferences(nameOrDefault(name), Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException, as the
     * SharedPreferences getters do.
     */
    public static int getInt(Context context, String name, String key, int defaultValue) {
        return context.getSharedPreferences(nameOrDefault(name), Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static boolean putInt(Context context, String name, String key, int value) {
        return context.getSharedPreferences(nameOrDefault(name), Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getBooleanOrFalse(Context context, String name, String key) {
        return getBoolean(context, name, key, false);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return context.getSharedPreferences(nameOrDefault(name), Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * Returns -1 when the key is absent.
     */
    public static int getIntOrMinusOne(Context context, String name, String key) {
        return getInt(context, name, key, -1);
    }

    public static boolean putBoolean(Context context, String name, String key, boolean value) {
        return context.getSharedPreferences(nameOrDefault(name), Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
