/*
 * Drives one restore session by running an ordered list of processors one at a time and turning
 * their callbacks into session-level events for a single Listener. start builds the list, with a
 * processor for each pending PERSONAL, NOTIFICATION_STATUS_BAR, ASSIST or DESKTOP entry, then an
 * ApkProcessor for each restored app not yet installed, and runs from the first WAITING entry.
 * Each processor reports through an adapter from Listeners, and success, failure or a finished
 * download calls advance, which moves index forward and runs the next entry. Downloads and
 * installs overlap, so onFinished comes either from runFrom at the end of the list or from a later
 * install callback once finished is set and the installer has no waiting tasks. A setup-complete
 * broadcast can resume a session that paused on reaching DESKTOP.
 */
package com.meizu.desktopbackup.modules.restore.process.processor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.log.Logger;
import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.compontent.DesktopBroadcastReceiver;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.process.model.apkicon.ApkIconRepositoryImpl;
import com.meizu.desktopbackup.modules.restore.process.download.queue.task.DownloadQueue;
import com.meizu.desktopbackup.modules.restore.process.install.apk.pm.ApkInstaller;

import java.util.ArrayList;
import java.util.List;

/**
 * the transaction process manager, check the download and install flow right
 */

public class RestoreSessionProcessor implements Processor {
    /**
     * Runs the restore as one ordered list of processors: settings entries first, then one
     * ApkProcessor for each restored app that is not installed yet. Once index passes the end of
     * the list, only install work held by installer can still be running.
     */
    private static final String TAG = "RSessionProcessor";

    /**
     * Passed to every processor and used to register and unregister the setup-complete receiver.
     */
    private Context context;
    /**
     * Supplies the pending, restored and not-done entries when the list is built, and the current
     * entry that resume and onInstalling read.
     */
    private RestoreSession restoreSession;
    /**
     * Ordered list walked by index; start rebuilds it, while stop and dispose empty it.
     */
    private List<BaseProcessor> processors = new ArrayList<>();
    private Listener listener;
    /**
     * Position of the running processor. Values at or past processors.size() mean every processor
     * has been handed off, and pause, resume and stop then act on installer instead.
     */
    private int index = 0;
    /**
     * Entry whose processor last reported onStart; checkCurrentEntry compares finished installs
     * against it.
     */
    private RestoreAppEntry currentEntry;
    /**
     * Set by stop and cleared by reset; while set, install onSuccess callbacks are dropped.
     */
    private boolean stopped;
    /**
     * Chooses the branch in stop and keeps install callbacks from sending onProgress while the
     * session is paused.
     */
    private boolean paused;
    /**
     * Set once runFrom passes the end of the list; install callbacks read it to decide whether to
     * send onFinished.
     */
    private boolean finished;
    /**
     * Makes runFrom call restart instead of start on each WAITING processor; start clears it and
     * restart sets it.
     */
    private boolean retry;
    /**
     * One queue is shared by every ApkProcessor built from this instance, across repeated start
     * calls.
     */
    private DownloadQueue downloadQueue;
    private DesktopBroadcastReceiver completeReceiver = null;
    /**
     * Shared install instance whose pending work can outlive the processor list.
     */
    private ApkInstaller installer;


    /**
     * The queue and installer are taken once here, so every start and restart on this object
     * reuses them.
     */
    public RestoreSessionProcessor(Context context, RestoreSession restoreSession, Listener listener) {
        this.context = context;
        this.restoreSession = restoreSession;
        this.listener = listener;
        downloadQueue = DownloadQueue.create();
        installer = ApkInstaller.getInstance();
    }

    @Override
    public void start() {
        // Clearing first keeps a second start() from queueing every entry twice or keeping the
        // earlier setup-complete receiver.
        clearProcessors();
        // Registered under the same flag that makes runFrom pause at DESKTOP; the receiver clears
        // that flag when setup completes.
        if (BackupApplication.isInitialized()) {
            registerReceiver();
        }
        // Settings processors are added before the apk processors, so the index walk reaches them
        // first.
        addProcessors();
        addDownloadProcessors();
        retry = false;
        // Sets index back to 0, so runFrom(index) begins at the first processor.
        reset();
        runFrom(index);
    }

    /**
     * Pre-increment keeps index equal to the position being run, which pause, resume and stop rely
     * on.
     */
    private void advance() {
        runFrom(++index);
    }

    /**
     * Every caller passes index itself, so start and index always match here. Entries that are not
     * WAITING are skipped by recursion; for example, with three processors where the second is
     * already done, finishing the first calls runFrom(1), which recurses to runFrom(2).
     */
    private void runFrom(int start) {
        // Reached when the last processor hands off, or straight away when the list is empty, for
        // example on restart after stop or dispose.
        if (start >= processors.size()) {
            if (completeReceiver != null) {
                completeReceiver.unregisterActions(context);
                completeReceiver = null;
            }
            finished = true;
            // With installs still pending, onFinished is left to the download listener, which
            // fires it when the installer has no waiting tasks.
            if (!installer.hasPending()) {
                listener.onFinished();
            }
            return;
        }
        BaseProcessor processor = processors.get(start);
        // When this holds, the DESKTOP processor is not started. The session is paused instead,
        // and since pause() sets paused while index still points here, the setup-complete receiver
        // later passes its check and calls resume().
        if (BackupApplication.isInitialized()
                && RestoreSession.getInstance().hasMode()
                && "DESKTOP".equals(processor.item.getPackageName())
                ) {
            pause();
            RestoreSession.getInstance().pause();
        } else if (processor.item.getState() == RestoreAppEntry.RestoreState.WAITING) {
            if (retry) {
                processor.restart();
            } else {
                processor.start();
            }
        } else {
            // Non-waiting entries are skipped without any callback to the listener.
            runFrom(++index);
        }

    }

    @Override
    public void pause() {
        // Past the end of the list no processor is active, so only the installer's work is
        // paused, and paused stays unchanged.
        if (index < processors.size()) {
            processors.get(index).pause();
            paused = true;
        } else {
            installer.pause();
            // Passes whether install work is still queued, so the listener can tell if anything is
            // actually paused.
            listener.onPausedChanged(installer.hasPending());
        }
    }

    @Override
    public void resume() {
        // paused is cleared before the processor resumes, so callbacks fired while it resumes
        // already see the session as running.
        if (index < processors.size()) {
            paused = false;
            processors.get(index).resume();
        } else {
            installer.resume();
            // Past the end no processor will send onStart, so the session's current entry and
            // progress are pushed again here.
            listener.onCurrentEntry(restoreSession.getCurrentEntry());
            listener.onProgress();
        }
    }

    @Override
    public void restart() {
        // Keeps the built processor list and replays it from index 0 with retry set; entries that
        // are no longer WAITING are skipped.
        retry = true;
        reset();
        runFrom(index);

    }

    @Override
    public void dispose() {
        // Only drops the list and the receiver; a running processor and the installer are not
        // stopped here.
        clearProcessors();
    }

    @Override
    public void stop() {
        // Set first, so install successes that arrive while stopping are ignored.
        stopped = true;
        // A running processor reports onStopped through its own onStop callback. When paused or
        // past the end, the installer is cleared and onStopped is sent directly.
        if (!paused && index < processors.size()) {
            processors.get(index).stop();
        } else {
            installer.clearAll();
            listener.onStopped();
        }
        // With the list empty, index is no longer below size, so later pause and resume calls go
        // to installer.
        clearProcessors();
    }

    private void clearProcessors() {
        processors.clear();
        // The setup-complete receiver resumes these processors, so it goes with them.
        if (completeReceiver != null) {
            completeReceiver.unregisterActions(context);
            completeReceiver = null;
        }
    }

    /**
     * Replaces completeReceiver with a fresh anonymous receiver that reacts only to the
     * setup-complete action.
     */
    public void registerReceiver() {
        completeReceiver = new DesktopBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.meizu.setup.intent.desktop.complete".equals(intent.getAction())) {
                    // Clearing the flag means later runFrom calls no longer pause at DESKTOP, and
                    // a later start registers no receiver.
                    BackupApplication.setInitialized(false);
                    // Only a paused session is resumed. resume() acts on the current processor or
                    // the installer, and the session is then told to start restoring, undoing the
                    // session pause taken in runFrom.
                    if (paused) {
                        resume();
                        RestoreSession.getInstance().startRestoring();
                    }
                }
            }
        };

        completeReceiver.registerSetupCompleteAction(context);
    }

    /**
     * retry is left as it is, because start and restart each set it before calling this.
     */
    private void reset() {
        stopped = false;
        paused = false;
        index = 0;
        finished = false;
    }

    /**
     * Entries are taken in getPendingEntries order, and names other than the four listed get no
     * processor here. The DESKTOP processor also receives the not-done entries.
     */
    private void addProcessors() {
        for (RestoreAppEntry item : restoreSession.getPendingEntries()) {
            switch (item.getPackageName()) {
                case "PERSONAL":
                    PersonalProcessor personalProcessor = new PersonalProcessor(context, item, Listeners.createEntryListener(this));
                    processors.add(personalProcessor);
                    break;
                case "NOTIFICATION_STATUS_BAR":
                    NotifyStatusBarProcessor notifyProcessor = new NotifyStatusBarProcessor(context, item, Listeners.createEntryListener(this));
                    processors.add(notifyProcessor);
                    break;
                case "ASSIST":
                    AssistProcessor assistProcessor = new AssistProcessor(context, item, Listeners.createEntryListener(this));
                    processors.add(assistProcessor);
                    break;
                case "DESKTOP":
                    DesktopProcessor desktopProcessor = new DesktopProcessor(context, item, restoreSession.getNotDoneEntries(), Listeners.createEntryListener(this));
                    processors.add(desktopProcessor);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Installed apps are skipped, so a restart after some installs only rebuilds work for the
     * rest.
     */
    private void addDownloadProcessors() {
        for (RestoreAppEntry item : restoreSession.getRestoredEntries()) {
            if (item.isInstalled()) {
                continue;
            }
            // Every ApkProcessor gets the same queue and installer, plus a download adapter bound
            // to this instance.
            ApkProcessor processor = new ApkProcessor(context, item, downloadQueue, installer, Listeners.createDownloadListener(this));
            processors.add(processor);
        }

    }

    /**
     * Check current entry whether need to be updated。
     */
    private static void checkCurrentEntry(RestoreAppEntry entry, RestoreSessionProcessor processor) {
        // Re-sends the current entry when another app's install finishes and nothing waits to
        // install; for example, if currentEntry is "a" and "b" finishes with an empty queue,
        // onCurrentEntry("a") is sent.
        if (!processor.currentEntry.getPackageName().equals(entry.getPackageName()) && !processor.installer.hasWaitingTasks()) {
            processor.listener.onCurrentEntry(processor.currentEntry);
        }

    }

    /**
     * Extends ApkListener, so it receives every per-entry event plus the session-level events
     * declared here.
     */
    public interface Listener extends ApkProcessor.ApkListener {
        void onCurrentEntry(RestoreAppEntry entry);

        void onPausedChanged(boolean hasPending);

        void onProgress();

        void onStopped();

        void onFinished();

    }

    /**
     * Adapters that forward processor callbacks to the session listener, updating shared state and
     * moving the list forward where needed.
     */
    private static class Listeners {

        /**
         * Used for the settings processors, where success or failure ends the entry, so both
         * advance the list.
         */
        static BaseProcessor.Listener createEntryListener(final RestoreSessionProcessor processor) {

            return new BaseProcessor.Listener() {
                @Override
                public void onStart(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryStart, packageName = " + entry.getPackageName());
                    // Recorded for checkCurrentEntry before the listener is told.
                    processor.currentEntry = entry;
                    processor.listener.onCurrentEntry(entry);
                    processor.listener.onStart(entry);
                    processor.listener.onProgress();
                }

                @Override
                public void onSuccess(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryFinish, packageName = " + entry.getPackageName());
                    processor.listener.onSuccess(entry);
                    // Forwarded before advancing, so the listener sees this result before the next
                    // entry's onStart.
                    processor.advance();
                }

                @Override
                public void onPause(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryPause, packageName = " + entry.getPackageName());
                    // Must be set so that stop() takes the installer branch instead of stopping this
                    // processor again.
                    processor.paused = true;
                    processor.listener.onPause(entry);
                    processor.listener.onPausedChanged(processor.installer.hasPending());
                }

                @Override
                public void onFailure(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryError, packageName = " + entry.getPackageName());
                    processor.listener.onFailure(entry);
                    processor.advance();
                }

                @Override
                public void onProgress(RestoreAppEntry entry, long fileSize, int progress, double speed) {
                    // Progress is passed through unchanged.
                    processor.listener.onProgress(entry, fileSize, progress, speed);
                }

                @Override
                public void onStop(RestoreAppEntry entry) {
                    // Does not advance, because stop() has already emptied the list.
                    Logger.debug(TAG, "onEntryStop, packageName = " + entry.getPackageName());
                    processor.listener.onStop(entry);
                    processor.listener.onStopped();
                }

                @Override
                public void onResume(RestoreAppEntry entry) {
                    // A resumed entry is announced as current and started again, so the listener
                    // shows it as running.
                    Logger.debug(TAG, "onEntryResume, packageName = " + entry.getPackageName());
                    processor.listener.onCurrentEntry(entry);
                    processor.listener.onStart(entry);
                    processor.listener.onProgress();
                }
            };
        }

        /**
         * Used for ApkProcessor. A download's end advances the list, while install results arrive
         * later and only update state and progress.
         */
        static ApkProcessor.ApkListener createDownloadListener(final RestoreSessionProcessor processor) {

            return new ApkProcessor.ApkListener() {

                @Override
                public void onStart(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryStart, packageName = " + entry.getPackageName());
                    processor.currentEntry = entry;
                    // While installs are pending, the shown current entry stays on the install and
                    // does not switch to the new download.
                    if (!processor.installer.hasPending()) {
                        processor.listener.onCurrentEntry(entry);
                        processor.listener.onProgress();
                    }
                    processor.listener.onStart(entry);

                }

                @Override
                public void onDownloadFailed(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryDownloadError, packageName = " + entry.getPackageName());
                    processor.listener.onDownloadFailed(entry);
                    // The queue moves on as soon as a download ends. Installing continues in
                    // installer and reports later through onSuccess or onFailure.
                    processor.advance();
                }

                @Override
                public void onDownloaded(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryDownloadSuccess, packageName = " + entry.getPackageName());
                    processor.listener.onDownloaded(entry);
                    // Moving on here lets the next download start while this app waits in the
                    // installer.
                    processor.advance();

                }

                @Override
                public void onSuccess(RestoreAppEntry entry) {
                    // After stop, installs that were already running still report in; those
                    // results are not forwarded.
                    if (processor.stopped) {
                        Logger.debug(TAG, "onEntryFinish, but session has stopped, packageName = " + entry.getPackageName());
                        return;
                    }
                    Logger.debug(TAG, "onEntryFinish, packageName = " + entry.getPackageName());
                    processor.listener.onSuccess(entry);

                    checkCurrentEntry(entry, processor);
                    if (!processor.paused) {
                        processor.listener.onProgress();
                    }
                    // Covers the case where runFrom ended with installs pending, so this is where
                    // onFinished is sent once the last waiting install reports.
                    if (processor.finished && !processor.installer.hasWaitingTasks()) {
                        processor.listener.onFinished();
                    }
                    // The temporary apk is deleted only after a successful install; on failure it
                    // is kept.
                    deleteApkFile(ApkIconRepositoryImpl.tempApkPath(entry.getPackageName(), entry.getVersionCode()));
                }

                @Override
                public void onPause(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryPause, packageName = " + entry.getPackageName());
                    // Set so that stop() takes the installer branch.
                    processor.paused = true;
                    processor.listener.onPause(entry);
                    processor.listener.onPausedChanged(processor.installer.hasPending());
                    // The listener is told before the installer is paused, so onPausedChanged sees
                    // the pending state from before the pause.
                    processor.installer.pause();

                }

                @Override
                public void onFailure(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryError, packageName = " + entry.getPackageName());
                    processor.listener.onFailure(entry);
                    // Same current-entry refresh and finish check as onSuccess, but there is no
                    // stopped guard and no file deletion.
                    checkCurrentEntry(entry, processor);
                    if (!processor.paused) {
                        processor.listener.onProgress();
                    }
                    if (processor.finished && !processor.installer.hasWaitingTasks()) {
                        processor.listener.onFinished();
                    }
                }

                @Override
                public void onProgress(RestoreAppEntry entry, long fileSize, int progress, double speed) {
                    processor.listener.onProgress(entry, fileSize, progress, speed);
                }

                @Override
                public void onStop(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryStop, packageName = " + entry.getPackageName());
                    processor.listener.onStop(entry);
                    processor.listener.onStopped();
                }

                @Override
                public void onResume(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryResume, packageName = " + entry.getPackageName());
                    processor.listener.onCurrentEntry(entry);
                    processor.listener.onStart(entry);
                    processor.listener.onProgress();
                }

                @Override
                public void onWaitInstall(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryWaitInstall, packageName = " + entry.getPackageName());
                    // Only forwarded; the list already advanced when the download finished.
                    processor.listener.onWaitInstall(entry);

                }

                @Override
                public void onInstalling(RestoreAppEntry entry) {
                    Logger.debug(TAG, "onEntryInstalling, packageName = " + entry.getPackageName());
                    processor.listener.onInstalling(entry);

                    // Compares against the session's current entry, not currentEntry, and switches
                    // the display to the installing app only when they differ.
                    if (!processor.restoreSession.getCurrentEntry().getPackageName().equals(entry.getPackageName())) {
                        processor.listener.onCurrentEntry(entry);
                        processor.listener.onProgress();
                    }

                }

            };
        }

        /**
         * delete the temp apk file.
         *
         * @param pkgFilePath the file path
         */
        private static void deleteApkFile(final String pkgFilePath) {
            // Deletion runs on the io scheduler and the log on the main thread, so install
            // callbacks do not wait on file I/O. An exception thrown while deleting reaches the
            // error consumer and is logged there.
            Flowable.create(new FlowableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                    boolean success = FileUtils.deleteFile(pkgFilePath);
                    ApkIconRepositoryImpl.hasApkFile(pkgFilePath);
                    emitter.onNext(success);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) throws Exception {
                            Logger.debug(TAG, "remove apk file success after install! pkgFilePath = " + pkgFilePath);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.info(TAG, "remove apk file error after install! pkgFilePath = " + pkgFilePath);
                        }
                    });
        }

    }
}
