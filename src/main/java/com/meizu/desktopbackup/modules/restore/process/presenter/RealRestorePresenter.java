/*
 * Runs a restore session on behalf of the restore screen. Commands from the screen go to a
 * Processor that is built over the shared RestoreSession and given this presenter as its listener.
 * The processor's per-entry and session callbacks come back here and become entry status updates,
 * session state changes, view calls and system notifications. Notification and file-cleanup work
 * is posted to RxJava background schedulers, and those tasks read the same RestoreSession.
 * Starting a restore sets the backup lock and the restore-started preference, and stop, complete,
 * logout and successful finish clear them again.
 */
package com.meizu.desktopbackup.modules.restore.process.presenter;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.meizu.cloud.log.Logger;
import com.meizu.cloud.util.Preconditions;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.helper.RestoreNotifier;
import com.meizu.desktopbackup.helper.BackupLockHelper;
import com.meizu.desktopbackup.helper.BackupPrefs;
import com.meizu.desktopbackup.helper.LauncherIoHelper;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.process.model.apkicon.ApkIconRepositoryImpl;
import com.meizu.desktopbackup.modules.restore.process.processor.Processor;
import com.meizu.desktopbackup.modules.restore.process.processor.RestoreSessionProcessor;
import com.meizu.desktopbackup.settings.SettingsKeys;
import com.meizu.desktopbackup.statistics.UsageTracker;
import com.meizu.desktopbackup.util.StorageUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RealRestorePresenter implements RestoreContract.Presenter, RestoreSessionProcessor.Listener {
    private static final String LOG_TAG = "RealRestorePresenter";
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes. The product fits in an int before it is widened to
     * long. It is the floor checked in onProgress.
     */
    private static final long MIN_FREE_BYTES = 200 * 1024 * 1024; // 200MB
    private RestoreContract.RestoreView view;
    /**
     * Application context, used to build every entry status through EntryStatusFactory.
     */
    private Context context = BackupApplication.getAppContext();
    private Processor restoreProcess;
    private RestoreSession restoreSession;

    public RealRestorePresenter(RestoreContract.RestoreView view) {
        this.view = Preconditions.checkNotNull(view);
        this.restoreSession = RestoreSession.getInstance();
        // The processor gets this presenter as its listener, so all the on* callbacks below arrive
        // here.
        restoreProcess = new RestoreSessionProcessor(context, restoreSession, this);
    }

    @Override
    public void startRestore() {
        Logger.debug(LOG_TAG, "start restore, pre has start：" + restoreSession.isStarted());
        // The isStarted guard keeps a second call from starting the processor twice, and the lock
        // and preference are only written when a start really happens.
        if (!restoreSession.isStarted()) {
            restoreProcess.start();
            BackupLockHelper.setLock(true);
            BackupPrefs.setRestoreStarted(BackupApplication.getAppContext(), true);
        }
    }

    @Override
    public void stopRestore() {
        Logger.debug(LOG_TAG, "stop restore, pre is restoring or pause：" + restoreSession.isActive());
        // Does nothing unless the session is restoring or paused, so stopping an idle session
        // leaves the lock and preference untouched.
        if (restoreSession.isActive()) {
            restoreProcess.stop();
            LauncherIoHelper.notifyLauncherRestoreFinished();
            BackupLockHelper.setLock(false);
            BackupPrefs.setRestoreStarted(BackupApplication.getAppContext(), false);
        }
    }

    @Override
    public void retryRestore() {
        Logger.debug(LOG_TAG, "retry restore");
        // Unlike the other commands, there is no session-state guard here, so every call restarts
        // the processor.
        restoreProcess.restart();
    }

    @Override
    public void resumeRestore() {
        Logger.debug(LOG_TAG, "resume restore, is pause： " + restoreSession.isPaused());
        if (restoreSession.isPaused()) {
            restoreProcess.resume();
        }
    }

    @Override
    public void pauseRestore() {
        Logger.debug(LOG_TAG, "pause restore, is restoring： " + restoreSession.isRestoring());
        if (restoreSession.isRestoring()) {
            restoreProcess.pause();
        }
    }

    @Override
    public void completeRestore() {
        Logger.debug(LOG_TAG, "complete restore");
        // The session is reset before the processor is disposed and the files are cleared, so any
        // later read sees an empty session.
        restoreSession.reset();
        restoreProcess.dispose();
        clearRestoreFiles();
        LauncherIoHelper.notifyLauncherRestoreFinished();
        BackupLockHelper.setLock(false);
        BackupPrefs.setRestoreStarted(BackupApplication.getAppContext(), false);
    }

    @Override
    public void showRestoreNotify() {
        // The emitted value is ignored. Observing on Schedulers.io() only moves the notifier call
        // off the calling thread, and a failure there is logged rather than thrown.
        Flowable.just(true)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean s) throws Exception {
                        Logger.debug(LOG_TAG, "show restore notify when become background");
                        RestoreNotifier.getInstance().showRestoreNotification(restoreSession);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(LOG_TAG, "show restore notify error when become background, exception = " + throwable.toString());
                    }
                });
    }

    @Override
    public void hideRestoreNotify() {
        // Same off-thread pattern as showRestoreNotify, for hiding the notification.
        Flowable.just(true)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean s) throws Exception {
                        RestoreNotifier.getInstance().hideNotification();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(LOG_TAG, "hide notify error, exception = " + throwable.toString());
                    }
                });
    }

    @Override
    public void onAccountLogout() {
        Logger.debug(LOG_TAG, "account logout, is restoring or pause： " + restoreSession.isActive() + ", is success： " + restoreSession.isFinishedSuccess());
        LauncherIoHelper.notifyLauncherRestoreFinished();
        BackupLockHelper.setLock(false);
        BackupPrefs.setRestoreStarted(BackupApplication.getAppContext(), false);
        // Called before the session can be reset below, so the view gets the real success flag.
        view.showPauseState(restoreSession.isFinishedSuccess());
        // An active session is stopped and keeps its data. Otherwise the session is disposed,
        // reset and its files cleared at once.
        if (restoreSession.isActive()) {
            restoreProcess.stop();
        } else {
            restoreProcess.dispose();
            restoreSession.reset();
            clearRestoreFiles();
        }
    }

    @Override
    public void onProgress() {
        Logger.verbose(LOG_TAG, "onSessionStart");
        // Refreshes the session's progress tip before the state is pushed, so the view and
        // notifier read the new tip.
        restoreSession.updateProgressTip();
        notifySessionState();
    }

    @Override
    public void onCurrentEntry(RestoreAppEntry entry) {
        restoreSession.setCurrentEntry(entry);
    }

    @Override
    public void onPausedChanged(boolean hasPending) {
        Logger.verbose(LOG_TAG, "onSessionPause");
        // With an install still pending the pause cannot stop it, and the view is told so. The
        // session is paused either way.
        if (hasPending) {
            view.showInstallingAppTip();
        }
        restoreSession.pause();
        notifySessionState();
    }

    @Override
    public void onStopped() {
        Logger.verbose(LOG_TAG, "onSessionStop");
        restoreSession.stop();
        // The stopped state is pushed to the view before reset() clears the session. In the other
        // order the view would see a reset session instead of the stop.
        notifySessionState();
        restoreSession.reset();
        clearRestoreFiles();
    }

    @Override
    public void onFinished() {
        List<?> errorInstallList = restoreSession.getRetryEntries();
        List<RestoreAppEntry> errorDownloadList = restoreSession.getFailedPendingEntries();
        Logger.debug(LOG_TAG, "restore end, error restore size： " + errorInstallList.size() + ", list: " + errorInstallList.toString());
        // Success needs both lists empty. For example, one retry entry and zero failed downloads
        // take the error branch.
        if (errorInstallList.size() == 0 && errorDownloadList.size() == 0) {
            // Only this branch releases the lock, clears the preference and tells the launcher.
            // The error branch leaves all three as they were.
            BackupLockHelper.setLock(false);
            BackupPrefs.setRestoreStarted(BackupApplication.getAppContext(), false);
            restoreSession.finishSuccessfully();
            // Pushed after the session is marked finished, so the view and notifier read the
            // finished state.
            notifySessionState();
            LauncherIoHelper.notifyLauncherRestoreFinished();
            UsageTracker.forPage("RestoreActivity")
                    .setEventName("ReportRestoreResult")
                    .putProperty("result", "true")
                    .putProperty("ErrorMessage", "success")
                    .postEvent();
        } else {
            restoreSession.finishWithError();
            notifySessionState();
            UsageTracker.forPage("RestoreActivity")
                    .setEventName("ReportRestoreResult")
                    .putProperty("result", "false")
                    .putProperty("ErrorMessage", "部分应用恢复失败， 恢复失败列表： " + errorInstallList.toString())
                    .postEvent();
        }
    }

    @Override
    public void onDownloadFailed(RestoreAppEntry entry) {
        Logger.verbose(LOG_TAG, "onEntryDownloadError! apkName = " + entry.getApkName());
        // A download failure gets the same failed status as an install failure in onFailure.
        entry.update(RestoreAppEntry.EntryStatusFactory.createFailed(context));
        refreshEntryState();
    }

    @Override
    public void onDownloaded(RestoreAppEntry entry) {
        Logger.verbose(LOG_TAG, "onEntryDownloadSuccess! apkName = " + entry.getApkName());
    }

    @Override
    public void onWaitInstall(RestoreAppEntry entry) {
        entry.update(RestoreAppEntry.EntryStatusFactory.createWaitInstall(context));
        refreshEntryState();
    }

    @Override
    public void onInstalling(final RestoreAppEntry entry) {
        entry.update(RestoreAppEntry.EntryStatusFactory.createInstalling(context));
        refreshEntryState();

        // The index is captured now and made 1-based for display. For example, current index 0
        // shows as item 1 of the total.
        final int index = restoreSession.getCurrentIndex() + 1;
        Flowable.just(true)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean s) throws Exception {
                        // The total count is read on the io thread when the task runs, not when it
                        // is posted.
                        RestoreNotifier.getInstance().showInstallNotification(entry.getApkName(), index, restoreSession.getTotalCount());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void onStart(final RestoreAppEntry entry) {
        entry.update(RestoreAppEntry.EntryStatusFactory.createRestoring(context));
        refreshEntryState();

        // The progress notification is only shown for packages that SettingsKeys accepts. It
        // starts at progress 0 and speed 0.0.
        if (SettingsKeys.isValidSettingKey(entry.getPackageName())) {
            Flowable.just(true)
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean s) throws Exception {
                            // The name and index come from the session's current entry, not from
                            // the entry parameter.
                            RestoreNotifier.getInstance().showProgressNotification(restoreSession.getCurrentEntry().getApkName(),
                                    restoreSession.getCurrentIndex() + 1, restoreSession.getTotalCount(), 0, 0.0);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.debug(LOG_TAG, "notify error!");
                        }
                    });
        }
    }

    @Override
    public void onSuccess(RestoreAppEntry entry) {
        Logger.verbose(LOG_TAG, "onEntrySuccess! apkName = " + entry.getApkName());
        // Unlike the other status builders, the success status is built with the entry's package
        // name.
        entry.update(RestoreAppEntry.EntryStatusFactory.createSuccess(context, entry.getPackageName()));
        refreshEntryState();
    }

    @Override
    public void onPause(RestoreAppEntry entry) {
        Logger.verbose(LOG_TAG, "onEntryPause! apkName = " + entry.getApkName());
        entry.update(RestoreAppEntry.EntryStatusFactory.createPaused(context));
        refreshEntryState();
    }

    @Override
    public void onStop(RestoreAppEntry entry) {
        // Only logs. The entry's status is not changed on stop.
        Logger.verbose(LOG_TAG, "onEntryStop! apkName = " + entry.getApkName());
    }

    @Override
    public void onFailure(RestoreAppEntry entry) {
        Logger.verbose(LOG_TAG, "onEntryError! apkName = " + entry.getApkName());
        entry.update(RestoreAppEntry.EntryStatusFactory.createFailed(context));
        refreshEntryState();
    }

    @Override
    public void onProgress(final RestoreAppEntry entry, final long fileSize, final int progress, final double speed) {
        Logger.verbose(LOG_TAG, "onEntryUpdateProgress! apkName = " + entry.getApkName() + ", progress = " + progress);
        // too little free storage left: pause the restore
        if (StorageUtils.getAvailableBytes() - fileSize < MIN_FREE_BYTES) {
            view.showRestoreStalled();
            pauseRestore();
        } else {
            // Progress for any entry other than the session's current one updates no notification.
            if (entry.getPackageName().equals(restoreSession.getCurrentEntry().getPackageName())) {
                Flowable.just(true)
                        .observeOn(Schedulers.single())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean s) throws Exception {
                                RestoreNotifier.getInstance().showProgressNotification(entry.getApkName(), restoreSession.getCurrentIndex() + 1,
                                        restoreSession.getTotalCount(), progress, speed);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.debug(LOG_TAG, "notify error");
                            }
                        });
            }
        }
    }

    @Override
    public void onResume(RestoreAppEntry entry) {
        // Only logs. Any status change comes from later callbacks.
        Logger.verbose(LOG_TAG, "onEntryResume! apkName = " + entry.getApkName());
    }

    /**
     * Per-entry refresh. It calls onSessionStateChanged and posts no notification, unlike
     * notifySessionState.
     */
    private void refreshEntryState() {
        view.onSessionStateChanged(restoreSession.getState(), restoreSession.getMessage());
    }

    private void notifySessionState() {
        // Session-level update. The view is told synchronously on the caller's thread, and the
        // notification is posted to io.
        view.onSessionState(restoreSession.getState(), restoreSession.getMessage());
        Flowable.just(true)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean s) throws Exception {
                        Logger.debug(LOG_TAG, "notify session change, state = " + restoreSession.getState());
                        // Only END_SUCCESS, END_ERROR and PAUSE produce a notification. Any other
                        // state leaves the current notification as it is.
                        switch (restoreSession.getState()) {
                            case END_SUCCESS:
                                RestoreNotifier.getInstance().showResultNotification(true, restoreSession.getMessage());
                                break;
                            case END_ERROR:
                                RestoreNotifier.getInstance().showResultNotification(false, restoreSession.getMessage());
                                break;
                            case PAUSE:
                                RestoreNotifier.getInstance().showPauseNotification();
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(LOG_TAG, "notify session change error, state = " + restoreSession.getState()
                                + ", exception = " + throwable.toString());
                    }
                });
    }

    private void clearRestoreFiles() {
        // Both directories are cleared on an io thread as soon as the subscription runs. The flag
        // is emitted only after both clears return, so an exception from either skips the success
        // log.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                ApkIconRepositoryImpl.clearApkDir();
                ApkIconRepositoryImpl.clearTempDir();
                emitter.onNext(true);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .delay(5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean s) throws Exception {
                        Logger.debug(LOG_TAG, "clear restore files success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(LOG_TAG, "clear restore backup files error, exception: " + throwable.toString());
                    }
                });
    }
}
