/*
 * Drives each public StatisticsManager entry point after Sdks.start. It checks what AppsFlyer's
 * log, Facebook's app-event log and Umeng's event table received. assertSent checks one event in
 * all three SDKs; other checks read a single SDK where the value forms differ or one SDK refuses
 * the event. The expected values document the contract: versionCode "150" and versionName "1.5.0",
 * the organic channel label, previous_eventid chaining, and nothing sent while mActivity is null.
 */
package com.solnevik.statistics;

import static com.solnevik.statistics.Sdks.appsFlyer;
import static com.solnevik.statistics.Sdks.facebook;
import static com.solnevik.statistics.Sdks.umeng;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each entry point as a Unity game calls it, after initStatistics on an activity. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    private Activity start() throws Exception {
        return Sdks.start("fbid", "afkey", "umkey", null);
    }

    /** Asserts that the event reached all three SDKs with those keys and values. */
    private static void assertSent(String event, String... keysAndValues) throws Exception {
        // AppsFlyer and Facebook give the last event of that name and Umeng the next unseen one,
        // so a second assertSent for the same name checks the newer event. A missing event is
        // null, and values.get then throws NullPointerException, failing the test.
        JSONObject[] received = {appsFlyer(event), umeng(event), facebook(event)};
        for (JSONObject values : received) {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // The key is the failure message. The values are compared as objects, so each SDK
                // must carry them as strings: a number 150 would not equal "150".
                assertEquals(keysAndValues[i], keysAndValues[i + 1], values.get(keysAndValues[i]));
            }
        }
    }

    @Test
    public void initStatisticsStartsEverySdk() throws Exception {
        start();
        assertEquals("fbid", FacebookSdk.getApplicationId());
        assertTrue(UMConfigure.getInitStatus());
        // The first AppsFlyer line must be startTracking, so tracking starts before any event is
        // sent.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.startsWith("startTracking"));
        assertEquals("Organic", appsFlyer("conversionData").get("af_status"));
        // Empty JSON text still sends the event with only the common parameters.
        StatisticsManager.customEvent("shop", "");
        assertSent("shop", "versionCode", "150");
        assertEquals("1.5.0", facebook("shop").get("versionName"));
    }

    @Test
    public void emptyFacebookIdLeavesFacebookOut() throws Exception {
        // An empty Facebook id leaves AppsFlyer working but sends nothing to Facebook.
        Sdks.start("", "afkey", "umkey", null);
        StatisticsManager.startLevel("1");
        assertEquals("1", appsFlyer("um_plus_game_startlevel").get("game_level"));
        assertNull(facebook("um_plus_game_startlevel"));
    }

    @Test
    public void myCustomEventSendsTheSameValuesEverywhere() throws Exception {
        start();
        StatisticsManager.myCustomEvent("shop", "{\"item\":\"sword\"}");
        // myCustomEvent adds channel and pottingMobSDKVersion to the parsed values.
        assertSent("shop", "item", "sword", "channel", "自然安装", "pottingMobSDKVersion", "1.5.0");
        StatisticsManager.myCustomEvent("shop", "not json");
        // Text that is not JSON is sent under DataError instead of being dropped.
        assertSent("shop", "DataError", "not json");
    }

    @Test
    public void customEventAddsTheCommonParams() throws Exception {
        start();
        StatisticsManager.customEvent("shop", "{\"item\":\"sword\"}");
        // The event sent just before this one is the install attribution from start, hence
        // "conversionData".
        assertSent("shop", "item", "sword", "previous_eventid", "conversionData", "versionName", "1.5.0");
    }

    @Test
    public void customEventDropsAnEmptyNameAndKeepsBadJson() throws Exception {
        start();
        StatisticsManager.customEvent("", "{\"item\":\"sword\"}");
        // An empty name reaches no SDK; appsFlyer("") matches only a "trackEvent:  {" line.
        assertNull(appsFlyer(""));
        StatisticsManager.customEvent("shop", "{oops");
        // customEvent puts bad JSON under "Dataerror", spelled unlike myCustomEvent's "DataError".
        assertSent("shop", "Dataerror", "{oops", "platform", "Android");
    }

    @Test
    public void levelsSendTheLevel() throws Exception {
        start();
        StatisticsManager.startLevel("1");
        StatisticsManager.finishLevel("2");
        StatisticsManager.failLevel("3");
        assertSent("um_plus_game_startlevel", "game_level", "1");
        assertSent("um_plus_game_finishlevel", "game_level", "2");
        assertSent("um_plus_game_faillevel", "game_level", "3");
    }

    @Test
    public void buyWithCoinSendsPay() throws Exception {
        start();
        StatisticsManager.buy("sword", 2, 1.5);
        JSONObject fb = facebook("um_plus_game_pay");
        // Counts and prices arrive as text: 2 becomes "2" and 1.5 becomes "1.5".
        assertEquals("2", appsFlyer("um_plus_game_pay").get("game_amount"));
        assertEquals("1.5", umeng("um_plus_game_pay").get("game_price"));
        assertEquals("sword", fb.get("game_item"));
        assertEquals("2", fb.get("game_amount"));
    }

    @Test
    public void payWithRealMoneySendsPay() throws Exception {
        start();
        StatisticsManager.pay(9.99, 100, 1);
        assertSent("um_plus_game_pay", "game_cash", "9.99");
        StatisticsManager.pay(4.99, "gem", 3, 50, 2);
        // Umeng 8.0.0 refuses an event of more than ten values, and this one has eleven.
        assertEquals("gem", appsFlyer("um_plus_game_pay").get("game_item"));
        // The int coin count arrives as the text of a double, "50.0".
        assertEquals("50.0", facebook("um_plus_game_pay").get("game_coin"));
    }

    @Test
    public void buyProductSendsPurchase() throws Exception {
        start();
        StatisticsManager.buyProduct("0.99");
        // One argument means USD. Facebook gets its standard fb_mobile_purchase event instead,
        // with the price as the number _valueToSum.
        assertEquals("USD", appsFlyer("af_purchase").get("af_currency"));
        assertEquals("0.99", umeng("af_purchase").get("af_revenue"));
        JSONObject purchase = facebook("fb_mobile_purchase");
        assertEquals("USD", purchase.get("fb_currency"));
        assertEquals(0.99, purchase.getDouble("_valueToSum"), 1e-9);
        StatisticsManager.buyProduct("sku1", "EUR", "gem", "1.99");
        // The four-argument form sets the content id and currency itself.
        assertSent("af_purchase", "af_content_id", "sku1", "af_currency", "EUR");
    }

    @Test
    public void useSendsUse() throws Exception {
        start();
        StatisticsManager.use("potion", 1, 2.0);
        assertSent("um_plus_game_use", "game_item", "potion");
        StatisticsManager.logUm_plus_game_useEvent("elixir", 1, 2.0);
        // logUm_plus_game_useEvent sends the same um_plus_game_use event as use.
        assertEquals("elixir", facebook("um_plus_game_use").get("game_item"));
    }

    @Test
    public void bonusSendsBonus() throws Exception {
        start();
        StatisticsManager.bonus(50, 2);
        assertSent("um_plus_game_bonus", "game_coin", "50.0");
        StatisticsManager.bonus("gem", 1, 0.5, 3);
        // The source arrives as text, "3".
        assertSent("um_plus_game_bonus", "game_item", "gem", "game_source", "3");
    }

    @Test
    public void eachEventCarriesThePreviousEventId() throws Exception {
        start();
        StatisticsManager.startLevel("1");
        StatisticsManager.finishLevel("1");
        // Each event's previous_eventid names the event sent just before it, across entry points:
        // startlevel, then finishlevel, then shop, then bonus.
        assertSent("um_plus_game_finishlevel", "previous_eventid", "um_plus_game_startlevel");
        StatisticsManager.myCustomEvent("shop", "{}");
        assertEquals("um_plus_game_finishlevel", facebook("shop").get("previous_eventid"));
        StatisticsManager.bonus(1, 1);
        assertSent("um_plus_game_bonus", "previous_eventid", "shop");
    }

    @Test
    public void testDeviceInfoComesFromUmeng() throws Exception {
        Activity activity = start();
        String[] info = StatisticsManager.getTestDeviceInfo(activity);
        assertEquals(2, info.length);
        assertNotNull(info[0]);
        // The result holds two strings, the second containing ':'. A null context gives two nulls
        // instead of throwing.
        assertTrue(info[1].contains(":"));
        assertArrayEquals(new String[2], StatisticsManager.getTestDeviceInfo(null));
    }

    @Test
    public void umengDeviceIdIsNeverNull() throws Exception {
        // The id is "" rather than null here.
        assertEquals("", StatisticsManager.getUmengDeviceID(start()));
    }

    @Test
    public void resumeAndPauseMakeAnUmengSession() throws Exception {
        start();
        // Waits until Umeng has written the start's events, so the session count taken next is
        // settled.
        umeng("conversionData");
        long sessions = Sdks.umengCount("select count(*) from __sd");
        StatisticsManager.onResume();
        StatisticsManager.onPause();
        // Polls for up to about five seconds, because Umeng writes the new session in the
        // background.
        for (int i = 0; i < 50 && Sdks.umengCount("select count(*) from __sd") == sessions; i++) {
            Thread.sleep(100);
        }
        assertEquals(sessions + 1, Sdks.umengCount("select count(*) from __sd"));
    }

    @Test
    public void eventsBeforeInitAreDropped() throws Exception {
        start();
        // Clearing mActivity recreates the state before initStatistics; ShadowLog.clear drops
        // start's lines so that only later output is checked.
        StatisticsManager.mActivity = null;
        ShadowLog.clear();
        StatisticsManager.startLevel("1");
        StatisticsManager.myCustomEvent("shop", "{}");
        StatisticsManager.customEvent("shop", "{}");
        StatisticsManager.buyProduct("0.99");
        StatisticsManager.onResume();
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FacebookSDK.AppEvents").isEmpty());
    }
}
