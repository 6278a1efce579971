/*
 * RxJava mapper that turns a successful ApiResponse into true; otherwise it throws
 * ResponseException with the server's code and message, so it never emits false.
 */
package com.meizu.cloud.request.mapper;

import io.reactivex.functions.Function;

import com.meizu.cloud.exception.ResponseException;
import com.meizu.cloud.request.converter.ApiResponse;

public class ResponseToBooleanFunc implements Function<ApiResponse,Boolean>{

    @Override
    public Boolean apply(ApiResponse response) throws Exception {
        if (!response.isSuccess()) {
            throw new ResponseException(response.getCode(), response.getMessage());
        }
        return true;
    }
}
