/*
 * Uploads one app's package file to the server as a multipart request. reset, reached through
 * BaseProcessor.start or resume, asks for an auth token, records the file's current size on the
 * item, builds or refreshes the request and hands it to the upload manager. The result comes back
 * on the main thread and reaches the listener only when checkState finds the run neither paused
 * nor stopped. The request object outlives a single run: the first run creates it with a progress
 * listener, and later runs only put the new token on it. stop disposes the pending chain and
 * reports onStop itself.
 */
package com.meizu.desktopbackup.modules.backup.process.processor;

import android.content.Context;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.request.mapper.ResponseToBooleanFunc;
import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.upload.MultiPartUploadRequest;
import com.meizu.cloud.upload.ProgressRequestBody.ProgressListener;
import com.meizu.cloud.upload.UploadManager;
import com.meizu.desktopbackup.exception.BackupException;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.process.model.upload.ApkUploadRepository;
import com.meizu.desktopbackup.modules.backup.process.model.upload.UploadRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public class ApkProcessor extends BaseProcessor {

    private static final String TAG = "BApkProcessor";

    /**
     * Handle of the current upload chain; reset replaces it, and stop disposes it and sets it to
     * null.
     */
    private Disposable uploadSubscription;

    /**
     * Created by the first uploadApk call and reused afterwards, so its progress listener and
     * recorded length carry over from run to run.
     */
    private MultiPartUploadRequest apkTask;

    private UploadRepository infoFactory = new ApkUploadRepository();

    public ApkProcessor(Context context, BackupSession config, BackupAppInfo item, ProcessCallback listener) {
        super(context, config, item, listener);
    }

    @Override
    protected void reset() {
        super.reset();
        // The Disposable is kept so stop, and the next reset, can dispose it. super.reset runs
        // first, so results of this run are not reported as pause or stop from an earlier state.
        if (uploadSubscription != null && !uploadSubscription.isDisposed()) {
            uploadSubscription.dispose();
        }
        // Every run asks for a token first, and the request is built or refreshed only once that
        // token arrives.
        uploadSubscription = AuthTokenProvider.getInstance().getTokenAsync(false)
                .flatMap(new Function<String, Publisher<ApiResponse<String>>>() {
                    @Override
                    public Publisher<ApiResponse<String>> apply(String token) throws Exception {
                        // The size is read again on each run, so the item always carries the file
                        // size as it is when this upload starts.
                        long writeSize = FileUtils.getFileSize(item.getApkPath());
                        item.applyUpdate(new BackupAppInfo.BackupAppInfoBuilder().setApkSize(writeSize));
                        // This must come before the log and upload calls, because on the first run
                        // apkTask stays null until uploadApk creates it.
                        uploadApk(token, config.isDirty());
                        Logger.debug(TAG, "upload apk info: " + apkTask.toString());
                        return UploadManager.getInstance().uploadMultiPart(apkTask);
                    }
                })
                .map(new ResponseToBooleanFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // If the run was paused or stopped meanwhile, checkState itself reports
                        // onPause or onStop and the upload result is dropped.
                        if (checkState(TAG) == ProcessResult.END) {
                            listener.onSuccess(item);
                            Logger.debug(TAG, "upload apk success，apkName = " + item.getApkName() + ", package name = " + item.getPackageName());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (checkState(TAG) == ProcessResult.END) {
                            listener.onError(item);
                            Logger.info(TAG, "upload apk error, apk info: " + item.toString() + ", exception: " + throwable.toString());
                        }
                    }
                });
    }

    @Override
    public void stop() {
        super.stop();
        // Disposing drops any pending result, so neither consumer runs and the onStop below is the
        // only stop report.
        if (uploadSubscription != null && !uploadSubscription.isDisposed()) {
            uploadSubscription.dispose();
            uploadSubscription = null;
        }
        listener.onStop(item);
    }

    /**
     * isDirty matters only on the first call, when the request is built; every later call only
     * swaps the token through the repository.
     */
    private void uploadApk(String token, boolean isDirty) throws BackupException {
        if (apkTask == null) {
            apkTask = infoFactory.buildUploadRequest(context, token, item, isDirty);
            apkTask.setProgressListener(new ProgressListener() {
                @Override
                public void onProgress(long writeLength, int percent, double netSpeed) {
                    // Records bytes written so far on the request, then forwards percent and speed
                    // to the listener for this item.
                    apkTask.setLength(writeLength);
                    listener.onProgress(item, percent, netSpeed);
                    Logger.verbose(TAG, "writeLength = " + writeLength + ", progress = " + percent + ", netSpeed = " + netSpeed);
                }
            });
        } else {
            // This is the path for resume and rollback after the first run: the existing request
            // is kept and only its token is replaced.
            infoFactory.addAccessToken(token, apkTask);
        }
    }
}
