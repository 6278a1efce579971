/*
 * Drives a backup run for the screen by turning contract commands into calls on a
 * SessionProcessor. It also receives that processor's session and per-app callbacks, records them
 * on the shared BackupSession, and passes them on to the view, the notification helper and usage
 * tracking. The session state is the hub: pause, resume, stop and logout check it before acting,
 * and callbacks change it before notifySessionState or refreshViewState read it back. An auto
 * backup takes a longer path before the processor starts: token fetch, quota check, option
 * initialisation and APK check. BackupLockHelper's lock is set when a run starts and cleared on
 * success, stop, complete and logout.
 */
package com.meizu.desktopbackup.modules.backup.process.presenter;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import android.content.Context;
import android.os.Bundle;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.cloud.request.mapper.ResponseToDataFunc;
import com.meizu.cloud.util.ActivityStack;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.helper.AlarmSettingsManager;
import com.meizu.desktopbackup.helper.BackupLockHelper;
import com.meizu.desktopbackup.helper.BackupNotifier;
import com.meizu.desktopbackup.helper.BackupPrefs;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.option.init.BackupOptionIniter;
import com.meizu.desktopbackup.modules.backup.process.model.upload.ApkUploadRepository;
import com.meizu.desktopbackup.modules.backup.process.model.apkinfo.CheckApkRequesterImpl;
import com.meizu.desktopbackup.modules.backup.process.model.apkinfo.CheckApkResultBean;
import com.meizu.desktopbackup.modules.backup.process.processor.SessionProcessor;
import com.meizu.desktopbackup.modules.backup.volumeexceed.VolumeExceedChecker;
import com.meizu.desktopbackup.modules.backup.volumeexceed.VolumeExceedSource;
import com.meizu.desktopbackup.settings.SettingsKeys;
import com.meizu.desktopbackup.statistics.UsageTracker;

import java.util.ArrayList;
import java.util.List;

public class RealBackupPresenter implements BackupContract.BackupPresenter, SessionProcessor.SessionListener {

    private static final String TAG = "RealBackupPresenter";

    private Context context;
    /**
     * Shared session from BackupSession.getInstance(). Command guards and listener callbacks all
     * read or update this one object.
     */
    private BackupSession backupSession;
    private BackupContract.BackupView view;

    /**
     * Runs the actual upload. It is built with this presenter as its SessionListener, so its
     * callbacks arrive in the delegate methods below.
     */
    private SessionProcessor backupController;

    public RealBackupPresenter(BackupContract.BackupView view) {
        context = BackupApplication.getAppContext();
        this.view = view;
        backupSession = BackupSession.getInstance();
        // The processor gets the application context, the shared session and this presenter as its
        // listener.
        backupController = new SessionProcessor(context, backupSession, this);
    }

    /**
     * Does nothing while the session already has a state, so a second start during an existing run
     * is ignored. A bundle with extra_auto_backup_action set to true takes the asynchronous auto
     * path. A null bundle, or any other bundle, starts the processor at once and sets the lock.
     */
    @Override
    public void start(Bundle bundle) {
        Logger.debug(TAG, "start backup, pre has start backup: " + backupSession.hasSessionState());
        if(!backupSession.hasSessionState()) {
            if(null != bundle
                && bundle.getBoolean("extra_auto_backup_action", false)) {
                // Fetches an auth token, then asks the server whether storage is exceeded.
                // ResponseToDataFunc unwraps the response to its Boolean data. The network work
                // runs on the io scheduler and the result is handled on the main thread.
                final VolumeExceedSource volumeExceedSource = new VolumeExceedChecker();
                AuthTokenProvider.getInstance().getTokenAsync(false)
                    .flatMap(new Function<String, Publisher<ApiResponse<Boolean>>>() {
                        @Override
                        public Publisher<ApiResponse<Boolean>> apply(String s) throws Exception {
                            Logger.debug(TAG, "check backup server info");
                            return volumeExceedSource.checkVolumeExceed(s, false);
                        }
                    })
                    .map(new ResponseToDataFunc())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isExceed) throws Exception {
                            Logger.debug(TAG, "check volume exceed success, isExceed = " + isExceed);
                            // The auto run continues only when the quota is not exceeded. When it
                            // is exceeded, or the chain fails, nothing starts and only a log line
                            // is written.
                            if(!isExceed) {
                                startAutoBackup();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.info(TAG, "check volume exceed error, exception = " + throwable.toString());
                        }
                    });
            } else {
                // Manual start: the processor is started first, then the lock is set.
                backupController.start();
                BackupLockHelper.setLock(true);
            }
        }
    }

    private void startAutoBackup() {
        // The initer shares the same session and checks APKs through a CheckApkRequesterImpl.
        final BackupOptionIniter initer = new BackupOptionIniter(context, backupSession, new CheckApkRequesterImpl());
        initer.collectOptions(context);
        // collectOptions runs before startInit. Only onSessionSuccess continues the chain; loading
        // and progress callbacks are ignored, and an error is only logged.
        initer.startInit(new BackupOptionIniter.IniterCallback() {
            @Override
            public void showLoading() {
                // do nothing
            }

            @Override
            public void onSessionSuccess() {
                Logger.debug(TAG, "auto backup init backup session success, start check apps");
                checkAppsAfterInit(initer);
            }

            @Override
            public void onSessionError() {
                Logger.info(TAG, "auto backup error when init backup session");
            }

            @Override
            public void onProgress(BackupAppInfo app, int progress, int max) {
                // do nothing
            }
        });
    }

    /**
     * Runs the APK check on the io scheduler and handles the result on the main thread. The
     * returned unchecked list is not used here.
     */
    private void checkAppsAfterInit(BackupOptionIniter initer) {
        initer.checkApks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<CheckApkResultBean>>() {
                    @Override
                    public void accept(ArrayList<CheckApkResultBean> unCheckList) throws Exception {
                        Logger.debug(TAG, "auto backup init backup option success, is backup foreground: " + !ActivityStack.getInstance().isAnyActivityOnTop());
                        // Starts the processor and sets the lock only when ActivityStack reports
                        // no activity on top. Otherwise the auto run is dropped without further
                        // action.
                        if(!ActivityStack.getInstance().isAnyActivityOnTop()) {
                            backupController.start();
                            BackupLockHelper.setLock(true);
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.info(TAG, "auto backup error when init backup option, exception = " + e);
                    }
                });
    }

    //BackupEntry delegate -------------------------------------------------------------------------------------

    @Override
    public void stop() {
        // Acts only while uploading or paused; in any other state the call does nothing. The
        // processor is stopped first, then files are cleared in the background and the lock is
        // released. The session is not reset here; onSessionStopped resets it.
        Logger.debug(TAG, "stop backup");
        if(backupSession.isUploading()
            || backupSession.isPaused()) {
            backupController.stop();
            clearBackupFiles();
            BackupLockHelper.setLock(false);
        }
    }

    @Override
    public void retry() {
        Logger.debug(TAG, "retry backup");
        // Unlike pause and resume, there is no state guard: rollback is requested in any state.
        backupController.rollback();
    }

    /**
     * Ends the run without checking the state. The session is reset before the processor is
     * released, then files are cleared in the background and the lock is dropped.
     */
    @Override
    public void complete() {
        Logger.debug(TAG, "complete backup");
        backupSession.reset();
        backupController.release();
        clearBackupFiles();
        BackupLockHelper.setLock(false);
    }

    @Override
    public void showNotifyWhenBackground() {
        // Moves to the io scheduler to refresh the notification from the current state. The caller
        // returns at once and any error is only logged.
        Flowable
            .just(Boolean.TRUE)
            .observeOn(Schedulers.io())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    Logger.debug(TAG, "showNotifyWhenBackground");
                    BackupNotifier.getInstance().refreshState();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.info(TAG, "showNotifyWhenBackground error, exception = " + throwable.toString());
                }
            });
    }

    @Override
    public void pause() {
        Logger.debug(TAG, "pause backup, is backuping： " + backupSession.isUploading());
        // Pausing only happens while uploading, so a second pause while already paused does
        // nothing.
        if(backupSession.isUploading()) {
            backupController.pause();
        }
    }

    @Override
    public void resume() {
        Logger.debug(TAG, "resume backup, pre stats is backuping： " + backupSession.isPaused());
        // Resuming only happens from the paused state.
        if(backupSession.isPaused()) {
            backupController.resume();
        }
    }

    /**
     * Always releases the lock and disables the notifier first. The logout tip with the given key
     * is shown unless the run ended in success.
     */
    @Override
    public void logout(String key) {
        Logger.debug(TAG, "account logout, isbackuping： " + backupSession.isUploading() + "is pause: " + backupSession.isPaused() + ", is success： " + backupSession.isEndSuccess());
        BackupLockHelper.setLock(false);
        BackupNotifier.getInstance().disable();

        if(!backupSession.isEndSuccess()) {
            BackupNotifier.getInstance().showLogoutTip(key);
        }

        // A running or paused upload is stopped through the processor, and onSessionStopped later
        // resets the session. Otherwise the processor is released and the session is reset here.
        if(backupSession.isUploading()
                || backupSession.isPaused()) {
            backupController.stop();
        } else {
            backupController.release();
            backupSession.reset();
        }
    }
    
    private void clearBackupFiles() {
        // Runs ApkUploadRepository.initSdk() on the io scheduler and logs the outcome on the main
        // thread. A failure is only logged and does not change the lock or the session.
        Flowable
                .create(new FlowableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(FlowableEmitter<Boolean> flowableEmitter) throws Exception {
                        ApkUploadRepository.initSdk();
                        flowableEmitter.onNext(true);
                        flowableEmitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean namespaces) throws Exception {
                        Logger.debug(TAG, "clear backup files success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.info(TAG, "clear backup files error");
                    }
                });
    }
    //end backup entry delegate -------------------------------------------------------------------------------------

    //start session delegate -------------------------------------------------------------------------------------

    @Override
    public void onConfigUploaded(String backupJson) {
        // Final step of a run, once the config JSON has been uploaded: the JSON is saved to prefs
        // first, then the outcome is decided from the session's error and retryable app lists.
        Logger.verbose(TAG, "onSessionEnd, backupJson = " + backupJson);
        BackupPrefs.setConfigApps(context, backupJson);
        List<BackupAppInfo> errorList = backupSession.getErrorPendingApps();
        List<BackupAppInfo> retryList = backupSession.getRetryableApps();
        // Success needs both lists empty. For example, 0 error apps and 0 retryable apps mark
        // success; 0 error apps and 1 retryable app mark error.
        if(retryList.size() == 0
                && errorList.size() == 0) {
            backupSession.finishWithSuccess();
            notifySessionState();
            // The lock is released only on this success path; the error path below leaves it as it
            // is.
            BackupLockHelper.setLock(false);
            // isDirty chooses the tracking event: ReportAutoBackupResult when true,
            // ReportBackupResult otherwise. onUploadError uses the same split.
            if(backupSession.isDirty()) {
                UsageTracker.forPage("BackupActivity")
                        .setEventName("ReportAutoBackupResult")
                        .putProperty("result", "true")
                        .putProperty("ErrorMessage", "success")
                        .postEvent();
            } else {
                UsageTracker.forPage("BackupActivity")
                        .setEventName("ReportBackupResult")
                        .putProperty("result", "true")
                        .putProperty("ErrorMessage", "success")
                        .postEvent();
            }
        } else {
            backupSession.finishWithError();
            notifySessionState();
            if(backupSession.isDirty()) {
                UsageTracker.forPage("BackupActivity")
                        .setEventName("ReportAutoBackupResult")
                        .putProperty("result", "false")
                        .putProperty("ErrorMessage", "备份出错，有备份出错的应用： " + errorList.toString() + retryList.toString())
                        .postEvent();
            } else {
                UsageTracker.forPage("BackupActivity")
                        .setEventName("ReportBackupResult")
                        .putProperty("result", "false")
                        .putProperty("ErrorMessage", "备份出错，有备份出错的应用： " + errorList.toString() + retryList.toString())
                        .postEvent();
            }
        }

        // 设置完成备份时间
        BackupPrefs.setLastBackupTime(context, System.currentTimeMillis());

        // Whatever the outcome, the current auto-backup flag is written back with the daily update
        // type.
        boolean isAutoBackupSettingsSet = AlarmSettingsManager.getInstance().isAutoBackupEnabled();
        AlarmSettingsManager.getInstance().setAutoBackupEnabled(isAutoBackupSettingsSet, AlarmSettingsManager.AlarmUpdateType.TYPE_DAILY);

        Logger.warn(TAG, "备份结束 ");
    }

    /**
     * Reports the failure to tracking first, then marks a config error and notifies. The lock is
     * not released here.
     */
    @Override
    public void onUploadError() {
        Logger.verbose(TAG, "onSessionError");
        if(backupSession.isDirty()) {
            UsageTracker.forPage("BackupActivity")
                    .setEventName("ReportAutoBackupResult")
                    .putProperty("result", "false")
                    .putProperty("ErrorMessage", "error")
                    .postEvent();
        } else {
            UsageTracker.forPage("BackupActivity")
                    .setEventName("ReportBackupResult")
                    .putProperty("result", "false")
                    .putProperty("ErrorMessage", "error")
                    .postEvent();
        }
        backupSession.finishWithConfigError();
        notifySessionState();
    }

    /**
     * Switches the session to showing upload progress and pushes that state to the view and the
     * notification.
     */
    @Override
    public void onSessionCompleted() {
        Logger.verbose(TAG, "onSessionStart");
        backupSession.showUploadProgress();
        notifySessionState();
    }

    /**
     * Only records the current app on the session; no view or notification update is sent.
     */
    @Override
    public void onEntryUpdated(BackupAppInfo app) {
        Logger.verbose(TAG, "onUpdateCurrentBackupEntry");
        backupSession.setCurrentApp(app);
    }

    @Override
    public void onSessionPaused() {
        Logger.verbose(TAG, "onSessionPause");
        backupSession.pause();
        notifySessionState();
    }

    /**
     * The stopped state is sent to the view before reset clears the session.
     */
    @Override
    public void onSessionStopped() {
        Logger.verbose(TAG, "onSessionStop");
        backupSession.stop();
        notifySessionState();
        backupSession.reset();
    }

    /**
     * Marks that the config upload has begun, then publishes that state.
     */
    @Override
    public void onUploadStarted() {
        Logger.verbose(TAG, "onSessionUploadConfig");
        backupSession.startUploadingConfig();
        notifySessionState();
    }

    //end session delegate -------------------------------------------------------------------------------------

    //start entry delegate -------------------------------------------------------------------------------------

    @Override
    public void onStart(final BackupAppInfo app) {
        // Marks the app as backing up and refreshes the view. For packages that SettingsKeys
        // accepts, the notification is also reset to 0% and 0.0 speed on the io scheduler.
        Logger.verbose(TAG, "onEntryStart");
        app.applyUpdate(BackupAppInfo.BackupInfoFactory.backupingInfo(context));
        refreshViewState();
        if (SettingsKeys.isValidSettingKey(app.getPackageName())) {
            Flowable
                    .just(Boolean.TRUE)
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            Logger.debug(TAG, "notify backup session change");
                            BackupNotifier.getInstance().showProgress(app.getApkName(), 0, 0.0);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.info(TAG, "notify backup session change error, exception = " + throwable.toString());
                        }
                    });
        }
    }

    @Override
    public void onSuccess(final BackupAppInfo app) {
        Logger.verbose(TAG, "onEntryFinish");
        // An app whose package is not among the selected packages counts as already backed up, and
        // that flag is passed to successInfo.
        boolean alreadyBackuped = !backupSession.hasSelectedPackage(app.getPackageName());
        app.applyUpdate(BackupAppInfo.BackupInfoFactory.successInfo(context, alreadyBackuped));
        refreshViewState();
    }

    @Override
    public void onPause(final BackupAppInfo app) {
        Logger.verbose(TAG, "onEntryPause");
        app.applyUpdate(BackupAppInfo.BackupInfoFactory.pauseInfo(context));
        refreshViewState();
    }

    /**
     * Only logs; the app's info and the view are left unchanged.
     */
    @Override
    public void onStop(BackupAppInfo app) {
        Logger.verbose(TAG, "onEntryStop");
    }

    /**
     * Marks only this app as failed. The session-level outcome is decided later in
     * onConfigUploaded.
     */
    @Override
    public void onError(final BackupAppInfo app) {
        Logger.verbose(TAG, "onEntryError");
        app.applyUpdate(BackupAppInfo.BackupInfoFactory.errorInfo(context));
        refreshViewState();
    }

    /**
     * The view is updated directly on the calling thread, while the notification update runs on
     * the io scheduler. For example, percent 45 and speed 1.5 reach both unchanged.
     */
    @Override
    public void onProgress(final BackupAppInfo app, final int percent, final double uploadSpeed) {
        Logger.verbose(TAG, "onUpdateProgress");
        view.onProgress(app.getApkName(), percent, uploadSpeed);
        Flowable
            .just(Boolean.TRUE)
            .observeOn(Schedulers.io())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    BackupNotifier.getInstance().showProgress(app.getApkName(), percent, uploadSpeed);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.info(TAG, "notify onUpdateProgress error, apk name = " + app.getApkName() + ", exception = " + throwable.toString());
                }
            });
    }

    /**
     * Applies the same backing-up info as onStart, but does not touch the notification.
     */
    @Override
    public void onCancel(final BackupAppInfo app) {
        Logger.verbose(TAG, "onEntryResume");
        app.applyUpdate(BackupAppInfo.BackupInfoFactory.backupingInfo(context));
        refreshViewState();
    }


    //end entry delegate -------------------------------------------------------------------------------------

    //start view update -------------------------------------------------------------------------------------
    private void refreshViewState() {
        // Per-app changes go through onSessionStateChanged. Session-level changes use
        // notifySessionState, which calls onSessionState and also updates the notification.
        view.onSessionStateChanged(backupSession.getSessionState(), backupSession.getSessionMessage());
    }

    private void notifySessionState() {
        // The view is told first, on the caller's thread. The notification switch below runs later
        // on io and reads the session state again at that time.
        view.onSessionState(backupSession.getSessionState(), backupSession.getSessionMessage());
        Flowable
            .just(Boolean.TRUE)
            .observeOn(Schedulers.io())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // Only five states map to a notification call; any other state leaves the
                    // notification unchanged.
                    switch (backupSession.getSessionState()) {
                        case PAUSE:
                            BackupNotifier.getInstance().showPaused();
                            break;
                        case BACKUP_CONFIG:
                            BackupNotifier.getInstance().showBackupStatus();
                            break;
                        case END_CONFIG_ERROR:
                            BackupNotifier.getInstance().showConfigError();
                            break;
                        case END_SUCCESS:
                            // showFinished gets false for a successful end and true for an end
                            // with errors.
                            BackupNotifier.getInstance().showFinished(false);
                            break;
                        case END_ERROR:
                            BackupNotifier.getInstance().showFinished(true);
                            break;
                        default:
                            break;
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.info(TAG, "notify backup session change error, exception = " + throwable.toString());
                }
            });
    }
}
