/*
 * Turns a response body into a BaseResponse and throws ResponseException for anything but a
 * successful envelope. The body is read once as a string, logged and parsed with the typed
 * adapter. A null result, a 401 code or a failed isSuccess each throw. The body is closed on every
 * path.
 */
package com.meizu.cloud.request.converter;

import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.exception.ResponseException;
import com.meizu.cloud.log.Logger;

import java.io.IOException;

import retrofit2.Converter;

public class GsonResponseBodyConverter implements Converter<ResponseBody, BaseResponse> {
    private static final String TAG = "GsonResponseBodyConverter";
    private TypeAdapter<BaseResponse> adapter;

    GsonResponseBodyConverter(TypeAdapter<BaseResponse> adapter) {
        this.adapter = adapter;
    }

    @Override
    public BaseResponse convert(ResponseBody value) throws IOException {
        BaseResponse baseResponse;
        String response = null;
        try {
            response = value.string();
            Logger.debug(TAG, "response = " + response);
            baseResponse = adapter.fromJson(response);
            if (baseResponse == null) {
                throw new ResponseException(ResponseException.ResponseCodes.CODE_UNKNOWN, "Parse Error: null");
            }
            // 401 is reported as Invalid Token before the generic check, and the server message is
            // dropped. The cached token is dead, so the next request asks the account again.
            if (baseResponse.getCode() == ResponseException.ResponseCodes.CODE_UNAUTHORIZED) {
                AuthTokenProvider.clearCachedToken();
                throw new ResponseException(ResponseException.ResponseCodes.CODE_UNAUTHORIZED, "Invalid Token");
            }
            if (!baseResponse.isSuccess()) {
                throw new ResponseException(baseResponse.getCode(), baseResponse.getMessage());
            }
        } catch (Exception e) {
            // Exceptions raised above are passed on unchanged so their codes are not replaced by a
            // parse error.
            if (e instanceof ResponseException) {
                throw e;
            } else {
                // The raw ApiResponse leaves returnValue untyped, so a server error whose payload
                // does not fit the declared type still yields the server's code and message. If
                // the fallback also reads as success, or fails, CODE_UNKNOWN is thrown instead.
                ApiResponse apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(response, ApiResponse.class);
                } catch (RuntimeException notJson) {
                    // Not JSON at all: reported as a parse error below.
                }
                if (apiResponse != null && !apiResponse.isSuccess()) {
                    throw new ResponseException(apiResponse.getCode(), apiResponse.getMessage());
                }
                throw new ResponseException(ResponseException.ResponseCodes.CODE_UNKNOWN, "Json Parse Error, exception: " + e.toString());
            }
        } finally {
            if (value != null)
                value.close();
        }

        return baseResponse;
    }
}
