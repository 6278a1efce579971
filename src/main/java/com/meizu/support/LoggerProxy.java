/*
 * Single shared Logger that forwards each call to DefaultLogger, or to an override set through
 * setOverride, choosing the target anew on every call. init applies one-time setup: console output
 * for debuggable apps and a log path under external storage named after the package.
 */
package com.meizu.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

public class LoggerProxy extends DelegateProxy<Logger> implements Logger {
    private boolean initialized;

    /**
     * Created at class load, so getInstance never returns null and callers such as CrashLogHandler
     * can log before init.
     */
    private static LoggerProxy instance = new LoggerProxy(new DefaultLogger());

    protected LoggerProxy(Logger logger) {
        super(logger);
    }

    public static LoggerProxy getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        // Set before the setup work, so any later call returns at once; the flag is never cleared.
        initialized = true;

        // A non-debuggable app leaves console output at the delegate's own setting.
        boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debug) {
            setConsoleOutput(true);
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName();
        // Settings made here go to whichever delegate is current now; an override installed
        // afterwards does not receive them.
        setLogPath(path);
    }

    @Override
    public void logVerbose(String tag, String msg) {
        getDelegate().logVerbose(tag, msg);
    }

    @Override
    public void logDebug(String tag, String msg) {
        getDelegate().logDebug(tag, msg);
    }

    @Override
    public void logInfo(String tag, String msg) {
        getDelegate().logInfo(tag, msg);
    }

    @Override
    public void logError(String tag, String msg) {
        getDelegate().logError(tag, msg);
    }

    @Override
    public void logException(String tag, String msg, Throwable throwable) {
        getDelegate().logException(tag, msg, throwable);
    }

    @Override
    public void setMaxSize(long maxSize) {
        getDelegate().setMaxSize(maxSize);
    }

    @Override
    public void setLogLevel(int logLevel) {
        getDelegate().setLogLevel(logLevel);
    }

    @Override
    public void setLogPath(String path) {
        getDelegate().setLogPath(path);
    }

    @Override
    public void setEnabled(boolean enabled) {
        getDelegate().setEnabled(enabled);
    }

    @Override
    public void setConsoleOutput(boolean consoleOutput) {
        getDelegate().setConsoleOutput(consoleOutput);
    }

    @Override
    public boolean isEnabled() {
        return getDelegate().isEnabled();
    }
}
