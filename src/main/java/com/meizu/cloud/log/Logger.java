/*
 * Static front that forwards to LoggerProxy once init has run with an application context,
 * installing a BufferedLogger as its override. Before that, or with no context, every call is
 * dropped. Each method forwards one level below its name: debug to logVerbose, info to logDebug,
 * warn to logInfo.
 */
package com.meizu.cloud.log;

import com.meizu.desktopbackup.BackupApplication;
import com.meizu.support.LoggerProxy;

public class Logger {

    private static boolean enabled = false;
    private static LoggerProxy delegate = LoggerProxy.getInstance();

    public static void init() {
        if (BackupApplication.getAppContext() != null) {
            enabled = true;
            delegate.setOverride(new BufferedLogger());
            delegate.init(BackupApplication.getAppContext());
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            delegate.logVerbose(tag, msg);
        }
    }

    // Verbose messages are discarded.
    public static void verbose(String tag, String msg) {
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            delegate.logDebug(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            delegate.logInfo(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            delegate.logError(tag, msg);
        }
    }

    public static void setEnabled(boolean enable) {
        if (enabled) {
            delegate.setEnabled(enable);
        }
    }
}
