/*
 * Base for restore processors: it holds the entry, its listener and the paused and stopped flags,
 * and wraps the lifecycle. start checks the network and then calls reset, which subclasses
 * override to begin their work. Subclasses' asynchronous results can call resolveState to decide
 * whether to report them.
 */
package com.meizu.desktopbackup.modules.restore.process.processor;

import android.content.Context;

import com.meizu.cloud.network.NetworkUtils;
import com.meizu.cloud.util.Preconditions;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;

/**
 * @description 功能界面处理器基类
 */
public abstract class BaseProcessor implements Processor {

    protected Context context;
    protected RestoreAppEntry item;

    protected Listener listener;

    protected boolean paused;
    protected boolean stopped;

    public BaseProcessor(Context context, RestoreAppEntry item, Listener listener) {
        this.context = context;
        // Both item and listener are required, and checkNotNull rejects null at construction.
        this.item = Preconditions.checkNotNull(item);
        this.listener = Preconditions.checkNotNull(listener);
    }

    @Override
    public final void start() {
        // Without a usable network the processor only marks itself paused and reports onPause.
        // reset is not called, so no work begins until resume or restart.
        if (!NetworkUtils.isAvailable(context) || !NetworkUtils.isConnected(context)) {
            paused = true;
            listener.onPause(item);
            return;
        }
        listener.onStart(item);
        reset();
    }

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
        paused = false;
        listener.onResume(item);
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public void restart() {
        start();
    }

    @Override
    public void dispose() {

    }

    /**
     * Paused wins over stopped: with both flags set, this reports onPause and returns PAUSE.
     * Calling it also notifies the listener of the pause or stop, so callers report only the END
     * case themselves.
     */
    protected State resolveState() {
        if (paused) {
            listener.onPause(item);
            return State.PAUSE;
        } else if (stopped) {
            listener.onStop(item);
            return State.STOP;
        } else {
            return State.END;
        }
    }

    /**
     * 进程状态：已结束、已暂停、已停止
     */
    protected enum State {
        /**
         * 已结束
         */
        END,
        /**
         * 已暂停
         */
        PAUSE,
        /**
         * 已停止
         */
        STOP
    }

    public interface Listener {
        void onStart(RestoreAppEntry entry);

        void onPause(RestoreAppEntry entry);

        void onResume(RestoreAppEntry entry);

        void onStop(RestoreAppEntry entry);

        void onProgress(RestoreAppEntry entry, long fileSize, int progress, double speed);

        void onSuccess(RestoreAppEntry entry);

        void onFailure(RestoreAppEntry entry);
    }
}
