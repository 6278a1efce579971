/*
 * Describes one image load, set up by chained setters and then run either by into, which shows a
 * cached bitmap or a placeholder and fetches asynchronously, or by get, which returns a bitmap
 * synchronously. The tag defaults to the url and is the key the manager uses to drop the request
 * once it ends.
 */
package com.meizu.cloud.image;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.meizu.cloud.util.DensityUtils;

/***
 * request
 */
public class ImageRequest {


    private String url;
    private int placeholderResId;
    private ImageManager manager;
    private Object tag;
    /**
     * Defaults to a NetworkImageLoader, and loader(...) must be called before into or get to take
     * effect.
     */
    private ImageLoader loader;

    public ImageRequest(String url, ImageManager manager) {
        this.url = url;
        this.tag = url;
        this.manager = manager;
        this.loader = new NetworkImageLoader();
    }

    public ImageRequest placeholder(@DrawableRes int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public ImageRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public ImageRequest loader(ImageLoader loader) {
        this.loader = loader;
        return this;
    }


    /**
     * Cache hits are set directly. Either way the view is tagged with the url, so that a late
     * fetch result for the url a recycled view was bound to before is ignored.
     */
    public void into(final ImageView view) {
        manager.getImageCache().load(url, new ImageCache.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {

                view.setTag(url);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    // 0 means no placeholder was set, so the view keeps its previous image.
                    if (placeholderResId != 0) {
                        view.setImageResource(placeholderResId);
                    }
                    // While the manager is paused, a miss leaves only the placeholder and no fetch
                    // is started for this request.
                    if (manager.isPaused()) {
                        return;
                    }
                    // fetch in loader
                    loader.load(url, manager.getImageCache(), new ImageLoader.LoadListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (view.getTag().equals(url) && bitmap != null) {
                                // Width or height is 0 before layout, and then a 45dp size from
                                // DensityUtils.dp2px is used for that side.
                                final int viewWidth = view.getWidth();
                                final int viewHeight = view.getHeight();
                                bitmap = Bitmap.createScaledBitmap(bitmap,
                                        viewWidth == 0 ? DensityUtils.dp2px(view.getContext(), 45.0F) : viewWidth,
                                        viewHeight == 0 ? DensityUtils.dp2px(view.getContext(), 45.0F) : viewHeight, true);
                                view.setImageBitmap(bitmap);
                            }
                            // The request is removed from the manager whether or not the view
                            // still shows this url.
                            manager.removeRequest(tag);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // On failure the placeholder set earlier stays in the view.
                            manager.removeRequest(tag);
                        }
                    });
                }
            }
        });
    }

    public Bitmap get() {

        // 判断内存缓存是否存在
        Bitmap bitmap = manager.getImageCache().get(url);
        if (null == bitmap) {
            // Reached only on a cache miss, and it runs on the calling thread.
            bitmap = loader.fetch(url);
        }
        manager.removeRequest(tag);
        return bitmap;
    }

    public void cancel() {
        loader.cancel();
    }

    public Object getTag() {
        return tag;
    }
}
