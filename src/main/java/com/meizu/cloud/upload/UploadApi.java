package com.meizu.cloud.upload;

import io.reactivex.Flowable;

import com.meizu.cloud.request.converter.ApiResponse;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

/**
 * URL, params and headers come with each call. The prebuilt MultipartRequestBody reports progress while
 * it is written.
 */
interface UploadApi {

    @POST
    Flowable<ApiResponse<String>> uploadParts(@Url String url, @QueryMap Map<String, String> params,
                                         @HeaderMap Map<String, String> headers, @Body MultipartRequestBody body);
}
