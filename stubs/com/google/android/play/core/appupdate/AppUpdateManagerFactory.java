/* Stand-in for the Play in-app update library (the Play Store is the host, not rebuilt here): makes the update manager. */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context);
    }
}
