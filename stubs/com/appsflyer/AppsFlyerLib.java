/*
 * Stand-in for the AppsFlyer SDK (see README): the calls that StatisticsManager makes.
 * AppsFlyerLibCore does the work.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public abstract class AppsFlyerLib {

    public static AppsFlyerLib getInstance() {
        return AppsFlyerLibCore.INSTANCE;
    }

    public abstract void init(String devKey, AppsFlyerConversionListener listener, Context context);

    public abstract void startTracking(Context context);

    public abstract void trackAppLaunch(Context context, String devKey);

    public abstract void sendDeepLinkData(Activity activity);

    public abstract void trackEvent(Context context, String eventName, Map<String, Object> eventValues);
}
