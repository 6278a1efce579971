/*
 * Treats a response body as a downloadable stream only when its media type's top-level type is
 * application; null bodies, missing types and others such as text fail.
 */
package com.meizu.cloud.download;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class StreamChecker {

    private static final String APPLICATION_TYPE = "application";

    public static boolean isStream(ResponseBody responseBody) {
        if(responseBody == null)
            return false;

        MediaType mediaType = responseBody.contentType();

        if (mediaType == null || !APPLICATION_TYPE.equals(mediaType.type())) {
            return false;
        }

        return true;
    }
}
