/*
 * Drives AppActivity's TopOn ad entry points and checks what reaches the game, the log and the
 * screen. Each test starts the app afresh after resetting ATSDK's static consent level. It then
 * calls loadAd, checkAd, showAd and closeAd with type 3 for banners, 4 for interstitials and 5 for
 * rewarded ads, as the test names pair them. Answers arrive on the main looper, so asserts follow
 * idle(). js() gives the scripts sent to the game, and logs(tag) gives the log lines under a tag.
 * Banners are found as ATBannerView children of the window's decor view.
 */
package org.cocos2dx.javascript;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATSDK;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** TopOn: start-up and the EU consent check, banner, interstitial, rewarded and auto-load ads. */
public class TopOnTest extends GameTestBase {
    /**
     * SDK matches the tag that ATSDK and ATBannerView log under, and FB collects the analytics
     * events.
     */
    private static final String AT = "AnyThinkSDK", SDK = "TopOnSDK", FB = "FirebaseAnalytics";
    private static final String DIALOG = "showGdprAuth: consent dialog shown";
    /**
     * The 0.004 is the revenue of one impression: the ads served carry an eCPM of 4.0, and
     * ATAdInfo divides that by 1000.
     */
    private static final String TAICHI = "logEvent Ad_Impression_Revenue {currency=USD, value=0.004}";
    private static final String NO_PLACEMENT = "code: no_placement, desc: the placement id is empty";

    /** The consent level is static in the stand-in: each start-up begins with none given. */
    @Before
    @Override
    public void startApp() {
        // This runs before super.startApp so that the EU check made at start-up sees no consent.
        // The level is a static field that an earlier test may have changed.
        ATSDK.setGDPRUploadDataLevel(null, 2);
        super.startApp();
    }

    /**
     * Keeps only the ad-source callbacks from the AT log, in their order.
     */
    private static List<String> sourceLogs() {
        List<String> out = new ArrayList<>();
        for (String m : logs(AT)) {
            if (m.startsWith("onAdSource")) {
                out.add(m);
            }
        }
        return out;
    }

    /**
     * The banner is expected as a direct child of the decor view, so a closed banner drops out of
     * this list.
     */
    private List<View> banners() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ATBannerView) {
                out.add(decor.getChildAt(i));
            }
        }
        return out;
    }

    private static String loaded(int type, String id, boolean ok) {
        // For example, loaded(3, "tb-one", true) gives cc.vv.adData.loadAdCallback(3, `tb-one`,
        // true): the id is backquoted and the flag is printed as true or false.
        return String.format("cc.vv.adData.loadAdCallback(%d, `%s`, %b)", type, id, ok);
    }

    @Test
    public void startUpStartsTheSdkWithAppIdAndKeyAndAsksForEuTraffic() {
        // At start-up the default locale's country is not in ATSDK's EU list, so the check answers
        // false and no consent dialog shows.
        assertTrue(logs(SDK).contains("init appId=topon-app-id appKey=topon-app-key"));
        assertTrue(logs(AT).contains("checkIsEuTraffic onResultCallback:false"));
        assertFalse(logs(SDK).contains(DIALOG));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void euTrafficShowsTheConsentDialogOnlyWhileConsentIsUnknown() {
        // fr-rFR gives the country FR, an EU member, and with the level still at 2 (unknown) the
        // dialog is shown.
        assertTrue(logs(AT).contains("checkIsEuTraffic onResultCallback:true"));
        assertTrue(logs(SDK).contains(DIALOG));

        // With consent given at level 0, the check still answers EU but the dialog must stay
        // hidden.
        ATSDK.setGDPRUploadDataLevel(activity, 0);
        clearLogs();
        ATSdkHelper.init(activity);
        idle();
        assertTrue(logs(AT).contains("checkIsEuTraffic onResultCallback:true"));
        assertFalse(logs(SDK).contains(DIALOG));

        ATSDK.setGDPRUploadDataLevel(activity, 2);
        // The locale "fr" names no country, so ATSDK answers onErrorCallback instead. Even with
        // unknown consent the dialog stays hidden, so showing it needs both an EU result and level
        // 2.
        RuntimeEnvironment.setQualifiers("fr");
        clearLogs();
        ATSdkHelper.init(activity);
        idle();
        assertTrue(logs(AT).contains("checkIsEuTraffic onErrorCallback:the device locale names no country"));
        assertFalse(logs(SDK).contains(DIALOG));
    }

    @Test
    public void bannerLoadsAtTheBottomReportsItsImpressionAndCloses() {
        clearLogs();
        AppActivity.loadAd(3, "tb-one", "sc", 1);
        // The view is already added here, before idle(), while the load is still in flight.
        View banner = banners().get(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(width, lp.width);
        // The height is the width divided by 6.4, truncated, so a 320-pixel width gives 50.
        assertEquals((int) (width / 6.4f), lp.height);
        idle();
        // When the load answers, the banner is already attached, so the impression (firm id 99)
        // and the showed callback follow the load report at once.
        assertEquals(asList(loaded(3, "tb-one", true),
                "cc.vv.adData.adImpressionCallback(3, `tb-one`, `99`)",
                "cc.vv.adData.adShowedFullScreenContentCallback(3, `tb-one`)"), js());
        assertEquals(asList("onAdSourceAttempt", "onAdSourceLoadFilled"), sourceLogs());
        assertTrue(logs(FB).contains(TAICHI));
        assertTrue(AppActivity.checkAd(3, "tb-one"));
        assertFalse(AppActivity.showAd(3, "tb-one", "sc")); // on screen already

        clearLogs();
        AppActivity.closeAd(3, "tb-one", false);
        idle();
        // Closing detaches the view and frees the id, and the game gets a false load report for
        // it.
        assertNull(banner.getParent());
        assertFalse(AppActivity.checkAd(3, "tb-one"));
        assertEquals(asList(loaded(3, "tb-one", false)), js());
    }

    @Test
    public void bannerCloseAllReportsTheRemovedId() {
        AppActivity.loadAd(3, "tb-all", "sc", 1);
        idle();
        clearLogs();
        // With the last argument true, every banner goes whatever id is passed, and the report
        // names the removed id, not "tb-other".
        AppActivity.closeAd(3, "tb-other", true);
        idle();
        assertEquals(asList(loaded(3, "tb-all", false)), js());
        assertTrue(banners().isEmpty());
    }

    @Test
    public void bannerLoadIsAskedOnce() {
        AppActivity.loadAd(3, "tb-twice", "sc", 1);
        // A second call for the same id while the first is in flight must not reach ATBannerView,
        // so only one loadAd line appears.
        AppActivity.loadAd(3, "tb-twice", "sc", 1);
        idle();
        assertEquals(1, logs(SDK).stream().filter("ATBannerView.loadAd placementId=tb-twice"::equals).count());
        assertEquals(loaded(3, "tb-twice", true), js().get(0));
        // One load gives three scripts (loaded, impression and showed); a second load would add
        // more.
        assertEquals(3, js().size());
    }

    @Test
    public void bannerFailedLoadReportsFalseAndLeavesNoView() {
        assertFalse(AppActivity.showAd(3, "", "sc")); // before any load
        clearLogs();
        // An empty placement id fails the load, so the source log ends in the no_placement error
        // and no view stays behind.
        AppActivity.loadAd(3, "", "sc", 1);
        idle();
        assertEquals(asList(loaded(3, "", false)), js());
        assertEquals(asList("onAdSourceAttempt", "onAdSourceLoadFail:" + NO_PLACEMENT), sourceLogs());
        assertFalse(AppActivity.checkAd(3, ""));
        assertTrue(banners().isEmpty());
    }

    /** Loads, checks and shows a full-screen ad through; returns the scripts of the show. */
    private List<String> loadAndShow(int type, String id) {
        clearLogs();
        // The load gets an empty scenario, while the show passes "sc-" plus the id, which the
        // SDK's show line must echo.
        AppActivity.loadAd(type, id, "", 1);
        idle();
        assertEquals(asList(loaded(type, id, true)), js());
        assertEquals(asList("onAdSourceAttempt", "onAdSourceLoadFilled"), sourceLogs());
        assertTrue(AppActivity.checkAd(type, id));
        clearLogs();
        // showAd returns true when the ad was ready and the show began; its callbacks come after
        // idle().
        assertTrue(AppActivity.showAd(type, id, "sc-" + id));
        idle();
        assertTrue(logs(SDK).stream().anyMatch(m -> m.endsWith(".show placementId=" + id + " scenario=sc-" + id)));
        assertTrue(logs(FB).contains("logEvent ad_impression {currency=USD, value=0.004}"));
        assertTrue(logs(FB).contains(TAICHI));
        // After dismissal the app loads the next ad, so the unit is ready again and the last
        // script is that ad's load report.
        assertTrue(AppActivity.checkAd(type, id)); // the next one preloaded
        return js();
    }

    @Test
    public void interstitialLoadsShowsWithScenarioAndPreloadsTheNext() {
        // For an interstitial the order is impression, showed, dismissed, then the load report of
        // the preloaded next ad.
        assertEquals(asList("cc.vv.adData.adImpressionCallback(4, `ti-show`, `99`)",
                "cc.vv.adData.adShowedFullScreenContentCallback(4, `ti-show`, `99`)",
                "cc.vv.adData.adDismissedFullScreenContentCallback(4, `ti-show`)",
                loaded(4, "ti-show", true)), loadAndShow(4, "ti-show"));
    }

    @Test
    public void rewardedLoadsShowsRewardsAndPreloadsTheNext() {
        // A rewarded ad adds the reward callback between showed and dismissed.
        assertEquals(asList("cc.vv.adData.adImpressionCallback(5, `tr-show`, `99`)",
                "cc.vv.adData.adShowedFullScreenContentCallback(5, `tr-show`, `99`)",
                "cc.vv.adData.adUserEarnedRewardCallback(5, `tr-show`)",
                "cc.vv.adData.adDismissedFullScreenContentCallback(5, `tr-show`)",
                loaded(5, "tr-show", true)), loadAndShow(5, "tr-show"));
    }

    @Test
    public void fullScreenGuardsUnknownIdLoadingPlayingAndRetry() {
        for (int type : new int[] {4, 5}) {
            String id = "tg-" + type;
            // An id that was never loaded is neither ready nor showable.
            assertFalse(AppActivity.checkAd(type, id));
            assertFalse(AppActivity.showAd(type, id, "sc"));

            clearLogs();
            AppActivity.loadAd(type, id, "", 1);
            // A second load while the first is pending is refused with a log line, and the ad is
            // not ready until the load answers.
            AppActivity.loadAd(type, id, "", 1);
            assertTrue(logs(AT).contains("load fail, during loading..."));
            assertFalse(AppActivity.checkAd(type, id));
            idle();
            // Only the first load reports, so there is exactly one loaded script.
            assertEquals(asList(loaded(type, id, true)), js());

            assertTrue(AppActivity.showAd(type, id, "sc"));
            // Running a single main-looper task starts the show but does not end it, which leaves
            // the ad playing.
            shadowOf(Looper.getMainLooper()).runOneTask(); // the ad is on screen
            clearLogs();
            AppActivity.loadAd(type, id, "", 1);
            // A load during play is refused with only that line logged, and the playing ad can be
            // neither shown nor counted as ready.
            assertEquals(asList("load fail, during playing..."), logs(AT));
            assertFalse(AppActivity.showAd(type, id, "sc"));
            assertFalse(AppActivity.checkAd(type, id));
            idle();
            // Once the show finishes and the next ad has loaded, the unit is ready again.
            assertTrue(AppActivity.checkAd(type, id));

            AppActivity.loadAd(type, "", "", 1);
            idle();
            clearLogs();
            // checkAd on a unit that is not ready starts another load, whose failure is reported
            // once after idle().
            assertFalse(AppActivity.checkAd(type, "")); // not ready: loads again
            idle();
            assertEquals(asList(loaded(type, "", false)), js());
            // The retry's source log is an attempt followed by a fail, so index 1 is the failure.
            assertTrue(sourceLogs().get(1).endsWith(NO_PLACEMENT));
        }
    }

    @Test
    public void fullScreenPlayFailureFreesTheUnitAndTellsTheGame() {
        for (int type : new int[] {4, 5}) {
            String id = "tf-" + type;
            AppActivity.loadAd(type, id, "", 1);
            idle();
            activity.finish(); // the SDK cannot play on a finishing activity
            clearLogs();
            // showAd still returns true because the ad was ready; the failure arrives as a
            // callback after idle().
            assertTrue(AppActivity.showAd(type, id, "sc"));
            idle();
            // The failure is the only script: there is no dismissal and no new load report.
            assertEquals(asList(String.format("cc.vv.adData.adFailedToShowFullScreenContentCallback(%d, `%s`)", type, id)), js());
            // The failed show leaves the unit ready, so the game can try the show again.
            assertTrue(AppActivity.checkAd(type, id));
        }
    }

    @Test
    public void autoAdsRegisterAtStartAndShowOnlyReadyPlacements() {
        // Both auto-ad kinds register the same two placements at start-up.
        assertTrue(logs(SDK).contains("ATInterstitialAutoAd.init placementIds=[placementId1, placementId2]"));
        assertTrue(logs(SDK).contains("ATRewardVideoAutoAd.init placementIds=[placementId1, placementId2]"));
        clearLogs();
        AppActivity.showATInterstitialAutoAd("placementId1");
        // The first show of placementId1 used up its ad, so this call shows nothing.
        AppActivity.showATInterstitialAutoAd("placementId1"); // not ready until reloaded
        AppActivity.showATRewardedAutoAd("placementId2");
        AppActivity.showATRewardedAutoAd("tau-unregistered");
        idle();
        // The show callbacks come first, in call order, and then each auto kind reports its
        // reload; the unregistered id adds nothing.
        assertEquals(asList("onInterstitialAdShow", "onInterstitialAdVideoStart", "onInterstitialAdVideoEnd",
                "onInterstitialAdClose", "onRewardedVideoAdPlayStart", "onReward", "onRewardedVideoAdPlayEnd",
                "onRewardedVideoAdClosed", "onInterstitialAutoLoaded", "onRewardVideoAutoLoaded"), logs(AT));
        // Auto ads report only to the log, never to the game's scripts.
        assertTrue(js().isEmpty());
        clearLogs();
        AppActivity.showATInterstitialAutoAd("placementId1"); // reloaded after its show
        idle();
        assertTrue(logs(AT).contains("onInterstitialAdShow"));
    }
}
