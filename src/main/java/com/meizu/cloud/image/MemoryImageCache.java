/*
 * Keeps bitmaps in memory in one LruCache that all instances share, sized in bytes. put skips
 * empty urls and null bitmaps, and load answers synchronously through the callback with null on a
 * miss.
 */
package com.meizu.cloud.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * a image cache for memory cache
 *
 */
public class MemoryImageCache implements ImageCache {

    private static LruCache<String, Bitmap> cache;

    public MemoryImageCache() {
        initCache();
    }

    private void initCache() {
        // The field is static, so only the first instance creates the cache and later ones reuse
        // it.
        if (cache == null) {
            // One eighth of the heap limit in bytes, for example 256 MB max heap gives 32 MB;
            // Math.min keeps the value within int.
            int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
            cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return entrySize(key, value);
                }

                protected int entrySize(String key, Bitmap value) {
                    // Bytes per row times rows, so the cache budget counts pixel memory.
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
    }

    @Override
    public void put(String url, Bitmap bitmap) {
        if (!TextUtils.isEmpty(url) && bitmap != null) {
            cache.put(url, bitmap);
        }

    }

    @Override
    public void load(String url, ImageCallback callback) {
        Bitmap bitmap = cache.get(url);
        callback.onLoaded(bitmap);

    }

    @Override
    public Bitmap get(String url) {
        return cache.get(url);
    }

    @Override
    public void clear() {
        cache.evictAll();
    }
}
