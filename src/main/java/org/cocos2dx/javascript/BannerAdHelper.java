/*
 * Manages AdMob adaptive banners one unit at a time and reports their lifecycle to the game's
 * JavaScript through callGameJavascript. loadAd closes every other tracked unit, then creates a
 * view through initView, which attaches it to the bottom of the window and stores it in
 * loadingMap, and then starts the request. onAdLoaded moves the view into map, where checkAd and
 * showAd look for it. removeAd detaches, destroys and forgets a view, and closeAd pairs it with a
 * failed-load report. Both maps are created lazily by loadAd, so initView must not run before it.
 */
package org.cocos2dx.javascript;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdNetworkEventType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BannerAdHelper  implements IAdHelper{
    private final String TAG = "Admob";

    /**
     * Views whose load was requested but has not yet succeeded, keyed by ad unit id.
     */
    Map<String, AdView> loadingMap;
    /**
     * Views that finished loading, keyed by ad unit id. Because initView refuses a unit found in
     * either map, a unit sits in at most one of the two.
     */
    Map<String, AdView> map;

    public void initView(AppActivity activity, int adType, String unitId) {
        // Returns silently when the unit is already loading or loaded. Both maps are dereferenced
        // here, so loadAd must have created them.
        if ((loadingMap.get(unitId) != null) || (map.get(unitId) != null)) {
            return ;
        }

        final AdView adView = new AdView(activity);
        adView.setAdSize(getAdSize(activity));
        adView.setAdUnitId(unitId);

        // The view goes onto the window's decor view at the bottom as soon as it is created,
        // before its ad has loaded.
        ViewGroup mainLayout = (ViewGroup)activity.getWindow().getDecorView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        mainLayout.addView(adView, lp);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked");
                AppsFlyerHelper.logEvent("banner_click");
                // The unit id is placed inside backticks as a JavaScript template literal, and
                // adType as a decimal integer.
                activity.callGameJavascript(String.format("cc.vv.adData.adCLickCallback(%d, `%s`)", adType, unitId));
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed");
                activity.callGameJavascript(String.format("cc.vv.adData.adDismissedFullScreenContentCallback(%d, `%s`)", adType, unitId));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e(TAG, "onAdFailedToLoad");
                Log.e(TAG, loadAdError.toString());
                AppsFlyerHelper.logEvent("banner_load_failed");

                // Detaching and destroying the failed view and forgetting the id in both maps lets
                // a later loadAd create a fresh view for this unit.
                removeAd(activity, adType, unitId);
                // Sent after removeAd so the game sees the unit as gone.
                activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", adType, unitId));
            }

            @Override
            public void onAdImpression() {
                final String js = String.format("cc.vv.adData.adImpressionCallback(%d, `%s`)", adType, unitId);
                Log.d(TAG, "onAdImpression");
                AppsFlyerHelper.logEvent("banner_impression");
                activity.callGameJavascript(js);
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded");
                Log.d(TAG, "Banner adapter class name: " + adView.getResponseInfo().getMediationAdapterClassName());
                AppsFlyerHelper.logEvent("banner_load_successed");
                // Registered on each successful load. It reads the ad source name from the loaded
                // response at the moment a payment is reported.
                adView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        Log.d(TAG, "onPaidEvent");
                        long valueMicros = adValue.getValueMicros();
                        String currencyCode = adValue.getCurrencyCode();
                        int precisionType = adValue.getPrecisionType();
                        // Shadows the outer unitId but holds the same id that initView set on the
                        // view.
                        String unitId = adView.getAdUnitId();
                        String adSourceName = adView.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();

                        AppsFlyerHelper.logAdPaidEvent("banner_paid", valueMicros, precisionType, adSourceName);
                        // Arguments in order: ad source, micros, currency code, unit id, the
                        // BANNER type name and precision type.
                        activity.callGameJavascript(String.format("cc.vv.adData.adRevenueCallback(`%s`, %d, `%s`, `%s`, `%s`, %d)", adSourceName, valueMicros, currencyCode, unitId, AppsFlyerAdNetworkEventType.BANNER.toString(), precisionType));
                    }
                });

                // Moves the view only on the first load. If a later onAdLoaded fires while the
                // unit is already in map, the entry stays as it is.
                if (map.get(unitId) == null) {
                    map.put(unitId, loadingMap.get(unitId));
                    loadingMap.remove(unitId);
                }

                // Reported on every onAdLoaded, including any later ones for the same view.
                activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, true)", adType, unitId));
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened");
                activity.callGameJavascript(String.format("cc.vv.adData.adShowedFullScreenContentCallback(%d, `%s`)", adType, unitId));
            }
        });

        loadingMap.put(unitId, adView);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive size, e.g. 1080 px at density
     * 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize(AppActivity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Here, an adaptive banner ad size is returned.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Only loaded units count; a unit still in loadingMap returns false.
     */
    public boolean checkAd(AppActivity activity, int adType, String unitId) {
        if (map == null) {
            return false;
        }

        return map.get(unitId) != null;
    }

    public boolean showAd(AppActivity activity, int adType, String unitId, String scene) {

        AdView adView = map == null ? null : map.get(unitId);
        if (adView == null) {
            Log.v(TAG, String.format("ad %d %s not loaded", adType, unitId));
            return false;
        } else {

            // initView already attaches each new view, so a view still in the hierarchy is
            // reported as shown and is not added again.
            if (adView.getParent() != null) {
                Log.v(TAG, "banner had shown");
                return false;
            }
            ViewGroup mainLayout = (ViewGroup)activity.getWindow().getDecorView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            mainLayout.addView(adView, lp);

            return true;
        }
    }

    public void loadAd(AppActivity activity, int adType, String unitId, String scene, int chapterid) {
        if (loadingMap == null) {
            loadingMap = new HashMap<>();
        }

        if (map == null) {
            map = new HashMap<>();
        }

        // Close every other banner before loading this one
        for(String key : new ArrayList<>(loadingMap.keySet())) {
            if (!key.equals(unitId)) {
                closeAd(activity, adType, key, false);
            }
        }

        for(String key : new ArrayList<>(map.keySet())) {
            if (!key.equals(unitId)) {
                closeAd(activity, adType, key, false);
            }
        }

        // A repeat request for a unit that is already loading or loaded ends here, with no new
        // request and no callback to the game.
        if ((loadingMap.get(unitId) != null) || (map.get(unitId) != null)) {
            return ;
        }


        initView(activity, adType, unitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.d(TAG, "loadAd, isTestDevice: " + adRequest.isTestDevice(activity));

        // initView has just stored the view in loadingMap, so this lookup is not null.
        loadingMap.get(unitId).loadAd(adRequest);
        AppsFlyerHelper.logEvent("banner_load");
    }

    /**
     * Detaches and destroys the view and forgets the unit in whichever map holds it. An unknown id
     * does nothing.
     */
    private void removeAd(AppActivity activity, int adType, String unitId) {
        // If this activity already contains an ad view, then remove it from the view hierarchy.

        ViewGroup mainLayout = (ViewGroup)activity.getWindow().getDecorView();
        // The view is removed from the layout before destroy, and both maps are checked because
        // the id may be in either.
        if (loadingMap != null && loadingMap.get(unitId) != null) {
            mainLayout.removeView(loadingMap.get(unitId));
            loadingMap.get(unitId).destroy();
            loadingMap.remove(unitId);
        }

        if (map != null && map.get(unitId) != null) {
            mainLayout.removeView(map.get(unitId));
            map.get(unitId).destroy();
            map.remove(unitId);
        }
    }

    /**
     * With clean set, every tracked banner is removed. Otherwise only unitId is removed. Each
     * removal reports a failed load of the removed unit to the game, so the game treats it as not
     * loaded.
     */
    public void closeAd(AppActivity activity, int adType, String unitId, boolean clean) {
        // With clean set, unitId is ignored. The keys are copied because removeAd deletes them
        // during the loop.
        if (clean) {
            if (loadingMap != null) {
                for(String key : new ArrayList<>(loadingMap.keySet())) {
                    removeAd(activity, adType, key);
                    activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", adType, key));
                }
            }

            if (map != null) {
                for(String key : new ArrayList<>(map.keySet())) {
                    removeAd(activity, adType, key);
                    activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", adType, key));
                }
            }

        } else {
            // Reports a failed load even when unitId was not tracked, since removeAd does nothing
            // for an unknown id.
            removeAd(activity, adType, unitId);
            activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", adType, unitId));
        }
    }

    public void clearAdMap() {

    }
    public int getAdAllCount(AppActivity activity, String unitId) { return 0; }
    public String getAdClassName(AppActivity activity, int adType, String unitId) { return "unknown"; }
}
