package com.meizu.cloud.log;

import android.content.Context;

import com.meizu.support.CrashLogHandler;
import com.meizu.support.LoggerProxy;

/**
 * Sets up the process's logging: the log folder and the crash log handler.
 */
public class LogManager {
    private static final LogManager instance = new LogManager();
    private boolean initialized;

    public static LogManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        LoggerProxy.getInstance().init(context.getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(context));
    }
}
