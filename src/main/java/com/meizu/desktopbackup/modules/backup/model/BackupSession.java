/*
 * Holds the single process-wide state of one desktop backup run: the app lists, the current app
 * and its position, and the session state with the message shown for it. loadInstalledApps fills
 * the pending and ignored lists from installed packages, reading each APK path and MD5 on the
 * calling thread, while setSelectedApps fills a separate manual backup queue. During upload,
 * setCurrentApp and showUploadProgress report progress, counting selected queue entries before
 * pending ones. After upload, updateListsAfterBackup reorders and marks the pending list, and a
 * finish method sets the end state with a message built from the list filters. The three list
 * getters return the live lists, while every filter method returns a new list.
 */
package com.meizu.desktopbackup.modules.backup.model;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.fileutil.Md5Hasher;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.common.bean.LauncherApkInfoBean;
import com.meizu.desktopbackup.helper.AppIconProvider;
import com.meizu.desktopbackup.helper.BackupPrefs;
import com.meizu.desktopbackup.util.AppNamesFormatter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次备份会话，以及该次备份过程的相关信息
 */
public final class BackupSession {

    private static final String TAG = "BackupSession";

    /**
     * Volatile so that the double-checked lock in getInstance makes a fully built session visible
     * to other threads.
     */
    private static volatile BackupSession instance;

    /**
     * Application context, taken once, used for string resources, preferences and package queries.
     */
    private Context context;

    //主备份页面的桌面即时状态
    private SessionState sessionState = SessionState.DEFAULT;

    /**
     * Only replaced by a non-empty message through setSessionStateAndMessage and emptied only by
     * reset.
     */
    private String sessionMessage = "";

    private BackupAppInfo currentApp;

    /**
     * Kept in step with currentApp by setCurrentApp; -1 means there is no current app.
     */
    private int currentIndex = -1;

    /**
     * Apps from installed packages that were not ignored when added; updateListsAfterBackup also
     * reorders this list.
     */
    private List<BackupAppInfo> pendingApps = new ArrayList<>();

    private List<BackupAppInfo> ignoredApps = new ArrayList<>();

    /**
     * Manual backup queue; updateApp targets this list instead of pendingApps when it holds the
     * package.
     */
    private List<BackupAppInfo> selectedApps = new ArrayList<>();

    /**
     * Only changed through setDirty; reset leaves it as it is.
     */
    private boolean dirty;

    private BackupSession() {
        context = BackupApplication.getAppContext();
    }

    /**
     * The outer check skips the lock once the session exists, and the inner check stops two
     * threads that both saw null from each creating a session.
     */
    public static BackupSession getInstance() {
        if (instance == null) {
            synchronized (BackupSession.class) {
                if (instance == null) {
                    instance = new BackupSession();
                }
            }
        }
        return instance;
    }


    /**
     * 从已安装包中加载备份列表
     */
    public void loadInstalledApps() {
        // Both lists are cleared first so a reload replaces entries instead of appending;
        // selectedApps and the session state are left untouched.
        pendingApps.clear();
        ignoredApps.clear();
        List<PackageInfo> packageInfoList = AppIconProvider.getInstalledPackages(context, false, false);
        for (PackageInfo packageInfo : packageInfoList) {
            BackupAppInfo appInfo = new BackupAppInfo(packageInfo);
            if (appInfo.isIgnored()) {
                ignoredApps.add(appInfo);
            } else {
                //IO操作
                String apkPath = AppIconProvider.getApkPath(BackupApplication.getAppContext(), appInfo.getPackageName());
                String md5 = Md5Hasher.fileMd5(apkPath);
                // The builder carries only the path and MD5, which are applied to the existing
                // entry.
                appInfo.applyUpdate(new BackupAppInfo.BackupAppInfoBuilder()
                        .setApkPath(apkPath)
                        .setMd5(md5));
                pendingApps.add(appInfo);
            }
        }
    }

    /**
     * Empties the pending and ignored lists, like clearScanned, but keeps the selected queue,
     * current app and state.
     */
    public void clearPending() {
        pendingApps.clear();
        ignoredApps.clear();
    }

    /**
     * Sorts by isIgnored just as loadInstalledApps does, but does not compute an APK path or MD5.
     */
    public void addApp(BackupAppInfo appInfo) {
        if (!appInfo.isIgnored()) {
            pendingApps.add(appInfo);
        } else {
            ignoredApps.add(appInfo);
        }
    }

    /**
     * A null or empty argument keeps the previous selection, so this cannot clear selectedApps;
     * only reset does.
     */
    public void setSelectedApps(List<BackupAppInfo> segmentBackList) {
        if (segmentBackList != null && segmentBackList.size() > 0) {
            selectedApps.clear();
            selectedApps.addAll(segmentBackList);
        }
    }

    public List<BackupAppInfo> getSelectedApps() {
        return this.selectedApps;
    }

    /**
     * Linear scan by package name that returns on the first match.
     */
    public boolean hasSelectedPackage(String packageName) {
        for (BackupAppInfo selectedApp : selectedApps) {
            if (selectedApp.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得手动备份队列中已选择的应用
     */
    public List<BackupAppInfo> getPausedSelectedApps() {
        // Returns a new list of manual queue entries whose isSelected is true, in queue order;
        // progress counts and indices put these first.
        return filterList(selectedApps, new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.isSelected();
            }
        });
    }

    public List<BackupAppInfo> getErrorPendingApps() {
        // Reads from selectedApps, not pendingApps, keeping only entries in ERROR state.
        return filterList(selectedApps, new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.getEntryState() == BackupAppInfo.BackupState.ERROR;
            }
        });
    }

    public void clearScanned() {
        pendingApps.clear();
        ignoredApps.clear();
    }

    /**
     * When any selected entry has this package the selected queue is updated, otherwise the
     * pending list; ignored apps are never updated here.
     */
    public void updateApp(String packageName, BackupAppInfo.BackupAppInfoBuilder builder) {
        List<BackupAppInfo> appList = isSelectedPackage(packageName) ? selectedApps : pendingApps;
        updateAppInList(appList, packageName, builder);
    }

    /**
     * Runs synchronously on the calling thread and applies the builder to every entry with that
     * package name, so duplicates all change. An exception stops the stream, skips the remaining
     * entries and is only logged.
     */
    public void updateAppInList(List<BackupAppInfo> appList, final String packageName, final BackupAppInfo.BackupAppInfoBuilder builder) {
        Flowable.fromIterable(appList)
                .filter(new Predicate<BackupAppInfo>() {
                    @Override
                    public boolean test(BackupAppInfo appInfo) throws Exception {
                        return appInfo.getPackageName().equals(packageName);
                    }
                })
                .subscribe(new Consumer<BackupAppInfo>() {
                    @Override
                    public void accept(BackupAppInfo appInfo) throws Exception {
                        appInfo.applyUpdate(builder);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(TAG, throwable.getMessage());
                    }
                });
    }

    /**
     * 把手动备份队列中出错的应用和待重试的应用重置为等待状态，
     * 并把待重试的应用移到备份列表末尾
     */
    public void resetToWaiting() {
        // Error entries of the manual queue are reset in place, keeping their order.
        for (BackupAppInfo errorApp : getErrorPendingApps()) {
            errorApp.applyUpdate(new BackupAppInfo.BackupAppInfoBuilder()
                    .setEntryState(BackupAppInfo.BackupState.WAITING)
                    .setEntryDescMsg(context.getString(R.string.wait_backup)));
        }

        // Retryable entries are collected before their state changes, because once they are
        // WAITING they no longer match the ERROR filter.
        List<BackupAppInfo> retryApps = getRetryableApps();
        for (BackupAppInfo wrappedApp : retryApps) {
            wrappedApp.applyUpdate(new BackupAppInfo.BackupAppInfoBuilder()
                    .setEntryState(BackupAppInfo.BackupState.WAITING)
                    .setEntryDescMsg(context.getString(R.string.wait_backup)));
        }
        // Moves retried entries to the end of pending; for example [A, B, C] with B retryable
        // becomes [A, C, B].
        mergeIntoPending(retryApps);
    }

    private void mergeIntoPending(List<BackupAppInfo> retryApps) {
        // Removing before re-adding keeps each moved entry from appearing twice.
        pendingApps.removeAll(retryApps);
        pendingApps.addAll(retryApps);
    }

    /**
     * Clears state, message, lists and current app but leaves currentIndex and dirty, so
     * getCurrentIndex keeps its old value until setCurrentApp is called again.
     */
    public void reset() {
        sessionState = SessionState.DEFAULT;
        sessionMessage = "";
        pendingApps.clear();
        currentApp = null;
        ignoredApps.clear();
        selectedApps.clear();
    }

    private List<BackupAppInfo> filterPendingApps(Predicate<BackupAppInfo> predicate) {
        return filterList(pendingApps, predicate);
    }

    /**
     * The Flowable runs synchronously, so the result is complete on return; if the predicate
     * throws, the stream stops and the entries matched so far are returned without a sign of the
     * error.
     */
    private List<BackupAppInfo> filterList(List<BackupAppInfo> list, Predicate<BackupAppInfo> predicate) {
        final List<BackupAppInfo> result = new ArrayList<>();
        Flowable.fromIterable(list)
                .filter(predicate)
                .subscribe(new Consumer<BackupAppInfo>() {
                    @Override
                    public void accept(BackupAppInfo appInfo) throws Exception {
                        result.add(appInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // do nothing
                    }
                });
        return result;
    }

    /**
     * Same check as hasSelectedPackage, but equals is called on the argument, so a null
     * packageName throws NullPointerException.
     */
    private boolean isSelectedPackage(String packageName) {
        for (BackupAppInfo selectedApp : selectedApps) {
            if (packageName.equals(selectedApp.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    //--------------- State Checks --------------
    public String getSessionMessage() {
        return sessionMessage;
    }

    /**
     * 是否是（桌面）备份成功
     */
    public boolean isEndSuccess() {
        return sessionState == SessionState.END_SUCCESS;
    }

    public boolean isError() {
        return sessionState == SessionState.ERROR;
    }

    public boolean isEndError() {
        return sessionState == SessionState.END_ERROR;
    }

    public boolean isEndConfigError() {
        return sessionState == SessionState.END_CONFIG_ERROR;
    }

    public boolean isPaused() {
        return sessionState == SessionState.PAUSE;
    }

    public boolean isUploading() {
        // True in both upload phases, app upload and configuration backup.
        return sessionState == SessionState.UPLOAD_APP || sessionState == SessionState.BACKUP_CONFIG;
    }

    public boolean hasSessionState() {
        // Logs the state at warn level on every call.
        Logger.warn(TAG, "状态mSessionState=" + sessionState);
        return sessionState != SessionState.DEFAULT;
    }


    //--------------- Getters --------------
    public SessionState getSessionState() {
        return this.sessionState;
    }

    /**
     * Returns the live list, so callers that change it change the session.
     */
    public List<BackupAppInfo> getPendingApps() {
        return pendingApps;
    }

    /**
     * 获得待备份队列中已选择的应用
     */
    public List<BackupAppInfo> getPausedPendingApps() {
        return filterPendingApps(new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.isSelected();
            }
        });
    }

    /**
     * 获取待备份队列中isSelectedToIgnore且状态为ERROR的应用
     */
    public List<BackupAppInfo> getRetryableApps() {
        return filterPendingApps(new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.isSelectedToIgnore() && appInfo.getEntryState() == BackupAppInfo.BackupState.ERROR;
            }
        });
    }

    /**
     * getFlaggedApps and getUnflaggedApps split pending by isOverVolume, so together they hold
     * every pending entry exactly once.
     */
    public List<BackupAppInfo> getFlaggedApps() {
        return filterPendingApps(new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.isOverVolume();
            }
        });
    }

    public List<BackupAppInfo> getUnflaggedApps() {
        return filterPendingApps(new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return !appInfo.isOverVolume();
            }
        });
    }

    /**
     * 获取没有备份错误的应用列表
     */
    public List<BackupAppInfo> getNotErrorApps() {
        // Paired with getErrorStateApps, which splits pending by isNeedUpload;
        // updateListsAfterBackup uses both.
        return filterPendingApps(new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return !appInfo.isNeedUpload();
            }
        });
    }

    public List<BackupAppInfo> getErrorStateApps() {
        return filterPendingApps(new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.isNeedUpload();
            }
        });
    }

    /**
     * 获取没有忽略的应用列表
     */
    public List<BackupAppInfo> getNotDoneApps() {
        // Returns pending entries whose isIgnored is false.
        return filterPendingApps(new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return !appInfo.isIgnored();
            }
        });
    }

    /**
     * 获取备份成功的应用列表
     */
    public List<BackupAppInfo> getSuccessApps() {
        return filterPendingApps(new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.getEntryState() == BackupAppInfo.BackupState.SUCCESS;
            }
        });
    }

    /**
     * 获取备份出错的应用列表
     */
    public List<BackupAppInfo> getErrorApps() {
        return filterPendingApps(new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.getEntryState() == BackupAppInfo.BackupState.ERROR;
            }
        });
    }

    public List<BackupAppInfo> getIgnoredApps() {
        return ignoredApps;
    }

    /**
     * Keeps ignored entries still in IGNORED state that are marked selected to not ignore.
     */
    public List<BackupAppInfo> getIgnoredRecoverableApps() {
        return filterList(ignoredApps, new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.getEntryState() == BackupAppInfo.BackupState.IGNORED
                        && appInfo.isSelectedToNotIgnore();
            }
        });
    }


    //--------------- State Modifiers --------------
    public void setSessionStateAndMessage(SessionState sessionState, String sessionMessage) {
        // A null state or empty message keeps the previous value: after pause(), calling this with
        // UPLOAD_APP and "" gives state UPLOAD_APP with the pause message still shown.
        if (sessionState != null) {
            this.sessionState = sessionState;
        }
        if (!TextUtils.isEmpty(sessionMessage)) {
            this.sessionMessage = sessionMessage;
        }
    }

    /**
     * 更新桌面备份完成后的应用列表（应用备份成功/失败）
     */
    public void updateListsAfterBackup() {
        //没有备份错误的应用列表
        List<BackupAppInfo> notErrorApps = getNotErrorApps();
        //备份出错的应用列表
        List<BackupAppInfo> errorApps = getErrorStateApps();
        //检测各个应用是否超出100M
        checkOverVolume(errorApps);
        // Pending is rebuilt as entries without isNeedUpload first, then those with it, each group
        // in its old order; for example [A(err), B, C(err)] becomes [B, A, C]. The over-volume
        // check has already run, and only the first group is then marked as success.
        pendingApps.clear();
        pendingApps.addAll(notErrorApps);
        pendingApps.addAll(errorApps);
        //标记备份成功的应用
        markBackupSuccess(notErrorApps);
    }

    /**
     * 检测各个应用是否超出100M的限制
     *
     * @param errorApps 有备份错误的应用的列表
     */
    private void checkOverVolume(List<BackupAppInfo> errorApps) {
        // A missing path or file leaves the entry unchanged; the limit 104857600 bytes is 100 ×
        // 1024 × 1024, and a file of exactly that size is not over it.
        boolean isOverVolume;
        for (BackupAppInfo app : errorApps) {
            isOverVolume = false;
            String apkPath = app.getApkPath();
            if (!TextUtils.isEmpty(apkPath)) {
                File file = new File(apkPath);
                if (file.exists()) {
                    // 100M
                    isOverVolume = file.length() > 104857600L;
                }
            }
            if (isOverVolume) {
                // Over-volume entries leave the ERROR state and are deselected, so getErrorApps
                // and the selected counts in the finish messages no longer include them.
                app.applyUpdate(new BackupAppInfo.BackupAppInfoBuilder()
                        .setEntryState(BackupAppInfo.BackupState.OVER_VOLUME)
                        .setEntryDescMsg(context.getString(R.string.over_volume_app))
                        .setOverVolume(true)
                        .setSelected(false));
            }
        }
    }

    /**
     * 标记备份成功的应用
     *
     * @param appList 备份成功的应用列表
     */
    private void markBackupSuccess(List<BackupAppInfo> appList) {
        String lastBackupConfigs;
        //将备份成功的应用都标记为备份数据成功
        //且默认认为入口应用是新备份的
        for (BackupAppInfo app : appList) {
            // Every entry given is first marked SUCCESS and as a new APK backup.
            app.applyUpdate(new BackupAppInfo.BackupAppInfoBuilder()
                    .setEntryState(BackupAppInfo.BackupState.SUCCESS)
                    .setEntryDescMsg(context.getString(R.string.backup_success))
                    .setNewBackupApk(true));
        }
        //获取上次备份入口应用列表，若存在则更新APK的备份状态
        //反序列化一次性塞入对象
        lastBackupConfigs = BackupPrefs.getConfigApps(context);
        // The stored value is parsed as JSON; each package found in it has its new-backup flag
        // turned off among the given entries. A null or empty parsed list leaves every flag on.
        try {
            // The anonymous TypeToken subclass keeps the generic list type that Gson needs.
            List<LauncherApkInfoBean> launcherApkInfoBeanList = new Gson().fromJson(lastBackupConfigs, new TypeToken<List<LauncherApkInfoBean>>() {
            }.getType());
            if (launcherApkInfoBeanList != null && launcherApkInfoBeanList.size() > 0) {
                //将上次备份的入口应用列表的状态更新为：不是新备份的
                for (LauncherApkInfoBean launcherApkInfoBean : launcherApkInfoBeanList) {
                    BackupAppInfo.BackupAppInfoBuilder builder = new BackupAppInfo.BackupAppInfoBuilder()
                            .setNewBackupApk(false);
                    updateAppInList(appList, launcherApkInfoBean.packageName, builder);
                }
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON clears the stored value and is logged, and every entry keeps the
            // new-backup flag set above.
            BackupPrefs.setConfigApps(context, "");
            Logger.info(TAG, "parse last backupConfig apps error! reset last backupConfig apps!" +
                    " exception = " + e.toString());
        }
    }

    /**
     * 收集有备份错误的应用名
     *
     * @return 有备份错误的应用名列表
     */
    private ArrayList<String> collectFailedPackageNames() {
        // Manual queue errors come first, then pending errors; each entry contributes the result
        // of getApkName.
        List<BackupAppInfo> errorApps = getErrorApps();
        List<BackupAppInfo> errorSelectedApps = getErrorPendingApps();
        List<BackupAppInfo> appInfoList = new ArrayList<>();
        appInfoList.addAll(errorSelectedApps);
        appInfoList.addAll(errorApps);
        final ArrayList<String> failedPackageNames = new ArrayList<>();
        Flowable.fromIterable(appInfoList)
                .map(new Function<BackupAppInfo, String>() {
                    @Override
                    public String apply(BackupAppInfo appInfo) throws Exception {
                        return appInfo.getApkName();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String packageName) throws Exception {
                        failedPackageNames.add(packageName);
                    }
                });
        return failedPackageNames;
    }

    /**
     * 备份成功有三种提示
     */
    public void finishWithSuccess() {
        // Counts selected entries in both lists. For example, two selected pending entries, one of
        // them a new backup, plus one selected queue entry give counts 3 and 1 and choose the
        // first tip; with no new-backup entries the second tip gets only 3; with no selected
        // entries the plain success text is used.
        int saveErrorApkCount = getPausedPendingApps().size() + getPausedSelectedApps().size();
        int configErrorCount = getConfigErrorApps().size();
        String message;
        if (saveErrorApkCount == 0) {
            message = context.getString(R.string.backup_success);
        } else if (configErrorCount > 0) {
            message = String.format(
                    context.getString(R.string.backup_success_1_tip), saveErrorApkCount, configErrorCount);
        } else {
            message = String.format(
                    context.getString(R.string.backup_success_2_tip), saveErrorApkCount);
        }
        setSessionStateAndMessage(SessionState.END_SUCCESS, message);
    }

    /**
     * 获取待备份队列中已选择且新备份APK的应用列表
     */
    private List<BackupAppInfo> getConfigErrorApps() {
        // Filters only the pending list, so selected manual queue entries never count toward
        // configErrorCount.
        return filterList(getPausedPendingApps(), new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.isNewBackupApk();
            }
        });
    }

    /**
     * 备份失败提示
     */
    public void finishWithError() {
        String cannotSaveTipRaw = context.getString(R.string.cannotBackupCount1);
        String cannotSaveTipRaw2 = context.getString(R.string.cannotBackupCount2);
        String cannotSaveTipRawMore = context.getString(R.string.cannotBackupCountMore);

        // The names and the three templates are passed together to AppNamesFormatter, which builds
        // the final text.
        ArrayList<String> failedPackageNames = collectFailedPackageNames();
        String message = AppNamesFormatter.formatAppNames(failedPackageNames, cannotSaveTipRaw, cannotSaveTipRaw2, cannotSaveTipRawMore);
        setSessionStateAndMessage(SessionState.END_ERROR, message);
    }

    public void finishWithConfigError() {
        String message = context.getString(R.string.backupDesktopExceptionTip);
        setSessionStateAndMessage(SessionState.END_CONFIG_ERROR, message);
    }

    public void pause() {
        setSessionStateAndMessage(SessionState.PAUSE, context.getString(R.string.pause_backup));
    }

    public void stop() {
        setSessionStateAndMessage(SessionState.STOPPED, context.getString(R.string.backup_stopped));
    }

    /**
     * 显示桌面备份进度信息（即现在应该在备份第几个应用，共多少个应用）
     */
    public void showUploadProgress() {
        // currentIndex is 0-based and is shown 1-based. For example, index 2 of 5 apps is
        // formatted with (3, 5). With no current app the index is -1, so 0 is shown.
        //要备份的应用总数量
        int totalCount = getPausedSelectedApps().size() + getPausedPendingApps().size();
        // The total is counted at call time, but currentIndex is recomputed only by setCurrentApp,
        // so a selection change in between can make the two disagree.
        String message = context.getString(R.string.backuping_tip, currentIndex + 1, totalCount);
        setSessionStateAndMessage(SessionState.UPLOAD_APP, message);
    }

    public void startUploadingConfig() {
        setSessionStateAndMessage(SessionState.BACKUP_CONFIG, context.getString(R.string.uploadingDesktopData));
    }

    /**
     * Same predicate as getRetryableApps with the two checks in the other order.
     */
    public List<BackupAppInfo> getErrorUploadingApps() {
        return filterPendingApps(new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.getEntryState() == BackupAppInfo.BackupState.ERROR && appInfo.isSelectedToIgnore();
            }
        });
    }

    /**
     * Keeps pending entries whose isPendingToIgnore is true.
     */
    public List<BackupAppInfo> getPendingRetryApps() {
        return filterPendingApps(new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.isPendingToIgnore();
            }
        });
    }

    /**
     * Filters the ignored list, not pending, by isPendingToNotIgnore.
     */
    public List<BackupAppInfo> getIgnoredFlaggedApps() {
        return filterList(ignoredApps, new Predicate<BackupAppInfo>() {
            @Override
            public boolean test(BackupAppInfo appInfo) throws Exception {
                return appInfo.isPendingToNotIgnore();
            }
        });
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The index is recomputed at once from the current filters; later list or selection changes
     * leave it unchanged until this is called again.
     */
    public void setCurrentApp(BackupAppInfo currentApp) {
        this.currentApp = currentApp;
        updateCurrentIndex();
    }

    public BackupAppInfo getCurrentApp() {
        return currentApp;
    }

    private void updateCurrentIndex() {
        if (currentApp == null) {
            currentIndex = -1;
        } else {
            // 已选择的应用直接返回其在手动备份队列中的顺序
            if (hasSelectedPackage(currentApp.getPackageName())) {
                // indexOf uses equals on the filtered queue, so an entry not in it, such as one
                // with isSelected false, gives -1.
                currentIndex = getPausedSelectedApps().indexOf(currentApp);
            } else {
                // 否则前面加上已选择的应用个数
                currentIndex = getPausedSelectedApps().size() + getPausedPendingApps().indexOf(currentApp);
            }
        }
    }

    /**
     * hasSessionState treats only DEFAULT as no state; the finish, pause, stop and progress
     * methods set the other values.
     */
    public enum SessionState implements Serializable {
        //初始状态
        DEFAULT,
        //备份APP中
        UPLOAD_APP,
        //正在备份配置
        BACKUP_CONFIG,
        //暂停中
        PAUSE,
        /**
         * Set by stop(); no state check method here tests for it.
         */
        STOPPED,
        /**
         * Neither set nor checked by any method in this class.
         */
        STOPPING,
        //备份成功
        END_SUCCESS,
        //备份失败
        END_ERROR,
        //桌面配置备份异常
        END_CONFIG_ERROR,
        /**
         * Tested by isError but set by no method in this class.
         */
        ERROR,
    }

}
