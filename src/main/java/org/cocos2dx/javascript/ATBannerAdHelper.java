/*
 * Manages AnyThink banner views for the game, keyed by unit id. Views still loading live in
 * loadingMap and loaded views live in map. loadAd first closes every other unit, then calls
 * initView, which builds a view docked at the bottom of the window's decor view, registers it in
 * loadingMap and starts the load. The listener moves the view into map on success or removes it on
 * failure, and each of these outcomes is reported to the game's JavaScript through cc.vv.adData
 * callbacks. closeAd detaches and destroys views and reports them to the game as failed loads.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ATBannerAdHelper implements IAdHelper {

    private static final String TAG = "AnyThinkSDK";
    /**
     * Views created by initView whose load has not reported back yet. The map is null until the
     * first loadAd call.
     */
    Map<String, ATBannerView> loadingMap;
    /**
     * Views that reported onBannerLoaded. checkAd and showAd read only this map, so a unit that is
     * still loading counts as not loaded.
     */
    Map<String, ATBannerView> map;

    @Override
    public void loadAd(AppActivity activity, int type, String unitId, String scenarioId, int count) {
        if (loadingMap == null) {
            loadingMap = new HashMap<>();
        }
        if (map == null) {
            map = new HashMap<>();
        }
        // Only one banner is kept at a time: close every other unit first
        for (String id: new ArrayList<>(loadingMap.keySet())) {
            if (!Objects.equals(id, unitId)) {
                closeAd(activity, type, id, false);
            }
        }
        for (String id: new ArrayList<>(map.keySet())) {
            if (!Objects.equals(id, unitId)) {
                closeAd(activity, type, id, false);
            }
        }
        // A unit that is already loading or loaded is left alone, so repeated calls for the same
        // id do not stack views or restart the load.
        if (loadingMap.get(unitId) == null && map.get(unitId) == null) {
            initView(activity, type, unitId, scenarioId);
            // initView must run first because it is what puts the view into loadingMap; without it
            // this get returns null.
            loadingMap.get(unitId).loadAd();
            AppsFlyerHelper.logEvent("at_banner_load");
        }
    }

    @Override
    public boolean checkAd(AppActivity activity, int type, String unitId) {
        // Returns true only when unitId has reached map, that is, when its load succeeded and it
        // has not been closed since.
        if (map == null) {
            return false;
        }
        if (map.get(unitId) == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean showAd(AppActivity activity, int type, String unitId, String scenarioId) {
        // The view is never attached here. It returns true only when the unit is in map and the
        // view has no parent; otherwise it logs the reason and returns false.
        ATBannerView banner = map == null ? null : map.get(unitId);
        if (banner == null) {
            Log.v(TAG, String.format("ad %d %s not loaded", type, unitId));
            return false;
        }
        if (banner.getParent() != null) {
            Log.v(TAG, "banner had shown");
            return false;
        }
        return true;
    }

    @Override
    public void clearAdMap() {

    }

    @Override
    public void closeAd(AppActivity activity, int type, String unitId, boolean bCloseAll) {
        // With bCloseAll every unit in both maps is removed. Otherwise only unitId is removed.
        // Each removal reports a failed load of the removed id to the game.
        if (bCloseAll) {
            // Key sets are copied before the loop because removeAd deletes entries from the same
            // maps.
            if (loadingMap != null) {
                for (String id : new ArrayList<>(loadingMap.keySet())) {
                    removeAd(activity, type, id);
                    activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", type, id));
                }
            }
            if (map != null) {
                for (String id : new ArrayList<>(map.keySet())) {
                    removeAd(activity, type, id);
                    activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", type, id));
                }
            }
        }
        else {
            // An unknown unitId still sends the false callback, since removeAd quietly skips ids
            // it does not hold.
            removeAd(activity, type, unitId);
            activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", type, unitId));
        }
    }

    /**
     * Detaches and destroys the view and removes the unit from both maps. Unknown ids and null
     * maps are ignored.
     */
    private void removeAd(AppActivity activity, int type, String unitId) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (loadingMap != null) {
            if (loadingMap.get(unitId) != null) {
                decor.removeView(loadingMap.get(unitId));
                loadingMap.get(unitId).destroy();
                loadingMap.remove(unitId);
            }
        }
        if (map != null) {
            if (map.get(unitId) != null) {
                decor.removeView(map.get(unitId));
                map.get(unitId).destroy();
                map.remove(unitId);
            }
        }
    }

    /**
     * Always returns 0, whatever the unit.
     */
    @Override
    public int getAdAllCount(AppActivity activity, String unitId) {
        return 0;
    }

    @Override
    public String getAdClassName(AppActivity activity, int type, String unitId) {
        return "unknown";
    }

    /**
     * Builds the view, sizes and attaches it, wires the listener, then registers it in loadingMap.
     * loadingMap must already exist, and map must too before onBannerLoaded fires; loadAd creates
     * both.
     */
    public void initView(final AppActivity activity, final int type, final String unitId, String scenarioId) {
        final ATBannerView bannerView = new ATBannerView(activity);
        bannerView.setPlacementId(unitId);
        bannerView.setAdSourceStatusListener(ATSdkHelper.newAdSourceStatusListener());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The banner spans the full screen width, with a height of width / 6.4 truncated to an
        // int. For example, a 1080 px wide screen gives 1080 / 6.4 = 168.75, so 168 px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / 6.4f));
        lp.gravity = Gravity.BOTTOM;
        bannerView.setLayoutParams(lp);
        decor.addView(bannerView, lp);

        bannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                Log.d(TAG, "onBannerLoaded");
                AppsFlyerHelper.logEvent("at_banner_load_successed");
                // The view moves from loadingMap to map only when map has no entry for the unit.
                // The true callback is sent in either case.
                if (map.get(unitId) == null) {
                    map.put(unitId, loadingMap.get(unitId));
                    loadingMap.remove(unitId);
                }
                activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, true)", type, unitId));
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.e(TAG, "onBannerFailed:" + adError.getFullErrorInfo());
                AppsFlyerHelper.logEvent("at_banner_load_failed");
                // Detaching and destroying the failed view and dropping the unit from both maps
                // lets the next loadAd create a new view for it.
                removeAd(activity, type, unitId);
                activity.callGameJavascript(String.format("cc.vv.adData.loadAdCallback(%d, `%s`, false)", type, unitId));

            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                Log.d(TAG, "onBannerClicked");
                AppsFlyerHelper.logEvent("at_banner_click");
                activity.callGameJavascript(String.format("cc.vv.adData.adCLickCallback(%d, `%s`, `%s`)", type, unitId, atAdInfo.getNetworkFirmId()));
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                Log.d(TAG, "onBannerShow");
                AppsFlyerHelper.logEvent("at_banner_impression");
                // Impressions go to AppsFlyer, to FirebaseAnalyticsHelper and to the game. The
                // game receives the impression callback before the showed-content callback.
                FirebaseAnalyticsHelper.DealTaichEvent(atAdInfo);
                activity.callGameJavascript(String.format("cc.vv.adData.adImpressionCallback(%d, `%s`, `%s`)", type, unitId, atAdInfo.getNetworkFirmId()));
                activity.callGameJavascript(String.format("cc.vv.adData.adShowedFullScreenContentCallback(%d, `%s`)", type, unitId));
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                Log.d(TAG, "onBannerClose");
                activity.callGameJavascript(String.format("cc.vv.adData.adDismissedFullScreenContentCallback(%d, `%s`)", type, unitId));
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                Log.d(TAG, "onBannerAutoRefreshed");
                // An auto-refresh counts as a new impression for AppsFlyer and the game, but it
                // sends no showed-content callback.
                AppsFlyerHelper.logEvent("at_banner_impression");
                activity.callGameJavascript(String.format("cc.vv.adData.adImpressionCallback(%d, `%s`, `%s`)", type, unitId, atAdInfo.getNetworkFirmId()));
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                // A failed auto-refresh is only logged. The view stays in its map and the game is
                // not told.
                Log.e(TAG, "onBannerAutoRefreshFail:" + adError.getFullErrorInfo());
            }
        });

        // Passes the computed banner width and height to the SDK as local extras under key_width
        // and key_height.
        Map<String, Object> localmap = new HashMap<>();
        localmap.put("key_width", lp.width);
        localmap.put("key_height", lp.height);

        Log.d(TAG, "screen width: " + activity.getResources().getDisplayMetrics().widthPixels);
        Log.d(TAG, "screen height: " + activity.getResources().getDisplayMetrics().heightPixels);
        Log.d(TAG, "banner width: " + lp.width);
        Log.d(TAG, "banner height: " + lp.height);

        bannerView.setLocalExtra(localmap);
        bannerView.setScenario(scenarioId);
        Log.d(TAG, "ATBannerAdHelper setScenario: " + scenarioId);
        // Registration comes last, and loadAd reads this entry right after initView returns to
        // start the load.
        loadingMap.put(unitId, bannerView);
    }
}
