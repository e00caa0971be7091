/*
 * Drives the Play Core in-app update flow for the game's JavaScript side. checkUpdateAvailable
 * stores the caller's callback names in static fields, creates the shared AppUpdateManager, asks
 * asynchronously for update info, picks mode 0 (flexible) or 1 (immediate), reports the result and
 * starts the flow. The game learns of each step through callGameJavascript calls built as strings
 * from those names. The flow's outcome is passed to onActivityResult, and a flexible download
 * reports progress through a registered listener until completeUpdate installs it.
 * checkUpdateAvailable must run before onActivityResult or completeUpdate, because both use the
 * manager it creates.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.InstallStatus;

import org.cocos2dx.lib.Cocos2dxActivity;

public class InAppUpdateHelper {
    private static final String TAG = "AppActivity";
    private static AppUpdateManager appUpdateManager;
    private static AppUpdateInfo appUpdateInfo;
    /**
     * 0 means flexible and 1 means immediate; the value goes straight to isUpdateTypeAllowed and
     * startUpdateFlowForResult as the update type and is read by startUpdate.
     */
    private static int updateModeType;
    /**
     * Each callback field holds the name of a game JavaScript function, called as name(args); a
     * null or empty name skips that call.
     */
    private static String updateCheckResultCallback;
    private static String updateConfirmCallback;
    private static String updateRestartCallback;
    private static String updateProgressCallback;
    private static String updateCancelCallback;
    /** The flexible download's listener; a new flexible start replaces it. */
    private static InstallStateUpdatedListener installListener;
    //检查更新
    /*
     *updateType（更新方式）
     * 0（柔性更新）
     * 1（强制更新）
    */
    public static void checkUpdateAvailable(final int updateType,final int flexibleDays, final int immediateDays,String resultCallback, String confirmCallback, String restartCallback, String progressCallback,String cancelCallback)
    {
        Log.v(TAG, "start checkUpdateAvailable");
        // The caller's mode is only a starting point; staleness days and the allowed types may
        // change it below.
        updateModeType = updateType;
        InAppUpdateHelper.updateCheckResultCallback = resultCallback;
        InAppUpdateHelper.updateConfirmCallback = confirmCallback;
        InAppUpdateHelper.updateRestartCallback = restartCallback;
        InAppUpdateHelper.updateProgressCallback = progressCallback;
        InAppUpdateHelper.updateCancelCallback = cancelCallback;
        if (appUpdateManager == null) {
            // The manager is created once and reused by every later check, result and completion.
            appUpdateManager = AppUpdateManagerFactory.create(Cocos2dxActivity.getContext());
        }
        // Requests the update info.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Decides how to update once the info is available.
        appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(Task<AppUpdateInfo> task) {
                if (task.isSuccessful())
                {
                    appUpdateInfo = task.getResult();
                    //apk包下载完成
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        Log.v(TAG, "installStatus DOWNLOADED");
                        if (updateRestartCallback != null && !"".equals(updateRestartCallback)) {
                            AppActivity.context.callGameJavascript(String.format("%s(%d)", InAppUpdateHelper.updateRestartCallback ,1), true);
                        }
                        return;
                    }
                    //检查是否有可用更新
                    int updateAvailabilityInt = appUpdateInfo.updateAvailability();
                    // The values, as the logs name them, are 0 unknown, 1 not available, 2
                    // available and 3 already in progress.
                    switch (updateAvailabilityInt)
                    {
                        // Case 0 has no break, so an unknown availability falls into case 1 and
                        // also reports 0 to the result callback.
                        case 0:
                            Log.v(TAG, "checkUpdateAvailable UNKNOWN");
                        case 1:
                            Log.v(TAG, "checkUpdateAvailable UPDATE_NOT_AVAILABLE");
                            if (updateCheckResultCallback != null && !"".equals(updateCheckResultCallback)) {
                                AppActivity.context.callGameJavascript(String.format("%s(%d)", InAppUpdateHelper.updateCheckResultCallback ,0), true);
                            }
                            break;
                        case 2:
                            Log.v(TAG, "checkUpdateAvailable UPDATE_AVAILABLE");

                            // choose the update mode from the version staleness days
                            if (flexibleDays > -1 && immediateDays > -1 && appUpdateInfo.clientVersionStalenessDays()!= null)
                            {
                                if (appUpdateInfo.clientVersionStalenessDays() >= immediateDays)
                                {
                                    updateModeType = 1;
                                }
                                else if (appUpdateInfo.clientVersionStalenessDays() >= flexibleDays)
                                {
                                    updateModeType = 0;
                                } else {
                                    //cancel update
                                    if (updateCheckResultCallback != null && !"".equals(updateCheckResultCallback)) {
                                        AppActivity.context.callGameJavascript(String.format("%s(%d)", InAppUpdateHelper.updateCheckResultCallback ,0), true);
                                    }
                                    return;
                                }
                            }

                            //判断选定的方式是否允许，不允许采用另一种
                                if (!appUpdateInfo.isUpdateTypeAllowed(updateModeType))
                                {
                                    // The other mode is derived from the chosen mode: 0 gives 1
                                    // and 1 gives 0.
                                    updateModeType = Math.abs(updateModeType - 1);
                                    // When neither mode is allowed, the game receives 0 and no
                                    // flow starts.
                                    if (!appUpdateInfo.isUpdateTypeAllowed(updateModeType))
                                    {
                                        if (updateCheckResultCallback != null && !"".equals(updateCheckResultCallback)) {
                                            AppActivity.context.callGameJavascript(String.format("%s(%d)", InAppUpdateHelper.updateCheckResultCallback ,0), true);
                                        }
                                        return;
                                    }
                                }

                            // Success reports 1 and the final mode, for example name(1, 0) for a
                            // flexible update.
                            if (updateCheckResultCallback != null && !"".equals(updateCheckResultCallback)) {
                                AppActivity.context.callGameJavascript(String.format("%s(%d, %d)", InAppUpdateHelper.updateCheckResultCallback, 1, updateModeType), true);
                            }
                            startUpdate(appUpdateInfo);
                            break;
                        case 3:
                            Log.v(TAG, "checkUpdateAvailable DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS");
                            //判断选定的方式是否允许，不允许采用另一种
                            if (!appUpdateInfo.isUpdateTypeAllowed(updateModeType))
                            {
                                // Here the other mode is derived from the updateType argument
                                // instead of from the current updateModeType.
                                updateModeType = Math.abs(updateType - 1);
                                if (!appUpdateInfo.isUpdateTypeAllowed(updateModeType))
                                {
                                    //cancel update
                                    if (updateCheckResultCallback != null && !"".equals(updateCheckResultCallback)) {
                                        AppActivity.context.callGameJavascript(String.format("%s(%d)", InAppUpdateHelper.updateCheckResultCallback ,0), true);
                                    }
                                    return;
                                }
                            }
                            if (updateCheckResultCallback != null && !"".equals(updateCheckResultCallback)) {
                                // A status of 2 tells the game that an update already in progress
                                // is being resumed in the reported mode.
                                AppActivity.context.callGameJavascript(String.format("%s(%d, %d)", InAppUpdateHelper.updateCheckResultCallback, 2, updateModeType), true);
                            }
                            startUpdate(appUpdateInfo);
                            break;
                    }
                }
                else
                {
                    Log.v(TAG, "checkUpdateAvailable fail");
                    if (updateCheckResultCallback != null && !"".equals(updateCheckResultCallback)) {
                        // A failed info request reports 0, the same as having no update.
                        AppActivity.context.callGameJavascript(String.format("%s(%d)", InAppUpdateHelper.updateCheckResultCallback ,0), true);
                    }
                }
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request code that startUpdate used tells the two modes apart, since resultCode alone
        // does not.
        boolean isImmediate = AppActivity.activityResultCodeForGooglePlayUpdateImmediate == requestCode;

        switch (resultCode)
        {
            case Activity.RESULT_OK:
                Log.v(TAG, "RESULT_OK");
                // The guard excludes the immediate case, so this confirm callback is always called
                // with 0.
                if (!isImmediate && updateConfirmCallback != null && !"".equals(updateConfirmCallback)) {
                    AppActivity.context.callGameJavascript(String.format("%s(%d)", InAppUpdateHelper.updateConfirmCallback , isImmediate?1:0), true);
                }
                break;
            case Activity.RESULT_CANCELED:
                Log.v(TAG, "RESULT_CANCELED");
                // When an immediate flow is cancelled, the info is fetched again. If an update is
                // still available and immediate is allowed, the flow starts again, so the player
                // is asked once more. Otherwise nothing is reported, unless the fetch itself
                // fails.
                if (isImmediate) {
                    appUpdateManager.getAppUpdateInfo().addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                        @Override
                        public void onComplete(Task<AppUpdateInfo> task) {
                            if (task.isSuccessful())
                            {
                                appUpdateInfo = task.getResult();

                                //被取消的是强制更新，再询问玩家更新
                                if (2 == appUpdateInfo.updateAvailability())
                                {
                                    if (appUpdateInfo.isUpdateTypeAllowed(1))
                                    {
                                        // startUpdate reads updateModeType, which still holds the
                                        // immediate mode that produced this request code unless
                                        // another check has changed it since.
                                        startUpdate(appUpdateInfo);
                                    }
                                }
                            } else {
                                if (updateCheckResultCallback != null && !"".equals(updateCheckResultCallback)) {
                                    AppActivity.context.callGameJavascript(String.format("%s(%d)", InAppUpdateHelper.updateCheckResultCallback , 0), true);
                                }
                            }
                        }
                    });
                } else {
                    if (updateCancelCallback != null && !"".equals(updateCancelCallback)) {
                        // The second argument separates a cancel (1) from a failure (0, below).
                        // Only the flexible case reaches this line, so the first argument is
                        // always 0 here.
                        AppActivity.context.callGameJavascript(String.format("%s(%d, %d)", InAppUpdateHelper.updateCancelCallback, isImmediate ? 1 : 0, 1), true);
                    }
                }
                break;
            case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
                Log.v(TAG, "RESULT_IN_APP_UPDATE_FAILED");
                if (updateCancelCallback != null && !"".equals(updateCancelCallback)) {
                    AppActivity.context.callGameJavascript(String.format("%s(%d, %d)", InAppUpdateHelper.updateCancelCallback, isImmediate ? 1 : 0, 0), true);
                }
                break;
        }
    }

    private static void startUpdate(AppUpdateInfo info)
    {
        // The mode fixes the request code, and onActivityResult later compares that code to tell
        // immediate from flexible.
        boolean isImmediate = 1 == updateModeType;
        // Request the update.
        int updateResultCode = isImmediate ? AppActivity.activityResultCodeForGooglePlayUpdateImmediate : AppActivity.activityResultCodeForGooglePlayUpdateFlexible;
        //Google默认立即更新为即时更新
        if (isImmediate)
        {
            Log.v(TAG, "startUpdate IMMEDIATE");
        }
        //Google默认非立即更新为延迟更新
        else
        {
            Log.v(TAG, "startUpdate FLEXIBLE");
            // Only flexible updates register a listener, because they download in the background
            // while the game keeps running.
            InstallStateUpdatedListener listener = state -> {
                // Report the download progress to the game.
                if (state.installStatus() == InstallStatus.DOWNLOADING) {
                    long bytesDownloaded = state.bytesDownloaded();
                    long totalBytesToDownload = state.totalBytesToDownload();
                    if (updateProgressCallback != null && !"".equals(updateProgressCallback)) {
                        // The progress values are passed as quoted strings, for example
                        // name('1024', '4096').
                        AppActivity.context.callGameJavascript(String.format("%s('%s', '%s')", InAppUpdateHelper.updateProgressCallback, bytesDownloaded, totalBytesToDownload), true);
                    }
                }
                else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    // After the update is downloaded, let the game ask for a restart.
                    if (updateRestartCallback != null && !"".equals(updateRestartCallback)) {
                        // A download finishing while the game runs reports 0, unlike the 1 sent
                        // when a check finds it already downloaded.
                        AppActivity.context.callGameJavascript(String.format("%s(%d)", InAppUpdateHelper.updateRestartCallback , 0), true);
                    }
                }
            };

            // The previous listener is removed before the new one is stored, so repeated flexible
            // starts do not leave several listeners reporting the same download.
            if (installListener != null) {
                appUpdateManager.unregisterListener(installListener);
            }
            installListener = listener;
            appUpdateManager.registerListener(listener);
        }

        try {
            // The outcome arrives later as an activity result carrying updateResultCode, not as a
            // return value.
            appUpdateManager.startUpdateFlowForResult(
                    // Pass the info returned by 'getAppUpdateInfo()'.
                    info,
                    updateModeType,//IMMEDIATE or FLEXIBLE
                    // Pass a Activity
                    AppActivity.context,
                    // Request code delivered to onActivityResult.
                    updateResultCode);
        } catch (IntentSender.SendIntentException e) {
            // A failure to launch the flow is only printed, and no callback tells the game.
            e.printStackTrace();
        }
    }

    /**
     * Installs a flexible update that has already been downloaded; it depends on the manager
     * created by checkUpdateAvailable.
     */
    public static void completeUpdate() {
        Log.v(TAG, "completeUpdate");
        appUpdateManager.completeUpdate();
    }
}
