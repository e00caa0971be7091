/*
 * Keeps a pool of preloaded Google Mobile Ads interstitials for each ad unit name and shows them
 * when the game's JavaScript layer asks. The outer helper maps each ad name to an AdItem, which is
 * created on the first loadAd call. Later show, check and count queries go through that item and
 * answer "not loaded" while it doesn't exist. Each AdItem keeps its loaded ads plus pending
 * requests topped up to a target size and shows the oldest ad first. After a dismissal or a failed
 * show it drops that ad and requests one replacement. Load, screen, click, impression and revenue
 * events go to AppsFlyer logging and back to JavaScript through AppActivity.callGameJavascript.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialAdHelper implements IAdHelper {
    private final String TAG = "Admob";
    /**
     * Keyed by ad unit name. Entries are only ever added, by loadAd, so a name keeps its AdItem
     * and its target size for the life of this helper.
     */
    private Map<String, AdItem> map = new HashMap<>();

    @Override
    public boolean showAd(AppActivity context, int facePosType, String adName, String scenarioId) {
        AdItem adItem = map.get(adName);
        if (adItem == null) {
            Log.d(TAG, String.format("ad %d %s not loaded", facePosType, adName));
            return false;
        } else {
            // checkAvailable starts top-up loads before it answers, so even a call that ends in
            // "not available" can issue new requests. When an ad is available, the result comes
            // straight from show.
            if (adItem.checkAvailable(context, facePosType, adName)) {
                return adItem.show(context, facePosType, adName);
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
            // The constructor issues the first loads, so a new name starts requesting ads at once.
            adItem = new AdItem(context, facePosType, adName, count);
            map.put(adName, adItem);
        } else {
            // For a known name this can only raise the target size and request the shortfall. A
            // smaller count never lowers the target.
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
            return adItem.checkAvailable(context, facePosType, adName);
        }
    }

    @Override
    public String getAdClassName(AppActivity context, int facePosType, String adName) {
        AdItem adItem = map.get(adName);
        if (adItem == null) {
            Log.d(TAG, String.format("ad %d %s not loaded", facePosType, adName));
            return "unknown";
        } else {
            // Reports the mediation adapter of the most recently loaded ad for this name. That is
            // not necessarily the ad that will be shown next.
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
            // Counts loaded ads plus requests still pending, so it can exceed the number of ads
            // that are ready to show.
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
     * awaiting a callback, and maxCount is the target for their sum. bPlaying blocks a second show
     * until the current ad closes or fails.
     */
    private static class AdItem {
        private final String TAG = "Admob";
        private List<InterstitialAd> adList;
        private int maxCount = 1;
        private boolean bPlaying = false;
        private int loadingCount = 0;
        private String className = "";

        /**
         * A count of 0 or 1 leaves the target at 1. With count 0, loadAll requests nothing here,
         * and the first checkAvailable later tops the pool up to one.
         */
        public AdItem(AppActivity context, int facePosType, String adName, int count) {
            if (count > 1) {
                maxCount = count;
            }
            this.adList = new ArrayList<InterstitialAd>();
            loadAll(context, facePosType, adName, count);
        }

        private boolean checkAvailable(AppActivity context, int facePosType, String adName) {
            // Refills toward maxCount on every check. For example, maxCount 2 with one loaded ad
            // and none pending requests one more, then returns true because an ad is already in
            // the list.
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
            // Pending requests count against the target, so repeated calls while loads are in
            // flight don't multiply requests. For example, count 3 with one loaded and two pending
            // gives 3 - 3 = 0 new loads. A negative result loads nothing.
            int needLoadCount = count - getAllCount();
            if (needLoadCount > 0) {
                for (int i = 0; i < needLoadCount; i++) {
                    load(context, facePosType, adName);
                }
            }
        }

        private void load(final AppActivity context, final int facePosType, final String adName) {
            // Incremented before the request so that getAllCount includes it immediately. Each of
            // the two load callbacks decrements it once.
            loadingCount++;
            InterstitialAd.load(context, adName, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(final InterstitialAd interstitialAd) {
                    Log.d(TAG, "onAdLoaded");
                    Log.d(TAG, "InterstitialAd adapter class name: " + interstitialAd.getResponseInfo().getMediationAdapterClassName());
                    // A shared field, overwritten by whichever request finishes loading last.
                    className = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                    AppsFlyerHelper.logEvent("interstitial_load_successed");
                    // The revenue listener is attached per ad at load time. Inside it, the local
                    // className shadows the field and holds the ad source name rather than the
                    // adapter class name.
                    interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            Log.d(TAG, "onPaidEvent");
                            long valueMicros = adValue.getValueMicros();
                            String currencyCode = adValue.getCurrencyCode();
                            int type = adValue.getPrecisionType();
                            String unitAdId = interstitialAd.getAdUnitId();
                            String className = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();

                            AppsFlyerHelper.logAdPaidEvent("interstitial_paid", valueMicros, type, className);
                            // Values are passed into a JavaScript call as text. Strings sit inside
                            // backtick literals, while valueMicros and the precision type appear
                            // as bare integers.
                            String callFun = String.format("cc.vv.adData.adRevenueCallback(`%s`, %d, `%s`, `%s`, `%s`, %d)",
                                    className,
                                    valueMicros,
                                    currencyCode,
                                    unitAdId,
                                    AppsFlyerAdNetworkEventType.INTERSTITIAL.toString(),
                                    type
                            );
                            context.callGameJavascript(callFun);
                        }
                    });
                    // The ad moves from pending to loaded before the success call to JavaScript is
                    // made.
                    loadingCount--;
                    adList.add(interstitialAd);
                    String callFun = String.format("cc.vv.adData.loadAdCallback(%d, `%s`, true)", facePosType, adName);
                    context.callGameJavascript(callFun);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e(TAG, "onAdFailedToLoad");
                    Log.e(TAG, loadAdError.toString());
                    AppsFlyerHelper.logEvent("interstitial_load_failed");
                    // A failed load is only reported and not retried here. The shortfall is made
                    // up by the next checkAvailable or loadAd call.
                    loadingCount--;
                    String callFun = String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", facePosType, adName);
                    context.callGameJavascript(callFun);
                }
            });
            // Logged as soon as the request is issued, whatever its outcome turns out to be.
            AppsFlyerHelper.logEvent("interstitial_load");
        }

        private boolean show(final AppActivity context, final int facePosType, final String adName) {
            // Repeats the two conditions that checkAvailable already tests, so show refuses on its
            // own to start a second ad or to read from an empty list.
            if (bPlaying) {
                Log.d(TAG, "The ad was playing.");
                return false;
            }

            if (adList.size() == 0) {
                Log.d(TAG, "The adList is empty.");
                return false;
            }

            // Set before showing so that any check in between sees the pool as busy. Only the
            // dismiss and failed-to-show callbacks clear it.
            bPlaying = true;
            // The oldest loaded ad is shown. It stays in the list while on screen, and because new
            // loads append to the end, index 0 is still this ad when removeAd runs.
            final InterstitialAd mInterstitialAd = adList.get(0);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    Log.d(TAG, "The ad was clicked.");
                    AppsFlyerHelper.logEvent("interstitial_click");
                    String callFun = String.format("cc.vv.adData.adCLickCallback(%d, `%s`, `%s`)", facePosType, adName, mInterstitialAd.getResponseInfo().getMediationAdapterClassName());
                    context.callGameJavascript(callFun);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "The ad was dismissed.");
                    String callFun = String.format("cc.vv.adData.adDismissedFullScreenContentCallback(%d, `%s`)", facePosType, adName);
                    context.callGameJavascript(callFun);
                    // Clears the busy flag, drops the shown ad and requests exactly one
                    // replacement whatever maxCount is. Any larger gap is refilled by the next
                    // checkAvailable.
                    bPlaying = false;
                    removeAd();
                    load(context, facePosType, adName);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e(TAG, "The ad failed to show.");
                    Log.e(TAG, adError.toString());
                    String callFun = String.format("cc.vv.adData.adFailedToShowFullScreenContentCallback(%d, `%s`)", facePosType, adName);
                    context.callGameJavascript(callFun);
                    // Same recovery as after a dismissal: the failed ad is discarded, not shown
                    // again.
                    bPlaying = false;
                    removeAd();
                    load(context, facePosType, adName);
                }

                @Override
                public void onAdImpression() {
                    Log.d(TAG, "The ad impression occurred.");
                    AppsFlyerHelper.logEvent("interstitial_impression");
                    String callFun = String.format("cc.vv.adData.adImpressionCallback(%d, `%s`, `%s`)", facePosType, adName, mInterstitialAd.getResponseInfo().getMediationAdapterClassName());
                    context.callGameJavascript(callFun);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "The ad was shown.");
                    String callFun = String.format("cc.vv.adData.adShowedFullScreenContentCallback(%d, `%s`, `%s`)", facePosType, adName, mInterstitialAd.getResponseInfo().getMediationAdapterClassName());
                    context.callGameJavascript(callFun);
                }
            });
            mInterstitialAd.show(context);
            // True means the show was started, not that it succeeded. The outcome arrives through
            // the callbacks set above.
            return true;
        }


        /**
         * Removes the head of the list only when there is one and it is non-null. An empty list is
         * left as it is.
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
