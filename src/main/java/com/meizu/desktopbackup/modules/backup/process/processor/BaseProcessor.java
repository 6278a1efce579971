/*
 * Shared lifecycle for a backup step that handles one BackupAppInfo. start checks the network
 * first: without it the step is marked paused and reports onPause, and with it the listener gets
 * onStart and the subclass's reset launches the work. pause and stop only set flags. Subclasses
 * read those flags through checkState when their async work finishes; checkState decides whether
 * the result is reported and also reports the pause or stop itself. resume reports onCancel and
 * relaunches through reset without checking the network.
 */
package com.meizu.desktopbackup.modules.backup.process.processor;

import android.content.Context;

import com.meizu.cloud.log.Logger;
import com.meizu.cloud.network.NetworkUtils;
import com.meizu.cloud.util.Preconditions;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;

public abstract class BaseProcessor implements Processor {

    protected Context context;

    protected BackupAppInfo item;

    protected ProcessCallback listener;

    /**
     * Milliseconds that some subclasses wait before writing their output file.
     */
    protected static final int DELAY_MS = 500;

    /**
     * Read by checkState when async work finishes; reset clears it for a new run.
     */
    protected boolean paused;

    protected boolean stopped;

    protected BackupSession config;

    public BaseProcessor(Context context, BackupSession config, BackupAppInfo item, ProcessCallback listener) {
        this.context = context;
        // item and listener must not be null; context and config are stored unchecked.
        this.item = Preconditions.checkNotNull(item);
        this.listener = Preconditions.checkNotNull(listener);
        this.config = config;
    }

    @Override
    public final void start() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            paused = true;
            listener.onPause(item);
        } else {
            listener.onStart(item);
            reset();
        }
    }

    /**
     * Overrides call super first so the flags are cleared before new async work can finish and
     * read them.
     */
    protected void reset() {
        paused = false;
        stopped = false;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        listener.onCancel(item);
        reset();
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public void rollback() {
        // by default, rollback implementation is just start.
        start();
    }

    @Override
    public void release() {
    }

    protected boolean isDesktopTask() {
        return false;
    }

    /**
     * Paused is checked before stopped. For example, pause then stop yields PAUSE with only
     * onPause sent. Only END lets the caller report success or error.
     */
    protected ProcessResult checkState(String tag) {
        ProcessResult result = null;
        if (paused) {
            result = ProcessResult.PAUSE;
            listener.onPause(item);
            Logger.debug(tag, "pause");
        } else if (stopped) {
            result = ProcessResult.STOP;
            listener.onStop(item);
            Logger.debug(tag, "stop");
        } else {
            result = ProcessResult.END;
        }
        return result;
    }

    protected enum ProcessResult {
        END,
        PAUSE,
        STOP
    }

    public interface ProcessCallback {

        void onStart(BackupAppInfo item);

        void onProgress(BackupAppInfo item, int progress, double netSpeed);

        void onSuccess(BackupAppInfo item);

        void onPause(BackupAppInfo item);

        void onStop(BackupAppInfo item);

        void onError(BackupAppInfo item);

        void onCancel(BackupAppInfo item);
    }
}
