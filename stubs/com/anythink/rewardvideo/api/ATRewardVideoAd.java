/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): one rewarded-video
 * placement. load answers later on the main looper (an empty or null placement id fails, any
 * other fills); show plays the ready ad through on the main looper, reward included, and consumes
 * it. Logs under the tag "TopOnSDK".
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private static final String TAG = "TopOnSDK";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAdSourceStatusListener sourceListener;
    private boolean loading;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        Log.d(TAG, "ATRewardVideoAd placementId=" + placementId);
        this.placementId = placementId;
    }

    public static void entryAdScenario(String placementId, String scenario) {
        Log.d(TAG, "ATRewardVideoAd.entryAdScenario placementId=" + placementId + " scenario=" + scenario);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener sourceListener) {
        this.sourceListener = sourceListener;
    }

    /** A load asked for while one is in flight is ignored; that one answers. */
    public void load() {
        Log.d(TAG, "ATRewardVideoAd.load placementId=" + placementId + (loading ? " (already loading)" : ""));
        if (loading) {
            return;
        }
        loading = true;
        main.post(() -> {
            loading = false;
            ATAdInfo info = ATAdInfo.standIn(placementId, null);
            if (sourceListener != null) {
                sourceListener.onAdSourceAttempt(info);
            }
            if (placementId == null || placementId.isEmpty()) {
                AdError error = new AdError("no_placement", "the placement id is empty");
                if (sourceListener != null) {
                    sourceListener.onAdSourceLoadFail(info, error);
                }
                listener.onRewardedVideoAdFailed(error);
            } else {
                ready = true;
                if (sourceListener != null) {
                    sourceListener.onAdSourceLoadFilled(info);
                }
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loading);
    }

    /**
     * Posts play start, reward, play end and close, one message each. An ad that is not ready gets
     * onRewardedVideoAdPlayFailed(error, null) instead.
     */
    public void show(Activity activity, String scenario) {
        Log.d(TAG, "ATRewardVideoAd.show placementId=" + placementId + " scenario=" + scenario);
        if (!ready) {
            AdError error = new AdError("not_ready", "no ad is ready to show");
            main.post(() -> listener.onRewardedVideoAdPlayFailed(error, null));
            return;
        }
        ready = false;
        ATAdInfo info = ATAdInfo.standIn(placementId, scenario);
        main.post(() -> listener.onRewardedVideoAdPlayStart(info));
        main.post(() -> listener.onReward(info));
        main.post(() -> listener.onRewardedVideoAdPlayEnd(info));
        main.post(() -> listener.onRewardedVideoAdClosed(info));
    }
}
