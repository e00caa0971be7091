/*
 * Initializes the Mintegral ad SDK with the app id and key read from string resources, and only
 * logs whether initialization succeeded or failed. The activity is kept in a static field and
 * passed to the SDK as its context.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.joygame.mergeheromaster.R;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.Map;

public class MintegralHelper {
    private static final String TAG = "MintegralHelper";
    private static AppActivity context = null;

    public static void init(AppActivity appActivity) {
        Log.d(TAG, "init");
        context = appActivity;
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        Map<String, String> map = sdk.getMBConfigurationMap(appActivity.getString(R.string.mintegral_app_id), appActivity.getString(R.string.mintegral_app_key));
        // The init result arrives through the listener. Nothing is retried or reported to
        // JavaScript.
        sdk.init(map, context, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "onInitSuccess");
            }
            @Override
            public void onInitFail(String s) {
                Log.e(TAG, "onInitFail");
                Log.e(TAG, s);
            }
        });
    }
}
