/*
 * Exposes the auto-backup switch to other apps. A query on the bare authority returns a one-row
 * cursor whose autoBackup column is 1 or 0. An update with a Boolean autoBackup value records it
 * through BackupApplication.setPendingAutoBackup instead of applying it at once. Insert, delete
 * and getType are not supported and return null or 0.
 */
package com.meizu.desktopbackup.compontent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.helper.AlarmSettingsManager;
import com.meizu.desktopbackup.helper.BackupPrefs;

/**
 * 此provider用于第三方App查询及设置自动备份开关
 */
public class DesktopBackupProvider extends ContentProvider {
    private static final String TAG = "DesktopBackupProvider";
    public static final String AUTHORITY = "com.meizu.desktopbackup.settings";

    //自动备份开关开启状态查询
    public static final int MATCH_AUTO_BACKUP = 1;
    private final UriMatcher uriMatcher;

    public DesktopBackupProvider() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // A null path registers the authority itself, so only the authority with no path maps to
        // MATCH_AUTO_BACKUP; query returns null for every other uri.
        uriMatcher.addURI(AUTHORITY, null, MATCH_AUTO_BACKUP);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        switch (uriMatcher.match(uri)) {
            case MATCH_AUTO_BACKUP:
                // Callers must pass some selectionArgs, even an empty array; with null, the query
                // returns null even for a matching uri.
                if (selectionArgs == null) {
                    return null;
                }

                //applicationContext需在application中存储.
                int isAutoBackupOn;
                Logger.debug(TAG, "applicationContext = " + BackupApplication.getAppContext());

                // Before the application has stored its context, the value is read from
                // BackupPrefs through the provider's own context; after that, AlarmSettingsManager
                // answers.
                if (BackupApplication.getAppContext() == null) {
                    isAutoBackupOn = BackupPrefs.isAutoBackup(getContext()) ? 1 : 0;
                } else {
                    isAutoBackupOn = AlarmSettingsManager.getInstance().isAutoBackupEnabled() ? 1 : 0;
                }

                Logger.debug(TAG, "供外部应用[" + getCallingPackage() + "]检查自动备份开关是否打开，是否已打开自动备份开关： " + isAutoBackupOn);

                // For example, an enabled switch yields a cursor with the single row autoBackup =
                // 1.
                return buildCursor(new String[]{"autoBackup"}, new Integer[]{isAutoBackupOn});
        }
        return null;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     *自动备份绑定备份开关，通过传入Key值[autoBackup], Value类型为[boolean]的重置备份开关状态
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The uri and selection are ignored. values must be non-null, because it is logged before
        // any check.
        Logger.debug(TAG, "update value = " + values.toString());

        if (values.containsKey("autoBackup")) {
            Object autoBackupValue = values.get("autoBackup");
            // Only a Boolean counts: an Integer 1 or the string true under autoBackup falls
            // through and returns 0 rows changed.
            if (autoBackupValue instanceof Boolean) {
                // Kept until the setup wizard completes (LauncherRequestReceiver); the non-null
                // caller marks it pending, and an in-process call has none, so it takes this app's.
                String callingPackage = getCallingPackage();
                BackupApplication.setPendingAutoBackup((Boolean)autoBackupValue,
                        callingPackage != null ? callingPackage : getContext().getPackageName());
                return 1;
            }
        }

        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * values are added as one row and must match columns in length, or MatrixCursor.addRow throws
     * IllegalArgumentException; null columns yield null.
     */
    public static Cursor buildCursor(String[] columns, Integer[] values) {
        if (columns != null) {
            MatrixCursor cursor = new MatrixCursor(columns, columns.length);
            cursor.addRow(values);
            return cursor;
        }
        return null;
    }
}
