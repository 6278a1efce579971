/*
 * Coded failure of a response; the download chain throws it with CODE_NOT_STREAM for
 * non-application bodies.
 */
package com.meizu.cloud.exception;

public class ResponseException extends CodedException {

    public ResponseException(int code, String msg) {
        super(code, msg);
    }

    public interface ResponseCodes {
        int CODE_CANCELLED = -100;
        int CODE_NO_RESPONSE = -1;
        int CODE_UNAUTHORIZED = 401;
        int CODE_UNKNOWN = 1;
        int CODE_NOT_STREAM = 2;
    }
}
