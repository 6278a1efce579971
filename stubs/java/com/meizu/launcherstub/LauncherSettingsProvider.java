// Stand-in for the maker's launcher (a host): its settings provider at
// content://com.meizu.flyme.launcher.settings. It hands out the desktop layout for a backup at
// favorites/backup, keeps the layout written at favorites/restore, and records that the restore
// finished when favorites/restore?finished=true is updated.
package com.meizu.launcherstub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LauncherSettingsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.meizu.flyme.launcher.settings";

    private static final String BACKUP_PATH = "/favorites/backup";
    private static final String RESTORE_PATH = "/favorites/restore";

    /** The layout handed out while no other one has been set. */
    public static final String DEFAULT_LAYOUT =
            "[{\"screen\":0,\"cellX\":0,\"cellY\":0,\"package\":\"com.android.settings\"},"
                    + "{\"screen\":0,\"cellX\":1,\"cellY\":0,\"package\":\"com.android.contacts\"}]";

    /** The layout a backup reads; a test may write its own here. */
    public static File backupLayoutFile(Context context) {
        return new File(dir(context), "favorites_backup");
    }

    /** The layout the last restore wrote. */
    public static File restoredLayoutFile(Context context) {
        return new File(dir(context), "favorites_restore");
    }

    /** True once the app said the restore it wrote is finished. */
    public static boolean isRestoreFinished(Context context) {
        return new File(dir(context), "restore_finished").exists();
    }

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "launcherstub");
        dir.mkdirs();
        return dir;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Context context = getContext();
        if (BACKUP_PATH.equals(uri.getPath())) {
            File file = backupLayoutFile(context);
            if (!file.exists()) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(DEFAULT_LAYOUT.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new FileNotFoundException("cannot write the layout: " + e);
                }
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        if (RESTORE_PATH.equals(uri.getPath())) {
            new File(dir(context), "restore_finished").delete();
            return ParcelFileDescriptor.open(restoredLayoutFile(context),
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE);
        }
        throw new FileNotFoundException("no such launcher data: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (RESTORE_PATH.equals(uri.getPath()) && "true".equals(uri.getQueryParameter("finished"))) {
            try {
                new File(dir(getContext()), "restore_finished").createNewFile();
            } catch (IOException e) {
                return 0;
            }
            return 1;
        }
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
