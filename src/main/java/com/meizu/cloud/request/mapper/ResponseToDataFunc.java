package com.meizu.cloud.request.mapper;

import a.a.f.h;

import com.meizu.cloud.exception.ResponseException;
import com.meizu.cloud.request.converter.ApiResponse;

public class ResponseToDataFunc<T> implements h<ApiResponse<T>, T> {
    @Override
    public T a(ApiResponse<T> response) throws Exception {
        // On success the data may still be null. On failure this throws ResponseException.
        if (!response.isSuccess()) {
            throw new ResponseException(response.getCode(), response.getMessage());
        }
        return response.getData();
    }
}
