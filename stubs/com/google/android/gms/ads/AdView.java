/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a banner view. A load
 * answers later on the main looper; a loaded banner reports one impression and paid event per
 * load, once it is also attached to a window. A destroyed view answers nothing more.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "MobileAds";
    /** The stand-in's banner eCPM: USD 0.50 per thousand impressions, in micros. */
    private static final long ECPM_MICROS = 500_000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean impressionDue;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        Log.d(TAG, "AdView.setAdSize " + adSize);
    }

    public void setAdUnitId(String adUnitId) {
        Log.d(TAG, "AdView.setAdUnitId " + adUnitId);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Null until a load succeeds. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /** An empty or null ad unit id fails with LoadAdError code 1; any other id loads. */
    public void loadAd(AdRequest adRequest) {
        final String unitId = adUnitId;
        Log.d(TAG, "AdView.loadAd " + unitId);
        main.post(() -> {
            if (destroyed) {
                return;
            }
            if (unitId == null || unitId.isEmpty()) {
                Log.d(TAG, "AdView load failed: missing ad unit id");
                adListener.onAdFailedToLoad(new LoadAdError(1, "Missing ad unit id"));
                return;
            }
            Log.d(TAG, "AdView loaded " + unitId);
            responseInfo = new ResponseInfo(AdView.class.getName());
            impressionDue = true;
            adListener.onAdLoaded();
            main.post(this::reportImpression);
        });
    }

    /** Releases the view: a load in flight answers nothing. */
    public void destroy() {
        Log.d(TAG, "AdView.destroy " + adUnitId);
        destroyed = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        main.post(this::reportImpression);
    }

    private void reportImpression() {
        if (!impressionDue || !isAttachedToWindow()) {
            return;
        }
        impressionDue = false;
        long valueMicros = ECPM_MICROS / 1000;
        Log.d(TAG, "AdView impression " + adUnitId + ", paid " + valueMicros + " micros");
        adListener.onAdImpression();
        paidListener.onPaidEvent(new AdValue(valueMicros));
    }
}
