package com.meizu.cloud.upload;

import a.a.k_2;

import b.y;

import com.meizu.cloud.net.model.ApiResponse;

import d.b.j;
import d.b.l;
import d.b.o;
import d.b.q;
import d.b.u;
import d.b.x;

import java.util.Map;

/**
 * Multipart upload of one prebuilt part. URL, params and headers come with each call.
 */
interface FileUploadService {
    @l
    @o
    k_2<ApiResponse<String>> uploadFile(@x String url, @u Map<String, String> params,
                                       @j Map<String, String> headers, @q y.b_2 file);
}
