/*
 * Keeps one process-wide record of a restore run: the app entries built from launcher APK info, a
 * separate list of pending settings entries, the entry being worked on, a run state and the status
 * message shown for it. Callers load entries, may set pending entries and a mode, then drive the
 * run through startRestoring, setCurrentEntry and updateProgressTip. They push per-package changes
 * through updateEntry and end with finishSuccessfully, finishWithError, pause or stop. Progress
 * counts settings entries first and then the selected app entries, so the current index and the
 * total agree. The lists are plain ArrayLists shared through the singleton without locking.
 */
package com.meizu.desktopbackup.modules.restore.entry;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import android.content.Context;

import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.common.bean.LauncherApkInfoBean;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry.EntryUpdate;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry.RestoreState;
import com.meizu.desktopbackup.settings.SettingsKeys;
import com.meizu.desktopbackup.util.AppNamesFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class RestoreSession {
    private static final String TAG = "RestoreSession";

    public static final int MODE_FULL = 0;
    public static final int MODE_PARTIAL = 1;

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built session to other
     * threads.
     */
    private static volatile RestoreSession instance;
    private State state = State.DEFAULT;
    private String message = "";
    /**
     * All app entries from the last load, with installed ones first after loadEntries;
     * requeueFailed moves retried entries to the end.
     */
    private List<RestoreAppEntry> entries = new ArrayList<>();
    /**
     * Entries whose package name is a settings key; updateEntry routes those package names to this
     * list.
     */
    private List<RestoreAppEntry> pendingEntries = new ArrayList<>();
    private RestoreAppEntry currentEntry;
    /**
     * Position in the combined progress order, settings entries first; -1 when there is no current
     * entry.
     */
    private int currentIndex = -1;
    /**
     * A value of -1 means no mode has been chosen yet, which hasMode reports; reset sets
     * MODE_PARTIAL rather than going back to -1.
     */
    private int mode = -1;
    /**
     * Application context taken once when the singleton is built, used only to load status
     * strings.
     */
    private Context context = BackupApplication.getAppContext();

    public static RestoreSession getInstance() {
        if (instance == null) {
            synchronized (RestoreSession.class) {
                if (instance == null) {
                    instance = new RestoreSession();
                }
            }
        }
        return instance;
    }

    private RestoreSession() {}

    /**
     * Failed settings entries go back to WAITING in place. Failed app entries marked for retry go
     * back to WAITING and are moved to the end of entries, so they run after the rest. The retry
     * list is gathered before any state changes, because its filter requires ERROR and would find
     * nothing afterwards.
     */
    public void requeueFailed() {
        List<RestoreAppEntry> pendingFailed = getFailedPendingEntries();
        for (RestoreAppEntry entry : pendingFailed) {
            entry.update(new EntryUpdate().setState(RestoreState.WAITING).setMessage(context.getString(R.string.wait_restore)));
        }
        List<RestoreAppEntry> retryEntries = getRetryEntries();
        for (RestoreAppEntry entry : retryEntries) {
            entry.update(new EntryUpdate().setState(RestoreState.WAITING).setMessage(context.getString(R.string.wait_restore)));
        }
        moveToTail(retryEntries);
    }

    /**
     * Calling removeAll and then addAll keeps the retried entries in their existing relative
     * order; for example, [A, B, C, D] with retries [B, D] becomes [A, C, B, D].
     */
    private void moveToTail(List<RestoreAppEntry> retryEntries) {
        entries.removeAll(retryEntries);
        entries.addAll(retryEntries);
    }

    /**
     * Replaces the entries with one new entry per info, in the given order, then regroups them
     * with refreshLists.
     */
    public void loadEntries(List<LauncherApkInfoBean> infos) {
        entries.clear();
        Flowable.fromIterable(infos).subscribe(new Consumer<LauncherApkInfoBean>() {
            @Override
            public void accept(LauncherApkInfoBean info) throws Exception {
                RestoreAppEntry entry = new RestoreAppEntry(info);
                RestoreSession.this.entries.add(entry);
            }
        });
        refreshLists();
    }

    /**
     * Leaves pendingEntries as they are, so settings entries from an earlier run stay counted in
     * getTotalCount until setPendingEntries replaces them.
     */
    public void reset() {
        state = State.DEFAULT;
        message = "";
        currentEntry = null;
        currentIndex = -1;
        entries.clear();
        mode = MODE_PARTIAL;
    }

    public void setPendingEntries(List<RestoreAppEntry> pending) {
        // A null or empty list is ignored and the previous pending entries stay. A non-empty list
        // is copied into the existing list, so later changes to the caller's list are not seen
        // here.
        if (pending == null || pending.size() <= 0) return;
        pendingEntries.clear();
        pendingEntries.addAll(pending);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<RestoreAppEntry> getPendingEntries() {
        return pendingEntries;
    }

    /**
     * This getter and those below each build a new list by filtering pending or main entries, so
     * changing a returned list does not change the session.
     */
    public List<RestoreAppEntry> getFailedPendingEntries() {
        return filterList(pendingEntries, new Predicate<RestoreAppEntry>() {
            @Override
            public boolean test(RestoreAppEntry entry) throws Exception {
                return entry.getState() == RestoreState.ERROR;
            }
        });
    }

    public List<RestoreAppEntry> getFailedEntries() {
        return filterEntries(new Predicate<RestoreAppEntry>() {
            @Override
            public boolean test(RestoreAppEntry entry) throws Exception {
                return entry.getState() == RestoreState.ERROR;
            }
        });
    }

    public List<RestoreAppEntry> getDoneEntries() {
        return filterEntries(new Predicate<RestoreAppEntry>() {
            @Override
            public boolean test(RestoreAppEntry entry) throws Exception {
                return entry.isInstalled();
            }
        });
    }

    /**
     * Restored here means selected by the user, whatever the outcome; this count plus the pending
     * count makes up getTotalCount.
     */
    public List<RestoreAppEntry> getRestoredEntries() {
        return filterEntries(new Predicate<RestoreAppEntry>() {
            @Override
            public boolean test(RestoreAppEntry entry) throws Exception {
                return entry.isSelected();
            }
        });
    }

    public List<RestoreAppEntry> getNotDoneEntries() {
        return filterEntries(new Predicate<RestoreAppEntry>() {
            @Override
            public boolean test(RestoreAppEntry entry) throws Exception {
                return !entry.isInstalled();
            }
        });
    }

    public List<RestoreAppEntry> getNewAppEntries() {
        return filterEntries(new Predicate<RestoreAppEntry>() {
            @Override
            public boolean test(RestoreAppEntry entry) throws Exception {
                return entry.isNewApp();
            }
        });
    }

    /**
     * Only entries that are both marked for retry and currently in ERROR.
     */
    public List<RestoreAppEntry> getRetryEntries() {
        return filterEntries(new Predicate<RestoreAppEntry>() {
            @Override
            public boolean test(RestoreAppEntry entry) throws Exception {
                return entry.isSelectedRetry() && entry.getState() == RestoreState.ERROR;
            }
        });
    }

    public List<RestoreAppEntry> getEntries() {
        return entries;
    }

    /**
     * Example: 3 selected apps plus 1 pending settings entry, with 2 of all entries being new
     * apps, gives the tip filled with 4 and 2. With 0 new apps, the shorter tip gets only 4. With
     * a total of 0, the plain success text is used. The new-app count runs over all entries,
     * selected or not.
     */
    public void finishSuccessfully() {
        int totalCount = getTotalCount();
        int newAppCount = getNewAppEntries().size();
        String message;
        if (totalCount == 0) {
            message = context.getString(R.string.restore_success);
        } else if (newAppCount > 0) {
            message = String.format(
                context.getString(R.string.restore_success_message_tip),
                totalCount,
                newAppCount
            );
        } else {
            message = String.format(
                context.getString(R.string.restore_success_no_new_tip),
                totalCount
            );
        }
        state = State.END_SUCCESS;
        this.message = message;
    }

    /**
     * Failed names list the settings entries first and then the apps; the formatter receives three
     * string variants to build the text from.
     */
    public void finishWithError() {
        ArrayList<String> failedNames = getFailedNames();
        state = State.END_ERROR;
        message =
            AppNamesFormatter.formatAppNames(
                failedNames,
                context.getString(R.string.cannotRestoreCount1),
                context.getString(R.string.cannotRestoreCount2),
                context.getString(R.string.cannotRestoreCount3)
            );
    }

    public void pause() {
        state = State.PAUSE;
        message = context.getString(R.string.restore_paused);
    }

    public void stop() {
        state = State.STOPPED;
        message = context.getString(R.string.restore_stopped);
    }

    public void startRestoring() {
        state = State.RESTORING;
        message = context.getString(R.string.restoring);
    }

    /**
     * The displayed position is one-based: with 2 pending entries and the current app at index 1
     * in the selected list, currentIndex is 3 and the tip reads position 4 of the total.
     */
    public void updateProgressTip() {
        int currentPos = currentIndex + 1;
        int totalCount = getTotalCount();

        state = State.RESTORING;
        message = context.getString(R.string.restoring_tip, currentPos, totalCount);
    }

    public void setCurrentEntry(RestoreAppEntry currentEntry) {
        this.currentEntry = currentEntry;
        updateCurrentIndex();
    }

    public RestoreAppEntry getCurrentEntry() {
        return currentEntry;
    }

    /**
     * Settings entries are located in pendingEntries. Apps are located in the selected list and
     * offset by the pending count. An app not in the selected list gets indexOf -1, so its index
     * becomes the pending size minus one.
     */
    private void updateCurrentIndex() {
        if (currentEntry == null) {
            currentIndex = -1;
            return;
        }

        // Pending entries are counted before the restored apps
        if (!isSettingsEntry(currentEntry.getPackageName())) {
            currentIndex = getPendingEntries().size() + getRestoredEntries().indexOf(currentEntry);
        } else {
            currentIndex = getPendingEntries().indexOf(currentEntry);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isInstalling() {
        return currentEntry != null && currentEntry.getState() == RestoreState.APP_INSTALLING;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFinishedSuccess() {
        return state == State.END_SUCCESS;
    }

    public boolean isError() {
        return state == State.ERROR;
    }

    public boolean isPaused() {
        return state == State.PAUSE;
    }

    public boolean isFinishedWithError() {
        return state == State.END_ERROR;
    }

    /**
     * A paused run still counts as active, unlike with isRestoring.
     */
    public boolean isActive() {
        return state == State.RESTORING || state == State.PAUSE;
    }

    public boolean isRestoring() {
        return state == State.RESTORING;
    }

    /**
     * True for every state but DEFAULT, including STOPPED and the end states.
     */
    public boolean isStarted() {
        return state != State.DEFAULT;
    }

    public State getState() {
        return state;
    }

    public int getTotalCount() {
        return getRestoredEntries().size() + getPendingEntries().size();
    }

    /**
     * Every entry with a matching package name is updated, so duplicates all change. An exception
     * from the predicate or from the update ends the pass and is only logged, and entries after it
     * are left as they were.
     */
    public void updateEntry(final String packageName, final EntryUpdate update) {
        boolean isSettings = isSettingsEntry(packageName);
        List<RestoreAppEntry> targets = isSettings ? pendingEntries : entries;
        Flowable.fromIterable(targets)
            .filter(new Predicate<RestoreAppEntry>() {
                @Override
                public boolean test(RestoreAppEntry entry) throws Exception {
                    return entry.getPackageName().equals(packageName);
                }
            })
            .subscribe(new Consumer<RestoreAppEntry>() {
                @Override
                public void accept(RestoreAppEntry entry) throws Exception {
                    entry.update(update);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.info(TAG, "update RestoreAppEntry error， exception = " + throwable.toString());
                }
            });
    }

    /**
     * Package names that are valid settings keys mark settings entries, which live in
     * pendingEntries.
     */
    private boolean isSettingsEntry(String packageName) {
        return SettingsKeys.isValidSettingKey(packageName);
    }

    private ArrayList<String> getFailedNames() {
        List<RestoreAppEntry> failedEntries = getFailedEntries();
        List<RestoreAppEntry> pendingList = getFailedPendingEntries();
        List<RestoreAppEntry> failedList = new ArrayList<>();
        failedList.addAll(pendingList);
        failedList.addAll(failedEntries);

        final ArrayList<String> names = new ArrayList<>();
        Flowable.fromIterable(failedList)
            .map(new Function<RestoreAppEntry, String>() {
                @Override
                public String apply(RestoreAppEntry entry) throws Exception {
                    return entry.getApkName();
                }
            })
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    names.add(s);
                }
            });
        return names;
    }

    /**
     * An error in the predicate stops the stream; the error consumer ignores it, and the entries
     * matched so far are returned.
     */
    private List<RestoreAppEntry> filterList(List<RestoreAppEntry> list, Predicate<RestoreAppEntry> predicate) {
        final List<RestoreAppEntry> filtered = new ArrayList<>();
        Flowable.fromIterable(list)
            .filter(predicate)
            .subscribe(new Consumer<RestoreAppEntry>() {
                @Override
                public void accept(RestoreAppEntry entry) throws Exception {
                    filtered.add(entry);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
        return filtered;

    }

    private List<RestoreAppEntry> filterEntries(Predicate<RestoreAppEntry> predicate) {
        return filterList(entries, predicate);
    }

    /**
     * Puts installed entries before the others, with each group keeping its order: [A not
     * installed, B installed, C not installed] becomes [B, A, C]. Both lists are built before the
     * clear, because they are filtered from entries itself.
     */
    private void refreshLists() {
        List<RestoreAppEntry> doneList = getDoneEntries();
        List<RestoreAppEntry> notDoneList = getNotDoneEntries();
        entries.clear();
        entries.addAll(doneList);
        entries.addAll(notDoneList);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean hasMode() {
        return mode >= 0;
    }

    public boolean isFullMode() {
        return mode == MODE_FULL;
    }

    public enum State implements Serializable {
        DEFAULT,
        STOPPED,
        RESTORING,
        END_SUCCESS,
        END_ERROR,
        ERROR,
        PAUSE,
    }
}
