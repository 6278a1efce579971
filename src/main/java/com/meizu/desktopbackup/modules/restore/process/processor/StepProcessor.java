/*
 * Base for single-step processors: resume reruns the whole step by calling reset again.
 */
package com.meizu.desktopbackup.modules.restore.process.processor;

import android.content.Context;

import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;

/**
 * @description 步骤进程
 */
public class StepProcessor extends BaseProcessor {

    public StepProcessor(Context context, RestoreAppEntry item, Listener listener) {
        super(context, item, listener);
    }

    @Override
    public void resume() {
        super.resume();
        reset();
    }

    /**
     * 已暂停时直接通知停止
     */
    @Override
    public void stop() {
        super.stop();
        // When paused, resolveState would report the pause first, so the stop is reported here
        // directly.
        if(paused) {
            listener.onStop(item);
        }
    }

}
