/*
 * Stand-in for the AppsFlyer SDK's link resolver (see README). In place of AppsFlyer's servers
 * it reads the link itself: its query parameters are the resolved attribution.
 */
package com.appsflyer.internal;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class aa {

    public interface a {
        void ɩ(Map<String, String> params);

        void ı(String error);
    }

    public static void resolve(Uri link, a callback) {
        Map<String, String> params = new HashMap<>();
        for (String name : link.getQueryParameterNames()) {
            params.put(name, link.getQueryParameter(name));
        }
        if (params.isEmpty()) {
            callback.ı("No attribution parameters in link: " + link);
        } else {
            callback.ɩ(params);
        }
    }
}
