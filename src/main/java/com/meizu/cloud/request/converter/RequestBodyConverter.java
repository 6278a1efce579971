/*
 * Serializes a request object to JSON with its Gson adapter and sends it as an application/json;
 * charset=UTF-8 body.
 */
package com.meizu.cloud.request.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.TypeAdapter;

import java.io.IOException;

import retrofit2.Converter;

final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private final TypeAdapter<T> gsonAdapter;

    RequestBodyConverter(TypeAdapter<T> adapter) {
        this.gsonAdapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        String body = gsonAdapter.toJson(value);
        return RequestBody.create(MEDIA_TYPE,body);
    }
}
