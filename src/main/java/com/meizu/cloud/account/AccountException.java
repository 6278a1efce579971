/*
 * An exception for account failures that carries either an error code with a message or an Intent
 * the caller must handle, tagged by ErrorType so callers can tell the two forms apart.
 */
package com.meizu.cloud.account;

import android.content.Intent;

import com.meizu.cloud.exception.CodedException;

public class AccountException extends CodedException {

    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_FAILED = 1;
    public static final int ERROR_INTENT = 2;

    private Intent intent;

    private ErrorType errorType;

    public enum ErrorType {
        CODE,
        INTENT;
    }

    /**
     * The intent form always uses code ERROR_FAILED and the message failed, which getMessage
     * replaces while the intent is non-null.
     */
    public AccountException(ErrorType errorType, Intent intent) {
        super(ERROR_FAILED, "failed");
        this.errorType = errorType;
        this.intent = intent;
    }

    public AccountException(ErrorType errorType, int code, String msg) {
        super(code, msg);
        this.errorType = errorType;
    }

    @Override
    public String getMessage() {
        if (intent != null) {
            return "Intent need to be handled.";
        } else {
            return super.getMessage();
        }
    }

    public Intent getIntent() {
        return intent;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
