/*
 * Base for upload descriptions. It holds the target URL, form field name, headers, query
 * parameters, a declared length and a progress listener. Setters return this for chaining.
 * Subclasses supply toRequestBody, and UploadManager or MultiPartUploadRequest read the getters to
 * build the call. A null URL or field name fails at construction with NullPointerException.
 */
package com.meizu.cloud.upload;

import okhttp3.RequestBody;

import com.meizu.cloud.util.Preconditions;

import java.util.HashMap;
import java.util.Map;

public abstract class UploadRequest {

    protected String url;
    /**
     * For a part inside a MultiPartUploadRequest these become the part's own headers; for a
     * top-level request they are sent as HTTP headers.
     */
    protected Map<String, String> headers = new HashMap<>();
    protected Map<String, String> params = new HashMap<>();
    /**
     * Defaults to 0 and is handed to ProgressRequestBody, whose percentage uses the wrapped body's
     * length instead.
     */
    protected long length;
    protected String formDataName;
    protected ProgressRequestBody.ProgressListener progressListener;

    public UploadRequest(String url, String formDataName) {
        this.url = Preconditions.checkNotNull(url, "upload url can not be null");
        this.formDataName = Preconditions.checkNotNull(formDataName, "formDataName can not be null");
    }

    public abstract RequestBody toRequestBody();

    /**
     * A null key or value throws NullPointerException; a repeated key replaces the earlier value.
     */
    public UploadRequest addHeader(String key, String value) {
        Preconditions.checkNotNull(key, "upload info head key can not be null");
        Preconditions.checkNotNull(value, "upload info head value can not be null");
        headers.put(key, value);
        return this;
    }

    public UploadRequest addParam(String key, String value) {
        Preconditions.checkNotNull(key, "upload info param key can not be null");
        Preconditions.checkNotNull(value, "upload info param value can not be null");
        params.put(key, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The returned maps are the request's own, so changes through them alter what is sent.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public long getLength() {
        return length;
    }

    public UploadRequest setLength(long length) {
        this.length = length;
        return this;
    }

    public String getFormDataName() {
        return formDataName;
    }

    public ProgressRequestBody.ProgressListener getProgressListener() {
        return progressListener;
    }

    public UploadRequest setProgressListener(ProgressRequestBody.ProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    @Override
    public String toString() {
        return "mUrl = " + url + ", mHeaders = " + headers.toString() + ", mParams = " + params.toString();
    }
}
