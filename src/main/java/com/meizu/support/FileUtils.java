/*
 * Prunes files in a folder by name prefix and modification time.
 */
package com.meizu.support;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {
    /**
     * Keeps only the newest keep files in dir whose names start with prefix and deletes the rest.
     */
    public static void initFile(File dir, int keep, String prefix) {
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix));
        // Nothing is deleted when the folder is missing or holds no more than keep matches; keep 0
        // deletes every match.
        if (files == null || files.length <= keep) {
            return;
        }
        // Sorted newest first, so the indexes from keep on are the oldest: keep 3 of 5 deletes the
        // two oldest.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        for (int i = keep; i < files.length; i++) {
            files[i].delete();
        }
    }
}
