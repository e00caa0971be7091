/*
 * Keeps one interstitial ad per ad id for the game layer and reports each ad event back into the
 * game's JavaScript. loadAd creates or reuses a map entry keyed by adid; the entry builds its
 * ATInterstitial and listener once, then reloads it on demand. showAd and checkAd both go through
 * checkAvailable, which starts a new load when nothing is ready, so a readiness check can also
 * trigger loading. The per-entry bPlaying flag ties show to the close and video-error callbacks.
 * Load results, clicks, impressions, shows and dismissals reach the game as cc.vv.adData calls
 * carrying the type and adid.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;

import java.util.HashMap;
import java.util.Map;

public class ATInterstitialAdHelper implements IAdHelper {
    private static final String TAG = "AnyThinkSDK";

    /**
     * Entries keyed by ad id. Only loadAd adds one, so every other public method returns a
     * fallback ("unknown", false or 0) for an id that was not loaded first.
     */
    private Map<String, AdItem> map;

    /**
     * bPlaying is set true in show and cleared in onInterstitialAdClose or
     * onInterstitialAdVideoError. While it is true, both load and show refuse to act.
     */
    private static class AdItem {
        private ATInterstitial atInterstitial;

        private final String TAG = "AnyThinkSDK";
        private boolean bPlaying;
        private String className;

        /**
         * The constructor starts the first load at once, so adding an entry to the map also begins
         * loading.
         */
        public AdItem(AppActivity activity, int type, String adid, int count) {
            atInterstitial = null;
            bPlaying = false;
            className = "";
            load(activity, type, adid);
        }

        /**
         * Returns true only when no ad is playing and the SDK reports one ready. When none is
         * ready it first calls load, whose outcome arrives later through onInterstitialAdLoaded or
         * onInterstitialAdLoadFail.
         */
        private boolean checkAvailable(AppActivity activity, int type, String adid) {
            if (!atInterstitial.isAdReady()) {
                load(activity, type, adid);
            }
            return !bPlaying && atInterstitial != null && atInterstitial.isAdReady();
        }

        private String getAdItemClassName() {
            return className;
        }

        /**
         * Skips while playing or while the SDK reports a load in progress, so repeated calls do
         * not stack requests. On first use it builds the ATInterstitial and attaches the listener;
         * later calls reuse that object and only call load again.
         */
        private void load(final AppActivity activity, final int type, final String adid) {
            if (bPlaying) {
                Log.v(TAG, "load fail, during playing...");
                return;
            }
            if (atInterstitial != null && atInterstitial.checkAdStatus().isLoading()) {
                Log.v(TAG, "load fail, during loading...");
                return;
            }
            if (atInterstitial == null) {
                atInterstitial = new ATInterstitial(activity, adid);
                atInterstitial.setAdSourceStatusListener(ATSdkHelper.newAdSourceStatusListener());
                atInterstitial.setAdListener(new ATInterstitialListener() {
                    @Override
                    public void onInterstitialAdLoaded() {
                        Log.d(TAG, "onInterstitialAdLoaded");
                        AppsFlyerHelper.logEvent("at_interstitial_load_successed");
                        // Example: type 2 and adid "abc" produce cc.vv.adData.loadAdCallback(2,
                        // `abc`, true); the adid sits inside backquotes, so the script receives it
                        // as a template string.
                        activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, true)", type, adid));
                    }

                    @Override
                    public void onInterstitialAdLoadFail(AdError adError) {
                        Log.e(TAG, "onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
                        AppsFlyerHelper.logEvent("at_interstitial_load_failed");
                        activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", type, adid));
                    }

                    @Override
                    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onInterstitialAdClicked");
                        AppsFlyerHelper.logEvent("at_interstitial_click");
                        // The network firm id from ATAdInfo is passed as the third argument, the
                        // same value the impression and show callbacks pass.
                        activity.callGameJavascript(String.format("cc.vv.adData.adCLickCallback(%d, `%s`, `%s`)", type, adid, atAdInfo.getNetworkFirmId()));
                    }

                    @Override
                    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onInterstitialAdShow");
                        AppsFlyerHelper.logEvent("at_interstitial_impression");
                        // Revenue is logged from the shown ad's eCPM on each impression, before
                        // the game is told.
                        FirebaseAnalyticsHelper.logAdRevenuePaidEvent(atAdInfo.getEcpm());
                        FirebaseAnalyticsHelper.DealTaichEvent(atAdInfo);
                        activity.callGameJavascript(String.format("cc.vv.adData.adImpressionCallback(%d, `%s`, `%s`)", type, adid, atAdInfo.getNetworkFirmId()));
                    }

                    @Override
                    public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onInterstitialAdClose");
                        // Clearing the flag here, or on a video error that brings no close event,
                        // ends the playing state.
                        bPlaying = false;
                        activity.callGameJavascript(String.format("cc.vv.adData.adDismissedFullScreenContentCallback(%d, `%s`)", type, adid));
                    }

                    @Override
                    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onInterstitialAdVideoStart");
                        activity.callGameJavascript(String.format("cc.vv.adData.adShowedFullScreenContentCallback(%d, `%s`, `%s`)", type, adid, atAdInfo.getNetworkFirmId()));
                        // Calls the SDK load directly instead of the outer load: bPlaying was set
                        // true by show, so the outer load would return early and no next ad would
                        // be requested.
                        atInterstitial.load();//预加载下一条广告
                        AppsFlyerHelper.logEvent("at_interstitial_load");
                    }

                    @Override
                    public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onInterstitialAdVideoEnd");
                    }

                    @Override
                    public void onInterstitialAdVideoError(AdError adError) {
                        Log.e(TAG, "onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                        bPlaying = false;
                        // A video error reports a failed show to the game rather than a dismissal.
                        activity.callGameJavascript(String.format("cc.vv.adData.adFailedToShowFullScreenContentCallback(%d, `%s`)", type, adid));
                    }
                });
            }
            // Reached both for a newly built object and for a reused one that is neither playing
            // nor loading.
            atInterstitial.load();
            AppsFlyerHelper.logEvent("at_interstitial_load");
        }

        /**
         * Returns true only when the SDK had an ad ready and was asked to show it. entryAdScenario
         * runs before the readiness check, so the scenario is entered even when nothing is shown.
         */
        private boolean show(final AppActivity activity, final int type, final String adid, final String scenario) {
            if (bPlaying) {
                Log.d(TAG, "The ad was playing.");
                return false;
            }
            if (atInterstitial == null) {
                Log.d(TAG, "The atInterstitial is null.");
                return false;
            }
            Log.d(TAG, "entryAdScenario: " + scenario);
            ATInterstitial.entryAdScenario(adid, scenario);
            if (atInterstitial.isAdReady()) {
                // Set before the SDK show so any load, check or show arriving while the ad is on
                // screen is refused until close or video error.
                bPlaying = true;
                Log.d(TAG, "showAd scenarioId: " + scenario);
                atInterstitial.show(activity, scenario);
                return true;
            }
            return false;
        }

        /**
         * Always 1, since each entry holds a single ATInterstitial.
         */
        private int getAllCount() {
            return 1;
        }
    }

    public ATInterstitialAdHelper() {
        map = new HashMap<String, AdItem>();
    }

    /**
     * Returns "unknown" for an ad id loadAd has not registered; otherwise the entry's className.
     */
    public String getAdClassName(AppActivity activity, int type, String adid)
    {
        AdItem ad = map.get(adid);
        if (ad == null) {
            Log.d(TAG, String.format("ad %d %s not loaded", type, adid));
            return "unknown";
        }
        return ad.getAdItemClassName();
    }

    /**
     * Through checkAvailable, this check may start a load as a side effect.
     */
    public boolean checkAd(AppActivity activity, int type, String adid) {
        AdItem ad = map.get(adid);
        if (ad == null) {
            Log.d(TAG, String.format("ad %d %s not loaded", type, adid));
            return false;
        }
        return ad.checkAvailable(activity, type, adid);
    }

    public void loadAd(AppActivity activity, int type, String adid, String scenario, int count) {
        AdItem ad = map.get(adid);
        if (ad == null) {
            // The first request for an id creates the entry, whose constructor loads; later
            // requests reload the existing entry, subject to its playing and loading guards.
            map.put(adid, new AdItem(activity,type, adid,count));
        } else {
            ad.load(activity,type, adid);
        }
    }

    /**
     * Returns show's own result, so false comes back when the ad was not ready, was already
     * playing or the id is unknown.
     */
    public boolean showAd(AppActivity activity, final int type, String adid, String scenario) {
        boolean ret = false;

        AdItem ad = map.get(adid);
        if (ad == null) {
            Log.d(TAG, String.format("ad %d %s not loaded", type, adid));
            return false;
        }
        // checkAvailable may start a load when no ad is ready; show runs only when it reported
        // one.
        if (ad.checkAvailable(activity, type, adid)) {
            ret = ad.show(activity, type, adid, scenario);
        } else {
            Log.d(TAG, String.format("ad %d %s not available", type, adid));
        }

        return ret;
    }

    /**
     * Returns 0 for an unregistered id, otherwise the entry's count of 1.
     */
    public int getAdAllCount(AppActivity activity, String adid)
    {
        AdItem ad = map.get(adid);
        if (ad == null) {
            Log.d(TAG, String.format("ad %s not loaded", adid));
            return 0;
        }
        return ad.getAllCount();
    }

    public void clearAdMap() {
    }

    public void closeAd(AppActivity activity, int type, String adid, boolean bCloseAll) {
    }
}
