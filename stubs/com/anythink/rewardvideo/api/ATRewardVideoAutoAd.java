/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): auto-loaded rewarded
 * videos. init registers placements and loads each later on the main looper (an empty or null id
 * fails); show plays a ready one through, reward included, and loads it again. State is static,
 * and init replaces what an earlier init registered. Logs under the tag "TopOnSDK".
 */
package com.anythink.rewardvideo.api;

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

public final class ATRewardVideoAutoAd {
    private static final String TAG = "TopOnSDK";
    /** Placements of the current init that hold a ready ad. */
    private static Set<String> ready = new HashSet<>();
    private static ATRewardVideoAutoLoadListener loadListener;

    private ATRewardVideoAutoAd() {
    }

    public static void init(Context context, String[] placementIds, ATRewardVideoAutoLoadListener listener) {
        Log.d(TAG, "ATRewardVideoAutoAd.init placementIds=" + Arrays.toString(placementIds));
        ready = new HashSet<>();
        loadListener = listener;
        for (String placementId : placementIds) {
            load(placementId);
        }
    }

    /** Loads into the registration current now; an answer after a later init goes to the old one. */
    private static void load(final String placementId) {
        Log.d(TAG, "ATRewardVideoAutoAd load placementId=" + placementId);
        final Set<String> registry = ready;
        final ATRewardVideoAutoLoadListener listener = loadListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = StandInNetwork.fill(placementId, null, null);
            if (error != null) {
                listener.onRewardVideoAutoLoadFail(placementId, error);
            } else {
                registry.add(placementId);
                listener.onRewardVideoAutoLoaded(placementId);
            }
        });
    }

    public static boolean isAdReady(String placementId) {
        return ready.contains(placementId);
    }

    /**
     * Posts play start, reward, play end, close and then a new load of the placement, one message
     * each. A placement with no ready ad gets onRewardedVideoAdPlayFailed(error, null) instead.
     */
    public static void show(Activity activity, final String placementId, final ATRewardVideoAutoEventListener listener) {
        Log.d(TAG, "ATRewardVideoAutoAd.show placementId=" + placementId);
        Handler main = new Handler(Looper.getMainLooper());
        if (!ready.remove(placementId)) {
            AdError error = new AdError("not_ready", "no ad is ready to show");
            main.post(() -> listener.onRewardedVideoAdPlayFailed(error, null));
            return;
        }
        ATAdInfo info = ATAdInfo.standIn(placementId, null);
        main.post(() -> listener.onRewardedVideoAdPlayStart(info));
        main.post(() -> listener.onReward(info));
        main.post(() -> listener.onRewardedVideoAdPlayEnd(info));
        main.post(() -> listener.onRewardedVideoAdClosed(info));
        main.post(() -> load(placementId));
    }
}
