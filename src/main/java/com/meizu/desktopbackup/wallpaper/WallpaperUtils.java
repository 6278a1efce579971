/*
 * Both getters share get, which opens the wallpaper file for one WallpaperManager flag, decodes it
 * and always closes the descriptor. Both setters share set, which streams a file into
 * WallpaperManager under the same flag. Reading failures are logged and become null. Writing lets
 * IOException, including a missing file, reach the caller.
 */
package com.meizu.desktopbackup.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.meizu.cloud.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and sets the home and lock screen wallpapers through WallpaperManager.
 */
public class WallpaperUtils {

    private static final String TAG = "WallpaperUtils";

    /**
     * The home screen wallpaper, or null when there is none or it cannot be read.
     */
    public static Bitmap getWallpaper(Context context) {
        return get(context, WallpaperManager.FLAG_SYSTEM);
    }

    /**
     * The lock screen wallpaper, or null when the lock screen shows the home wallpaper or it
     * cannot be read.
     */
    public static Bitmap getLockWallpaper(Context context) {
        return get(context, WallpaperManager.FLAG_LOCK);
    }

    private static Bitmap get(Context context, int which) {
        ParcelFileDescriptor pfd = null;
        try {
            // A null descriptor is the no-file case of both getters.
            pfd = WallpaperManager.getInstance(context).getWallpaperFile(which);
            if (pfd == null) {
                return null;
            }
            return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
        } catch (RuntimeException e) {
            Logger.info(TAG, "get wallpaper error, which = " + which + ", exception = " + e);
            return null;
        } finally {
            // The finally block closes the descriptor on every path, including when
            // decodeFileDescriptor fails and returns null.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void setWallpaper(Context context, String path) throws IOException {
        set(context, path, WallpaperManager.FLAG_SYSTEM);
    }

    public static void setLockWallpaper(Context context, String path) throws IOException {
        set(context, path, WallpaperManager.FLAG_LOCK);
    }

    private static void set(Context context, String path, int which) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            // A null crop hint uses the whole image, true allows the wallpaper to be backed up,
            // and which picks home or lock. try-with-resources closes the file even if setStream
            // throws.
            WallpaperManager.getInstance(context).setStream(in, null, true, which);
        }
    }
}
