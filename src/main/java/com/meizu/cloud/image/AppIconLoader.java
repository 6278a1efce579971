/*
 * Loads an installed app's icon as a Bitmap off the main thread, keyed by the string passed as url
 * (ImageLoaders passes a package name). load looks up the icon and converts it to a Bitmap on the
 * io scheduler, then stores it in the given cache. It reports to the listener on the main thread,
 * and cancel disposes the one subscription kept in task.
 */
package com.meizu.cloud.image;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.helper.AppIconProvider;
import com.meizu.desktopbackup.util.BitmapUtils;

/**
 * AppIconLoader
 */
public class AppIconLoader implements ImageLoader {

    /**
     * Holds only the latest load's subscription, so a second load on the same instance overwrites
     * it and cancel reaches only that one.
     */
    private Disposable task;


    @Override
    public void load(final String url, final ImageCache imageCache, final LoadListener listener) {
        task = Flowable.just(url).map(new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String appUrl) throws Exception {
                Drawable drawable = AppIconProvider.getAppIcon(BackupApplication.getAppContext(), appUrl);
                Bitmap bitmap = null;
                if (drawable != null) {
                    bitmap = BitmapUtils.drawableToBitmap(drawable);
                }
                if (imageCache != null) {
                    imageCache.put(appUrl, bitmap);
                }

                // When no icon is found this returns null, which RxJava 2 rejects as a map result,
                // so the listener gets onError rather than onSuccess(null).
                return bitmap;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                if (listener != null) {
                    listener.onSuccess(bitmap);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (listener != null) {
                    listener.onError(throwable);
                }
            }
        });
    }

    @Override
    public void cancel() {
        if (task != null && !task.isDisposed()) {
            task.dispose();
        }
    }

    @Override
    public Bitmap fetch(String url) {
        return null;
    }
}
