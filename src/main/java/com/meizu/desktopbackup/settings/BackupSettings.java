package com.meizu.desktopbackup.settings;

import android.content.Context;

/**
 * Personal (theme) settings backup. On the maker's phones this data comes from, and goes back to,
 * the personalisation service, which is not available here. This stand-in reports the personal
 * option as unsupported: its row is hidden and PERSONAL is never queued, startBackup cannot start,
 * and restoreWallpapers applies no personal data and reports success (0), so the restored wallpaper
 * files are still set by the caller.
 */
public class BackupSettings {

    private static volatile BackupSettings instance;

    private BackupSettings() {
    }

    public static BackupSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (BackupSettings.class) {
                if (instance == null) {
                    instance = new BackupSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Whether the personal option can be backed up and restored on this phone.
     */
    public boolean isPersonalOptionSupported() {
        return false;
    }

    public boolean isPersonalOptionEnabled() {
        return isPersonalOptionSupported();
    }

    public boolean isEnabled() {
        return isPersonalOptionSupported();
    }

    /**
     * Starts exporting the personal data; the result arrives through the listener (onSuccess with
     * the data, or onError). False means the export cannot start and the listener is not called.
     */
    public boolean startBackup(WallpaperListener listener) {
        return false;
    }

    /**
     * Applies the personal data saved by a backup; onResult(0) reports success, any other value a
     * failure.
     */
    public void restoreWallpapers(String data, WallpaperListener listener) {
        if (listener != null) {
            listener.onResult(0);
        }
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
