/*
 * Describes one file sent as a single form part. The constructor rejects a null file with
 * NullPointerException. toRequestBody streams the file with the multipart/form-data media type
 * inside a ProgressRequestBody that reports to this request's listener.
 */
package com.meizu.cloud.upload;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.meizu.cloud.util.Preconditions;

import java.io.File;

public class FileUploadRequest extends UploadRequest {

    private File file;

    public FileUploadRequest(String url, String formDataName, File uploadData) {
        super(url, formDataName);
        this.file = Preconditions.checkNotNull(uploadData, "uploadData can not be null");
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return super.toString() + ", file path = " + file.getPath();
    }

    @Override
    public RequestBody toRequestBody() {
        RequestBody body = RequestBody.create(MultipartBody.FORM, file);
        // The percentage in ProgressRequestBody comes from the wrapped body's contentLength, here
        // the file size, while the length set through setLength is only stored.
        return new ProgressRequestBody(body, length, progressListener);
    }
}
