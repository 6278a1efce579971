/*
 * Buffers log lines in memory and writes them in batches through a LogWriter opened on logDir,
 * optionally echoing each line to logcat. Each log method adds an entry under the buffer lock; the
 * first entry into an empty buffer posts a delayed flush on the main looper, and reaching
 * maxBufferSize triggers one at once. A flush swaps the buffer out under the lock, cancels pending
 * timed flushes and writes the copy in the background or on the calling thread.
 */
package com.meizu.cloud.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.meizu.support.ExecutorHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BufferedLogger implements com.meizu.support.Logger {

    /**
     * Delay in seconds from the first buffered entry to its scheduled flush.
     */
    private long flushIntervalSeconds = 1 * 60;
    /**
     * Entry count that triggers an immediate flush.
     */
    private int maxBufferSize = 10;
    private boolean debugEnabled = false;
    private String logDir;
    private String processId;
    /**
     * Used only while building entries, which happens under the buffer lock in every log method.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
    private List<LogEntry> buffer = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private LogWriter fileWriter = new LogWriter();

    public BufferedLogger() {
        this.processId = String.valueOf(Process.myPid());
    }

    /**
     * The header reads as timestamp, process id, a dash, thread id, then the level letter and a
     * slash; tag and message go to the writer separately.
     */
    class LogEntry {

        String header;
        String tag;
        String message;

        public LogEntry(String type, String tag, String msg) {

            StringBuffer headerBuffer = new StringBuffer();
            headerBuffer.append(timestampFormat.format(new Date()))
                .append(" ").append(processId).append("-").append(String.valueOf(Thread.currentThread().getId())).append(" ")
                .append(type).append("/");

            this.header = headerBuffer.toString();
            this.tag = tag;
            this.message = msg;
        }
    }

    /**
     * Called before the add, so an empty buffer means this entry is the first since the last flush
     * and only one timer is posted per batch.
     */
    private void scheduleFlush() {
        if (buffer.size() == 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEnabled(true);
                }
            }, flushIntervalSeconds * 1000);
        }
    }

    private void flushIfFull() {
        // Checked after each add with equality; entries added before the background flush runs are
        // written by that same flush.
        if (buffer.size() == maxBufferSize) {
            setEnabled(true);
        }
    }

    /**
     * Each method records one level above its name: verbose as D, debug as I, info as W, in logcat
     * and in the file.
     */
    @Override
    public void logVerbose(String tag, String msg) {
        if (debugEnabled) {
            android.util.Log.d(tag, msg);
        }
        synchronized (buffer) {
            scheduleFlush();
            buffer.add(new LogEntry("D", tag, msg));
            flushIfFull();
        }
    }

    @Override
    public void logDebug(String tag, String msg) {
        if (debugEnabled) {
            android.util.Log.i(tag, msg);
        }
        synchronized (buffer) {
            scheduleFlush();
            buffer.add(new LogEntry("I", tag, msg));
            flushIfFull();
        }
    }

    @Override
    public void logInfo(String tag, String msg) {
        if (debugEnabled) {
            android.util.Log.w(tag, msg);
        }
        synchronized (buffer) {
            scheduleFlush();
            buffer.add(new LogEntry("W", tag, msg));
            flushIfFull();
        }
    }

    @Override
    public void logError(String tag, String msg) {
        if (debugEnabled) {
            android.util.Log.e(tag, msg);
        }
        synchronized (buffer) {
            scheduleFlush();
            buffer.add(new LogEntry("E", tag, msg));
            flushIfFull();
        }
    }

    @Override
    public void logException(String tag, String msg, Throwable tr) {
        // Null tags and the three reflection tags are dropped before both logcat and the buffer.
        if (tag == null || tag.equals("ReflectMethod") || tag.equals("ReflectField") || tag.equals("ReflectConstructor")) {
            return;
        }
        if (debugEnabled) {
            android.util.Log.e(tag, msg, tr);
        }
        synchronized (buffer) {
            scheduleFlush();
            buffer.add(new LogEntry("E", tag, msg + "\n" + android.util.Log.getStackTraceString(tr)));
            flushIfFull();
        }
    }

    // Interval in seconds between scheduled flushes.
    @Override
    public void setMaxSize(long maxSize) {
        this.flushIntervalSeconds = maxSize;
    }

    // Number of buffered entries that triggers a flush.
    @Override
    public void setLogLevel(int level) {
        this.maxBufferSize = level;
    }

    @Override
    public void setLogPath(String path) {
        this.logDir = path;
    }

    // Writes the buffered entries to the log file, in the background when enabled is true.
    @Override
    public void setEnabled(boolean enabled) {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                // The copy is written outside the lock so log calls are not held up by file I/O.
                List<LogEntry> swapBuffer = new ArrayList<>();
                synchronized (buffer) {
                    // Timed flushes still pending are cancelled because this one takes every
                    // buffered entry; the next first entry posts a new timer.
                    mainHandler.removeCallbacksAndMessages(null);
                    swapBuffer.addAll(buffer);
                    buffer.clear();
                }
                // With no logDir the swapped entries are discarded, since the buffer was already
                // cleared.
                if (swapBuffer.size() > 0 && !TextUtils.isEmpty(logDir)) {
                    try {
                        // Errors while opening or writing are ignored, and close is still
                        // attempted.
                        fileWriter.open(logDir);
                        for (LogEntry entry : swapBuffer) {
                            fileWriter.write(entry.header, entry.tag, entry.message);
                        }

                    } catch (Exception e) {

                    } finally {
                        try {
                            fileWriter.close();

                        } catch (Exception e) {

                        }
                    }
                }
            }
        };
        if (enabled) {
            ExecutorHolder.getExecutor().execute(runner);
        } else {
            // With false the write runs synchronously on the calling thread.
            runner.run();
        }
    }

    @Override
    public void setConsoleOutput(boolean enabled) {
        this.debugEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return debugEnabled;
    }
}
