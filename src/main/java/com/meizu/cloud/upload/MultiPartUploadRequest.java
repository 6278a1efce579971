/*
 * Bundles several FileUploadRequest parts into one multipart/form-data body. buildBody turns each
 * part into a progress-reporting file body carrying that part's headers and form name. It then
 * wraps the whole multipart body in a MultipartRequestBody that reports to this request's own
 * listener. Progress is therefore reported per part and for the upload as a whole.
 */
package com.meizu.cloud.upload;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.meizu.cloud.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class MultiPartUploadRequest extends UploadRequest {

    /**
     * The constructor replaces this initial list with the caller's list, kept by reference, so
     * later changes to that list change what buildBody sends.
     */
    private List<FileUploadRequest> partUploadInfos = new ArrayList<>();

    @Override
    public RequestBody toRequestBody() {
        return buildBody();
    }

    public MultiPartUploadRequest(String url, String partName, List<FileUploadRequest> infos) {
        super(url, partName);
        this.partUploadInfos = Preconditions.checkNotNull(infos, "partUploadInfos can not be null");
    }

    public List<FileUploadRequest> getPartUploadInfos() {
        return partUploadInfos;
    }

    /**
     * Builds fresh bodies on each call. Each part's headers must not contain Content-Type or
     * Content-Length, or createPart throws IllegalArgumentException.
     */
    public MultipartRequestBody buildBody() {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        for (FileUploadRequest partUploadInfo : partUploadInfos) {
            ProgressRequestBody progressRequest = new ProgressRequestBody(RequestBody
                    .create(MultipartBody.FORM,
                            partUploadInfo.getFile()), partUploadInfo.getLength(),
                    partUploadInfo.getProgressListener());
            multipartBuilder.addPart(MultipartRequestBody.createPart(partUploadInfo.getHeaders(), partUploadInfo.getFormDataName(), progressRequest));
        }
        // Sets the form type for the outer body; each part gets a generated Content-Disposition
        // with its form name.
        multipartBuilder.setType(MultipartBody.FORM);
        return new MultipartRequestBody(multipartBuilder.build(), length, progressListener);
    }

    @Override
    public String toString() {
        return super.toString() + ", mPartUploadInfos = " + partUploadInfos.toString();
    }
}
