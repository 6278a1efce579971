// Stand-in for the maker's app update SDK: what its facade (com.meizu.update.facade.UpdateManager) forwards to; there is no update server here.
package com.meizu.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.meizu.update.facade.CheckUpdateCallback;
import com.meizu.update.facade.DownloadStatusListener;
import com.meizu.update.facade.PluginUpdateOptions;
import com.meizu.update.facade.ProgressCallback;
import com.meizu.update.facade.TextCallback;
import com.meizu.update.facade.UpdateCallback;
import com.meizu.update.util.DownloadInfo;
import com.meizu.update.util.PluginUpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * With no update server, checkUpdate always answers "no update" and everything else does nothing,
 * or returns false, null or an empty list. Registered listeners are told the statuses a check goes
 * through. Arguments the facade always passes as null are typed Object.
 */
public class UpdateManagerImpl {

    // The statuses the listeners are told: a check is running; the check found no update.
    private static final int STATUS_CHECKING = 1;
    private static final int STATUS_NO_UPDATE = 2;

    private static final List<DownloadStatusListener> listeners = new CopyOnWriteArrayList<DownloadStatusListener>();

    public static void checkUpdateForActivity(Activity activity, CheckUpdateCallback callback, String updateTarget, long delayMillis) {
    }

    /**
     * Tells the listeners the check runs, then posts RESULT_NOT_FOUND with an UpdateInfo whose
     * mExistsUpdate is false to the main thread, and the no-update status with no download to the
     * listeners. The delay is not waited for, since no check is made.
     */
    public static void checkUpdate(Context context, final UpdateCallback callback, long delayMillis, boolean force) {
        for (DownloadStatusListener listener : listeners) {
            listener.onStatusChanged(STATUS_CHECKING, false);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onUpdateResult(UpdateCallback.RESULT_NOT_FOUND, new UpdateInfo());
                }
                for (DownloadStatusListener listener : listeners) {
                    listener.onStatusChanged(STATUS_NO_UPDATE, false);
                }
            }
        });
    }

    public static void showUpdateDialog(Activity activity, Object unused, UpdateInfo updateInfo, boolean flag, Object unused2, Object unused3) {
    }

    public static UpdatePolicy handleUpdate(Context context, Object unused, UpdateInfo updateInfo, boolean download, boolean showDialog) {
        return null;
    }

    public static UpdatePolicy handleUpdateWithText(Activity activity, Object unused, UpdateInfo updateInfo, boolean download, boolean showDialog, String actionText, String updateText) {
        return null;
    }

    public static void cleanUp(Context context) {
    }

    private static String lastCheckedPackage;

    /**
     * Notes the package a push asked about; with no update server there is never an update.
     */
    public static boolean checkPackage(Context context, String packageName) {
        lastCheckedPackage = packageName;
        return false;
    }

    public static String getLastCheckedPackage() {
        return lastCheckedPackage;
    }

    public static boolean handleIntent(Context context, Intent intent) {
        return false;
    }

    public static void clearData(Context context) {
    }

    public static void checkUpdateWithText(Context context, UpdateInfo updateInfo, TextCallback callback, boolean force) {
    }

    public static void checkUpdateWithTextForTarget(Context context, UpdateInfo updateInfo, String targetPackageName, TextCallback callback) {
    }

    public static void checkUpdateWithProgress(Context context, UpdateInfo updateInfo, String targetPackageName, ProgressCallback callback, boolean force) {
    }

    public static void registerListener(Context context, DownloadStatusListener listener) {
        listeners.add(listener);
    }

    public static void unregisterListener(Context context, DownloadStatusListener listener) {
        listeners.remove(listener);
    }

    public static void startPluginUpdate(Context context, PluginUpdateOptions options, DownloadInfo downloadInfo) {
    }

    public static void checkPluginUpdate(Context context, PluginUpdateInfo pluginUpdateInfo, TextCallback callback) {
    }

    public static List<UpdateInfo> getUpdateInfoList(Context context, List<String> packageNameList) {
        return new ArrayList<UpdateInfo>();
    }

    public static void showUpdateDialogLegacy(Activity activity, Object unused, UpdateInfo updateInfo) {
    }

    public static List<UpdateInfo> getUpdateInfoForPackages(Context context, List<PackageInfo> packages) {
        return new ArrayList<UpdateInfo>();
    }

    public static List<UpdateInfo> getUpdateInfoForPackagesFiltered(Context context, List<PackageInfo> packages, List<String> filter) {
        return new ArrayList<UpdateInfo>();
    }

    public static CdnCheckInfo getCdnCheckInfo(Context context, List<PackageInfo> packages) {
        return null;
    }

    public static boolean checkInstalledPackages(Context context, HashMap<PackageInfo, String> packages) {
        return false;
    }

    public static UpdateInfo getLastUpdateInfo(Context context) {
        return null;
    }
}
