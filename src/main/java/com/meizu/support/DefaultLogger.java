/*
 * Each level method is a one-line guard around the matching android.util.Log call. The two boolean
 * setters are the only state. isEnabled reports enabled alone, so it can be true while nothing is
 * written because console output is off.
 */
package com.meizu.support;

import android.util.Log;

/**
 * Logger used until an override is set: writes to android.util.Log while enabled and while
 * console output is on. Path, level and size are not used here.
 */
public class DefaultLogger implements Logger {
    private boolean enabled = true;
    private boolean consoleOutput = true;

    private boolean on() {
        // Both flags start true, so logging stays on until a setter turns one off.
        return enabled && consoleOutput;
    }

    @Override
    public void logVerbose(String tag, String msg) {
        if (on()) Log.v(tag, msg);
    }

    @Override
    public void logDebug(String tag, String msg) {
        if (on()) Log.d(tag, msg);
    }

    @Override
    public void logInfo(String tag, String msg) {
        if (on()) Log.i(tag, msg);
    }

    @Override
    public void logError(String tag, String msg) {
        if (on()) Log.e(tag, msg);
    }

    @Override
    public void logException(String tag, String msg, Throwable throwable) {
        if (on()) Log.e(tag, msg, throwable);
    }

    @Override
    public void setMaxSize(long maxSize) {
    }

    @Override
    public void setLogLevel(int logLevel) {
    }

    @Override
    public void setLogPath(String path) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setConsoleOutput(boolean consoleOutput) {
        this.consoleOutput = consoleOutput;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
