package com.meizu.desktopbackup.config;

import android.content.Context;

import com.meizu.desktopbackup.BackupApplication;

import java.io.File;

/**
 * Every file and folder the app works with, all under the app's files dir (a temp folder when the
 * app context is not there yet). Folders end with "/". Backup writes the settings files into
 * SETTINGS_DIR and zips them with their bare names; restore unzips the downloaded backup into the
 * same folder, so each *_DATA/*_SETTINGS/*_WALLPAPER path equals the file backup wrote.
 */
public final class AppPaths {

    public static final String ROOT_DIR = rootDir();

    /** APK icons and copies for upload (backup) and downloaded APKs (restore). */
    public static final String APK_DIR = ROOT_DIR + "apk/";

    /** The files that go into, or come out of, the desktop zip. */
    public static final String SETTINGS_DIR = ROOT_DIR + "settings/";

    public static final String WALLPAPER_DIR = SETTINGS_DIR;

    // backup: written by the processors
    public static final String PERSONAL_FILE = SETTINGS_DIR + "personal.settings";
    public static final String NOTIFY_STATUS_BAR_FILE = SETTINGS_DIR + "notification_status_bar.settings";
    public static final String ASSIST_FILE = SETTINGS_DIR + "assist.settings";

    // backup: zipped by BackupConfigRepositoryImpl (the same files)
    public static final String PERSONAL_MAIN_PATH = PERSONAL_FILE;
    public static final String PERSONAL_FIRST_EXTRA_PATH = WALLPAPER_DIR + "wallpaper.png";
    public static final String PERSONAL_SECOND_EXTRA_PATH = WALLPAPER_DIR + "lockWallpaper.png";
    public static final String NOTIFICATION_STATUS_BAR_PATH = NOTIFY_STATUS_BAR_FILE;
    public static final String ASSIST_PATH = ASSIST_FILE;

    /** The launcher's layout stream, copied as is. */
    public static final String SHELL_DB_PATH = SETTINGS_DIR + "shell.db";

    /** JSON list of the backed-up apps (LauncherApkInfoBean). */
    public static final String LAUNCHER_DB_PATH = SETTINGS_DIR + "launcher.db";

    /** The zip uploaded as the desktop backup. */
    public static final String DESKTOP_ZIP_PATH = ROOT_DIR + "desktop.zip";

    // restore: the downloaded desktop zip and the files unzipped from it
    public static final String LAUNCHER_DATA_PATH = ROOT_DIR + "launcher_data.zip";
    public static final String PERSONAL_DATA_PATH = PERSONAL_FILE;
    public static final String NOTIFY_SETTINGS_PATH = NOTIFY_STATUS_BAR_FILE;
    public static final String ASSIST_SETTINGS_PATH = ASSIST_FILE;
    public static final String WALLPAPER_PATH = PERSONAL_FIRST_EXTRA_PATH;
    public static final String LOCK_WALLPAPER_PATH = PERSONAL_SECOND_EXTRA_PATH;

    /** App icons saved for the launcher by restore (before and from API 30). */
    public static final String ICON_DIR = ROOT_DIR + "icons/";
    public static final String ICON_DIR_API30 = ROOT_DIR + "icons_api30/";

    private AppPaths() {
    }

    private static String rootDir() {
        Context context = BackupApplication.getAppContext();
        File base = context != null ? context.getFilesDir()
                : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "desktopbackup").getAbsolutePath() + "/";
    }
}
