/*
 * Stand-in for the Mintegral SDK (an ad network, not rebuilt here): builds the configuration map
 * and answers init on the main looper, logging under the tag "MBridgeSDK".
 */
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MBridgeSDK {
    private static final String TAG = "MBridgeSDK";
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    /** Succeeds when the map holds a non-empty app id and app key; otherwise fails naming what is missing. */
    public void init(Map<String, String> configuration, Context context, final SDKInitStatusListener listener) {
        Log.d(TAG, "init " + new TreeMap<>(configuration));
        boolean noId = isEmpty(configuration.get(APP_ID));
        boolean noKey = isEmpty(configuration.get(APP_KEY));
        final String reason = noId && noKey ? "app id and app key missing"
                : noId ? "app id missing" : noKey ? "app key missing" : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reason == null) {
                    Log.d(TAG, "onInitSuccess");
                    listener.onInitSuccess();
                } else {
                    Log.d(TAG, "onInitFail " + reason);
                    listener.onInitFail(reason);
                }
            }
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
