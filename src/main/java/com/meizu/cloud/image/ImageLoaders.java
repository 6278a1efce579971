/*
 * Static entry points that each get the ImageManager for a context and then build or cancel an
 * ImageRequest. load and loadAppIcon differ only in that loadAppIcon swaps in an AppIconLoader, so
 * the package name is both the cache key and the icon lookup.
 */
package com.meizu.cloud.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * ImageLoader  for fetch and cache images
 */
public class ImageLoaders {
    public static final String TAG = "PicassoLoader";

    public static void load(Context context, ImageView imageView, String url, int placeholderDrawableId, Object tag) {
        ImageManager.getInstance(context).load(url)
                .placeholder(placeholderDrawableId)
                .tag(tag)
                .into(imageView);
    }

    public static void loadAppIcon(Context context, ImageView imageView, String packageName, int placeholderDrawableId, Object tag) {
        ImageManager.getInstance(context).load(packageName)
                .loader(new AppIconLoader())
                .placeholder(placeholderDrawableId)
                .tag(tag)
                .into(imageView);
    }


    /**
     * Blocks the calling thread: the cache is checked first, then the request's loader fetches.
     */
    public static Bitmap getBitmap(Context context, String url, Object tag) {
        return ImageManager.getInstance(context).load(url).tag(tag).get();
    }

    /**
     * Cancels the requests the manager holds under this tag.
     */
    public static void cancel(Context context, Object tag) {
        ImageManager.getInstance(context).cancel(tag);
    }

    public static void cancelAll(Context context) {
        ImageManager.getInstance(context).cancelAll();
    }

}
