/*
 * Layers the shared memory cache over a disk cache in a subdirectory of the app cache dir. put
 * writes both layers, while load and get check memory first, read disk on a miss and copy a disk
 * hit back into memory for the next lookup. After a disk read load reports on the main thread,
 * whereas get reads the disk on the calling thread. clear empties only the memory layer.
 */
package com.meizu.cloud.image;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.meizu.cloud.fileutil.Base64Coder;
import com.meizu.desktopbackup.util.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * a image cache with memory and disk cacce
 */
public class TwoLevelImageCache implements ImageCache {
    private Context context;
    private DiskImageCache diskCache;
    private String cacheDirPath;
    private int maxDiskSize = 50;
    private MemoryImageCache memoryCache;

    public TwoLevelImageCache(Context applicationContext) {
        this.context = applicationContext;
        // A single level directly under getCacheDir, for example <cacheDir>/cheappicasso.
        cacheDirPath = context.getCacheDir().getAbsolutePath() + File.separator + "cheappicasso";
        try {
            // The directory must exist before DiskImageCache is built on it, hence this order.
            createCacheDir();
            initDiskCache();
        } catch (IOException e) {
            e.printStackTrace();
        }
        memoryCache = new MemoryImageCache();
    }

    /***
     * create the cache dir
     * @throws IOException
     */
    private void createCacheDir() throws IOException {
        boolean created;
        File cacheDir = new File(cacheDirPath);
        // mkdir creates only this last level, and a directory that already exists returns early as
        // success.
        if (!cacheDir.exists()) {
            created = cacheDir.mkdir();
        } else {
            return;
        }

        if (!created) {
            throw new IOException("create the cache failed");
        }
    }

    /**
     * init the disk cache
     */
    private void initDiskCache() {
        diskCache = new DiskImageCache(context, cacheDirPath, maxDiskSize);
    }


    @Override
    public synchronized void put(final String url, Bitmap bitmap) {

        // Memory entries are keyed by the raw url and disk entries by Base64Coder.encode(url). get
        // and load must use the same split or lookups miss.
        if (!TextUtils.isEmpty(url) && bitmap != null) {
            // The encoding runs inside the synchronized method, so concurrent puts wait behind it.
            byte[] bitmapBuffer = BitmapUtils.bitmapToBytes(bitmap);
            String key = Base64Coder.encode(url);
            memoryCache.put(url, bitmap);
            diskCache.put(key, bitmapBuffer);
        }

    }

    @Override
    public synchronized void load(final String url, final ImageCallback callback) {
        memoryCache.load(url, new ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // With a null callback nothing is looked up beyond memory.
                if (callback != null) {
                    if (bitmap != null) {
                        // A memory hit calls back synchronously on the caller's thread.
                        callback.onLoaded(bitmap);
                    } else {
                        // On a memory miss the disk is read on the io scheduler and the result is
                        // delivered on the main thread.
                        Flowable.just(url)
                                .map(new Function<String, Bitmap>() {
                                    @Override
                                    public Bitmap apply(String httpUrl) throws Exception {
                                        String key = Base64Coder.encode(httpUrl);
                                        // A null here is rejected by RxJava 2 as a map result, so
                                        // a disk miss reaches the error consumer.
                                        return diskCache.get(key);
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Bitmap>() {
                                    @Override
                                    public void accept(Bitmap bitmap) throws Exception {
                                        // Promotes the disk hit into memory so the next load
                                        // answers synchronously.
                                        memoryCache.put(url, bitmap);
                                        callback.onLoaded(bitmap);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Any disk failure or miss is reported to the caller as
                                        // null.
                                        callback.onLoaded(null);
                                    }
                                });
                    }
                }

            }
        });

    }

    /**
     * get bitmap
     *
     * @param url
     * @return
     */
    @Override
    public Bitmap get(String url) {
        String key = Base64Coder.encode(url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null)
            return bitmap;
        try {
            // A FileNotFoundException from the disk read is treated as a miss.
            bitmap = diskCache.get(key);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
            return bitmap;
        }
        return null;

    }


    @Override
    public void clear() {
        // Disk entries remain, so a later get or load can copy them back into memory.
        memoryCache.clear();
    }
}
