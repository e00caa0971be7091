/*
 * Sends the game's analytics events to Firebase Analytics and keeps a running ad revenue total
 * that triggers a threshold event. init must run first: it stores the FirebaseAnalytics instance
 * and opens the TaichiTroasCache preferences whose editor DealTaichEvent writes to, and every
 * other method relies on those static fields. Generic events take a JSON object of parameters,
 * which bundleFromJson turns into a bundle. The ad methods build value and currency bundles from
 * an impression's revenue. DealTaichEvent logs each impression's revenue, adds it to the cached
 * sum, and logs Total_Ads_Revenue_001 and resets the sum once it reaches 0.01.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FirebaseAnalyticsHelper {
    private static final String TAG = "Firebase";
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static AppActivity context;
    private static SharedPreferences taichiPref;
    private static SharedPreferences.Editor taichiSharedPreferencesEditor;
    /**
     * Multiplier used by logAdRevenuePaidEvent; it stays 1 until setAdRevenue changes it.
     */
    private static int adRevenue = 1;
    public static void init(AppActivity gameActivity) {
        Log.d(TAG, "init");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(gameActivity);
        context = gameActivity;
        // The preferences file and the key that DealTaichEvent reads share the name
        // TaichiTroasCache; the editor is created once here and reused for every later write.
        taichiPref = gameActivity.getApplicationContext().getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        taichiSharedPreferencesEditor = taichiPref.edit();
    }

    public static void logEvent(final String eventName){
        Log.d(TAG, "logEvent, eventName: " + eventName);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void logEvent(final String eventName, final String params){
        Log.d(TAG, "logEvent, eventName: " + eventName + ", params: " + params);
        Bundle bundle = bundleFromJson(params);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void logAdPaidEvent(final String eventName, final long valueMicros, final int precisionType, final String adSourceName){
        Bundle bundle = new Bundle();
        bundle.putLong("value_micros",valueMicros);
        bundle.putInt("precision_type",precisionType);
        bundle.putString("ad_source_name",adSourceName);
        mFirebaseAnalytics.logEvent(eventName,bundle);
    }

    public static void logAdRevenuePaidEvent(final double ecpmPrice){
        Bundle bundle = new Bundle();
        // The price is divided by 1000 and then multiplied by adRevenue, so 2.5 with adRevenue 1
        // gives a value of 0.0025.
        double adRevenuePrice = ecpmPrice / 1000.0 * adRevenue;
        bundle.putDouble("value", adRevenuePrice);
        bundle.putString("currency", "USD");
        mFirebaseAnalytics.logEvent("ad_impression", bundle);
    }

    private static Bundle bundleFromJson(final String params) {
        Log.d(TAG, "bundleFromJson:");
        Bundle bundle = new Bundle();
        Map<String, Object> map = new HashMap<String, Object>();
        // Numbers are kept as written, so 7 stays "7".
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
        // params is read as a flat JSON object; each entry, string, number or boolean, becomes a
        // string extra in the bundle.
        map = gson.fromJson(params, map.getClass());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Log.d(TAG, "key: " + entry.getKey() + ", value: " + entry.getValue());
            // Objects.toString with a null default stores a JSON null as a null string extra
            // rather than the text "null".
            bundle.putString(entry.getKey(), Objects.toString(entry.getValue(), null));
        }
        return bundle;
    }
    public static void setUserId(String userId){
        Log.d(TAG, "setUserId: " + userId);
        mFirebaseAnalytics.setUserId(userId);
    }
    public static void SetUserProperty(final String propertyName, final String propertyValue){
        Log.d(TAG, "SetUserProperty, name: " + propertyName + ", value: " + propertyValue);
        mFirebaseAnalytics.setUserProperty(propertyName, propertyValue);
    }

    public static void setAdRevenue(final int rate){
      adRevenue = rate;
    }
    public static void DealTaichEvent(ATAdInfo entity) {
        Log.d(TAG, "DealTaichEvent begin");
        double ecpm = 0;
        Bundle bundle = new Bundle();
        // Network firm id 2 takes its revenue from the value_micros entry of the ext info map; any
        // other network uses getPublisherRevenue as it is.
        if (entity.getNetworkFirmId() == 2) {
            Log.d(TAG, "network firm id: admob");
            Map<String, Object> admobData = entity.getExtInfoMap();
            if (admobData != null && admobData.containsKey("value_micros")) {
                try {
                    // Micros are divided by a million, so 1500 gives 0.0015. A missing key or an
                    // unparsable value returns before any event is logged, which leaves the cache
                    // unchanged.
                    ecpm= Double.parseDouble(admobData.get("value_micros").toString()) / 1e6;
                } catch (NumberFormatException e) {
                    Log.d(TAG, "DealTaichEvent admob extmap key value_micros parse double failed");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    return;
                }
            } else {
                Log.d(TAG, "DealTaichEvent admob extmap key value_micros not exists");
                return;
            }
        } else {
            Log.d(TAG, "network firm id: not admob");
            ecpm = entity.getPublisherRevenue();
        }
        Log.d(TAG, "ad revenue: " + ecpm);
        bundle.putDouble( "value", ecpm);
        bundle.putString("currency", "USD");
        mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", bundle);

        //以下开始为taich-special自定义部分
        // 读取已缓存的营收

        double previousAdRevenue = taichiPref.getFloat("TaichiTroasCache", 0);
        // The cache is stored as a float, so the sum is narrowed here; an absent key reads as 0.
        float currentAdRevenue = (float)(previousAdRevenue + ecpm);

        Log.d(TAG, "previousTaichiTroasCache: " + previousAdRevenue);
        Log.d(TAG, "currentTaichiTroasCache: " + Double.toString(currentAdRevenue));

        // Once the sum reaches 0.01 it is sent as one event and the cache resets to 0; otherwise
        // the sum is kept for the next impression. For example, 0.004 cached plus 0.007 gives
        // 0.011 and sends the event, while 0.004 plus 0.003 stores 0.007.
        if (currentAdRevenue >= 0.01) {
            Bundle totalAdRevenueBundle = new Bundle();
            totalAdRevenueBundle.putDouble("value",currentAdRevenue);
            totalAdRevenueBundle.putString("currency", "USD");
            mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", totalAdRevenueBundle);
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0);
            Log.d(TAG, "send event Total_Ads_Revenue_001");
        } else {
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", currentAdRevenue);
            Log.d(TAG, "update cache TaichiTroasCache " + currentAdRevenue);
        }
        // commit writes the preference synchronously on the calling thread before the method
        // returns.
        taichiSharedPreferencesEditor.commit();
        Log.d(TAG, "DealTaichEvent end");
    }
}
