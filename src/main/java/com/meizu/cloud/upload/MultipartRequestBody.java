/*
 * Wraps a whole MultipartBody so that writing it counts bytes through the parent
 * ProgressRequestBody; writeTo only defers to that parent. createPart builds one form-data part.
 * Its headers start with a Content-Disposition carrying the quoted field name, followed by the
 * caller's headers.
 */
package com.meizu.cloud.upload;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultipartRequestBody extends ProgressRequestBody {

    public MultipartRequestBody(MultipartBody requestBody, long contentLength, ProgressListener listener) {
        super(requestBody, contentLength, listener);
    }

    private static final String CONTENT_DISPOSITION_HEADER = "Content-Disposition";

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        super.writeTo(sink);
    }

    /**
     * Throws IllegalArgumentException for a null name, body or header map. It also throws when the
     * caller's map has a Content-Type or Content-Length key, since those come from the part body
     * itself.
     */
    public static MultipartBody.Part createPart(Map<String, String> headers, String formDataName, RequestBody requestBody) {
        if (formDataName == null) {
            throw new IllegalArgumentException("name == null");
        } else if (requestBody == null) {
            throw new IllegalArgumentException("body == null");
        } else if (headers == null) {
            throw new IllegalArgumentException("headers == null");
        } else {
            if (headers.get("Content-Type") != null) {
                throw new IllegalArgumentException("Unexpected header: Content-Type");
            } else if (headers.get("Content-Length") != null) {
                throw new IllegalArgumentException("Unexpected header: Content-Length");
            } else {
                Map<String, String> partHeaderMap = new LinkedHashMap<>();
                // No filename attribute is added, so the header reads form-data; name="..." only.
                StringBuilder disposition = new StringBuilder("form-data; name=");
                appendQuotedName(disposition, formDataName);

                partHeaderMap.put(CONTENT_DISPOSITION_HEADER, disposition.toString());
                // The caller's headers are added after the generated one, so a caller key spelled
                // exactly Content-Disposition replaces its value in place.
                partHeaderMap.putAll(headers);
                return MultipartBody.Part.create(Headers.of(partHeaderMap), requestBody);
            }
        }
    }

    // Appends the name in double quotes, percent-escaping line breaks and quotes
    private static StringBuilder appendQuotedName(StringBuilder stringBuilder, String name) {
        stringBuilder.append('"');
        int i = 0;

        // Example: the name a"b followed by a newline and c becomes "a%22b%0Ac", keeping the
        // quoted value on one header line.
        for (int length = name.length(); i < length; ++i) {
            switch (name.charAt(i)) {
                case '\n':
                    stringBuilder.append("%0A");
                    break;
                case '\r':
                    stringBuilder.append("%0D");
                    break;
                case '"':
                    stringBuilder.append("%22");
                    break;
                default:
                    stringBuilder.append(name.charAt(i));
            }
        }

        stringBuilder.append('"');
        return stringBuilder;
    }
}
