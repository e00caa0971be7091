/*
 * Checks, after GameTestBase's setup, that onCreate started every SDK helper. It then follows
 * three joins between them: an AppsFlyer event reaching Firebase, the network type reaching the
 * game's JS, and an ad load reported through the bridge. A second test checks that destroying the
 * activity stops connectivity broadcasts from reaching the game.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.anythink.interstitial.api.ATInterstitialAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;

import io.sentry.Sentry;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start: AppActivity starts every SDK helper and joins them. */
public class AppActivityTest extends GameTestBase {

    @Test
    public void startStartsEveryHelperAndJoinsThem() {
        assertTrue(Sentry.isEnabled());
        assertTrue(logs("MobileAds").contains("initialization complete"));
        assertTrue(logs("TopOnSDK").contains("init appId=topon-app-id appKey=topon-app-key"));
        assertTrue(logs("MBridgeSDK").contains("onInitSuccess"));
        assertTrue(logs("FacebookSdk").get(0).startsWith("sdkInitialize"));
        assertTrue(logs("AppsFlyer").contains("init devKey=appsflyer-dev-key"));
        assertTrue(logs("AppsFlyer").contains("start"));
        assertEquals(1, logs("AppsFlyerAdRevenue").size());
        // Both auto-ad placements are ready straight after onCreate, with no call from the game.
        assertTrue(ATInterstitialAutoAd.isAdReady("placementId1"));
        assertTrue(ATRewardVideoAutoAd.isAdReady("placementId2"));

        // AppsFlyer events also go to Firebase.
        AppsFlyerHelper.logEvent("start_event");
        idle();
        assertTrue(logs("AppsFlyer").contains("onSuccess start_event"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent start_event {}"));

        // The network type reaches the game's JS through the bridge.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes Wi-Fi the active connected network. The game then receives type 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppActivity.initNetworkTypeOnClientStart();
        idle();
        assertTrue(js().contains("cc.vv.my.onNetworkTypeChanged(1)"));

        // An ad loads through the static methods the game calls.
        AppActivity.loadAd(AppActivity.AD_TYPE_ADMOB_INTERSTITIAL, "start-unit", "", 1);
        idle();
        assertTrue(js().contains("cc.vv.adData.loadAdCallback(1, `start-unit`, true)"));
        assertTrue(AppActivity.checkAd(AppActivity.AD_TYPE_ADMOB_INTERSTITIAL, "start-unit"));
    }

    @Test
    public void destroyUnregistersTheNetworkReceiver() {
        // A connectivity broadcast sent before destroy adds one script.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, js().size());
        // Runs the lifecycle down to onDestroy, which unregisters the receiver. The same broadcast
        // afterwards adds nothing, so the count stays at 1.
        controller.pause().stop().destroy();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, js().size());
    }
}
