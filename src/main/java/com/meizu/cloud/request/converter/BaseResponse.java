/*
 * Contract for response envelopes: status code, message, payload and success test.
 */
package com.meizu.cloud.request.converter;

/**
 * @param <T> 响应的data
 */
public interface BaseResponse<T>{
    int getCode();
    String getMessage();
    T getData();
    boolean isSuccess();
}
