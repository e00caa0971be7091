/* Stand-in for the Play in-app update library (the Play Store is the host, not rebuilt here): a snapshot of the store's state at the time of a check. */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability = PlayStoreState.updateAvailability;
    private final Integer clientVersionStalenessDays = PlayStoreState.clientVersionStalenessDays;
    private final boolean flexibleAllowed = PlayStoreState.flexibleAllowed;
    private final boolean immediateAllowed = PlayStoreState.immediateAllowed;
    private final int installStatus = PlayStoreState.installStatus;

    AppUpdateInfo() {
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public Integer clientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }

    /** 0 flexible, 1 immediate; any other type is not allowed. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return appUpdateType == 0 ? flexibleAllowed : appUpdateType == 1 && immediateAllowed;
    }

    public int installStatus() {
        return installStatus;
    }

    @Override
    public String toString() {
        return "AppUpdateInfo{availability=" + updateAvailability + ", stalenessDays=" + clientVersionStalenessDays
                + ", flexibleAllowed=" + flexibleAllowed + ", immediateAllowed=" + immediateAllowed
                + ", installStatus=" + installStatus + "}";
    }
}
