/*
 * Drives the AdMob banner, interstitial and rewarded helpers only through AppActivity's static
 * methods, with ad types 0, 1 and 2. After each step, idle() runs the main looper so that queued
 * load and show callbacks fire. The tests then compare the scripts that reached the game's JS, and
 * the SDK log lines, against exact ordered lists. clearLogs() between phases makes each later js()
 * check see only the scripts of that phase.
 */
package org.cocos2dx.javascript;

import static java.util.Arrays.asList;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** AdMob banner, interstitial and rewarded ads, test device and test suite, as the game calls them. */
public class AdMobTest extends GameTestBase {
    /**
     * Prefix of every ad callback script the helpers send to the game.
     */
    private static final String AD = "cc.vv.adData.";
    private static final String INTER = "com.google.android.gms.ads.interstitial.InterstitialAd";
    private static final String REWARD = "com.google.android.gms.ads.rewarded.RewardedAd";

    /**
     * Counts only direct children of the window's decor view, which is where the banner helper is
     * expected to attach its AdView.
     */
    private List<AdView> banners() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        List<AdView> views = new ArrayList<>();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof AdView) views.add((AdView) decor.getChildAt(i));
        }
        return views;
    }

    /**
     * For example, loaded(0, "ban-job", true) gives cc.vv.adData.loadAdCallback(0, `ban-job`,
     * true).
     */
    private static String loaded(int type, String id, boolean ok) {
        return String.format(AD + "loadAdCallback(%d, `%s`, %b)", type, id, ok);
    }

    /**
     * frequency counts exact matches, so the argument must be a whole log message, such as
     * "AdView.loadAd ban-two".
     */
    private static int requests(String what) {
        return frequency(logs("MobileAds"), what);
    }

    @Test
    public void bannerLoadsAtTheBottomEarnsAndCloses() {
        // With nothing loaded, showAd returns false and sends no script.
        assertFalse(AppActivity.showAd(0, "ban-job", "")); // before any load
        AppActivity.loadAd(0, "ban-job", "", 1);
        // The load finishes only when idle() runs the looper, so checkAd is still false at this
        // point.
        assertFalse(AppActivity.checkAd(0, "ban-job"));
        idle();
        // A successful banner load sends three scripts in this order: the load result, the
        // impression, and the revenue (500 micros, precision 1, format BANNER).
        assertEquals(asList(loaded(0, "ban-job", true), AD + "adImpressionCallback(0, `ban-job`)",
                AD + "adRevenueCallback(`AdMob Network`, 500, `USD`, `ban-job`, `BANNER`, 1)"), js());
        // The same paid event reaches both AppsFlyer and Firebase.
        String paid = "logEvent banner_paid {ad_source_name=AdMob Network, precision_type=1, value_micros=500}";
        assertTrue(logs("AppsFlyer").contains(paid));
        assertTrue(logs("FirebaseAnalytics").contains(paid));
        assertEquals(1, banners().size());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banners().get(0).getLayoutParams()).gravity);
        assertTrue(AppActivity.checkAd(0, "ban-job"));

        clearLogs();
        // With all set to false, only this banner is removed, and its removal is reported as a
        // failed load.
        AppActivity.closeAd(0, "ban-job", false);
        idle();
        assertEquals(asList(loaded(0, "ban-job", false)), js());
        assertTrue(banners().isEmpty());
        assertFalse(AppActivity.checkAd(0, "ban-job"));

        clearLogs();
        // An empty ad id reports a failed load and attaches no banner.
        AppActivity.loadAd(0, "", "", 1);
        idle();
        assertEquals(asList(loaded(0, "", false)), js());
        assertFalse(AppActivity.checkAd(0, ""));
        assertTrue(banners().isEmpty());
    }

    @Test
    public void oneBannerAtATime() {
        AppActivity.loadAd(0, "ban-one", "", 1);
        idle();
        clearLogs();
        // Loading a second id first removes the shown banner, which is reported as loadAdCallback
        // false, so at most one banner is attached at a time.
        AppActivity.loadAd(0, "ban-two", "", 1);
        idle();
        assertEquals(asList(loaded(0, "ban-one", false), loaded(0, "ban-two", true),
                AD + "adImpressionCallback(0, `ban-two`)",
                AD + "adRevenueCallback(`AdMob Network`, 500, `USD`, `ban-two`, `BANNER`, 1)"), js());
        assertEquals(1, banners().size());
        assertEquals("ban-two", banners().get(0).getAdUnitId());
        assertFalse(AppActivity.checkAd(0, "ban-one"));

        // Reloading the id already shown sends no request and no script: the script count stays at
        // 4 and the request count at 1.
        AppActivity.loadAd(0, "ban-two", "", 1);
        idle();
        assertEquals(4, js().size());
        assertEquals(1, requests("AdView.loadAd ban-two"));
        assertEquals(1, banners().size());
    }

    @Test
    public void switchingBannersWhileOneLoads() {
        AppActivity.loadAd(0, "ban-a", "", 1);
        // Two loads before idle(): only the second banner ends up shown, and the first is reported
        // as failed.
        AppActivity.loadAd(0, "ban-b", "", 1);
        idle();
        AppActivity.loadAd(0, "ban-c", "", 1);
        // With all set to true the id argument is not matched. Both the shown banner and the one
        // still loading are reported as failed.
        AppActivity.closeAd(0, "caller", true);
        idle();
        assertEquals(asList(loaded(0, "ban-a", false), loaded(0, "ban-b", true),
                AD + "adImpressionCallback(0, `ban-b`)",
                AD + "adRevenueCallback(`AdMob Network`, 500, `USD`, `ban-b`, `BANNER`, 1)",
                loaded(0, "ban-b", false), loaded(0, "ban-c", false)), js());
        assertTrue(banners().isEmpty());
    }

    @Test
    public void closingAllReportsEachRemovedBanner() {
        AppActivity.loadAd(0, "ban-all", "", 1);
        idle();
        clearLogs();
        AppActivity.closeAd(0, "caller", true);
        idle();
        assertEquals(asList(loaded(0, "ban-all", false)), js());
        assertTrue(banners().isEmpty());
        assertFalse(AppActivity.checkAd(0, "ban-all"));
    }

    @Test
    public void interstitialPlaysTheHeadThenLoadsOneReplacement() {
        // A count of 2 loads two ads, and each success sends its own identical script.
        AppActivity.loadAd(1, "int-job", "", 2);
        idle();
        assertEquals(asList(loaded(1, "int-job", true), loaded(1, "int-job", true)), js());
        assertEquals(2, AppActivity.getAdAllCount(1, "int-job"));
        assertEquals(INTER, AppActivity.getAdClassName(1, "int-job"));
        assertTrue(AppActivity.checkAd(1, "int-job"));

        clearLogs();
        // While the first show is playing, a second showAd and checkAd both return false, even
        // though a second ad was loaded.
        assertTrue(AppActivity.showAd(1, "int-job", ""));
        assertFalse(AppActivity.showAd(1, "int-job", ""));
        assertFalse(AppActivity.checkAd(1, "int-job"));
        idle();
        String tail = "(1, `int-job`, `" + INTER + "`)";
        // After the dismissal, exactly one replacement is requested, which brings the pool back to
        // 2.
        assertEquals(asList(AD + "adShowedFullScreenContentCallback" + tail, AD + "adImpressionCallback" + tail,
                AD + "adRevenueCallback(`AdMob Network`, 5000, `USD`, `int-job`, `INTERSTITIAL`, 1)",
                AD + "adDismissedFullScreenContentCallback(1, `int-job`)", loaded(1, "int-job", true)), js());
        assertEquals(1, requests("InterstitialAd.load int-job"));
        assertEquals(2, AppActivity.getAdAllCount(1, "int-job"));
        assertTrue(AppActivity.checkAd(1, "int-job"));
    }

    @Test
    public void rewardedPlaysRewardsThenLoadsOneReplacement() {
        // The rewarded flow matches the interstitial one, with the reward callback sent between
        // the revenue (10000 micros) and the dismissal.
        AppActivity.loadAd(2, "rew-job", "", 1);
        idle();
        assertEquals(asList(loaded(2, "rew-job", true)), js());
        assertEquals(REWARD, AppActivity.getAdClassName(2, "rew-job"));

        clearLogs();
        assertTrue(AppActivity.showAd(2, "rew-job", ""));
        assertFalse(AppActivity.showAd(2, "rew-job", ""));
        idle();
        String tail = "(2, `rew-job`, `" + REWARD + "`)";
        assertEquals(asList(AD + "adShowedFullScreenContentCallback" + tail, AD + "adImpressionCallback" + tail,
                AD + "adRevenueCallback(`AdMob Network`, 10000, `USD`, `rew-job`, `REWARDED`, 1)",
                AD + "adUserEarnedRewardCallback(2, `rew-job`)",
                AD + "adDismissedFullScreenContentCallback(2, `rew-job`)", loaded(2, "rew-job", true)), js());
        assertEquals(1, AppActivity.getAdAllCount(2, "rew-job"));
        assertTrue(AppActivity.checkAd(2, "rew-job"));
    }

    /** Both pools: loads in flight count, failed loads stop counting, and checkAd refills to the highest count asked. */
    @Test
    public void poolsTopUpToACountThatOnlyGrows() {
        for (int type : new int[] {1, 2}) {
            AppActivity.loadAd(type, "", "", 1);
            // Counts asked in order are 1, 3 and 2. getAdAllCount includes loads in flight and
            // reports 3, the highest count asked.
            AppActivity.loadAd(type, "", "", 3);
            AppActivity.loadAd(type, "", "", 2);
            assertEquals(3, AppActivity.getAdAllCount(type, ""));
            idle();
            // Loads with an empty id all fail; the failed loads stop counting, so the count falls
            // to 0 and three failure scripts are sent.
            assertEquals(0, AppActivity.getAdAllCount(type, ""));
            assertEquals(3, frequency(js(), loaded(type, "", false)));

            AppActivity.loadAd(type, "", "", 1);
            assertEquals(1, AppActivity.getAdAllCount(type, ""));
            idle();
            // checkAd finds nothing ready and starts loads up to 3, the highest count asked
            // before, so the count reads 3 before those loads finish.
            assertFalse(AppActivity.checkAd(type, ""));
            assertEquals(3, AppActivity.getAdAllCount(type, ""));
            assertFalse(AppActivity.showAd(type, "", ""));

            String id = "pool-" + type;
            // A count of 0 starts no load. The checkAd that follows starts one load, so the count
            // becomes 1 and that ad is ready after idle().
            AppActivity.loadAd(type, id, "", 0);
            assertEquals(0, AppActivity.getAdAllCount(type, id));
            assertFalse(AppActivity.checkAd(type, id));
            assertEquals(1, AppActivity.getAdAllCount(type, id));
            idle();
            assertTrue(AppActivity.checkAd(type, id));
            // Clearing here keeps the second ad type's frequency check to its own failure scripts.
            clearLogs();
        }
    }

    @Test
    public void failedShowDropsTheAdAndLoadsOneReplacement() throws Exception {
        AppActivity.loadAd(1, "int-fail", "", 1);
        idle();
        // The only way to reach a failed show: play the pool's head from outside first.
        Field helpers = AppActivity.class.getDeclaredField("adHelpers");
        helpers.setAccessible(true);
        Object helper = ((Object[]) helpers.get(null))[1];
        Field map = InterstitialAdHelper.class.getDeclaredField("map");
        map.setAccessible(true);
        Object item = ((Map<?, ?>) map.get(helper)).get("int-fail");
        Field list = item.getClass().getDeclaredField("adList");
        list.setAccessible(true);
        InterstitialAd head = (InterstitialAd) ((List<?>) list.get(item)).get(0);
        // The empty callback replaces the helper's own, so this outside show sends no script.
        // clearLogs() then drops its log lines.
        head.setFullScreenContentCallback(new FullScreenContentCallback() {
        });
        head.show(activity);
        idle();
        clearLogs();

        assertTrue(AppActivity.showAd(1, "int-fail", ""));
        idle();
        // A failed show sends no class-name argument. The helper drops the failed ad and loads one
        // replacement, which showAd then plays.
        assertEquals(asList(AD + "adFailedToShowFullScreenContentCallback(1, `int-fail`)",
                loaded(1, "int-fail", true)), js());
        assertEquals(1, AppActivity.getAdAllCount(1, "int-fail"));
        assertTrue(AppActivity.showAd(1, "int-fail", ""));
    }

    @Test
    public void adMobStartsMarksTheTestDeviceAndOpensTheTestSuite() {
        // Log tags are matched exactly, so "Admob" and "MobileAds" are separate lists.
        assertTrue(logs("Admob").contains("MobileAds onInitializationComplete"));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-admob");
        // The registered id matches the device's ANDROID_ID set just above, so the next load logs
        // isTestDevice true. After another id is registered, the next load logs false.
        AdMobHelper.registerTestDevice("dev-admob");
        AppActivity.loadAd(2, "rew-dev", "", 1);
        assertTrue(logs("Admob").contains("loadAd, isTestDevice: true"));
        AdMobHelper.registerTestDevice("another-device");
        AppActivity.loadAd(2, "rew-dev2", "", 1);
        assertTrue(logs("Admob").contains("loadAd, isTestDevice: false"));

        AdMobHelper.launchAdMobTestSuite();
        // The test suite is opened from the running activity.
        assertEquals(asList("Mediation Test Suite opened from " + activity), logs("MediationTestSuite"));
    }
}
