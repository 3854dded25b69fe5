/*
 * A lazily created singleton giving string get and put over the "unity_statistics" preferences.
 * The preferences are looked up again on every call through StatisticsManager.mActivity, so that
 * field must be set before any call; while it is null, each call throws NullPointerException.
 */
package com.solnevik.statistics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of the app that StatisticsManager was started with. A key never written
 * reads as "".
 */
public class UnitySPUtils {
    private static final String SP_NAME = "unity_statistics";
    private static UnitySPUtils instance;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized UnitySPUtils getInstance() {
        if (null == instance) {
            instance = new UnitySPUtils();
        }
        return instance;
    }

    private SharedPreferences getSharedPreferences() {
        return StatisticsManager.mActivity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }
}
