package com.meizu.cloud.upload;

import a.a.k_2;

import b.y;

import com.meizu.cloud.net.ServiceFactory;
import com.meizu.cloud.net.model.ApiResponse;

public final class UploadManager {

    private UploadManager() {

    }

    /**
     * Returns a new, stateless instance each time.
     */
    public static UploadManager getInstance() {
        return new UploadManager();
    }

    /**
     * The multipart body is built from the request's parts at call time.
     */
    public k_2<ApiResponse<String>> uploadMultiPart(MultiPartUploadRequest request) {
        return ServiceFactory.getInstance()
                .create(UploadApi.class)
                .uploadParts(request.getUrl(), request.getParams(), request.getHeaders(), request.buildBody());
    }

    public k_2<ApiResponse<String>> uploadFile(FileUploadRequest request) {
        return ServiceFactory.getInstance()
                .create(FileUploadService.class)
                .uploadFile(request.getUrl(), request.getParams(), request.getHeaders(), y.b_2.a(request.getFormDataName(), null,
                        request.toRequestBody()));
    }
}
