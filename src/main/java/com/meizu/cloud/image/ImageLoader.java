package com.meizu.cloud.image;

import android.graphics.Bitmap;

/**
 *  Image loader
 */
public interface ImageLoader {

    /**
     * load
     * @param url
     * @param imageCache
     */
    void load(String url, ImageCache imageCache, LoadListener loadListener);

    /**
     * fetch
     */
    Bitmap fetch(String url);
    /**
     * cancel
     */
    void cancel();

    /**
     * LoadListener
     */
    interface LoadListener {

        /**
         * load success callback
         */
        void onSuccess(Bitmap bitmap);

        /**
         * load error callback
         */
        void onError(Throwable throwable);
    }
}
