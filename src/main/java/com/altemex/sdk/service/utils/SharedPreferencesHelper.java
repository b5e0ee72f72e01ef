/*
 * Holds one lazily created instance whose typed getters and setters all read and write the private
 * preferences file "altemex_config". The file is opened again on every call through the
 * ContextUtils context, so ContextUtils.setContext must run before any call.
 */
package com.altemex.sdk.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用和SDK共用的 SharedPreferences 读写，Context 取自 ContextUtils
 */
public class SharedPreferencesHelper {
    private static final String NAME = "altemex_config";
    private static SharedPreferencesHelper instance;

    private SharedPreferencesHelper() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ContextUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void saveLongValue(String key, long value) {
        // apply writes to disk in the background, but a get on the same file right after already
        // sees the new value.
        prefs().edit().putLong(key, value).apply();
    }

    public long getLongValue(String key) {
        // A key that was never saved gives 0, with no way to tell it apart from a stored 0.
        return prefs().getLong(key, 0);
    }

    public void saveStringValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void saveBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void saveIntValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Same as the two-argument form with a default of 0.
     */
    public int getIntValue(String key) {
        return prefs().getInt(key, 0);
    }

    public int getIntValue(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }
}
