package com.meizu.cloud.request.converter;

import b.ad;
import b.x;

import com.google.gson.TypeAdapter;

import java.io.IOException;

final class RequestBodyConverter<T> implements d.e<T, ad> {
    /**
     * Every body is sent as UTF-8 JSON, whatever the value's type.
     */
    private static final x MEDIA_TYPE = x.a("application/json; charset=UTF-8");
    private final TypeAdapter<T> gsonAdapter;

    RequestBodyConverter(TypeAdapter<T> adapter) {
        this.gsonAdapter = adapter;
    }

    @Override
    public ad b(T value) throws IOException {
        return convert(value);
    }

    public ad convert(T value) throws IOException {
        // Uses the adapter chosen for the declared parameter type.
        String body = gsonAdapter.toJson(value);
        ad requestBody = ad.a(MEDIA_TYPE,body);
        return requestBody;
    }
}
