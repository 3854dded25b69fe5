/*
 * Checks, through Sdks.start, how AppsFlyerLibCore's attribution reaches StatisticsManager and
 * what is kept. A deep link's query parameters come back as an onAppOpenAttributionData event and
 * are stored in AppsFlyer's preferences. A later initStatistics reads them as a non-organic
 * install whose media_source becomes the stored channel. The results are read from the "AppsFlyer"
 * log tag and from the two preferences files.
 */
package com.solnevik.statistics;

import static com.solnevik.statistics.Sdks.appsFlyer;
import static com.solnevik.statistics.Sdks.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Install and deep-link attribution, as the AppsFlyer stand-in answers a game's start. */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerAttributionTest {
    /**
     * Its two query parameters are what aa.resolve hands back as the link's attribution.
     */
    private static final String LINK = "game://open?media_source=facebook&campaign=spring";

    @Test
    public void deepLinkOpenSendsItsAttribution() throws Exception {
        Activity activity = Sdks.start("fbid", "afkey", "umkey", LINK);
        JSONObject opened = appsFlyer("onAppOpenAttributionData");
        assertEquals(LINK, opened.get("link"));
        assertEquals("facebook", opened.get("media_source"));
        assertEquals("spring", opened.get("campaign"));
        // The resolved parameters are kept under deeplinkAttribution in "appsflyer-data", where
        // the next trackAppLaunch reads them.
        JSONObject kept = new JSONObject(stored(activity, "appsflyer-data", "deeplinkAttribution"));
        assertEquals("spring", kept.get("campaign"));
    }

    @Test
    public void installAttributionStoresTheChannel() throws Exception {
        Activity activity = Sdks.start("fbid", "afkey", "umkey", LINK);
        // On the first start nothing is stored yet when the launch is reported, so the install is
        // Organic and the channel is the organic label, even though this start carries a link.
        assertEquals("Organic", appsFlyer("conversionData").get("af_status"));
        assertEquals("自然安装", stored(activity, "unity_statistics", "CHANNEL"));
        // A second initStatistics on the same activity finds the stored link attribution. The
        // install turns Non-organic, CHANNEL takes media_source, and a "channel" event repeats it.
        StatisticsManager.initStatistics(activity, "fbid", "afkey", "umkey");
        assertEquals("Non-organic", appsFlyer("conversionData").get("af_status"));
        assertEquals("facebook", stored(activity, "unity_statistics", "CHANNEL"));
        assertEquals("facebook", appsFlyer("channel").get("channel"));
    }

    @Test
    public void missingDevKeySendsConversionDataError() throws Exception {
        // An empty dev key makes trackAppLaunch call onConversionDataFail, which is expected to
        // arrive as a conversionDataError event.
        Sdks.start("fbid", "", "umkey", null);
        assertEquals("AppsFlyer dev key is missing", appsFlyer("conversionDataError").get("DataError"));
    }

    @Test
    public void linkWithoutParamsKeepsOnlyTheLinkAndReportsFailure() throws Exception {
        Activity activity = Sdks.start("fbid", "afkey", "umkey", "game://open");
        JSONObject kept = new JSONObject(stored(activity, "appsflyer-data", "deeplinkAttribution"));
        // With no query parameters the resolver takes its failure path, so the test expects only
        // the "link" entry to be stored and no open-attribution event to be sent; the failure is
        // logged under "PottingAndroid".
        assertEquals(1, kept.length());
        assertEquals("game://open", kept.get("link"));
        assertNull(appsFlyer("onAppOpenAttributionData"));
        assertTrue(ShadowLog.getLogsForTag("PottingAndroid").stream()
                .anyMatch(item -> item.msg.startsWith("onAttributionFailure")));
    }
}
