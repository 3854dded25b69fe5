/*
 * Stand-in for the AppsFlyer SDK and its servers (see README). Events and launches are written
 * to Android's log under tag "AppsFlyer"; the install's attribution is the deep link it was
 * opened with before, kept in AppsFlyer's own preferences.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.internal.aa;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppsFlyerLibCore extends AppsFlyerLib {
    static final AppsFlyerLibCore INSTANCE = new AppsFlyerLibCore();
    private static final String PREFS_NAME = "appsflyer-data";

    static AppsFlyerConversionListener г;

    static void access$3100(Map<String, String> params) {
        г.onAppOpenAttribution(params);
    }

    static void access$3600(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    @Override
    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        // Only the listener is kept and the dev key is ignored, while the AppsFlyer SDK keeps the
        // key for reporting.
        г = listener;
    }

    @Override
    public void startTracking(Context context) {
        // Only logs; the AppsFlyer SDK reports the launch to its servers.
        Log.i(AFLogger.TAG, "startTracking: " + context.getPackageName());
    }

    @Override
    public void trackAppLaunch(Context context, String devKey) {
        if (TextUtils.isEmpty(devKey)) {
            г.onConversionDataFail("AppsFlyer dev key is missing");
            return;
        }
        // The conversion data is built at once from the stored link, while the AppsFlyer SDK gets
        // it from its servers later.
        Map<String, Object> conversionData = new HashMap<>();
        String attribution = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("deeplinkAttribution", null);
        if (attribution == null) {
            conversionData.put("af_status", "Organic");
        } else {
            try {
                JSONObject json = new JSONObject(attribution);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    conversionData.put(key, json.get(key));
                }
            } catch (JSONException e) {
                AFLogger.afDebugLog("Stored attribution is unreadable: " + e);
            }
            conversionData.put("af_status", "Non-organic");
        }
        г.onConversionDataSuccess(conversionData);
    }

    @Override
    public void sendDeepLinkData(Activity activity) {
        Uri link = activity.getIntent().getData();
        if (link == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("link", link.toString());
        aa.resolve(link, new AppsFlyerLibCore$9(params, new WeakReference<>(activity)));
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logs the event; the AppsFlyer SDK sends it to its servers.
        Log.i(AFLogger.TAG, "trackEvent: " + eventName + " " + new JSONObject(eventValues));
    }
}
