package com.meizu.cloud.request.converter;

/**
 * 请求body需要转成json串时，必须标明此接口
 */
public interface JsonBodyMarker {
}
