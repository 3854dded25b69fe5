/*
 * Stand-in for the AppsFlyer SDK (see README): its debug log goes to Android's log.
 */
package com.appsflyer;

import android.util.Log;

public class AFLogger {
    static final String TAG = "AppsFlyer";

    public static void afDebugLog(String message) {
        Log.d(TAG, message);
    }
}
