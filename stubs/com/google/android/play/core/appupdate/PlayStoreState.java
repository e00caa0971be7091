/* Stand-in for the Play in-app update library (the Play Store is the host, not rebuilt here): the store's state, set by a run or a test in this one place. */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.InstallStatus;

/** The Play Store's answer to update checks. Static, so every AppUpdateManager sees it. */
public class PlayStoreState {
    /** Action of the Intent that opens the store's update screen. */
    public static final String ACTION_UPDATE_SCREEN = "com.google.android.play.core.appupdate.UPDATE_SCREEN";
    /** Int extra of that Intent: the update type, 0 flexible, 1 immediate. */
    public static final String EXTRA_UPDATE_TYPE = "appUpdateType";

    /** 0 UNKNOWN, 1 UPDATE_NOT_AVAILABLE, 2 UPDATE_AVAILABLE, 3 DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS. */
    public static int updateAvailability;
    /** Days since the update came out; null = none. */
    public static Integer clientVersionStalenessDays;
    /** Whether update type 0 (flexible) is allowed. */
    public static boolean flexibleAllowed;
    /** Whether update type 1 (immediate) is allowed. */
    public static boolean immediateAllowed;
    /** An InstallStatus value; a flexible download and completeUpdate() change it. */
    public static int installStatus;
    /** Size of the update in bytes, as the flexible download reports it. */
    public static long updateSizeBytes;
    /** False: getAppUpdateInfo() fails and startUpdateFlowForResult throws. */
    public static boolean reachable;

    static {
        reset();
    }

    /** No update available, store reachable, install status unknown, both types allowed. */
    public static void reset() {
        updateAvailability = 1;
        clientVersionStalenessDays = null;
        flexibleAllowed = true;
        immediateAllowed = true;
        installStatus = InstallStatus.UNKNOWN;
        updateSizeBytes = 5L * 1024 * 1024;
        reachable = true;
    }
}
