/*
 * Retrofit interface for a single multipart file upload: the full URL, query parameters and
 * headers come with each call, the file travels as one form part, and the reply arrives as a
 * Flowable of ApiResponse<String>.
 */
package com.meizu.cloud.upload;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;

import com.meizu.cloud.request.converter.ApiResponse;

import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

interface FileUploadService {
    @Multipart
    @POST
    Flowable<ApiResponse<String>> uploadFile(@Url String url, @QueryMap Map<String, String> params,
                                       @HeaderMap Map<String, String> headers, @Part MultipartBody.Part file);
}
