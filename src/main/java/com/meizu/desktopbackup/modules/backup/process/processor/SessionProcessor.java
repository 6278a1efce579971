/*
 * Runs a backup session as an ordered list of child processors. Selected entries (personal,
 * notification bar, assist, desktop) are built first, then one APK processor per pending app, and
 * runEntry walks this list by index. Each child reports back through a callback from
 * ListenerFactory, which forwards events to the SessionListener. On success or error that callback
 * advances the index, except for the desktop entry, which advances through its own onPrepare
 * callback. The running flag is shared with the DesktopProcessor and drops to false once the last
 * entry has been passed. start must run before pause, resume or stop have any effect, since they
 * act on the built list.
 */
package com.meizu.desktopbackup.modules.backup.process.processor;

import android.content.Context;

import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责备份任务的收集、备份任务的执行、以及相关执行entry的监听
 */
public class SessionProcessor implements Processor {

    private static final String TAG = "BSessionProcessor";

    /**
     * Built by start in a fixed order: entries from createEntries, then APK entries. stop and
     * release empty it, after which pause and resume do nothing.
     */
    private List<BaseProcessor> entries = new ArrayList<>();

    private BackupSession session;
    private SessionListener listener;
    private Context context;


    /**
     * Position of the entry now running; runEntry moves it past entries it skips and, after the
     * last one, parks it at desktopIndex.
     */
    private int index = 0;

    /**
     * Only assigned when a DESKTOP item is created, so a session without one keeps the earlier
     * value, 0 at first.
     */
    private int desktopIndex = 0;

    /**
     * Set by pause and by an entry's onPause callback; stop uses it to report the stop directly
     * instead of stopping an entry.
     */
    private boolean paused;
    /**
     * Chooses whether runEntry calls rollback or start on each entry it launches.
     */
    private boolean rolledBack;

    /**
     * The same instance is handed to the DesktopProcessor; it is true while entries remain and
     * false once runEntry runs past the end.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);


    public SessionProcessor(Context context,
                            BackupSession session,
                            SessionListener listener) {
        this.context = context;
        this.session = session;
        this.listener = listener;
    }


    @Override
    public void start() {
        // Clearing first means a second start rebuilds the list from the session instead of
        // appending duplicates.
        clearEntries();


        createEntries();
        // APK entries are appended after every entry from createEntries, so they run after the
        // desktop entry.
        collectTasks();


        // A fresh start launches each entry with start, not rollback, beginning at index 0 with
        // running set true.
        rolledBack = false;

        reset();

        runEntry(index);
    }

    private void clearEntries() {
        this.entries.clear();
    }

    //执行下一条任务
    private void moveNext() {
        // The field is advanced before runEntry runs, so it stays in step with the entry that is
        // launched.
        runEntry(++index);
    }


    @Override
    public void pause() {
        // Past the last entry or on an empty list nothing is paused, and the paused flag stays
        // unchanged.
        if (index < entries.size()) {
            entries.get(index).pause();
            this.paused = true;
        }
    }

    @Override
    public void resume() {
        if (index < entries.size()) {
            this.paused = false;
            entries.get(index).resume();
        }
    }

    @Override
    public void stop() {
        // A paused session is reported stopped at once, without calling stop on the current entry.
        if (paused) {
            listener.onSessionStopped();
        } else if (index < entries.size()) {
            entries.get(index).stop();
        }

        // When the run has moved past the desktop entry but has not finished, the desktop entry is
        // asked to cancel its pending upload; e.g. entries [PERSONAL, DESKTOP, apk] with index 2
        // and desktopIndex 1 take this path.
        if (index > desktopIndex && index < entries.size()) {

            // Any exception from the cast or from the cancel call is only logged, and stop goes on
            // to clear the list.
            try {
                DesktopProcessor processor = (DesktopProcessor) entries.get(desktopIndex);
                processor.cancelPendingUpload();

            } catch (Exception e) {
                Logger.info(TAG, "handle BDesktopProcessor error! exception = " + e.toString());
            }

        }

        // After this, resume has nothing to act on and rollback finds an empty list, until start
        // is called again.
        clearEntries();
    }


    @Override
    public void rollback() {
        // The entries are not rebuilt: the existing list is replayed from index 0, calling
        // rollback on each entry that runEntry does not skip.
        rolledBack = true;
        reset();
        runEntry(index);
    }

    private void reset() {
        paused = false;
        index = 0;
        running.set(true);
    }

    @Override
    public void release() {
        // Each child is released before the list is dropped.
        for (BaseProcessor entry : entries) {
            entry.release();
        }
        clearEntries();
    }

    private void runEntry(int index) {
        //最后一个任务时
        if (index >= entries.size()) {
            markFinished();
            this.index = desktopIndex;
            return;
        }

        BaseProcessor entry = entries.get(index);

        // 跳过已经完成的任务
        if (entry.item.getEntryState() != BackupAppInfo.BackupState.WAITING && !entry.isDesktopTask()) {
            runEntry(++this.index);
            return;
        }

        //根据标签选择启动任务
        if (rolledBack) {
            entry.rollback();
        } else {
            entry.start();
        }
    }

    private void markFinished() {
        running.set(false);
    }

    private void collectTasks() {
        // Only tasks that need upload, are not SUCCESS and report isSelectedToIgnore as true get
        // an ApkProcessor; every other task is skipped.
        List<BackupAppInfo> tasks = session.getPausedPendingApps();
        for (BackupAppInfo task : tasks) {
            if (!task.isNeedUpload() || task.getEntryState() == BackupAppInfo.BackupState.SUCCESS
                    || !task.isSelectedToIgnore()) {
                continue;
            }

            BaseProcessor processor = new ApkProcessor(context, session, task, ListenerFactory.createEntryListener(this));
            entries.add(processor);
        }
    }


    /**
     * 创建具体的备份任务，并加入到entries队列中
     */
    private void createEntries() {
        // Only the four fixed package names create a processor, and any other item is ignored;
        // each entry gets its own callback bound to this session.
        for (BackupAppInfo item : session.getPausedSelectedApps()) {
            String packageName = item.getPackageName();
            BaseProcessor processor;
            switch (packageName) {
                case "PERSONAL":
                    processor = new PersonalProcessor(context, session, item, ListenerFactory.createEntryListener(this));
                    entries.add(processor);
                    break;
                case "NOTIFICATION_STATUS_BAR":
                    processor = new NotifyStatusBarProcessor(context, session, item, ListenerFactory.createEntryListener(this));
                    entries.add(processor);
                    break;
                case "ASSIST":
                    processor = new AssistProcessor(context, session, item, ListenerFactory.createEntryListener(this));
                    entries.add(processor);
                    break;
                case "DESKTOP":
                    // Only the desktop entry also gets the running flag and an upload callback,
                    // and its position is kept for stop and for parking the index.
                    processor = new DesktopProcessor(context, session, item, running,
                            ListenerFactory.createEntryListener(this), ListenerFactory.createUploadListener(this));
                    entries.add(processor);
                    desktopIndex = entries.size() - 1;
                    break;
                default:
                    break;
            }


        }
    }


    /**
     * These callbacks are bound to one session and reach its private state directly, so a child's
     * events drive the session's index.
     */
    private static class ListenerFactory {
        static BaseProcessor.ProcessCallback createEntryListener(final SessionProcessor sessionProcessor) {
            return new BaseProcessor.ProcessCallback() {
                @Override
                public void onStart(BackupAppInfo task) {

                    Logger.debug(TAG, "onEntryStart, packageName = " + task.getPackageName());
                    // Forwards entry-updated, start and onSessionCompleted to the session
                    // listener, in that order.
                    sessionProcessor.listener.onEntryUpdated(task);
                    sessionProcessor.listener.onStart(task);
                    sessionProcessor.listener.onSessionCompleted();
                }


                @Override
                public void onSuccess(BackupAppInfo task) {

                    Logger.debug(TAG, "onEntryFinish, packageName = " + task.getPackageName());
                    sessionProcessor.listener.onSuccess(task);
                    // The desktop entry does not advance the session here; it moves on through the
                    // upload callback's onPrepare instead.
                    if (!isDesktop(task.getPackageName())) {
                        sessionProcessor.moveNext();
                    }
                }

                @Override
                public void onPause(BackupAppInfo task) {

                    Logger.debug(TAG, "onEntryPause, packageName = " + task.getPackageName());
                    // A child pausing itself marks the whole session paused, so a later stop is
                    // reported at once.
                    sessionProcessor.paused = true;
                    sessionProcessor.listener.onPause(task);
                    sessionProcessor.listener.onSessionPaused();
                }


                @Override
                public void onStop(BackupAppInfo task) {

                    Logger.debug(TAG, "onEntryStop, packageName = " + task.getPackageName());
                    sessionProcessor.listener.onStop(task);
                    sessionProcessor.listener.onSessionStopped();
                }

                @Override
                public void onError(BackupAppInfo task) {

                    Logger.debug(TAG, "onEntryError, packageName = " + task.getPackageName());

                    sessionProcessor.listener.onError(task);
                    if (!isDesktop(task.getPackageName())) {
                        sessionProcessor.moveNext();
                    }
                }

                @Override
                public void onProgress(BackupAppInfo task, int percent, double current) {
                    sessionProcessor.listener.onProgress(task, percent, current);
                }

                @Override
                public void onCancel(BackupAppInfo entry) {

                    // Forwards the same three listener calls as onStart.
                    Logger.debug(TAG, "onEntryResume, packageName = " + entry.getPackageName());
                    sessionProcessor.listener.onEntryUpdated(entry);
                    sessionProcessor.listener.onStart(entry);
                    sessionProcessor.listener.onSessionCompleted();
                }


                private boolean isDesktop(String packageName) {
                    return packageName != null && packageName.equals("DESKTOP");
                }

            };
        }

        static DesktopProcessor.DesktopCallback createUploadListener(final SessionProcessor sessionProcessor) {
            return new DesktopProcessor.DesktopCallback() {
                @Override
                public void onStart() {
                    Logger.debug(TAG, "onStartUploadLauncherConfig");
                    sessionProcessor.listener.onUploadStarted();
                }

                @Override
                public void onPrepare() {
                    Logger.debug(TAG, "onWaitUploadLauncherConfig");
                    // This is how the session gets past the desktop entry, since onSuccess and
                    // onError for DESKTOP never advance it.
                    sessionProcessor.moveNext();
                }


                @Override
                public void onConfigUploaded(String apkInfoJson) {
                    Logger.debug(TAG, "onUploadLauncherConfigSuccess");
                    sessionProcessor.listener.onConfigUploaded(apkInfoJson);

                }

                @Override
                public void onFailure() {
                    Logger.debug(TAG, "onUploadLauncherConfigError");
                    sessionProcessor.listener.onUploadError();
                }
            };
        }
    }

    /**
     * Receives every child event the callbacks forward, plus session-level events for the desktop
     * config upload and for the session's state.
     */
    public interface SessionListener extends BaseProcessor.ProcessCallback {


        void onEntryUpdated(BackupAppInfo entry);

        /**
         * 桌面位置信息文件上传
         *
         * @param localPath 桌面位置信息存储的本地文件路径
         */
        void onConfigUploaded(String localPath);

        /**
         * 桌面位置信息文件上传失败
         */
        void onUploadError();

        /**
         * 桌面位置信息文件即将上传
         */
        void onUploadStarted();

        /**
         * 恢复任务时，子任务开始执行
         */
        void onSessionCompleted();

        /**
         * 任务暂停时回调
         */
        void onSessionPaused();

        /**
         * 任务停止时回调
         */
        void onSessionStopped();

    }
}
