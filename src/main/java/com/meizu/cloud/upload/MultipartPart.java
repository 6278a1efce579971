package com.meizu.cloud.upload;

import b.ad;
import b.u;
import b.y;

import c.d_2;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes through ProgressRequestBody, so the whole multipart body is counted.
 */
public class MultipartPart extends ProgressRequestBody {

    public MultipartPart(y requestBody, long contentLength, ProgressListener listener) {
        super(requestBody, contentLength, listener);
    }

    private static final String CONTENT_DISPOSITION_HEADER = "Content-Disposition";

    @Override
    public void a(d_2 sink) throws IOException {
        super.a(sink);
    }

    /**
     * Null arguments throw IllegalArgumentException. Content-Type and Content-Length are rejected
     * only when the key is spelled in exactly that case.
     */
    public static y.b_2 createPart(Map<String, String> headers, String formDataName, ad requestBody) {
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
                // LinkedHashMap puts Content-Disposition first, then the caller's headers. A
                // caller header with the same key replaces the generated value.
                Map<String, String> partHeaderMap = new LinkedHashMap<>();
                // Example: name ab"c gives form-data; name="ab%22c".
                StringBuilder disposition = new StringBuilder("form-data; name=");
                appendQuotedName(disposition, formDataName);

                partHeaderMap.put(CONTENT_DISPOSITION_HEADER, disposition.toString());
                partHeaderMap.putAll(headers);
                return y.b_2.a(u.a(partHeaderMap), requestBody);
            }
        }
    }

    // Appends the name in double quotes, percent-escaping line breaks and quotes
    private static StringBuilder appendQuotedName(StringBuilder stringBuilder, String name) {
        stringBuilder.append('"');
        int i = 0;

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
                // All other characters, including non-ASCII, are copied unchanged.
                default:
                    stringBuilder.append(name.charAt(i));
            }
        }

        stringBuilder.append('"');
        return stringBuilder;
    }
}
