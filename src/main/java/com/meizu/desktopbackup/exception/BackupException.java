/*
 * Carries a backup failure's numeric code, read through getCode, and for app uploads the
 * BackupAppInfo involved; the code is also appended to the message.
 */
package com.meizu.desktopbackup.exception;

import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;

/**
 * A failed backup step, with its code (30006 APK not readable, 30007 desktop zip/db/config file)
 * and, for an app upload, the app it belongs to.
 */
public class BackupException extends Exception {

    private final int code;

    private final BackupAppInfo item;

    public BackupException(int code, String message) {
        this(null, code, message);
    }

    /**
     * item may be null; the two-argument constructor passes null, so getItem returns null for
     * failures not tied to one app.
     */
    public BackupException(BackupAppInfo item, int code, String message) {
        super(message + ", code = " + code);
        this.code = code;
        this.item = item;
    }

    public int getCode() {
        return code;
    }

    public BackupAppInfo getItem() {
        return item;
    }
}
