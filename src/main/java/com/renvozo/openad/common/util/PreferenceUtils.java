/*
 * Reads and writes single settings in one app-private SharedPreferences file named by SP_NAME.
 * Every getter and setter opens that file through getSharedPreferences, which the platform caches
 * per name. Each setter stores one key with apply(), which updates the in-memory values at once
 * and writes to disk in the background.
 */
package com.renvozo.openad.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static final String SP_NAME = "meituadsetting";

    /**
     * 清空设置
     */
    public static void clearPreference(Context context, final SharedPreferences sp) {
        // Clears whichever SharedPreferences is passed in, which need not be the SP_NAME file, and
        // does not use context; apply() writes the change asynchronously.
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 获取单个参数设置
     */
    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        // Reading a key stored under a different type throws ClassCastException; defValue is
        // returned only when the key is absent.
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    /**
     * 获取单个参数设置
     */
    public static float getPrefFloat(Context context, String key, float defValue) {
        return getSharedPreferences(context).getFloat(key, defValue);
    }

    /**
     * 获取单个参数设置
     */
    public static int getPrefInt(Context context, String key, int defValue) {
        return getSharedPreferences(context).getInt(key, defValue);
    }

    /**
     * 获取单个参数设置
     */
    public static long getPrefLong(Context context, String key, long defValue) {
        return getSharedPreferences(context).getLong(key, defValue);
    }

    /**
     * 获取单个参数设置
     */
    public static String getPrefString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * contains() tells an absent key apart from one stored with a value equal to the default a
     * getter would return.
     */
    public static boolean hasKey(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setPrefFloat(Context context, String key, float value) {
        getSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    public static void setPrefInt(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setPrefLong(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static void setPrefString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }
}
