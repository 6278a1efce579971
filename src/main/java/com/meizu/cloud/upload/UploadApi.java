package com.meizu.cloud.upload;

import a.a.k_2;

import com.meizu.cloud.net.model.ApiResponse;

import d.b.j;
import d.b.o;
import d.b.u;
import d.b.x;

import java.util.Map;

/**
 * URL, params and headers come with each call. The prebuilt MultipartPart reports progress while
 * it is written.
 */
interface UploadApi {

    @o
    k_2<ApiResponse<String>> uploadParts(@x String url, @u Map<String, String> params,
                                         @j Map<String, String> headers, @d.b.a_2 MultipartPart body);
}
