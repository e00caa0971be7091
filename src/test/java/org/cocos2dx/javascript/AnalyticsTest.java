/*
 * Calls AppsFlyerHelper and FirebaseAnalyticsHelper directly and checks the exact messages each
 * SDK tag logged. Some calls log immediately, while AppsFlyer's success lines appear only after
 * idle(). The Taichi tests add revenue into a value stored in shared preferences. They read it
 * back with taichiCache(), and admob() builds an ad info whose only amount is value_micros.
 * setAdRevenue changes a static rate, so the test that sets it restores it to 1.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATAdInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** AppsFlyer and Firebase events, ad revenue, Taichi revenue, Facebook and Mintegral start-up. */
public class AnalyticsTest extends GameTestBase {
    private static final String AF = "AppsFlyer";
    private static final String REVENUE = "AppsFlyerAdRevenue";
    private static final String FB = "FirebaseAnalytics";

    /**
     * Returns -1 when nothing is stored, which keeps a missing total apart from a total reset to
     * 0.
     */
    private float taichiCache() {
        return activity.getSharedPreferences("TaichiTroasCache", 0).getFloat("TaichiTroasCache", -1);
    }

    /**
     * Network id 2 with publisher revenue 0, so in the Taichi path any amount must come from
     * value_micros.
     */
    private static ATAdInfo admob(Object micros) {
        Map<String, Object> ext = new HashMap<>();
        if (micros != null) {
            ext.put("value_micros", micros);
        }
        return new ATAdInfo(2, 0, ext);
    }

    @Test
    public void facebookAndMintegralStartWithTheAppsKeys() {
        assertEquals(Collections.singletonList("sdkInitialize android.app.Application"), logs("FacebookSdk"));
        assertEquals(Arrays.asList("init {appId=mintegral-app-id, appKey=mintegral-app-key}", "onInitSuccess"),
                logs("MBridgeSDK"));
        assertEquals(Arrays.asList("init", "onInitSuccess"), logs("MintegralHelper"));
    }

    @Test
    public void appsFlyerStartsAndEventsGoToAppsFlyerAndFirebase() {
        assertEquals(Arrays.asList("init devKey=appsflyer-dev-key", "start"), logs(AF));
        assertEquals(Collections.singletonList("initialize application=android.app.Application"), logs(REVENUE));
        clearLogs();

        // An AppsFlyer event is also logged to Firebase. AppsFlyer's onSuccess line appears only
        // after idle().
        AppsFlyerHelper.logEvent("level_up");
        idle();
        assertEquals(Arrays.asList("logEvent level_up {}", "onSuccess level_up"), logs(AF));
        assertEquals(Collections.singletonList("logEvent level_up {}"), logs(FB));
    }

    @Test
    public void adPaidEventGoesToBothWithItsValues() {
        clearLogs();
        // 1500 micros, precision 1 and source admob are passed as the event's parameters,
        // unchanged.
        AppsFlyerHelper.logAdPaidEvent("paid_ad", 1500L, 1, "admob");
        idle();
        String values = "{ad_source_name=admob, precision_type=1, value_micros=1500}";
        assertEquals(Arrays.asList("logEvent paid_ad " + values, "onSuccess paid_ad"), logs(AF));
        assertEquals(Collections.singletonList("logEvent paid_ad " + values), logs(FB));
    }

    @Test
    public void adRevenueIsSentInCurrencyUnits() {
        clearLogs();
        // Micros become currency units: 1500000 gives revenue 1.5. The mediation, placement and
        // ecpm_payload values are the same in every call.
        AppsFlyerHelper.logAdRevenue("admob", 1500000, "US", "USD", "unit-b", "BANNER");
        assertEquals(Collections.singletonList("logAdRevenue network=admob mediation=googleadmob currency=USD"
                + " revenue=1.5 params={ad_type=BANNER, ad_unit=unit-b, country=US, ecpm_payload=encrypt,"
                + " placement=place}"), logs(REVENUE));
    }

    @Test
    public void adRevenueOfRewardedAndInterstitialOnlyAndNotOtherTypes() {
        clearLogs();
        AppsFlyerHelper.logAdRevenue("mtg", 2500, "DE", "EUR", "unit-r", "REWARDED");
        AppsFlyerHelper.logAdRevenue("mtg", 2500, "DE", "EUR", "unit-i", "INTERSTITIAL");
        // Lower-case banner, NATIVE and null send nothing. Upper-case BANNER in the previous test
        // is sent, and 2500 micros gives 0.0025.
        AppsFlyerHelper.logAdRevenue("mtg", 2500, "DE", "EUR", "unit-x", "banner");
        AppsFlyerHelper.logAdRevenue("mtg", 2500, "DE", "EUR", "unit-x", "NATIVE");
        AppsFlyerHelper.logAdRevenue("mtg", 2500, "DE", "EUR", "unit-x", null);
        String head = "logAdRevenue network=mtg mediation=googleadmob currency=EUR revenue=0.0025 params={ad_type=";
        assertEquals(Arrays.asList(
                head + "REWARDED, ad_unit=unit-r, country=DE, ecpm_payload=encrypt, placement=place}",
                head + "INTERSTITIAL, ad_unit=unit-i, country=DE, ecpm_payload=encrypt, placement=place}"),
                logs(REVENUE));
    }

    @Test
    public void firebaseEventsUserIdAndProperties() {
        clearLogs();
        FirebaseAnalyticsHelper.logEvent("open");
        // The JSON string becomes event parameters, keeping the number, string and boolean values.
        FirebaseAnalyticsHelper.logEvent("win", "{\"level\":7,\"mode\":\"hard\",\"first\":true}");
        FirebaseAnalyticsHelper.setUserId("u-42");
        FirebaseAnalyticsHelper.SetUserProperty("vip", "gold");
        // At the default rate of 1, an amount of 2.5 is logged as 0.0025. The test below shows
        // that a rate of 4 gives 0.01.
        FirebaseAnalyticsHelper.logAdRevenuePaidEvent(2.5);
        assertEquals(Arrays.asList("logEvent open {}", "logEvent win {first=true, level=7, mode=hard}", "setUserId u-42",
                "setUserProperty vip gold", "logEvent ad_impression {currency=USD, value=0.0025}"), logs(FB));
    }

    @Test
    public void adImpressionRevenueUsesTheRateSetByTheGame() {
        clearLogs();
        try {
            FirebaseAnalyticsHelper.setAdRevenue(4);
            FirebaseAnalyticsHelper.logAdRevenuePaidEvent(2.5);
        } finally {
            // The rate is static, so it is restored to 1 for the tests that follow.
            FirebaseAnalyticsHelper.setAdRevenue(1);
        }
        assertEquals(Collections.singletonList("logEvent ad_impression {currency=USD, value=0.01}"), logs(FB));
    }

    @Test
    public void taichiRevenueFromAdmobMicrosOrPublisherRevenueIsCached() {
        clearLogs();
        // The AdMob entry uses micros, and 1500 gives 0.0015. The network-99 entry uses publisher
        // revenue, and 2.0 gives 0.002. The cache sums the two to 0.0035.
        FirebaseAnalyticsHelper.DealTaichEvent(admob("1500"));
        FirebaseAnalyticsHelper.DealTaichEvent(new ATAdInfo(99, 2.0, new HashMap<>()));
        assertEquals(Arrays.asList("logEvent Ad_Impression_Revenue {currency=USD, value=0.0015}",
                "logEvent Ad_Impression_Revenue {currency=USD, value=0.002}"), logs(FB));
        assertEquals(0.0035, taichiCache(), 1e-6);
    }

    @Test
    public void taichiTotalGoesOutAtOneCentAndTheCacheResets() {
        clearLogs();
        ATAdInfo ad = new ATAdInfo(99, 4.0, new HashMap<>());
        FirebaseAnalyticsHelper.DealTaichEvent(ad);
        // Each call adds 0.004. After two calls the cache is 0.008, still below 0.01, so only the
        // two impression events are logged.
        FirebaseAnalyticsHelper.DealTaichEvent(ad);
        assertEquals(0.008, taichiCache(), 1e-6);
        assertEquals(2, logs(FB).size());

        // The third call brings the total to 0.012, which is at least 0.01. The total is sent as a
        // fourth event and the cache resets to 0.
        FirebaseAnalyticsHelper.DealTaichEvent(ad);
        List<String> fb = logs(FB);
        assertEquals(4, fb.size());
        String total = fb.get(3);
        assertTrue(total, total.startsWith("logEvent Total_Ads_Revenue_001 {currency=USD, value="));
        // The total is pulled out of the message and compared as a number, within a tolerance.
        assertEquals(0.012, Double.parseDouble(total.replaceAll(".*value=(.*)}", "$1")), 1e-6);
        assertEquals(0f, taichiCache(), 0f);
    }

    @Test
    public void taichiAdmobWithoutANumberSendsNothingAndKeepsTheCache() {
        // Seeds the cache with 0.004. The next three entries, all network 2, have micros missing,
        // non-numeric micros, or null extras; each sends nothing and leaves the cache unchanged,
        // even the one with revenue 5.0.
        FirebaseAnalyticsHelper.DealTaichEvent(new ATAdInfo(99, 4.0, new HashMap<>()));
        clearLogs();
        FirebaseAnalyticsHelper.DealTaichEvent(admob(null));
        FirebaseAnalyticsHelper.DealTaichEvent(admob("n/a"));
        FirebaseAnalyticsHelper.DealTaichEvent(new ATAdInfo(2, 5.0, null));
        assertEquals(Collections.emptyList(), logs(FB));
        assertEquals(0.004, taichiCache(), 1e-6);
    }
}
