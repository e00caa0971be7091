/*
 * Tracks the device's network type and pushes it to the game's JavaScript as an integer code.
 * Connectivity-change broadcasts reach onReceive, and initNetworkTypeOnClientStart sends the value
 * once at startup. Both paths compute the code with GetNetworkType and deliver it through
 * NotifyClient. init must run first, because NotifyClient calls into the activity that init
 * stores.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkHelper extends BroadcastReceiver {
    private final String TAG = "NetworkHelper";
    /**
     * Static, so every instance, including one the system creates to deliver a broadcast, reaches
     * the activity set by the last init call.
     */
    private static AppActivity context;

    private int networkType = 0;

    public NetworkHelper () {}

    public void init(final AppActivity appActivity) {
        Log.d(TAG, "init");
        context = appActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) { //系统网络状态广播变化时调用
        // The system-supplied context is used only to look up services. The notification still
        // goes to the static activity.
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            networkType = GetNetworkType(context);
            NotifyClient();
        }
    }

    //获取当前网络类型：0无网络，1 WiFi，2移动网络，3 UMTS且未漫游，4以太网
    private static int GetNetworkType(Context context) {
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = conn.getActiveNetworkInfo();
        // A missing or unavailable active network yields 0, and so does any connection type other
        // than WiFi, mobile or Ethernet.
        if( net != null && net.isAvailable() ) {
            if (net.getType() == ConnectivityManager.TYPE_WIFI)
                return 1;
            else if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
                int type = net.getSubtype();
                TelephonyManager telePM = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if(type == TelephonyManager.NETWORK_TYPE_UMTS && !telePM.isNetworkRoaming())
                    return 3;
                else
                    return 2;
            } else if (net.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return 4;
            }
        }
        return 0;
    }

    //用来初始化第一次登录游戏时的网络设置
    public void initNetworkTypeOnClientStart() {
        Log.d(TAG, "initNetworkTypeOnClientStart");

        networkType = NetworkHelper.GetNetworkType(context);
        NotifyClient();
    }

    private void NotifyClient() {
        Log.d(TAG, "NotifyClient");
        String callFun = String.format("cc.vv.my.onNetworkTypeChanged(%d)", networkType);
        context.callGameJavascript(callFun);
    }
}
