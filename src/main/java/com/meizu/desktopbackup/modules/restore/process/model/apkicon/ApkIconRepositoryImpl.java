/*
 * Icon loading and the file housekeeping of a restore. loadIcon and clearCache pass straight
 * through to the shared image loader and its in-memory cache, both reached through the application
 * context, so they need no screen. The static helpers build paths from AppPaths and delete restore
 * files. Downloaded apks are named package_versionCode.apk, and icons are named by package in a
 * folder chosen by the Android version.
 */
package com.meizu.desktopbackup.modules.restore.process.model.apkicon;

import android.graphics.Bitmap;
import android.os.Build;

import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.image.ImageLoaders;
import com.meizu.cloud.image.ImageManager;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.config.AppPaths;

import java.io.File;

/**
 * Fetches icons through the app's image loader. Its statics name the restore's files on disk:
 * the downloaded apks, the icons saved for the launcher and the unpacked backup.
 */
public class ApkIconRepositoryImpl implements ApkIconRepository {

    @Override
    public Bitmap loadIcon(String iconUrl, String packageName) throws Exception {
        // The application context is used, so the call keeps no screen alive however long the
        // fetch blocks.
        return ImageLoaders.getBitmap(BackupApplication.getAppContext(), iconUrl, packageName);
    }

    @Override
    public void clearCache() {
        ImageManager.getInstance(BackupApplication.getAppContext()).getImageCache().clear();
    }

    /**
     * Where an app's apk is downloaded to; the same path RestoreAppEntry.getApkPath gives.
     */
    public static String tempApkPath(String packageName, String versionCode) {
        // Example: package com.a.b with versionCode 12 gives APK_DIR + "com.a.b_12.apk", so two
        // versions of one app get separate files.
        return AppPaths.APK_DIR + packageName + "_" + versionCode + ".apk";
    }

    public static boolean hasApkFile(String path) {
        return FileUtils.exists(path);
    }

    /**
     * The icon file the desktop step saved for the app (named by its package, in the icon folder
     * of this Android version).
     */
    public static String iconPath(String packageName) {
        // Android 11 (API 30, R) and later read ICON_DIR_API30, and older versions read ICON_DIR.
        String dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? AppPaths.ICON_DIR_API30 : AppPaths.ICON_DIR;
        return new File(dir, packageName).getPath();
    }

    public static void clearApkDir() {
        FileUtils.deleteDir(AppPaths.APK_DIR);
    }

    /**
     * Removes the downloaded backup zip and the files unpacked from it (the plain files of the
     * settings folder; folders in it, such as icon folders, stay).
     */
    public static void clearTempDir() {
        FileUtils.deleteFile(AppPaths.LAUNCHER_DATA_PATH);
        // listFiles returns null when the folder is missing or unreadable, which is why the loop
        // is guarded.
        File[] files = new File(AppPaths.SETTINGS_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
