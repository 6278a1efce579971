/*
 * RxJava mapper that unwraps a successful ApiResponse to its data, which may be null; otherwise it
 * throws ResponseException carrying the server's code and message.
 */
package com.meizu.cloud.request.mapper;

import io.reactivex.functions.Function;

import com.meizu.cloud.exception.ResponseException;
import com.meizu.cloud.request.converter.ApiResponse;

public class ResponseToDataFunc<T> implements Function<ApiResponse<T>, T> {
    @Override
    public T apply(ApiResponse<T> response) throws Exception {
        if (!response.isSuccess()) {
            throw new ResponseException(response.getCode(), response.getMessage());
        }
        return response.getData();
    }
}
