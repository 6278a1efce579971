/*
 * Records each uncaught exception as a text entry in a per-version crash file under the app's
 * directory in external storage, then hands the exception to the previously installed handler.
 * uncaughtException calls writeCrashLog, which reads the version pair from getPackageVersion,
 * chooses and prepares the file, and writes one entry built by formatLogEntry. Logging through
 * LoggerProxy is switched off after each crash, whether or not the write succeeded.
 */
package com.meizu.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    // 崩溃日志的目录前缀
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
    private static final String CRASH_PREFIX = "crash-";
    private Context context;
    /**
     * Receives the exception after the log is written; when it is null the crash is only recorded
     * here and nothing else is called.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 创建一个日志处理器
     * @param context 上下文
     */
    public CrashLogHandler(Context context) {
        this.context = context.getApplicationContext();
        // Captures the default handler installed at construction time, not the one installed when
        // the crash happens.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 创建一个日志处理器
     * @param context 上下文
     * @param defaultHandler 默认的异常处理器
     */
    public CrashLogHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            writeCrashLog(throwable);
        } catch (IOException e) {
            // A failed write is only logged; the crash still goes on to the default handler below.
            LoggerProxy.getInstance().logError("UncaughtExceptionLogHandler", Log.getStackTraceString(e));
        }
        // disable all logging when crash.
        LoggerProxy.getInstance().setEnabled(false);

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Falls back to version code 0 and an empty name when the package info is not found.
     */
    private Pair<Integer, String> getPackageVersion() {
        int versionCode = 0;
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return new Pair<>(versionCode, versionName);
    }

    /**
     * Builds a dashed separator line, then "Time:" with the local time as yyyy-MM-dd HH:mm:ss,
     * then, for version code 12, "verCode: 12", the stack trace and a blank line.
     */
    private String formatLogEntry(int versionCode, String content) {
        StringBuilder builder = new StringBuilder();
        builder.append("----------------------------------------")
                .append("\n");
        builder.append("Time:")
                .append(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()))
                .append("\n");
        builder.append("verCode: ")
                .append(versionCode)
                .append("\n")
                .append(content)
                .append("\n\n");
        return builder.toString();
    }

    private void writeCrashLog(Throwable throwable) throws IOException {
        Pair<Integer, String> packageVersion = getPackageVersion();
        // 崩溃日志的版本号与包版本号一致
        String logName = CRASH_PREFIX + packageVersion.second + ".txt";
        File contextDir = new File(LOG_DIR + context.getPackageName());
        // Throws when the directory is missing and cannot be created; uncaughtException catches
        // this and logs it.
        if (!contextDir.exists() && !contextDir.mkdirs()) {
            throw new IOException("create " + contextDir.getAbsolutePath() + " dir failed!!!");
        }
        // The name carries the version name, so each app version gets its own file; version name
        // 1.2 writes crash-1.2.txt in <external storage>/Android/data/<package>.
        File logFile = new File(contextDir, logName);
        // Appends by default; a file over 1,000,000 bytes is truncated and this entry starts it
        // afresh.
        boolean append = true;
        // FileUtils.initFile runs only when this version's file did not exist yet.
        if (!logFile.exists()) {
            logFile.createNewFile();
            FileUtils.initFile(contextDir, 1, CRASH_PREFIX);
        } else if (logFile.length() > 1000000) { // 如果超过大小就重新开始写
            append = false;
        }
        OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(logFile, append));
        String entry = Log.getStackTraceString(throwable);
        // close runs in finally so the stream is released even when the write fails.
        try {
            writer.write(formatLogEntry(packageVersion.first, entry));
        } finally {
            writer.close();
        }
    }
}
