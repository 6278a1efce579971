/*
 * A CodedException with two fixed codes, one for network and one for server errors.
 */
package com.meizu.cloud.exception;

public class ServerException extends CodedException {

    public static final int CODE_NET_ERROR = 1001;
    public static final int CODE_SERVER_ERROR = 1002;

    public ServerException(int code, String msg) {
        super(code, msg);
    }

}
