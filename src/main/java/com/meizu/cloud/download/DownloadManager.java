/*
 * Runs ranged HTTP downloads with RxJava and tracks each task's status and listener callbacks.
 * startTask builds one chain per task: a Range request on the io scheduler, a content-type check,
 * a ProgressResponseBody wrapper whose reads report progress, then the file write, with finish and
 * error delivered on the main thread. The tasks set and the per-URL calls map are the shared
 * state. pause disposes the call but keeps the task, while stop, finish and error drop it from
 * both, and resume restarts a paused task through startTask.
 */
package com.meizu.cloud.download;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import com.meizu.cloud.exception.ResponseException;
import com.meizu.cloud.request.ServiceFactory;
import com.meizu.cloud.fileutil.StreamFileWriter;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class DownloadManager {

    /**
     * Tasks started and not yet finished, failed or stopped; paused tasks stay here so resumeAll
     * can find them.
     */
    private Set<DownloadTask> tasks;
    /**
     * Live call per URL. pause and removeTask drop entries, which is what lets the same URL start
     * again.
     */
    private HashMap<String, Disposable> calls;

    public static DownloadManager create() {
        return new DownloadManager();
    }

    private DownloadManager() {
        tasks = new HashSet<>();
        calls = new HashMap<>();
    }

    public void startTask(final DownloadTask task, Map<String, String> params, Map<String, String> headers) {
        if(task == null)
            return;

        // Only one call per URL runs at a time: a repeat start, even with a different task object
        // for the same URL, is ignored until the call is paused, stopped, finished or failed.
        if(calls.get(task.getUrl()) != null)
            return;

        // The Range starts at task.getDownloadedLength(), the bytes already written. For example,
        // 1024 sends "bytes=1024-". The value is read once here, so a paused run's writer that still
        // updates the length cannot move the write or the progress away from the Range asked for.
        final long from = task.getDownloadedLength();
        Disposable call = ServiceFactory.getInstance().create(DownloadService.class)
                .fetchRange("bytes=" + from + "-", task.getUrl(), params, headers)
                .map(new Function<ResponseBody, ProgressResponseBody>() {
                    @Override
                    public ProgressResponseBody apply(ResponseBody responseBody) throws Exception {
                        // A body whose type is not application fails here with CODE_NOT_STREAM,
                        // which reaches the error consumer below and marks the task ERROR.
                        if(!StreamChecker.isStream(responseBody)) {
                            throw new ResponseException(ResponseException.ResponseCodes.CODE_NOT_STREAM, "response is not stream");
                        }

                        // The total size is set only while it is still 0. Later resumes keep the
                        // value from the first response.
                        if(task.getTotalSize() == 0)
                            task.setTotalSize(responseBody.contentLength());

                        // Counting starts at from, so totals cover the whole file. For example, a
                        // resume from 1,024 that reads 500 more bytes reports 1,524.
                        return new ProgressResponseBody(from, task.getTotalSize(),
                                responseBody, new ProgressResponseBody.ProgressListener() {
                            @Override
                            public void onProgress(long totalBytes, final int progress, final double speed, boolean isRunning) {
                                task.setDownloadedLength(totalBytes);
                                // This callback runs on the thread reading the stream; only the
                                // listener call is moved to the main thread.
                                Flowable.just(totalBytes)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long aLong) throws Exception {
                                                // Reads that were under way when the call was
                                                // disposed can still report; those are dropped once
                                                // the task is paused or stopped.
                                                if(task.getStatus() == DownloadTask.TaskStatus.PAUSE
                                                        || task.getStatus() == DownloadTask.TaskStatus.STOP)
                                                    return;

                                                task.setStatus(DownloadTask.TaskStatus.DOWNLOADING);
                                                task.getListener().onProgress(task.getTotalSize(), progress, speed);
                                            }
                                        });
                            }
                        });
                    }
                })
                .map(new Function<ProgressResponseBody, DownloadTask>() {
                    @Override
                    public DownloadTask apply(ProgressResponseBody progressResponseBody) throws Exception {
                        // Reading byteStream pulls through the wrapped source, so progress fires
                        // during this write on the io thread; the task is returned only after the
                        // whole stream is written, using the same from as the Range header.
                        StreamFileWriter.writeStreamToFile(task.getPath(), task.getTotalSize(), from, progressResponseBody.byteStream());
                        return task;
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Runs on the thread that starts the task, before start returns, so a pause
                        // or stop right after it finds the task DOWNLOADING.
                        // A paused task that is started again reports onResume instead of onStart.
                        if(task.getStatus() == DownloadTask.TaskStatus.PAUSE)
                            task.getListener().onResume(task);
                        else
                            task.getListener().onStart(task);

                        // Set after the listener call, so onStart and onResume still see the old
                        // status.
                        task.setStatus(DownloadTask.TaskStatus.DOWNLOADING);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DownloadTask>() {
                    @Override
                    public void accept(DownloadTask task) throws Exception {
                        // Runs on the main thread once the file write has returned; the task
                        // leaves both the set and the call map.
                        task.setStatus(DownloadTask.TaskStatus.FINISH);
                        task.getListener().onFinish(task);
                        removeTask(task);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        task.setStatus(DownloadTask.TaskStatus.ERROR);
                        task.getListener().onError(task, throwable);
                        removeTask(task);
                    }
                });

        if(!tasks.contains(task))
            tasks.add(task);

        calls.put(task.getUrl(), call);
    }

    public void start(final DownloadTask task) {
        startTask(task, new HashMap<String, String>(), new HashMap<String, String>());
    }

    private void removeTask(final DownloadTask task) {
        tasks.remove(task);
        calls.remove(task.getUrl());
    }

    /**
     * Only DOWNLOADING or PAUSE tasks stop; PENDING, FINISH, ERROR and STOP tasks are left as they
     * are. Status and onStop come before the dispose.
     */
    public void stop(final DownloadTask task) {
        if(task == null)
            return;

        if(DownloadTask.TaskStatus.DOWNLOADING == task.getStatus() || DownloadTask.TaskStatus.PAUSE == task.getStatus()) {
            task.setStatus(DownloadTask.TaskStatus.STOP);
            task.getListener().onStop(task);

            // A paused task has no call left, but still leaves the task set.
            if(calls.containsKey(task.getUrl())) {
                calls.get(task.getUrl()).dispose();
            }
            removeTask(task);
        }
    }

    public void pause(final DownloadTask task) {
        if(task == null)
            return;

        // Only a DOWNLOADING task pauses. For a resumable task the saved length is the one from
        // the last progress report, which comes at most every 1.5 seconds, so the next Range
        // starts from that count.
        if(DownloadTask.TaskStatus.DOWNLOADING == task.getStatus()) {
            task.setStatus(DownloadTask.TaskStatus.PAUSE);
            task.getListener().onPause(task);

            if(calls.containsKey(task.getUrl())) {
                calls.get(task.getUrl()).dispose();
                // The task stays in the set, but its URL is freed so a later start is not
                // rejected.
                calls.remove(task.getUrl());
            }
        }
    }

    public void stopAll() {
        // stop() removes tasks from the set, so iterate over a copy
        Iterator<DownloadTask> iterator = new ArrayList<>(tasks).iterator();
        for (;iterator.hasNext();) {
            DownloadTask task = iterator.next();
            stop(task);
        }
    }

    /**
     * pause only changes the call map, so the set can be iterated directly.
     */
    public void pauseAll() {
        Iterator<DownloadTask> iterator = tasks.iterator();
        for (;iterator.hasNext();) {
            DownloadTask task = iterator.next();
            pause(task);
        }
    }

    /**
     * resume starts only PAUSE tasks, which are already in the set, so startTask does not add to
     * it during the loop.
     */
    public void resumeAll() {
        Iterator<DownloadTask> iterator = tasks.iterator();
        for (;iterator.hasNext();) {
            DownloadTask task = iterator.next();
            resume(task);
        }
    }

    public void resume(final DownloadTask task) {
        if(DownloadTask.TaskStatus.PAUSE == task.getStatus())
            start(task);
    }
}
