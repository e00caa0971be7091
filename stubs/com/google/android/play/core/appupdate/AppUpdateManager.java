/* Stand-in for the Play in-app update library (the Play Store is the host, not rebuilt here): checks, starts and completes updates against PlayStoreState; answers are posted to the main looper. */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private static final String TAG = "PlayUpdateStub";
    /** DOWNLOADING reports of a flexible download, the last one at the full size. */
    private static final int DOWNLOAD_STEPS = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager(Context context) {
        Log.d(TAG, "AppUpdateManager created for " + context);
    }

    /**
     * Snapshots the store's state now; the task completes with it on the main looper, or fails
     * there when the store is unreachable.
     */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        final Task<AppUpdateInfo> task = new Task<>();
        if (PlayStoreState.reachable) {
            final AppUpdateInfo info = new AppUpdateInfo();
            Log.d(TAG, "getAppUpdateInfo: " + info);
            mainHandler.post(() -> task.setResult(info));
        } else {
            Log.d(TAG, "getAppUpdateInfo: store unreachable");
            mainHandler.post(() -> task.setException(new IllegalStateException("Play Store unreachable")));
        }
        return task;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
        Log.d(TAG, "registerListener: " + listeners.size() + " registered");
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
        Log.d(TAG, "unregisterListener: " + listeners.size() + " registered");
    }

    /**
     * Opens the store's update screen with startActivityForResult; a flexible update (type 0)
     * then downloads, reported to the listeners on the main looper.
     */
    public void startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
            int requestCode) throws IntentSender.SendIntentException {
        Log.d(TAG, "startUpdateFlowForResult: type " + appUpdateType + ", requestCode " + requestCode + ", " + appUpdateInfo);
        if (!PlayStoreState.reachable) {
            throw new IntentSender.SendIntentException("Play Store unreachable");
        }
        Intent intent = new Intent(PlayStoreState.ACTION_UPDATE_SCREEN)
                .putExtra(PlayStoreState.EXTRA_UPDATE_TYPE, appUpdateType);
        activity.startActivityForResult(intent, requestCode);
        if (appUpdateType == 0) {
            final long total = PlayStoreState.updateSizeBytes;
            for (int step = 1; step <= DOWNLOAD_STEPS; step++) {
                final long bytes = total * step / DOWNLOAD_STEPS;
                mainHandler.post(() -> report(InstallStatus.DOWNLOADING, bytes, total));
            }
            mainHandler.post(() -> report(InstallStatus.DOWNLOADED, total, total));
        }
    }

    /** Installs the update: the install status becomes INSTALLED and the listeners hear it. */
    public void completeUpdate() {
        Log.d(TAG, "completeUpdate from install status " + PlayStoreState.installStatus);
        long total = PlayStoreState.updateSizeBytes;
        report(InstallStatus.INSTALLED, total, total);
    }

    private void report(int status, long bytesDownloaded, long totalBytes) {
        PlayStoreState.installStatus = status;
        Log.d(TAG, "install status " + status + ", " + bytesDownloaded + "/" + totalBytes + " bytes, to "
                + listeners.size() + " listeners");
        InstallState state = new InstallState(status, bytesDownloaded, totalBytes);
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }
}
