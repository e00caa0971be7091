/*
 * Initializes the TopOn ad SDK and supplies a logging listener for ad-source events. init keeps
 * the activity in a static field, asks the SDK whether the traffic is from the EU, and then starts
 * the SDK with the app id and key read from string resources. When the EU check answers true and
 * the GDPR data level reads 2, the callback shows the SDK's consent prompt.
 * newAdSourceStatusListener does not depend on init and only writes to the log.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATNetworkConfig;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.NetTrafficeCallback;
import com.joygame.mergeheromaster.R;

public class ATSdkHelper {
    private static final String TAG = "AnyThinkSDK";
    /**
     * Set by init and read inside the EU-check callback, so init must run before that callback can
     * fire.
     */
    private static AppActivity context;


    /* 初始化 */
    public static void init(AppActivity mcontext) {
        Log.d(TAG, "init");
        Log.d(TAG, "TopOn SDK version: " + ATSDK.getSDKVersionName());

        context = mcontext;
        ATNetworkConfig initConfig = new ATNetworkConfig.Builder().build();
        // The answer comes back through this callback. On error it is only logged, and no consent
        // prompt is shown.
        ATSDK.checkIsEuTraffic(context.getApplicationContext(), new NetTrafficeCallback() {
            @Override
            public void onResultCallback(boolean isEU) {
                Log.i(TAG, "checkIsEuTraffic onResultCallback:" + isEU);
                Log.i(TAG, "checkIsEuTraffic onResultCallback:" + ATSDK.getGDPRDataLevel(context.getApplicationContext()));

                // 欧盟流量且 GDPR 数据级别为 2 时弹出授权
                if(isEU) {
                    if (ATSDK.getGDPRDataLevel(context.getApplicationContext()) == 2) {
                        ATSDK.showGdprAuth(context.getApplicationContext());
                    }
                }
            }

            @Override
            public void onErrorCallback(String errorMsg) {
                Log.i(TAG, "checkIsEuTraffic onErrorCallback:" + errorMsg);
            }
        });

        ATSDK.init(context.getApplicationContext(), context.getString(R.string.topon_app_id), context.getString(R.string.topon_app_key), initConfig);
    }

    /**
     * Each call builds a new listener. Every method only logs, and the two failure methods add the
     * full error text.
     */
    public static ATAdSourceStatusListener newAdSourceStatusListener() {
        return new ATAdSourceStatusListener() {
            @Override
            public void onAdSourceBiddingAttempt(ATAdInfo adInfo) {
                Log.d(TAG, "onAdSourceBiddingAttempt");
            }

            @Override
            public void onAdSourceBiddingFilled(ATAdInfo adInfo) {
                Log.d(TAG, "onAdSourceBiddingFilled");
            }

            @Override
            public void onAdSourceBiddingFail(final ATAdInfo adInfo, AdError adError) {
                Log.d(TAG, "onAdSourceBiddingFail:" + adError.getFullErrorInfo());
            }

            @Override
            public void onAdSourceAttempt(ATAdInfo adInfo) {
                Log.d(TAG, "onAdSourceAttempt");
            }

            @Override
            public void onAdSourceLoadFilled(ATAdInfo adInfo) {
                Log.d(TAG, "onAdSourceLoadFilled");
            }

            @Override
            public void onAdSourceLoadFail(ATAdInfo aTAdInfo, AdError adError) {
                Log.d(TAG, "onAdSourceLoadFail:" + adError.getFullErrorInfo());
            }

        };
    }

}
