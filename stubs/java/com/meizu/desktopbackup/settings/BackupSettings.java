// Stand-in for the phone's personalisation service (a host that can't be had here): it holds this
// phone's personal (theme) settings in a file of the app's files, exports them for a backup and
// takes back the ones a restore hands it. The wallpapers themselves go through WallpaperManager.
package com.meizu.desktopbackup.settings;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Personal (theme) settings backup: the data comes from, and goes back to, the personalisation
 * service.
 */
public class BackupSettings {

    /**
     * restoreWallpapers' failure code: the data handed back can't be read.
     */
    private static final int RESULT_UNREADABLE = -1;
    /**
     * onError's code: the export could not be written.
     */
    private static final int ERROR_EXPORT = 1;

    private static volatile BackupSettings instance;

    private final File settingsFile;
    private final File exportFile;

    private BackupSettings(Context context) {
        File dir = new File(context.getFilesDir(), "personalisation");
        settingsFile = new File(dir, "settings");
        exportFile = new File(dir, "export.settings");
    }

    public static BackupSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (BackupSettings.class) {
                if (instance == null) {
                    instance = new BackupSettings(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Whether the personal option can be backed up and restored on this phone.
     */
    public boolean isPersonalOptionSupported() {
        return true;
    }

    public boolean isPersonalOptionEnabled() {
        return isPersonalOptionSupported();
    }

    public boolean isEnabled() {
        return isPersonalOptionSupported();
    }

    /**
     * Exports the personal settings held (none yet gives an empty export) to a file, on another
     * thread; the listener gets the file's path through onSuccess, or onError. True: the export
     * has started.
     */
    public boolean startBackup(final WallpaperListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    exportFile.getParentFile().mkdirs();
                    byte[] settings = settingsFile.exists() ? Files.readAllBytes(settingsFile.toPath()) : new byte[0];
                    Files.write(exportFile.toPath(), settings);
                } catch (IOException e) {
                    listener.onError(ERROR_EXPORT);
                    return;
                }
                listener.onSuccess(exportFile.getPath());
            }
        }, "personal-export").start();
        return true;
    }

    /**
     * Takes back the personal settings of the export whose path a backup saved as its data, so
     * that they are held from now on; onResult(0) reports success, RESULT_UNREADABLE that the data
     * can't be read.
     */
    public void restoreWallpapers(String data, WallpaperListener listener) {
        try {
            byte[] settings = Files.readAllBytes(new File(String.valueOf(data)).toPath());
            settingsFile.getParentFile().mkdirs();
            Files.write(settingsFile.toPath(), settings);
        } catch (IOException e) {
            listener.onResult(RESULT_UNREADABLE);
            return;
        }
        listener.onResult(0);
    }

    /**
     * Each caller overrides the callbacks of the call it makes.
     */
    public interface WallpaperListener {

        default void onError(int errorCase) {
        }

        default void onSuccess(String data) {
        }

        default void onResult(int result) {
        }

        default void onFailure(String error) {
        }
    }
}
