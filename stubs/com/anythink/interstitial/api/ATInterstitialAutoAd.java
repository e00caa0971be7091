/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): auto-loaded
 * interstitials. init registers placements and loads each later on the main looper (an empty or
 * null id fails); show plays a ready one through and loads it again. State is static, and init
 * replaces what an earlier init registered. Logs under the tag "TopOnSDK".
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInNetwork;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ATInterstitialAutoAd {
    private static final String TAG = "TopOnSDK";
    /** Placements of the current init that hold a ready ad. */
    private static Set<String> ready = new HashSet<>();
    private static ATInterstitialAutoLoadListener loadListener;

    private ATInterstitialAutoAd() {
    }

    public static void init(Context context, String[] placementIds, ATInterstitialAutoLoadListener listener) {
        Log.d(TAG, "ATInterstitialAutoAd.init placementIds=" + Arrays.toString(placementIds));
        ready = new HashSet<>();
        loadListener = listener;
        for (String placementId : placementIds) {
            load(placementId);
        }
    }

    /** Loads into the registration current now; an answer after a later init goes to the old one. */
    private static void load(final String placementId) {
        Log.d(TAG, "ATInterstitialAutoAd load placementId=" + placementId);
        final Set<String> registry = ready;
        final ATInterstitialAutoLoadListener listener = loadListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = StandInNetwork.fill(placementId, null, null);
            if (error != null) {
                listener.onInterstitialAutoLoadFail(placementId, error);
            } else {
                registry.add(placementId);
                listener.onInterstitialAutoLoaded(placementId);
            }
        });
    }

    public static boolean isAdReady(String placementId) {
        return ready.contains(placementId);
    }

    /**
     * Posts show, video start, video end, close and then a new load of the placement, one message
     * each. A placement with no ready ad gets onInterstitialAdVideoError instead.
     */
    public static void show(Activity activity, final String placementId, final ATInterstitialAutoEventListener listener) {
        Log.d(TAG, "ATInterstitialAutoAd.show placementId=" + placementId);
        Handler main = new Handler(Looper.getMainLooper());
        if (!ready.remove(placementId)) {
            AdError error = new AdError("not_ready", "no ad is ready to show");
            main.post(() -> listener.onInterstitialAdVideoError(error));
            return;
        }
        ATAdInfo info = ATAdInfo.standIn(placementId, null);
        main.post(() -> listener.onInterstitialAdShow(info));
        main.post(() -> listener.onInterstitialAdVideoStart(info));
        main.post(() -> listener.onInterstitialAdVideoEnd(info));
        main.post(() -> listener.onInterstitialAdClose(info));
        main.post(() -> load(placementId));
    }
}
