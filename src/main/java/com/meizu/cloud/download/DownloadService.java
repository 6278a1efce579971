/*
 * Retrofit service with one streaming GET to an absolute URL, sending the Range header plus
 * caller-given query parameters and headers without buffering the whole body.
 */
package com.meizu.cloud.download;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import java.util.Map;

public interface DownloadService {

    @Streaming
    @GET
    Flowable<ResponseBody> fetchRange(final @Header("Range") String range, @Url String urlString,
            @QueryMap Map<String, String> params,
            @HeaderMap Map<String, String> headers);
}
