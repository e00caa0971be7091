/*
 * Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt here): records the dev key
 * and the start, logs each event under the tag "AppsFlyer" and answers its listener on the main
 * looper.
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The conversion listener is not used; the project passes null. */
    public void init(String devKey, Object conversionListener, Context context) {
        Log.d(TAG, "init devKey=" + devKey);
        this.devKey = devKey;
    }

    public void start(Context context) {
        Log.d(TAG, "start");
        started = true;
    }

    /** Succeeds once init (with a non-empty dev key) and start have run; otherwise says which is missing. */
    public void logEvent(Context context, final String eventName, Map<String, Object> eventValues,
                         final AppsFlyerRequestListener listener) {
        Log.d(TAG, "logEvent " + eventName + " " + new TreeMap<>(eventValues));
        final int code;
        final String reason;
        if (devKey == null || devKey.isEmpty()) {
            code = 1;
            reason = "dev key missing (init not called or empty key)";
        } else if (!started) {
            code = 2;
            reason = "not started (start not called)";
        } else {
            code = 0;
            reason = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    Log.d(TAG, "onSuccess " + eventName);
                    listener.onSuccess();
                } else {
                    Log.d(TAG, "onError " + eventName + " " + code + " " + reason);
                    listener.onError(code, reason);
                }
            }
        });
    }
}
