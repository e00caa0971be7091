/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): what its full-screen
 * formats share. One placement, loaded through StandInNetwork later on the main looper, and ready
 * until a show consumes it. Logs under the tag "TopOnSDK".
 */
package com.anythink.core.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class StandInFullScreenAd {
    protected static final String TAG = "TopOnSDK";
    protected final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATAdSourceStatusListener sourceListener;
    private boolean loading;
    private boolean ready;

    protected StandInFullScreenAd(String placementId) {
        Log.d(TAG, getClass().getSimpleName() + " placementId=" + placementId);
        this.placementId = placementId;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener sourceListener) {
        this.sourceListener = sourceListener;
    }

    /** A load asked for while one is in flight is ignored; that one answers. */
    public void load() {
        Log.d(TAG, getClass().getSimpleName() + ".load placementId=" + placementId + (loading ? " (already loading)" : ""));
        if (loading) {
            return;
        }
        loading = true;
        main.post(() -> {
            loading = false;
            AdError error = StandInNetwork.fill(placementId, null, sourceListener);
            if (error != null) {
                onLoadFailed(error);
            } else {
                ready = true;
                onLoaded();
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
     * Starts a show: consumes the ready ad and returns its info, or null when none is ready or the
     * activity is finishing (the ad then stays ready).
     */
    protected ATAdInfo consume(Activity activity, String scenario) {
        Log.d(TAG, getClass().getSimpleName() + ".show placementId=" + placementId + " scenario=" + scenario);
        if (!ready || activity.isFinishing()) {
            return null;
        }
        ready = false;
        return ATAdInfo.standIn(placementId, scenario);
    }

    /** Why consume gave null. */
    protected static AdError refusal(Activity activity) {
        return activity.isFinishing() ? new AdError("finishing", "the activity is finishing")
                : new AdError("not_ready", "no ad is ready to show");
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(AdError error);
}
