/*
 * Callback for an attribution lookup. On success, it merges the returned entries into the stored
 * map, saves the map, and passes it to access$3100. On failure, it saves the map without merging
 * and reports the message to the listener г.
 */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.internal.aa;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLibCore$9 implements aa.a {
    private Map<String, String> attributionParams;
    private WeakReference<Context> contextRef;

    AppsFlyerLibCore$9(Map<String, String> map, WeakReference<Context> weakReference) {
        this.attributionParams = map;
        this.contextRef = weakReference;
    }

    @Override
    public final void ɩ(Map<String, String> map) {
        // Returned values overwrite stored entries that have the same key.
        for (String key : map.keySet()) {
            this.attributionParams.put(key, map.get(key));
        }
        saveDeeplinkAttribution(this.attributionParams);
        AppsFlyerLibCore.access$3100(this.attributionParams);
    }

    @Override
    public final void ı(String str) {
        // If no listener is set, nothing is saved or logged.
        if (AppsFlyerLibCore.г != null) {
            saveDeeplinkAttribution(this.attributionParams);
            AFLogger.afDebugLog("Calling onAttributionFailure with:\n" + str);
            AppsFlyerLibCore.г.onAttributionFailure(str);
        }
    }

    // Stores the attribution data as JSON under "deeplinkAttribution" while the context is still alive.
    private void saveDeeplinkAttribution(Map<String, String> map) {
        // Because the context is held weakly, saving is skipped once it has been collected.
        if (this.contextRef.get() != null) {
            AppsFlyerLibCore.access$3600(this.contextRef.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
