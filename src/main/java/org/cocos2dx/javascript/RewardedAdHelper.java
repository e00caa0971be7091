/*
 * Keeps a pool of preloaded Google Mobile Ads rewarded ads for each ad unit name and shows them
 * for the game's JavaScript layer. The outer helper creates an AdItem for a name on the first
 * loadAd and routes show, check and count queries to it, answering "not loaded" until then. Each
 * AdItem keeps its loaded ads plus pending requests at a target size, shows the oldest ad first,
 * and on dismissal or a failed show discards it and requests one more. Load outcomes, screen
 * events, reward grants and paid revenue are logged to AppsFlyer and passed back to JavaScript
 * through AppActivity.callGameJavascript.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdNetworkEventType;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardedAdHelper implements IAdHelper {
    private final String TAG = "Admob";
    /**
     * Keyed by ad unit name. Entries are only added, by loadAd, so a name keeps its AdItem and its
     * target size from then on.
     */
    private Map<String, AdItem> map = new HashMap<>();

    @Override
    public boolean showAd(AppActivity context, int facePosType, String adName, String scenarioId) {
        AdItem adItem = map.get(adName);
        if (adItem == null) {
            Log.d(TAG, String.format("ad %d %s not loaded", facePosType, adName));
            return false;
        } else {
            // checkAvailable refills the pool and confirms that an ad is loaded and none is
            // playing. Those are the only conditions under which show returns early, so reporting
            // true here matches a show that has started.
            if (adItem.checkAvailable(context, facePosType, adName)) {
                adItem.show(context, facePosType, adName);
                return true;
            } else {
                Log.d(TAG, String.format("ad %d %s not available", facePosType, adName));
                return false;
            }
        }
    }

    @Override
    public void loadAd(AppActivity context, int facePosType, String adName, String scenarioId, int count) {
        AdItem adItem = map.get(adName);
        if (adItem == null) {
            adItem = new AdItem(context, facePosType, adName, count);
            map.put(adName, adItem);
        } else {
            // For a known name this can only raise the target size and request the shortfall. A
            // smaller count leaves the target unchanged.
            adItem.loadAll(context, facePosType, adName, count);
        }
    }

    @Override
    public boolean checkAd(AppActivity context, int facePosType, String adName) {
        AdItem adItem = map.get(adName);
        if (adItem == null) {
            Log.d(TAG, String.format("ad %d %s not loaded", facePosType, adName));
            return false;
        } else {
            // Asking also triggers top-up loads, exactly as showAd does.
            boolean ret = adItem.checkAvailable(context, facePosType, adName);
            Log.d(TAG, "checkAd " + ret);
            return ret;
        }
    }

    @Override
    public String getAdClassName(AppActivity context, int facePosType, String adName) {
        AdItem adItem = map.get(adName);
        if (adItem == null) {
            Log.d(TAG, String.format("ad %d %s not loaded", facePosType, adName));
            return "unknown";
        } else {
            // Reports the adapter of the most recently loaded ad, which need not be the one shown
            // next.
            return adItem.getAdItemClassName();
        }
    }

    @Override
    public int getAdAllCount(AppActivity context, String adName) {
        AdItem adItem = map.get(adName);
        if (adItem == null) {
            Log.d(TAG, String.format("ad %s not loaded", adName));
            return 0;
        } else {
            // Loaded ads plus pending requests, so it can exceed the number of ads that are ready.
            return adItem.getAllCount();
        }
    }


    @Override
    public void clearAdMap() {

    }

    @Override
    public void closeAd(AppActivity context, int facePosType, String adName, boolean bCloseAll) {

    }


    /**
     * Pool for one ad unit. adList holds loaded ads in load order, loadingCount counts requests
     * awaiting a callback, and maxCount is the target for their sum. bPlaying stays true from show
     * until the dismiss or failed-to-show callback.
     */
    private static class AdItem {
        private final String TAG = "Admob";
        private List<RewardedAd> adList;
        private int maxCount = 1;
        private boolean bPlaying = false;
        private int loadingCount = 0;
        private String className = "";

        /**
         * A count of 0 or 1 keeps the target at 1. With count 0 nothing is requested here, and the
         * first checkAvailable later requests one ad.
         */
        public AdItem(AppActivity context, int facePosType, String adName, int count) {
            if (count > 1) {
                maxCount = count;
            }
            this.adList = new ArrayList<RewardedAd>();
            loadAll(context, facePosType, adName, count);
        }

        private boolean checkAvailable(AppActivity context, int facePosType, String adName) {
            // Refills toward maxCount on every check. For example, maxCount 3 with one loaded and
            // one pending requests one more and returns true, while an empty list with requests in
            // flight returns false.
            loadAll(context, facePosType, adName, this.maxCount);
            if (bPlaying || adList.size() <= 0) {
                return false;
            } else {
                return true;
            }
        }

        private String getAdItemClassName() {
            return this.className;
        }

        private int getAllCount() {
            return adList.size() + loadingCount;
        }

        private void loadAll(AppActivity context, int facePosType, String adName, int count) {
            if (count > this.maxCount) {
                this.maxCount = count;
            }
            // Pending requests count against the target, so repeated calls don't duplicate
            // in-flight loads. For example, count 2 with none loaded and two pending gives 2 - 2 =
            // 0 new loads. A negative shortfall loads nothing.
            int needLoadCount = count - getAllCount();
            if (needLoadCount > 0) {
                for (int i = 0; i < needLoadCount; i++) {
                    load(context, facePosType, adName);
                }
            }
        }

        private void load(final AppActivity context, final int facePosType, final String adName) {
            // Incremented before the request so that getAllCount includes it at once. Each load
            // callback decrements it once.
            loadingCount++;
            AdRequest adRequest = new AdRequest.Builder().build();
            // isTestDevice is only logged. The request is built with default settings.
            Log.d(TAG, "loadAd, isTestDevice: " + adRequest.isTestDevice(context));
            Log.d(TAG, adName);
            RewardedAd.load(context, adName,
                    adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(final RewardedAd rewardedAd) {
                    Log.d(TAG, "Ad was loaded." + adList.size());
                    Log.d(TAG, "RewardedAd adapter class name: " + rewardedAd.getResponseInfo().getMediationAdapterClassName());
                    // A shared field, overwritten by whichever load finishes last.
                    className = rewardedAd.getResponseInfo().getMediationAdapterClassName();

                    AppsFlyerHelper.logEvent("rewarded_load_successed");
                    rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            Log.d(TAG, "onPaidEvent");
                            long valueMicros = adValue.getValueMicros();
                            String currencyCode = adValue.getCurrencyCode();
                            int type = adValue.getPrecisionType();
                            String unitAdId = rewardedAd.getAdUnitId();
                            // This local className shadows the field and holds the ad source name,
                            // not the adapter class name, before it is sent to AppsFlyer and
                            // JavaScript.
                            String className = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();

                            AppsFlyerHelper.logAdPaidEvent("rewarded_paid", valueMicros, type, className);
                            // Strings are placed inside backtick literals of the JavaScript call,
                            // while valueMicros and the precision type are written as bare
                            // integers.
                            String callFun = String.format("cc.vv.adData.adRevenueCallback(`%s`, %d, `%s`, `%s`, `%s`, %d)",
                                    className,
                                    valueMicros,
                                    currencyCode,
                                    unitAdId,
                                    AppsFlyerAdNetworkEventType.REWARDED.toString(),
                                    type
                            );
                            context.callGameJavascript(callFun);
                        }
                    });
                    // The ad moves from pending to loaded before JavaScript is told that the load
                    // succeeded.
                    loadingCount--;
                    adList.add(rewardedAd);
                    String callFun = String.format("cc.vv.adData.loadAdCallback(%d, `%s`, true)", facePosType, adName);
                    context.callGameJavascript(callFun);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e(TAG, "Ad failed to load." + adList.size());
                    Log.e(TAG, loadAdError.getMessage());
                    AppsFlyerHelper.logEvent("rewarded_load_failed");
                    // A failed load is reported but not retried here. The next checkAvailable or
                    // loadAd call makes up the shortfall.
                    loadingCount--;
                    String callFun = String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", facePosType, adName);
                    context.callGameJavascript(callFun);
                }
            });
            AppsFlyerHelper.logEvent("rewarded_load");
        }

        private void show(final AppActivity context, final int facePosType, final String adName) {
            if (bPlaying) {
                Log.d(TAG, "The ad was playing.");
                return;
            }

            if (adList.size() == 0) {
                Log.d(TAG, "The adList is empty.");
                return;
            }

            // Marks the pool busy before showing so that checks made meanwhile return false. It is
            // cleared only in the dismiss and failed-to-show callbacks.
            bPlaying = true;
            // The oldest ad is shown and stays at index 0 while on screen, because new loads
            // append to the end. removeAd therefore removes this ad.
            final RewardedAd rewardedAd = adList.get(0);
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    Log.d(TAG, "The ad was clicked.");
                    AppsFlyerHelper.logEvent("rewarded_click");
                    String callFun = String.format("cc.vv.adData.adCLickCallback(%d, `%s`, `%s`)", facePosType, adName, rewardedAd.getResponseInfo().getMediationAdapterClassName());
                    context.callGameJavascript(callFun);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.");
                    String callFun = String.format("cc.vv.adData.adDismissedFullScreenContentCallback(%d, `%s`)", facePosType, adName);
                    context.callGameJavascript(callFun);
                    // Clears the busy flag, discards the shown ad and requests a single
                    // replacement whatever maxCount is. Any larger gap is refilled by the next
                    // checkAvailable.
                    bPlaying = false;
                    removeAd();
                    //继续准备下一个播放
                    load(context, facePosType, adName);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e(TAG, "Ad failed to show.");
                    Log.e(TAG, adError.toString());
                    String callFun = String.format("cc.vv.adData.adFailedToShowFullScreenContentCallback(%d, `%s`)", facePosType, adName);
                    context.callGameJavascript(callFun);
                    // The failed ad is dropped rather than offered again, then replaced the same
                    // way as after a dismissal.
                    bPlaying = false;
                    removeAd();
                    //继续准备下一个播放
                    load(context, facePosType, adName);
                }

                @Override
                public void onAdImpression() {
                    Log.d(TAG, "The ad impression occurred.");
                    AppsFlyerHelper.logEvent("rewarded_impression");
                    String callFun = String.format("cc.vv.adData.adImpressionCallback(%d, `%s`, `%s`)", facePosType, adName, rewardedAd.getResponseInfo().getMediationAdapterClassName());
                    context.callGameJavascript(callFun);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad was shown.");
                    String callFun = String.format("cc.vv.adData.adShowedFullScreenContentCallback(%d, `%s`, `%s`)", facePosType, adName, rewardedAd.getResponseInfo().getMediationAdapterClassName());
                    context.callGameJavascript(callFun);
                }
            });

            // The reward callback is separate from dismissal. JS receives only the position and ad
            // name, not the reward's amount or type.
            rewardedAd.show(context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(TAG, "The user earned the reward.");
                    String callFun = String.format("cc.vv.adData.adUserEarnedRewardCallback(%d, `%s`)", facePosType, adName);
                    context.callGameJavascript(callFun);
                }
            });
        }

        /**
         * Removes the head only when the list is non-empty and its first element is non-null.
         * Otherwise the list is left unchanged.
         */
        private void removeAd() {
            if (adList == null) {
                return;
            }

            if (adList.size() > 0 && adList.get(0) != null) {
                adList.remove(0);
            }
        }
    }
}
