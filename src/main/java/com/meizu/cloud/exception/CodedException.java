/*
 * An IOException that carries an integer code with its message; toString puts the code, message
 * and concrete class name on one line.
 */
package com.meizu.cloud.exception;

import java.io.IOException;

public class CodedException extends IOException {

    private int code;

    public CodedException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "code: " + code + ", msg: " + getMessage() + ", exception: " + getClass().getName();
    }
}
