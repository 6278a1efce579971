/*
 * Retrofit endpoint that GETs an absolute image URL and streams the body without buffering it.
 */
package com.meizu.cloud.image;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * ImageService
 */
public interface ImageService {

    @GET
    @Streaming
    Call<ResponseBody> fetchImage(@Url String url);
}
