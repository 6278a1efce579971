/*
 * Builds the launcher configuration and uploads it as one file. reset sends onPrepare, then a
 * pipeline waits until the caller's cancelFlag turns false or the upload is cancelled. It then
 * calls DesktopCallback.onStart on the main thread, writes the shell and launcher databases,
 * collects and zips the files, pairs the description with an auth token and uploads. The apk info
 * JSON built along the way is kept in a field and passed to onConfigUploaded after a success;
 * after a failure it is cleared and onFailure is called. cancelPendingUpload ends both the wait
 * and the chain, and stop does the same and also reports onStop.
 */
package com.meizu.desktopbackup.modules.backup.process.processor;

import android.content.Context;
import android.support.v4.util.Pair;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.request.mapper.ResponseToBooleanFunc;
import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.upload.FileUploadRequest;
import com.meizu.cloud.upload.ProgressRequestBody.ProgressListener;
import com.meizu.cloud.upload.UploadManager;
import com.meizu.desktopbackup.exception.BackupException;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.process.model.config.BackupConfigRepositoryImpl;
import com.meizu.desktopbackup.modules.backup.process.model.config.BackupRepository;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.util.concurrent.atomic.AtomicBoolean;

public class DesktopProcessor extends BaseProcessor {

    private static final String TAG = "BDesktopProcessor";

    /**
     * Repository that writes the databases, gathers, zips and sizes the desktop data, and builds
     * the upload request.
     */
    private BackupRepository desktopModel;

    private Disposable uploadSubscription;

    /**
     * Set by cancelPendingUpload so a waiting pipeline stops waiting; cleared on each reset.
     */
    private volatile boolean cancelled;

    /**
     * Owned by the caller. While it is true and the upload is not cancelled, the first pipeline
     * step keeps waiting.
     */
    private final AtomicBoolean cancelFlag;

    /**
     * Rebuilt by uploadConfig on every run, so each upload starts with a new request object.
     */
    private FileUploadRequest desktopUploadTask;

    private DesktopCallback callback;

    private String apkInfoJson;

    public DesktopProcessor(Context context, BackupSession config, BackupAppInfo item,
                            AtomicBoolean cancelFlag, ProcessCallback listener, DesktopCallback callback) {
        super(context, config, item, listener);
        this.config = config;
        desktopModel = new BackupConfigRepositoryImpl();
        this.cancelFlag = cancelFlag;
        this.callback = callback;
    }

    @Override
    protected void reset() {
        super.reset();
        // Cleared before the pipeline starts, so a cancel from an earlier run does not end this
        // run's wait at once.
        cancelled = false;
        callback.onPrepare();
        // Stored so cancelPendingUpload can dispose the whole chain, including the wait.
        uploadSubscription = Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> flowableEmitter) throws Exception {
                // The wait also ends when cancelPendingUpload (also called by stop) runs.
                waitUntilDone();
                flowableEmitter.onNext(true);
                flowableEmitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean s) throws Exception {
                        callback.onStart();
                        return true;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean s) throws Exception {
                        desktopModel.writeShellDb();
                        // Kept in the field so the success consumer can pass it on to
                        // onConfigUploaded.
                        apkInfoJson = desktopModel.buildLauncherApkInfoJson(config);
                        return apkInfoJson;
                    }
                })
                .map(new Function<String, Pair<String, String[]>>() {
                    @Override
                    public Pair<String, String[]> apply(String json) throws Exception {
                        desktopModel.writeLauncherDb(json);
                        return desktopModel.collectBackupFiles(config);
                    }
                })
                .map(new Function<Pair<String, String[]>, String>() {
                    @Override
                    public String apply(Pair<String, String[]> entry) throws Exception {
                        desktopModel.zipDesktopFiles(entry.second);
                        return entry.first;
                    }
                })
                .zipWith(AuthTokenProvider.getInstance().getTokenAsync(false), new BiFunction<String, String, Pair<String, String>>() {
                    @Override
                    public Pair<String, String> apply(String desc, String token) throws Exception {
                        return new Pair<>(desc, token);
                    }
                })
                .flatMap(new Function<Pair<String, String>, Publisher<ApiResponse<String>>>() {
                    @Override
                    public Publisher<ApiResponse<String>> apply(Pair<String, String> entry) throws Exception {
                        long sumBackupDataSize = desktopModel.sumBackupDataSize(config);
                        // The order is swapped here on purpose: entry.second is the token and
                        // entry.first the description, to match uploadConfig's parameters.
                        uploadConfig(entry.second, entry.first, config.isDirty(), sumBackupDataSize);
                        Logger.debug(TAG, "upload desktop config data info: " + desktopUploadTask.toString());
                        return UploadManager.getInstance().uploadFile(desktopUploadTask);
                    }
                })
                .map(new ResponseToBooleanFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean s) throws Exception {
                        // A pause or stop during the upload makes checkState send onPause or
                        // onStop instead, and onConfigUploaded is then skipped.
                        if (checkState(TAG) == ProcessResult.END) {
                            listener.onSuccess(item);
                            // onConfigUploaded is called only after onSuccess, and only when the
                            // result is END.
                            callback.onConfigUploaded(apkInfoJson);
                            Logger.debug(TAG, "upload desktop zip success, backup apps：" + apkInfoJson);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (checkState(TAG) == ProcessResult.END) {
                            // Cleared so the field holds no JSON from a failed run.
                            apkInfoJson = null;
                            listener.onError(item);
                            callback.onFailure();
                            Logger.info(TAG, "upload desktop zip error, exception：" + throwable.toString());
                        }
                    }
                });
    }

    @Override
    public void stop() {
        super.stop();
        cancelPendingUpload();
        listener.onStop(item);
    }

    public void cancelPendingUpload() {
        // Calling super.stop sets the stopped flag without sending onStop; stop sends that report
        // after this method returns.
        super.stop();
        // The field is volatile, so the io thread spinning in waitUntilDone sees this write.
        cancelled = true;
        if (uploadSubscription != null && !uploadSubscription.isDisposed()) {
            uploadSubscription.dispose();
            uploadSubscription = null;
        }
    }

    // Spins while the flag is still set and the upload has not been cancelled.
    private void waitUntilDone() {
        // Example: with cancelFlag true and cancelled false the loop continues; either the caller
        // setting cancelFlag to false or cancelPendingUpload ends it.
        while (cancelFlag.get() && !cancelled) {
        }
    }

    /**
     * isReset receives config.isDirty() and size receives the total from sumBackupDataSize; the
     * progress listener records bytes written and forwards percent and speed.
     */
    private void uploadConfig(String token, String desc, boolean isReset, long size) throws BackupException {
        desktopUploadTask = desktopModel.buildBackupRequest(context, token, desc, isReset, size);
        desktopUploadTask.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(long writeLength, int percent, double netSpeed) {
                desktopUploadTask.setLength(writeLength);
                listener.onProgress(item, percent, netSpeed);
            }
        });
    }

    @Override
    protected boolean isDesktopTask() {
        // Marks this processor as the desktop configuration step for code that asks isDesktopTask.
        return true;
    }

    public interface DesktopCallback {

        void onPrepare();

        void onStart();

        void onConfigUploaded(String apkInfoJson);

        void onFailure();
    }
}
