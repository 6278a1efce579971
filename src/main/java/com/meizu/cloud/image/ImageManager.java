package com.meizu.cloud.image;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide image loading: one two-level cache and the requests under way, which can be
 * cancelled by tag, and a pause while lists scroll.
 */
public class ImageManager {
    private static ImageManager instance;

    private final ImageCache imageCache;
    private final List<ImageRequest> requests = new ArrayList<>();
    private volatile boolean paused;

    private ImageManager(Context context) {
        imageCache = new TwoLevelImageCache(context);
    }

    public static synchronized ImageManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageManager(context.getApplicationContext());
        }
        return instance;
    }

    public ImageRequest load(String url) {
        ImageRequest request = new ImageRequest(url, this);
        synchronized (requests) {
            requests.add(request);
        }
        return request;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void cancel(Object tag) {
        synchronized (requests) {
            Iterator<ImageRequest> it = requests.iterator();
            while (it.hasNext()) {
                ImageRequest request = it.next();
                if (tag == null ? request.getTag() == null : tag.equals(request.getTag())) {
                    request.cancel();
                    it.remove();
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (requests) {
            for (ImageRequest request : requests) {
                request.cancel();
            }
            requests.clear();
        }
    }

    public void removeRequest(Object tag) {
        synchronized (requests) {
            Iterator<ImageRequest> it = requests.iterator();
            while (it.hasNext()) {
                Object t = it.next().getTag();
                if (tag == null ? t == null : tag.equals(t)) {
                    it.remove();
                }
            }
        }
    }
}
