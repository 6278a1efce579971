/*
 * Moves launcher layout data through the launcher's content provider: backup reads from one URI,
 * restore writes to another. openRestoreOutputStream sets the write-config flag before opening the
 * stream. notifyLauncherRestoreFinished acts only while that flag is set. It sends a "finished"
 * update to the restore URI, clears the flag, applies any pending large launcher icon, and always
 * resets the application's initialized state.
 */
package com.meizu.desktopbackup.helper;

import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.settings.SettingsBackupHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LauncherIoHelper {
    
    private static final String TAG = "LauncherIOHelper";

    private static final Uri BACKUP_URI = Uri
            .parse("content://com.meizu.flyme.launcher.settings/favorites/backup");

    public static final Uri RESTORE_URI = Uri
            .parse("content://com.meizu.flyme.launcher.settings/favorites/restore");

    public static FileOutputStream openRestoreOutputStream() throws IOException {
        // The flag is stored before the open call, so it stays true even if opening fails, and a
        // later finish notice will still be sent.
        BackupPrefs.setWriteLauncherConfig(BackupApplication.getAppContext(), true);
        AssetFileDescriptor afd = BackupApplication.getAppContext().getContentResolver()
                .openAssetFileDescriptor(RESTORE_URI, "rw");
        // The caller owns the returned stream and must close it.
        return afd.createOutputStream();
    }

    public static InputStream openBackupInputStream() throws IOException {
        AssetFileDescriptor afd = BackupApplication.getAppContext().getContentResolver()
                .openAssetFileDescriptor(BACKUP_URI, "r");
        return afd.createInputStream();
    }

    public static void notifyLauncherRestoreFinished() {
        if (BackupPrefs.isWriteLauncherConfig(BackupApplication.getAppContext())) {
            try {
            ContentValues values = new ContentValues();
            Uri uri = RESTORE_URI.buildUpon()
                    .appendQueryParameter("finished", String.valueOf(true)).build();
            Logger.warn(TAG, "Notify Launcher Restore Finished, write RESTORE_URI, uri = "
                    + uri.toString());
            int count = BackupApplication.getAppContext().getContentResolver()
                    .update(uri, values, null, null);
            BackupPrefs.setWriteLauncherConfig(BackupApplication.getAppContext(), false);
            Logger.warn(TAG, "notifyLauncherRestoreFinished result count " + count);
            int icon = BackupPrefs.getBossIcon(BackupApplication.getAppContext());
            // Integer.MIN_VALUE marks "no icon pending". Writing it back after applying an icon
            // keeps a second finish call from applying the same icon again.
            if (icon != Integer.MIN_VALUE) {
                SettingsBackupHelper.setLargeLauncherIcon(BackupApplication.getAppContext(), icon);
                BackupPrefs.setBossIcon(BackupApplication.getAppContext(), Integer.MIN_VALUE);
            }
            } catch (Exception e) {
            	e.printStackTrace();
                Logger.info(TAG, e.toString());
            }finally{
                // Runs whether the update succeeded or threw, but only when the write-config flag
                // was set on entry.
                BackupApplication.setInitialized(false);
            }
        }
    }
}
