/*
 * Provides typed getters and setters over one private SharedPreferences file shared by the whole
 * SDK. Every call fetches the file again through getPrefs. Writes use apply, so memory is updated
 * at once and disk is written asynchronously, with no success result.
 */
package com.eldenix.sdk.utils.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences 读写
 */
public class ApplicationPrefUtils {

    private static final String PREFS_NAME = "eldenix_sdk_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Getters return defValue when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Removing an absent key does nothing; afterwards the getters return the caller's default.
     */
    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }
}
