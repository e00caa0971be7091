/*
 * Sends analytics and ad revenue events to AppsFlyer and mirrors plain and paid-ad events to
 * FirebaseAnalyticsHelper. init must run first: it stores the activity in the static field that
 * logEvent and logAdPaidEvent pass to the SDK, initializes the SDK with the dev key from
 * resources, starts it, and sets up the ad revenue module. logAdRevenue turns a micro amount and a
 * type string into a revenue event through _logAdRevenue.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdNetworkEventType;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.joygame.mergeheromaster.R;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AppsFlyerHelper {
    private static final String TAG = "AppsFlyerHelper";
    private static AppActivity context;

    /* AppsFlyer sdk 初始化 */
    public static void init(AppActivity pContext) {
        Log.d(TAG, "init");
        context = pContext;

        // The null argument registers no conversion data listener. start must follow init for
        // tracking to begin.
        AppsFlyerLib.getInstance().init(context.getString(R.string.appsflyer_dev_key), null, context);
        AppsFlyerLib.getInstance().start(context);

        AppsFlyerAdRevenue.initialize(
                new AppsFlyerAdRevenue.Builder(context.getApplication()).build()
        );
    }

    /* 广告收益事件 */
    public static void logAdRevenue(String monetizationNetwork, int valueMicros, String country, String currencyCode, String adUnit, String adEventType) {
        Log.d(TAG, "logAdRevenue");
        Log.d(TAG, "  monetizationNetwork: " + monetizationNetwork);
        Log.d(TAG, "  valueMicros: " + valueMicros);
        Log.d(TAG, "  country: " + country);
        Log.d(TAG, "  currencyCode: " + currencyCode);
        Log.d(TAG, "  adUnit: " + adUnit);
        Log.d(TAG, "  adEventType: " + adEventType);

        AppsFlyerAdNetworkEventType type;
        if (Objects.equals(adEventType, "BANNER")) {
            type = AppsFlyerAdNetworkEventType.BANNER;
        } else if (Objects.equals(adEventType, "REWARDED")) {
            type = AppsFlyerAdNetworkEventType.REWARDED;
        } else if (Objects.equals(adEventType, "INTERSTITIAL")) {
            type = AppsFlyerAdNetworkEventType.INTERSTITIAL;
        } else {
            return ;
        }

        // Floating-point division by one million converts micros to currency units, e.g. 1500000
        // becomes 1.5. The int parameter caps the input at about 2147 units.
        _logAdRevenue(
            monetizationNetwork,
            valueMicros / 1000000.,
            country,
            currencyCode,
            adUnit,
            type
        );
    }

    /* 发出广告收益事件 */
    private static void _logAdRevenue(String monetizationNetwork, Double eventRevenue, String country, String currencyCode, String adUnit, AppsFlyerAdNetworkEventType adEventType) {
        // Only country, ad unit and type come from the arguments; placement and ecpm_payload are
        // fixed strings.
        Map<String, String> additionalParams = new HashMap<>();
        additionalParams.put("country", country);                   // 国家代码
        additionalParams.put("ad_unit", adUnit);                    // 广告 id
        additionalParams.put("ad_type", adEventType.toString());    // 广告格式
        // The placement from where the user initiated the ad display
        additionalParams.put("placement", "place");
        additionalParams.put("ecpm_payload", "encrypt");

        // The mediation network is always Google AdMob. Currency.getInstance throws for a null or
        // non-ISO 4217 code, and that exception reaches the caller.
        AppsFlyerAdRevenue.logAdRevenue(
                monetizationNetwork,                          // 广告变现平台
                MediationNetwork.googleadmob,                 // 中介平台
                Currency.getInstance(currencyCode),
                eventRevenue,
                additionalParams
        );
    }

    /* 记录各种事件 */
    public static void logEvent(String eventName) {
        // Sent with an empty value map; the listener only logs the outcome.
        HashMap<String, Object> eventValues = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Event sent successfully");
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                Log.d(TAG, "Event failed to be sent:\n" + "Error code: " + errorCode + "\n" + "Error description: " + errorDesc);
            }
        });

        // send event to firebase
        FirebaseAnalyticsHelper.logEvent(eventName);
    }

    /* logevent，广告付费 */
    public static void logAdPaidEvent(String eventName, long value_micros, int precision_type, String ad_source_name) {
        Map<String, Object> eventValues = new HashMap<String, Object>();

        // Values keep their numeric types, boxed as Long and Integer.
        eventValues.put("value_micros", value_micros);
        eventValues.put("precision_type", precision_type);
        eventValues.put("ad_source_name", ad_source_name);

        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Event sent successfully");
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                Log.d(TAG, "Event failed to be sent:\n" + "Error code: " + errorCode + "\n" + "Error description: " + errorDesc);
            }
        });

        // send event to firebase
        FirebaseAnalyticsHelper.logAdPaidEvent(eventName, value_micros, precision_type, ad_source_name);
    }

}
