/*
 * Starts the Mobile Ads SDK, can mark one device as a test device, and opens the mediation test
 * suite using the activity that init stored in a static field.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

public class AdMobHelper {
    private static final String TAG = "Admob";                 // log tag
    private static AppActivity context;                        // app activity

    /* AdMob sdk 初始化 */
    public static void init(AppActivity pContext) {
        Log.d(TAG, "init");
        context = pContext;

        Log.d(TAG, "MobileAds.initialize");
        // Completion only logs; nothing in init waits for it.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "MobileAds onInitializationComplete");
            }
        });
    }

    /* 设置测试设备 id */
    public static void registerTestDevice(String adTestDeviceId) {
        // Wraps the single id in a one-element list and replaces the SDK's global request
        // configuration with it, so a later call drops the previous test device id.
        List<String> testDeviceIds = Arrays.asList(adTestDeviceId);
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    /* Launch the Mediation Test Suite Activity */
    public static void launchAdMobTestSuite() {
        Log.d(TAG, "launchAdMobTestSuite");
        // Uses the activity stored by init, so init must run first.
        MediationTestSuite.launch(context);
    }

}
