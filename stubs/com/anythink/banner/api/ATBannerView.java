/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): a banner, as a real
 * (empty) view. loadAd answers later on the main looper (an empty or null placement id fails, any
 * other fills); a loaded banner reports onBannerShow once per load, as soon as it is both loaded
 * and attached to a window; a destroyed one answers nothing more. Logs under the tag "TopOnSDK".
 */
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInNetwork;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private static final String TAG = "TopOnSDK";
    private final Handler main = new Handler(Looper.getMainLooper());
    private String placementId;
    private String scenario;
    private ATBannerListener listener;
    private ATAdSourceStatusListener sourceListener;
    /** The loaded ad whose impression is not reported yet. */
    private ATAdInfo unshown;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        Log.d(TAG, "ATBannerView.setPlacementId " + placementId);
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener sourceListener) {
        this.sourceListener = sourceListener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        Log.d(TAG, "ATBannerView.setLocalExtra " + localExtra);
    }

    public void setScenario(String scenario) {
        Log.d(TAG, "ATBannerView.setScenario " + scenario);
        this.scenario = scenario;
    }

    public void loadAd() {
        Log.d(TAG, "ATBannerView.loadAd placementId=" + placementId);
        main.post(() -> {
            if (destroyed) {
                return;
            }
            AdError error = StandInNetwork.fill(placementId, scenario, sourceListener);
            if (error != null) {
                listener.onBannerFailed(error);
                return;
            }
            unshown = ATAdInfo.standIn(placementId, scenario);
            listener.onBannerLoaded();
            if (isAttachedToWindow()) {
                reportShow();
            }
        });
    }

    /** Releases the banner: a load in flight answers nothing. */
    public void destroy() {
        Log.d(TAG, "ATBannerView.destroy placementId=" + placementId);
        destroyed = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (unshown != null) {
            reportShow();
        }
    }

    private void reportShow() {
        ATAdInfo info = unshown;
        unshown = null;
        listener.onBannerShow(info);
    }
}
