package com.meizu.cloud.image;

import b.ResponseBody;

import d.Call;
import d.b.GET;
import d.b.Streaming;
import d.b.Url;

/**
 * ImageService
 */
public interface ImageService {

    @GET
    @Streaming
    Call<ResponseBody> fetchImage(@Url String url);
}
