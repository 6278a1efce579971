/*
 * Downloads images over HTTP through an ImageService Retrofit call built by ServiceFactory. load
 * runs the request and the decode on the io scheduler, writes the bitmap into the given cache and
 * reports on the main thread. fetch makes the same request but blocks the caller and does not
 * cache. Both keep the live Call in call, so cancel can abort it together with the Rx
 * subscription.
 */
package com.meizu.cloud.image;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.ResponseBody;

import com.meizu.cloud.exception.ResponseException;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.request.ServiceFactory;

import retrofit2.Call;
import retrofit2.Response;

/**
 * network request for fetch images
 */
public class NetworkImageLoader implements ImageLoader {

    private static final String TAG = "ImageRequestor";
    private Disposable task;
    /**
     * Written on the io thread by load and read by cancel on another thread, and it holds only the
     * most recent call.
     */
    private Call<ResponseBody> call;

    @Override
    public void load(final String url, final ImageCache imageCache, final LoadListener listener) {
        task = Flowable.just(url).map(new Function<String, Bitmap>() {

            @Override
            public Bitmap apply(String httpUrl) throws Exception {
                call = ServiceFactory.getInstance().create(ImageService.class).fetchImage(httpUrl);

                Response<ResponseBody> response = call.execute();
                // A non-2xx status becomes a ResponseException, which reaches listener.onError.
                if (!response.isSuccessful()) {
                    throw new ResponseException(response.code(), response.message());
                }
                // decodeStream gives null when the body cannot be decoded as an image. The streamed
                // body is closed after decoding, which frees its connection.
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                } finally {
                    response.body().close();
                }
                // Both cache implementations shown skip a null bitmap, so a body that fails to
                // decode is not cached.
                if (imageCache != null) {
                    imageCache.put(httpUrl, bitmap);
                }
                // A null result here is rejected by RxJava 2 in map, so an undecodable body ends
                // in onError.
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
    public Bitmap fetch(String httpUrl) {
        // Unlike load, failures here are logged and turned into a null return instead of being
        // thrown.
        call = ServiceFactory.getInstance().create(ImageService.class).fetchImage(httpUrl);
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    return BitmapFactory.decodeStream(response.body().byteStream());
                } finally {
                    response.body().close();
                }
            } else {
                Logger.debug(TAG, "download image error! url = " + httpUrl
                        + ", code = " + response.code() + ", msg = " + response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "download image error! io exception = " + e.toString());
        }
        return null;
    }

    @Override
    public void cancel() {
        // Disposing stops delivery to the listener, and cancelling the call aborts an execute in
        // flight, which then throws inside map.
        if (task != null) {
            task.dispose();
        }
        if (call != null) {
            call.cancel();
        }
    }

}
