package com.meizu.cloud.image;

import android.graphics.Bitmap;

/**
 * BitmapListener listener for call back the bitmap
 *
 */

public interface BitmapListener {

    /**
     * call back in success
     *
     * @param bitmap the bitmap request from network or disk cache
     */
    void onSuccess(Bitmap bitmap);

    /**
     * call back error
     *
     * @param throwable
     */
    void onError(Throwable throwable);

}
