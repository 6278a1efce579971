package com.meizu.cloud.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meizu.cloud.fileutil.Md5Hasher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One file per key in dirPath, the oldest files dropped once the folder passes maxSize MB. Keys
 * are hashed into file names, so any key is a safe name.
 */
public class DiskImageCache {
    private final File dir;
    private final long maxBytes;

    public DiskImageCache(Context context, String dirPath, int maxSize) {
        this.dir = new File(dirPath);
        this.maxBytes = maxSize * 1024L * 1024L;
    }

    private File fileFor(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, Md5Hasher.toHex(md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void put(String key, byte[] data) {
        if (data == null) {
            return;
        }
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        trim();
    }

    public synchronized Bitmap get(String key) throws FileNotFoundException {
        File file = fileFor(key);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getPath());
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
