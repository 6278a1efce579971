/*
 * Downloads app packages for a restore one at a time, in the order they were enqueued. The head of
 * the list is the item in progress, and its download task is held in mTask so that pause, resume
 * and cancel act on it. When a download finishes or fails, a message posted to the main-thread
 * handler removes the head and starts the next item, or reports that the queue is empty. A stopped
 * download does not advance the queue.
 */
package com.meizu.desktopbackup.modules.restore.process.download.queue.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meizu.cloud.download.DownloadManager;
import com.meizu.cloud.download.DownloadTask;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue {
    private final List<QueueItem> queue = new ArrayList<>();
    private DownloadManager mDownloader;
    private DownloadTask mTask;
    private QueueListener mListener;
    /**
     * Host checked against the APK URL; a URL that contains it is downloaded without resume
     * support.
     */
    private static final String backupHost = "backup.appstore.example";

    private static final int MSG_PROCESS_NEXT = 101;
    /**
     * Advances the queue on the main looper. Removing the head before starting the next item keeps
     * queue.get(0) as the running item.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROCESS_NEXT) {
                if (queue.size() > 0)
                    queue.remove(0);
                if (queue.size() > 0)
                    startItem(queue.get(0));
                else
                if (mListener != null)
                    mListener.onQueueEmptied();
            }
        }
    };


    public static DownloadQueue create() {
        return new DownloadQueue();
    }

    private DownloadQueue() {
        mDownloader = DownloadManager.create();
    }

    public void setListener(QueueListener listener) {
        mListener = listener;
    }

    public void enqueue(RestoreAppEntry item, DownloadListener listener) {
        queue.add(new QueueItem(item, listener));

        // A size of 1 means nothing was running, so this item starts now; otherwise it waits until
        // the items ahead of it end.
        if (queue.size() == 1) {
            if (mListener != null)
                mListener.onQueueStarted();
            startItem(queue.get(0));
        }
    }

    private void startItem(QueueItem queueItem) {
        RestoreAppEntry entry = queueItem.item;
        final DownloadListener listener = queueItem.listener;
        // canResume is true only for a non-null URL that does not contain backupHost; a null URL
        // leaves it false.
        boolean canResume=false;
        String url = entry.getApkUrl();
        if(url!=null&&!url.contains(backupHost)){
            canResume=true;
        }
        mTask = new DownloadTask(entry.getApkUrl(), entry.getApkPath(),canResume);
        mTask.setListener(new com.meizu.cloud.download.DownloadListener() {
            @Override
            public void onStart(DownloadTask task) {
                listener.onStarted(entry);
            }

            @Override
            public void onFinish(DownloadTask task) {
                // Clearing mTask before the listener runs makes pause and resume do nothing for a
                // task that has ended.
                mTask = null;
                listener.onFinished(entry);
                scheduleNext();
            }

            @Override
            public void onPause(DownloadTask task) {
                listener.onPaused(entry);
            }

            @Override
            public void onError(DownloadTask task, Throwable error) {
                mTask = null;
                listener.onError(entry, error);
                scheduleNext();
            }

            @Override
            public void onStop(DownloadTask task) {
                // A stop clears mTask but schedules nothing, so this item stays at the head until
                // cancel clears the list.
                mTask = null;
                listener.onCancelled(entry);
            }

            @Override
            public void onProgress(long fileSize, int percent, double speed) {
                // The percent is stored on the entry before the listener is told, so the listener
                // sees the updated value.
                entry.setProgress(percent);

                listener.onProgress(entry, fileSize, percent, speed);
            }

            @Override
            public void onResume(DownloadTask task) {
                listener.onResumed(entry);
            }
        });
        mDownloader.start(mTask);
    }

    private void scheduleNext() {
        mHandler.sendEmptyMessage(MSG_PROCESS_NEXT);
    }

    private void clearQueue() {
        queue.clear();
    }


    private class QueueItem {
        RestoreAppEntry item;
        DownloadListener listener;

        QueueItem(RestoreAppEntry item, DownloadListener listener) {
            this.item = item;
            this.listener = listener;
        }
    }

    public interface QueueListener {
        void onQueueStarted();
        void onQueueEmptied();
    }

    public interface DownloadListener {
        void onStarted(RestoreAppEntry item);
        void onProgress(RestoreAppEntry item, long fileSize, int progress, double speed);
        void onFinished(RestoreAppEntry item);
        void onResumed(RestoreAppEntry item);
        void onError( RestoreAppEntry item,  Throwable error);
        void onPaused(RestoreAppEntry item);
        void onCancelled(RestoreAppEntry item);
    }


    public void pause() {
        if (mTask != null) {
            mDownloader.pause(mTask);
        }
    }

    /**
     * Returns false when no task is active, so the caller can tell there was nothing to resume.
     */
    public boolean resume() {
        if (mTask != null) {
            mDownloader.resume(mTask);
            return true;
        } else
            return false;
    }


    /**
     * Stops the running task, drops pending advances, then empties the list; onQueueEmptied is not
     * called on this path.
     */
    public void cancel() {
        if (mTask != null) {
            mDownloader.stop(mTask);
        }
        // An advance posted by a task that already ended would otherwise drop the next enqueued
        // item.
        mHandler.removeMessages(MSG_PROCESS_NEXT);
        clearQueue();
    }

}
