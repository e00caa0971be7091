/*
 * Starts the game's SDK helpers in onCreate and stores them, along with this activity, in static
 * fields, so the static entry points the game's JS calls can reach them. Each ad call uses adType
 * as an index into a table of six ad helpers, and the call runs with the stored activity. Results
 * go back to the game as script text through callGameJavascript. That method queues the script on
 * the GL thread unless told the caller is already there. onActivityResult sends the store's
 * update-screen answers to InAppUpdateHelper. Every static entry point depends on fields that
 * onCreate sets, so none of them works before onCreate has run.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's activity: starts every SDK helper, and holds the static methods that the game's JS
 * calls. Answers go back to the JS through callGameJavascript.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    /**
     * Set in onCreate and passed to every helper by the static entry points. A later instance of
     * the activity replaces it.
     */
    public static AppActivity context;

    /**
     * Request codes of the update screens. onActivityResult forwards only these two codes, so an
     * answer to any other request of the activity never reaches the update helper.
     */
    public static final int activityResultCodeForGooglePlayUpdateImmediate = 10001;
    public static final int activityResultCodeForGooglePlayUpdateFlexible = 10002;

    // adType values the game passes; each picks one of adHelpers.
    public static final int AD_TYPE_ADMOB_BANNER = 0;
    public static final int AD_TYPE_ADMOB_INTERSTITIAL = 1;
    public static final int AD_TYPE_ADMOB_REWARDED = 2;
    /**
     * Values 3 to 5 select the AT helpers. Each value is an index into adHelpers, so it must stay
     * in step with that array's order.
     */
    public static final int AD_TYPE_TOPON_BANNER = 3;
    public static final int AD_TYPE_TOPON_INTERSTITIAL = 4;
    public static final int AD_TYPE_TOPON_REWARDED = 5;

    /**
     * Indexed by the AD_TYPE constants. For example, loadAd(4, ...) reaches
     * ATInterstitialAdHelper.
     */
    private static IAdHelper[] adHelpers;
    private static ATInterstitialAutoAdHelper atInterstitialAutoAdHelper;
    private static ATRewardedAutoAdHelper atRewardedAutoAdHelper;
    private static DeviceHelper deviceHelper;
    private static NetworkHelper networkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        context = this;

        SentryHelper.getInstance(this).init();
        AdMobHelper.init(this);
        ATSdkHelper.init(this);
        MintegralHelper.init(this);
        FacebookHelper.init(this);
        // Firebase first: AppsFlyerHelper.logEvent also logs to Firebase.
        FirebaseAnalyticsHelper.init(this);
        AppsFlyerHelper.init(this);

        // The element order must match the constants: 0 BannerAdHelper, 1 InterstitialAdHelper, 2
        // RewardedAdHelper, then the AT banner, interstitial and rewarded helpers at 3, 4 and 5.
        adHelpers = new IAdHelper[] {
                new BannerAdHelper(), new InterstitialAdHelper(), new RewardedAdHelper(),
                new ATBannerAdHelper(), new ATInterstitialAdHelper(), new ATRewardedAdHelper()
        };
        // The auto-ad helpers are not in adHelpers. They are reached only through
        // showATInterstitialAutoAd and showATRewardedAutoAd.
        atInterstitialAutoAdHelper = new ATInterstitialAutoAdHelper();
        atInterstitialAutoAdHelper.init(this);
        atRewardedAutoAdHelper = new ATRewardedAutoAdHelper();
        atRewardedAutoAdHelper.init(this);

        deviceHelper = new DeviceHelper();
        deviceHelper.init(this);
        networkHelper = new NetworkHelper();
        networkHelper.init(this);
        // Connectivity broadcasts go to networkHelper from now until onDestroy unregisters it.
        registerReceiver(networkHelper, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(networkHelper);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == activityResultCodeForGooglePlayUpdateImmediate
                || requestCode == activityResultCodeForGooglePlayUpdateFlexible) {
            // Only the two update request codes get here; the base class has already seen every
            // result.
            InAppUpdateHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Hands the script to the game's JS engine on the GL thread. */
    public void callGameJavascript(final String js) {
        callGameJavascript(js, true);
    }

    /** With onGLThread false the caller is on the GL thread already, and the script runs at once. */
    public void callGameJavascript(final String js, boolean onGLThread) {
        if (onGLThread) {
            // The script is queued, so this call returns before the script runs.
            runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(js));
        } else {
            Cocos2dxJavascriptJavaBridge.evalString(js);
        }
    }

    // Called from the game's JS.

    public static void loadAd(int adType, String adId, String scenario, int count) {
        // adType must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException. adType is
        // passed on so the helper can echo it in its callbacks, as in loadAdCallback(1, ...).
        adHelpers[adType].loadAd(context, adType, adId, scenario, count);
    }

    public static boolean showAd(int adType, String adId, String scenario) {
        return adHelpers[adType].showAd(context, adType, adId, scenario);
    }

    public static boolean checkAd(int adType, String adId) {
        return adHelpers[adType].checkAd(context, adType, adId);
    }

    public static void closeAd(int adType, String adId, boolean all) {
        adHelpers[adType].closeAd(context, adType, adId, all);
    }

    public static String getAdClassName(int adType, String adId) {
        return adHelpers[adType].getAdClassName(context, adType, adId);
    }

    public static int getAdAllCount(int adType, String adId) {
        // Unlike the other ad calls, this one does not pass adType on to the helper.
        return adHelpers[adType].getAdAllCount(context, adId);
    }

    public static void showATInterstitialAutoAd(String placementId) {
        atInterstitialAutoAdHelper.show(context, placementId);
    }

    public static void showATRewardedAutoAd(String placementId) {
        atRewardedAutoAdHelper.show(context, placementId);
    }

    public static String getDeviceInfo() {
        return deviceHelper.getDeviceInfo();
    }

    public static void initNetworkTypeOnClientStart() {
        networkHelper.initNetworkTypeOnClientStart();
    }
}
