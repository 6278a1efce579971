/*
 * Starts uploads by creating Retrofit service proxies from ServiceFactory. Each request's URL,
 * query parameters, headers and body are passed to the matching call. getInstance returns a new
 * object with no state on every call.
 */
package com.meizu.cloud.upload;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;

import com.meizu.cloud.request.ServiceFactory;
import com.meizu.cloud.request.converter.ApiResponse;

public final class UploadManager {

    private UploadManager() {

    }

    public static UploadManager getInstance() {
        return new UploadManager();
    }

    /**
     * The top request's headers become HTTP headers. The prebuilt multipart body is sent as the
     * raw body and carries its own multipart type.
     */
    public Flowable<ApiResponse<String>> uploadMultiPart(MultiPartUploadRequest request) {
        return ServiceFactory.getInstance()
                .create(UploadApi.class)
                .uploadParts(request.getUrl(), request.getParams(), request.getHeaders(), request.buildBody());
    }

    /**
     * createFormData is given a null filename, so the part's disposition carries only the form
     * field name.
     */
    public Flowable<ApiResponse<String>> uploadFile(FileUploadRequest request) {
        return ServiceFactory.getInstance()
                .create(FileUploadService.class)
                .uploadFile(request.getUrl(), request.getParams(), request.getHeaders(), MultipartBody.Part.createFormData(request.getFormDataName(), null,
                        request.toRequestBody()));
    }
}
