/*
 * Picks a storage root for backups and reports its total and available bytes. getStoragePath
 * prefers a mounted secondary volume with more than 2 GiB free, and otherwise falls back to the
 * primary external storage path, which it caches in a static field. Both byte counters query the
 * path getStoragePath returns through StatFs.
 */
package com.meizu.desktopbackup.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.meizu.desktopbackup.BackupApplication;

import java.io.File;

public class StorageUtils {
    // 最小可用空间为2G
    private static final long MIN_FREE_BYTES = 1024L * 1024L * 1024L * 2L;
    private static String cachedPath;

    /**
     * 优先获取可用空间大于2G的其他存储卷路径
     *
     * @return 可用空间大于2G的其他存储卷路径，否则为主外部存储路径
     */
    public static String getStoragePath() {
        Context context = BackupApplication.getAppContext();

        // Once the primary path has been cached, every later call returns it without scanning the
        // volumes again.
        if(cachedPath != null) {
            return cachedPath;
        }

        StorageVolume[] volumes = StorageVolumeUtils.getVolumeList(context);
        if(volumes != null) {
            for(StorageVolume vol: volumes){
                // A volume qualifies only if it is not the primary external storage, has a
                // non-empty path and is mounted; among those, the first directory with enough free
                // space wins, in the order the volume list gives.
                if(!Environment.getExternalStorageDirectory().getPath().equals(vol.getPath())
                        && !TextUtils.isEmpty(vol.getPath()) && Environment.MEDIA_MOUNTED.equals(vol.getState())) {
                    File volFile = new File(vol.getPath());
                    // Free space must be strictly more than MIN_FREE_BYTES, 2147483648 bytes, so
                    // exactly 2 GiB free does not qualify.
                    if(volFile.isDirectory() && volFile.getFreeSpace() > MIN_FREE_BYTES) {
                        return volFile.getPath();
                    }
                }

            }
        }

        cachedPath = Environment.getExternalStorageDirectory().getPath();
        return cachedPath;
    }

    // 获取存储路径所在空间的总大小
    public static long getTotalBytes() {
        String volumeDir = getStoragePath();
        StatFs statFs = new StatFs(volumeDir);
        // Block size times block count, e.g. 4096-byte blocks times 1000000 blocks gives
        // 4096000000 bytes; the long getters keep large volumes from overflowing int.
        return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
    }

    // 获取存储路径所在空间剩余可用容量字节数
    public static long getAvailableBytes() {
        String volumeDir = getStoragePath();
        StatFs statFs = new StatFs(volumeDir);
        // Counts only the blocks available to the app, which can be fewer than the free blocks on
        // the volume.
        return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
    }
}
