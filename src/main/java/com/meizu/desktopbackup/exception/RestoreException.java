/*
 * Checked exception for restore failures; the code and package name go only into the message and
 * are not kept as fields.
 */
package com.meizu.desktopbackup.exception;

import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;

/**
 * A failed restore step. The entry's package name and the result code go into the message, so the
 * log line of whoever catches it tells which step failed and how.
 */
public class RestoreException extends Exception {

    public RestoreException(RestoreAppEntry item, int code, String message) {
        // A null entry is allowed and prints as packageName = null.
        super(message + ", code = " + code
                + ", packageName = " + (item != null ? item.getPackageName() : null));
    }
}
