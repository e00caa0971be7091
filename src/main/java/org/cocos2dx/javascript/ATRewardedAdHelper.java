/*
 * Keeps one rewarded video ad per ad id for the game layer and forwards its events into the game's
 * JavaScript. loadAd creates or reloads a map entry keyed by adid; the entry builds its
 * ATRewardVideoAd and listener once and reuses them. checkAd and showAd go through checkAvailable,
 * which starts a load when nothing is ready. bPlaying links show to the close and play-failed
 * callbacks. Besides load, click, impression and dismissal calls, onReward sends a separate
 * earned-reward call, and play start sends both the impression and the showed callbacks before
 * preloading the next ad.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.util.HashMap;
import java.util.Map;

public class ATRewardedAdHelper implements IAdHelper {
    private static final String TAG = "AnyThinkSDK";

    /**
     * Entries keyed by ad id, added only by loadAd; the other public methods return false, 0 or
     * "unknown" for an id not loaded first.
     */
    private Map<String, AdItem> map;

    private static class AdItem
    {
        private ATRewardVideoAd atRewardVideoAd;

        private final String TAG = "AnyThinkSDK";
        /**
         * Set true in show and cleared in onRewardedVideoAdClosed or onRewardedVideoAdPlayFailed.
         * While true, load and show do nothing.
         */
        private boolean bPlaying;
        private String className;

        /**
         * Starting the load in the constructor means creating an entry is itself a load request.
         */
        public AdItem(AppActivity activity, int type, String adid, int count)
        {
            atRewardVideoAd = null;
            bPlaying = false;
            className = "";
            load(activity, type, adid);
        }

        /**
         * Returns true only when not playing and the SDK reports an ad ready. A missing ad
         * triggers load first; its result arrives later through onRewardedVideoAdLoaded or
         * onRewardedVideoAdFailed.
         */
        private boolean checkAvailable(AppActivity activity, int type, String adid)
        {
            if (!atRewardVideoAd.isAdReady()) {
                load(activity, type, adid);
            }
            return !bPlaying && atRewardVideoAd != null && atRewardVideoAd.isAdReady();
        }

        private String getAdItemClassName()
        {
            return className;
        }

        /**
         * Refuses while playing or while the SDK reports a load in progress. The ad object and its
         * listener are built only on the first call; later calls reuse them and just call load.
         */
        private void load(final AppActivity activity, final int type, final String adid)
        {
            if (bPlaying) {
                Log.v(TAG, "load fail, during playing...");
                return;
            }

            if (atRewardVideoAd != null && atRewardVideoAd.checkAdStatus().isLoading()) {
                Log.v(TAG, "load fail, during loading...");
                return;
            }

            if (atRewardVideoAd == null) {
                atRewardVideoAd = new ATRewardVideoAd(activity, adid);
                atRewardVideoAd.setAdSourceStatusListener(ATSdkHelper.newAdSourceStatusListener());
                atRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Log.d(TAG, "onRewardedVideoAdLoaded");
                        AppsFlyerHelper.logEvent("at_rewarded_load_successed");
                        // Example: type 1 and adid "xyz" produce cc.vv.adData.loadAdCallback(1,
                        // `xyz`, true); a failed load sends the same call with false.
                        activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, true)", type, adid));
                    }

                    @Override
                    public void onRewardedVideoAdFailed(AdError adError) {
                        Log.d(TAG, "onRewardedVideoAdFailed:" + adError.getFullErrorInfo());
                        AppsFlyerHelper.logEvent("at_rewarded_load_failed");
                        activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", type, adid));
                    }

                    @Override
                    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onRewardedVideoAdPlayClicked");
                        AppsFlyerHelper.logEvent("at_rewarded_click");
                        // The third argument is the network firm id of the clicked ad.
                        activity.callGameJavascript(String.format("cc.vv.adData.adCLickCallback(%d, `%s`, `%s`)", type, adid, atAdInfo.getNetworkFirmId()));
                    }

                    @Override
                    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onRewardedVideoAdPlayEnd");
                    }

                    @Override
                    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                        Log.d(TAG, "onRewardedVideoAdPlayFailed:" + adError.getFullErrorInfo());
                        bPlaying = false;
                        // A failed play clears bPlaying and reports a failed show instead of a
                        // dismissal, so later loads and shows are allowed again.
                        activity.callGameJavascript(String.format("cc.vv.adData.adFailedToShowFullScreenContentCallback(%d, `%s`)", type, adid));
                    }

                    @Override
                    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onRewardedVideoAdClosed");
                        // bPlaying is cleared here, or by a failed play that brings no close event.
                        bPlaying = false;
                        activity.callGameJavascript(String.format("cc.vv.adData.adDismissedFullScreenContentCallback(%d, `%s`)", type, adid));

                    }

                    @Override
                    public void onReward(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onReward");
                        // The reward arrives as its own call, separate from the close callback;
                        // this code does not fix the order in which the two reach the game.
                        activity.callGameJavascript(String.format("cc.vv.adData.adUserEarnedRewardCallback(%d, `%s`)", type, adid));
                    }

                    @Override
                    public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                        Log.d(TAG, "onRewardedVideoAdPlayStart");
                        AppsFlyerHelper.logEvent("at_rewarded_impression");
                        FirebaseAnalyticsHelper.logAdRevenuePaidEvent(atAdInfo.getEcpm());
                        FirebaseAnalyticsHelper.DealTaichEvent(atAdInfo);
                        // Impression and showed callbacks are both sent here, in that order, each
                        // with the network firm id, after revenue has been logged from the eCPM.
                        activity.callGameJavascript(String.format("cc.vv.adData.adImpressionCallback(%d, `%s`, `%s`)", type, adid, atAdInfo.getNetworkFirmId()));
                        activity.callGameJavascript(String.format("cc.vv.adData.adShowedFullScreenContentCallback(%d, `%s`, `%s`)", type, adid, atAdInfo.getNetworkFirmId()));
                        // Calls the SDK load directly: bPlaying is already true after show, so the
                        // outer load would return early and no next ad would be requested.
                        atRewardVideoAd.load();//预加载下一条广告
                        AppsFlyerHelper.logEvent("at_rewarded_load");
                    }
                });
            }
            // Reached for a new object and for a reused one that is neither playing nor loading.
            atRewardVideoAd.load();
            AppsFlyerHelper.logEvent("at_rewarded_load");
        }

        /**
         * Returns true only when a ready ad was asked to show. bPlaying is set first so later
         * calls are refused until close or a failed play.
         */
        private boolean show(final AppActivity activity, final int type, final String adid, final String scenario)
        {
            if (bPlaying) {
                Log.d(TAG, "The ad was playing.");
                return false;
            }
            if (atRewardVideoAd == null) {
                Log.d(TAG, "The atRewardVideoAd is null.");
                return false;
            }
            Log.d(TAG, "entryAdScenario: " + scenario);

            // The scenario is entered before the readiness check, so it is recorded even when show
            // returns false.
            ATRewardVideoAd.entryAdScenario(adid, scenario);
            if (atRewardVideoAd.isAdReady()) {
                bPlaying = true;
                Log.d(TAG, "showAd scenarioId: " + scenario);
                atRewardVideoAd.show(activity, scenario);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Always 1, since each entry holds a single ATRewardVideoAd.
         */
        private int getAllCount() {
            return 1;
        }

    }

    public ATRewardedAdHelper() {
        map = new HashMap<String, AdItem>();
    }

    public void loadAd(AppActivity activity, int type, String adid, String scenario, int count) {
        AdItem ad = map.get(adid);
        if (ad == null) {
            // A new id gets an entry whose constructor loads; a known id is reloaded, subject to
            // the playing and loading guards.
            map.put(adid, new AdItem(activity,type, adid,count));
        } else {
            ad.load(activity,type, adid);
        }
    }

    public boolean checkAd(AppActivity activity, int type, String adid) {
        AdItem ad = map.get(adid);
        if (ad == null) {
            Log.d(TAG, String.format("ad %d %s not loaded", type, adid));
            return false;
        }
        // checkAvailable may start a load as a side effect; the result is logged before it is
        // returned.
        boolean bOk = ad.checkAvailable(activity, type, adid);
        Log.d(TAG, "checkAd " + bOk);
        return bOk;
    }

    public boolean showAd(AppActivity activity, final int type, String adid, String scenario) {
        AdItem ad = map.get(adid);
        if (ad == null) {
            Log.d(TAG, String.format("ad %d %s not loaded", type, adid));
            return false;
        }
        if (ad.checkAvailable(activity, type, adid)) {
            // The result depends only on checkAvailable, which already required not playing and
            // ready, the same conditions show tests; show's own return value is not read.
            ad.show(activity, type, adid, scenario);
            return true;
        } else {
            Log.d(TAG, String.format("ad %d %s not available", type, adid));
            return false;
        }
    }

    /**
     * Returns 0 for an unregistered id, otherwise the entry's count of 1.
     */
    public int getAdAllCount(AppActivity activity, String adid) {
        AdItem ad = map.get(adid);
        if (ad == null) {
            Log.d(TAG, String.format("ad %s not loaded", adid));
            return 0;
        }
        return ad.getAllCount();
    }

    /**
     * Returns "unknown" for an unregistered id, otherwise the entry's className.
     */
    public String getAdClassName(AppActivity activity, int type, String adid) {
        AdItem ad = map.get(adid);
        if (ad == null) {
            Log.d(TAG, String.format("ad %d %s not loaded", type, adid));
            return "unknown";
        }
        return ad.getAdItemClassName();
    }

    public void clearAdMap() {
    }

    public void closeAd(AppActivity activity, int type, String adid, boolean bCloseAll) {
    }
}
