package com.meizu.cloud.request.mapper;

import a.a.f.h;

import com.meizu.cloud.exception.ResponseException;
import com.meizu.cloud.request.converter.ApiResponse;

public class ResponseToBooleanFunc implements h<ApiResponse,Boolean>{

    @Override
    public Boolean a(ApiResponse response) throws Exception {
        // Never returns false: an unsuccessful response throws ResponseException with its code and
        // message.
        if (!response.isSuccess()) {
            throw new ResponseException(response.getCode(), response.getMessage());
        }
        return true;
    }
}
