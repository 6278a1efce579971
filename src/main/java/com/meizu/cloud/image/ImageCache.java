package com.meizu.cloud.image;

import android.graphics.Bitmap;

/**
 * a image cache
 *
 */
public interface ImageCache {
    /**
     * get a image from memory、disk etc
     *
     * @param url the cache url
     * @return bitmap
     */
    Bitmap get(String url);

    /**
     * clear the cache
     */
    void clear();

    /**
     * put a image to memory、disk
     * @param url
     * @param bitmap
     */
    void put(String url, Bitmap bitmap);

    /**
     * load bitmap from the cache
     * @param url url
     * @param callback ImageCallback
     */
    void load(String url, ImageCallback callback);

    /**
     * callback for a loaded image
     */
    interface ImageCallback {

        /**
         * called when the image is loaed
         */
        void onLoaded(Bitmap bitmap);
    }
}
