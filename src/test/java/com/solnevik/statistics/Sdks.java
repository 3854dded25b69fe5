/*
 * Restarts StatisticsManager as a fresh game process would, then reads back what each SDK
 * received. start clears the manager's static activity and Facebook logger, builds an activity
 * from an optional deep link, and calls initStatistics. The readers take the last matching line of
 * the AppsFlyer or Facebook log tag, or poll Umeng's SQLite event table. umengSeen holds the
 * highest Umeng event id already consumed, so each umeng call returns an event stored after start
 * and after the previous read, not one from an earlier test.
 */
package com.solnevik.statistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Starts the library as a game does and reads back what each SDK received: the AppsFlyer
 * stand-in's and Facebook's event logs, and Umeng's event database.
 */
final class Sdks {
    /** Umeng keeps its first Context for the whole JVM, so it writes every event to that app's database. */
    private static File umengDb;
    private static long umengSeen;

    static Activity start(String fbId, String afId, String umId, String link) throws Exception {
        // A fresh game process: no activity, no Facebook logger.
        StatisticsManager.mActivity = null;
        // The logger field is private, so it is cleared by reflection.
        Field logger = StatisticsManager.class.getDeclaredField("appEventsLogger");
        logger.setAccessible(true);
        logger.set(null, null);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // bindService for this action then fails at once under Robolectric, so the advertising-ID
        // service is never bound.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // Set once, from the first start with an Umeng key; every later start reads that same
        // file.
        if (umengDb == null && !umId.isEmpty()) {
            umengDb = activity.getDatabasePath("ua.db");
        }
        // Events already in the table count as seen. This is 0 while the file does not exist, and
        // also while umengDb is null, because the NullPointerException from open() is caught in
        // umengCount.
        umengSeen = umengCount("select max(id) from __et");
        StatisticsManager.initStatistics(activity, fbId, afId, umId);
        return activity;
    }

    /** The values of the last event of that name that reached the AppsFlyer stand-in, or null. */
    static JSONObject appsFlyer(String event) throws Exception {
        JSONObject values = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            // The " {" after the name keeps "shop" from also matching "shop2". Later matches
            // overwrite earlier ones, so the last event wins.
            if (item.msg.startsWith("trackEvent: " + event + " {")) {
                values = new JSONObject(item.msg.substring(("trackEvent: " + event + " ").length()));
            }
        }
        return values;
    }

    /** The last Facebook app event of that name, with its parameters, or null. */
    static JSONObject facebook(String event) throws Exception {
        JSONObject values = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith("Created app event '")) {
                // 19 is the length of "Created app event '"; cutting it and the closing quote
                // leaves the event's JSON.
                JSONObject json = new JSONObject(item.msg.substring(19, item.msg.length() - 1));
                if (event.equals(json.getString("_eventName"))) {
                    values = json;
                }
            }
        }
        return values;
    }

    /** Flushes Umeng and returns the next event of that name that it stored, or null. */
    static JSONObject umeng(String event) throws Exception {
        // Pausing makes Umeng write its cached events. The loop then polls up to 50 times at 100
        // ms, about five seconds, because the write does not finish at once.
        MobclickAgent.onPause(StatisticsManager.mActivity);
        for (int i = 0; i < 50; i++) {
            try (SQLiteDatabase db = open();
                 Cursor row = db.rawQuery("select id, __s from __et where __e = ? and id > ? order by id",
                         new String[]{event, String.valueOf(umengSeen)})) {
                // Only the oldest unseen event of this name is taken, and umengSeen jumps to its
                // id. Events of other names stored before it are skipped for good, so a later
                // umeng call for one of them returns null.
                if (row.moveToFirst()) {
                    umengSeen = row.getLong(0);
                    // Column __s holds the event's values as JSON text.
                    return new JSONObject(row.getString(1));
                }
            } catch (RuntimeException notYetWritten) {
                // the database or its table is made by the first flush
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** A count read from Umeng's database, 0 while it has none. */
    static long umengCount(String sql) {
        try (SQLiteDatabase db = open(); Cursor row = db.rawQuery(sql, null)) {
            // max(id) on an empty table gives one row holding NULL, which getLong reads as 0.
            return row.moveToFirst() ? row.getLong(0) : 0;
        } catch (RuntimeException noneYet) {
            return 0;
        }
    }

    private static SQLiteDatabase open() {
        // Read-only, so the helper never alters Umeng's data. It throws while the file or the
        // table is absent, which both callers catch.
        return SQLiteDatabase.openDatabase(umengDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    static String stored(Context context, String prefs, String key) {
        // Gives null, not "", for a key that was never written, unlike UnitySPUtils.
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(key, null);
    }
}
