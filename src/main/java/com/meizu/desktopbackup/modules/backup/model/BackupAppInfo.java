/*
 * Holds one app's entry in the backup list: package and version, the backed-up apk's name, path
 * and checksum, a BackupState with its display message, and flags for ignore, size limit, upload
 * and selection. Entries are built in three ways. From a PackageInfo, the user's ignore list is
 * checked. From a bare package and app name, the entry is a disabled placeholder. When copied from
 * another entry, the state is reset to WAITING. Later changes go through a BackupAppInfoBuilder
 * passed to applyUpdate, which writes only the fields the builder set; BackupInfoFactory presets
 * builders for common state changes. The Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.meizu.desktopbackup.modules.backup.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.cloud.base.recyclerview.adapter.ViewTyped;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.helper.AppIconProvider;
import com.meizu.desktopbackup.helper.BackupPrefs;

import java.util.List;

public class BackupAppInfo implements Parcelable, ViewTyped {

    /**
     * Copies package, version, apk and ignore, volume, upload, range and new-apk fields from
     * other, but not its state: every copy starts as WAITING with the wait message. Selection
     * flags, pending-ignore flags, isEnabled and mApkSize are not copied and keep their field
     * initializers, so a copy is enabled and selected with an apk size of 0.
     */
    BackupAppInfo(BackupAppInfo other) {
        mPackageName = other.getPackageName();
        mVersionCode = other.getVersionCode();
        mVersionName = other.getVersionName();
        mApkName = other.getApkName();
        mApkPath = other.getApkPath();
        mMd5 = other.getMd5();
        // DEFAULT、ERROR、PAUSE、STOPPING状态的都当做waiting
        mEntryState = BackupState.WAITING;
        // The message text comes from the application context, so BackupApplication must already
        // hold its context when any entry is built; the other public constructors depend on this
        // too.
        mStatusMessage = BackupApplication.getAppContext().getString(R.string.wait_backup);

        mIsIgnored = other.isIgnored();
        mIsOverVolume = other.isOverVolume();
        mIsNeedUpload = other.isNeedUpload();
        mRange = other.getRange();
        mIsNewBackupApk = other.isNewBackupApk();
    }

    /**
     * Rebuilds entries through the protected Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<BackupAppInfo> CREATOR = new Creator<BackupAppInfo>() {
        @Override
        public BackupAppInfo createFromParcel(Parcel source) {
            return new BackupAppInfo(source);
        }

        @Override
        public BackupAppInfo[] newArray(int size) {
            return new BackupAppInfo[size];
        }
    };

    /**
     * Starts true for entries built from a PackageInfo or copied; only the package-and-name
     * constructor sets it false. It is the first value written to and read from a Parcel.
     */
    private boolean isEnabled = true;
    // 0.状态
    public enum BackupState{
        DEFAULT,
        WAITING, // 等待
        BACKUPPING, // 备份中
        SUCCESS, // 备份成功
        PAUSE, // 暂停
        ERROR, // 备份错误
        OVER_VOLUME, // 应用超过规定容量上限
        STOPPING, // 停止备份中
        IGNORED; // 已经忽略
    }

    // 1. app基础信息
    private String mPackageName;
    private String mVersionCode;
    private String mVersionName;

    // 2.apk信息
    private String mApkName;
    private String mApkPath;
    private String mMd5;

    // 4.备份状态相关信息
    private BackupState mEntryState;
    private String mStatusMessage;
    private boolean mIsIgnored;
    private boolean mIsOverVolume;
    private boolean mIsNeedUpload;
    private long mRange;

    private boolean mIsNewBackupApk = false;
    /**
     * Defaults to selected; only applyUpdate or a Parcel changes it.
     */
    private boolean mIsSelected = true;

    /**
     * Both selected-to flags start true and both pending flags start false; no constructor except
     * the Parcel one assigns them.
     */
    private boolean mIsSelectedToIgnore = true;
    private boolean mIsSelectedToNotIgnore = true;
    private boolean mIsPendingToIgnore = false;
    private boolean mIsPendingToNotIgnore = false;

    // 5.apk大小
    private long mApkSize;

    /**
     * 使用默认版本号信息来创建BackupAppInfo对象
     *
     * @param packageName 应用包名
     * @param apkName     应用名称
     */
    public BackupAppInfo(String packageName, String apkName) {
        // Entries made this way are placeholders: disabled, versions "0", apk path and md5 left
        // null rather than empty, and the ignore list is not consulted, so mIsIgnored stays false.
        isEnabled = false;

        this.mPackageName = packageName;
        this.mApkName = apkName;
        this.mVersionCode = "0";
        this.mVersionName = "0";
        mIsNewBackupApk = false;
        // 初始状态为等待
        mEntryState = BackupState.WAITING;
        mStatusMessage = BackupApplication.getAppContext().getString(R.string.wait_backup);
    }

    /**
     * The version code is stored as its decimal string, e.g. 42 becomes "42"; versionName is kept
     * as given. The display name is looked up through AppIconProvider, and apk path and md5 start
     * as empty strings until a builder fills them.
     */
    public BackupAppInfo(PackageInfo packageInfo) {
        this.mPackageName = packageInfo.packageName;
        this.mVersionCode = String.valueOf(packageInfo.versionCode);
        this.mVersionName = packageInfo.versionName;

        this.mApkName = AppIconProvider.getAppName(mPackageName, BackupApplication.getAppContext());
        this.mApkPath = "";
        this.mMd5 = "";
        // 初始状态为等待
        mEntryState = BackupState.WAITING;
        mStatusMessage = BackupApplication.getAppContext().getString(R.string.wait_backup);

        // This runs after mPackageName is set because isIgnoredByUser reads it; when the package
        // is on the ignore list, IGNORED and its message replace the WAITING state set just above.
        mIsIgnored = isIgnoredByUser();
        if(mIsIgnored) {
            mEntryState = BackupState.IGNORED;
            mStatusMessage = BackupApplication.getAppContext().getString(R.string.backup_ignored);
        }
    }

    /**
     * Reads the ignore list from BackupPrefs on every call and matches the package name exactly,
     * e.g. a list holding com.example.app gives true only for that exact name.
     */
    private boolean isIgnoredByUser() {
        List<String> ignoredApps = BackupPrefs.getIgnoredApps(BackupApplication.getAppContext());
        if(ignoredApps.contains(mPackageName)) {
            return true;
        }
        return false;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getApkName() {
        return mApkName;
    }

    public String getApkPath() {
        return mApkPath;
    }

    public String getMd5() {
        return mMd5;
    }

    public BackupState getEntryState() {
        return mEntryState;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public boolean isOverVolume() {
        return mIsOverVolume;
    }

    public boolean isIgnored() {
        return mIsIgnored;
    }

    public boolean isNeedUpload() {
        return mIsNeedUpload;
    }

    public long getRange() {
        return mRange;
    }

    public boolean isNewBackupApk() {
        return mIsNewBackupApk;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public boolean isSelectedToIgnore() {
        return mIsSelectedToIgnore;
    }

    public boolean isSelectedToNotIgnore() {
        return mIsSelectedToNotIgnore;
    }

    public boolean isPendingToIgnore() {
        return mIsPendingToIgnore;
    }
    
    public boolean isPendingToNotIgnore() {
        return mIsPendingToNotIgnore;
    }

    public long getApkSize() {
        return mApkSize;
    }

    /**
     * Writes only the builder fields that are non-null, so a builder that set nothing changes
     * nothing and unset flags keep their current value. Package, version and apk name are not in
     * the builder and cannot change here. Example: applying pauseInfo sets the state to PAUSE and
     * the pause message and leaves path, md5, flags, range and size as they were.
     */
    public void applyUpdate(BackupAppInfoBuilder builder) {
        if(builder.mApkPath != null) {
            this.mApkPath = builder.mApkPath;
        }
        if(builder.mMd5 != null) {
            this.mMd5 = builder.mMd5;
        }
        if(builder.mEntryState != null) {
            this.mEntryState = builder.mEntryState;
        }
        if(builder.mEntryDescMsg != null) {
            this.mStatusMessage = builder.mEntryDescMsg;
        }
        if(builder.mIsIgnored != null) {
            this.mIsIgnored = builder.mIsIgnored;
        }
        if(builder.mIsOverVolume != null) {
            this.mIsOverVolume = builder.mIsOverVolume;
        }
        if(builder.mIsNeedUpload != null) {
            this.mIsNeedUpload = builder.mIsNeedUpload;
        }
        if(builder.mRange != null) {
            this.mRange = builder.mRange;
        }
        if(builder.mIsNewBackupApk != null) {
            this.mIsNewBackupApk = builder.mIsNewBackupApk;
        }
        if(builder.mIsSelected != null) {
            this.mIsSelected = builder.mIsSelected;
        }
        if(builder.mIsSelectedToIgnore != null) {
            this.mIsSelectedToIgnore = builder.mIsSelectedToIgnore;
        }
        if(builder.mIsSelectedToNotIgnore != null) {
            this.mIsSelectedToNotIgnore = builder.mIsSelectedToNotIgnore;
        }
        if(builder.mIsPendingToIgnore != null) {
            this.mIsPendingToIgnore = builder.mIsPendingToIgnore;
        }
        if(builder.mIsPendingToNotIgnore != null) {
            this.mIsPendingToNotIgnore = builder.mIsPendingToNotIgnore;
        }
        if(builder.mApkSize != null) {
            this.mApkSize = builder.mApkSize;
        }
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans come back from bytes,
     * where any non-zero byte is true.
     */
    protected BackupAppInfo(Parcel in) {
        isEnabled = in.readByte() != 0;

        mPackageName = in.readString();
        mVersionCode = in.readString();
        mVersionName = in.readString();

        mApkName = in.readString();
        mApkPath = in.readString();
        mMd5 = in.readString();

        int entryState = in.readInt();
        // -1 stands for a null state; any other value indexes BackupState.values(), e.g. 3 gives
        // SUCCESS.
        mEntryState = entryState == -1 ? null : BackupState.values()[entryState];
        mStatusMessage = in.readString();
        mIsIgnored = in.readByte() != 0;
        mIsOverVolume = in.readByte() != 0;
        mIsNeedUpload = in.readByte() != 0;
        mRange = in.readLong();
        mIsNewBackupApk = in.readByte() != 0;
        mIsSelected = in.readByte() != 0;

        mIsSelectedToIgnore = in.readByte() != 0;
        mIsSelectedToNotIgnore = in.readByte() != 0;
        mIsPendingToIgnore = in.readByte() != 0;
        mIsPendingToNotIgnore = in.readByte() != 0;

        mApkSize = in.readLong();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isEnabled ? 1 : 0));

        dest.writeString(mPackageName);
        dest.writeString(mVersionCode);
        dest.writeString(mVersionName);

        dest.writeString(mApkName);
        dest.writeString(mApkPath);
        dest.writeString(mMd5);

        // A null state is written as -1 so the reader can restore null.
        dest.writeInt(mEntryState == null ? -1 : mEntryState.ordinal());
        dest.writeString(mStatusMessage);
        dest.writeByte((byte) (mIsIgnored ? 1 : 0));
        dest.writeByte((byte) (mIsOverVolume ? 1 : 0));
        dest.writeByte((byte) (mIsNeedUpload ? 1 : 0));
        dest.writeLong(mRange);
        dest.writeByte((byte) (mIsNewBackupApk ? 1 : 0));
        dest.writeByte((byte) (mIsSelected ? 1 : 0));

        dest.writeByte((byte) (mIsSelectedToIgnore ? 1 : 0));
        dest.writeByte((byte) (mIsSelectedToNotIgnore ? 1 : 0));
        dest.writeByte((byte) (mIsPendingToIgnore ? 1 : 0));
        dest.writeByte((byte) (mIsPendingToNotIgnore ? 1 : 0));

        dest.writeLong(mApkSize);
    }
    
    public int describeContents() {
        return 0;
    }
    
    /**
     * Returns 0 for every entry, so all entries share one view type.
     */
    @Override
    public int getViewType() {
        return 0;
    }
    
    /**
     * Each method returns a fresh builder with a state and its localized message already set; the
     * caller can add more fields and then pass it to applyUpdate.
     */
    public static class BackupInfoFactory {
        public static BackupAppInfoBuilder backupingInfo(Context context) {
            return new BackupAppInfoBuilder()
                    .setEntryState(BackupState.BACKUPPING)
                    .setEntryDescMsg(context.getString(R.string.backuping));
        }
        
        public static BackupAppInfoBuilder successInfo(Context context, boolean isNewBackupApk) {
            BackupAppInfoBuilder builder =  new BackupAppInfoBuilder()
                    .setEntryState(BackupState.SUCCESS)
                    .setEntryDescMsg(context.getString(R.string.backup_success));
            // setNewBackupApk is only called for true; with false the field stays null, so
            // applyUpdate keeps the entry's previous flag instead of clearing it.
            if (isNewBackupApk) {
                builder.setNewBackupApk(true);
            }

            return builder;
        }
        
        public static BackupAppInfoBuilder errorInfo(Context context) {
            return new BackupAppInfoBuilder()
                    .setEntryState(BackupState.ERROR)
                    .setEntryDescMsg(context.getString(R.string.backup_error));
        }
        
        public static BackupAppInfoBuilder overVolumeInfo(Context context) {
            return new BackupAppInfoBuilder()
                    .setEntryState(BackupState.OVER_VOLUME)
                    .setEntryDescMsg(context.getString(R.string.over_volume_app));
        }
        
        public static BackupAppInfoBuilder pauseInfo(Context context) {
            return new BackupAppInfoBuilder()
                    .setEntryDescMsg(context.getString(R.string.pause_backup))
                    .setEntryState(BackupState.PAUSE);
        }
    }
    
    /**
     * Every field is a reference type and starts null, which applyUpdate reads as leave unchanged;
     * this lets false or 0 still be applied explicitly.
     */
    public static class BackupAppInfoBuilder {
        private String mApkPath;
        private String mMd5;
        private BackupState mEntryState;
        private String mEntryDescMsg;
        private Boolean mIsIgnored;
        private Boolean mIsOverVolume;
        private Boolean mIsNeedUpload;
        private Long mRange;
        private Boolean mIsNewBackupApk;
        private Boolean mIsSelected;
        private Boolean mIsSelectedToNotIgnore;

        private Boolean mIsSelectedToIgnore;
        private Boolean mIsPendingToIgnore;
        private Boolean mIsPendingToNotIgnore;
        private Long mApkSize;
        
        public BackupAppInfoBuilder setApkPath(String apkPath) {
            mApkPath = apkPath;
            return this;
        }
        
        public BackupAppInfoBuilder setMd5(String md5) {
            mMd5 = md5;
            return this;
        }
        
        public BackupAppInfoBuilder setEntryState(BackupState entryState) {
            mEntryState = entryState;
            return this;
        }
        
        public BackupAppInfoBuilder setEntryDescMsg(String entryDescMsg) {
            mEntryDescMsg = entryDescMsg;
            return this;
        }
        
        public BackupAppInfoBuilder setOverVolume(boolean isOverVolume) {
            mIsOverVolume = isOverVolume;
            return this;
        }
        
        public BackupAppInfoBuilder setIgnored(boolean isIgnored) {
            mIsIgnored = isIgnored;
            return this;
        }
        
        public BackupAppInfoBuilder setNeedUpload(boolean needUpload) {
            mIsNeedUpload = needUpload;
            return this;
        }
        
        /**
         * The only setter taking a boxed value: passing null makes range unset again, so
         * applyUpdate keeps the entry's range. The other setters take primitives, so once called
         * they always apply a value.
         */
        public BackupAppInfoBuilder setRange(Long range) {
            mRange = range;
            return this;
        }
        
        public BackupAppInfoBuilder setNewBackupApk(boolean isNewBackupApk) {
            mIsNewBackupApk = isNewBackupApk;
            return this;
        }
        
        public BackupAppInfoBuilder setSelected(boolean isSelected) {
            mIsSelected = isSelected;
            return this;
        }

        public BackupAppInfoBuilder setSelectedToIgnore(boolean isSelectedToIgnore) {
            mIsSelectedToIgnore = isSelectedToIgnore;
            return this;
        }

        public BackupAppInfoBuilder setSelectedToNotIgnore(boolean isSelectedToNotIgnore) {
            mIsSelectedToNotIgnore = isSelectedToNotIgnore;
            return this;
        }

        public BackupAppInfoBuilder setPendingToIgnore(boolean isPendingToIgnore) {
            mIsPendingToIgnore = isPendingToIgnore;
            return this;
        }

        public BackupAppInfoBuilder setPendingToNotIgnore(boolean isPendingToNotIgnore) {
            mIsPendingToNotIgnore = isPendingToNotIgnore;
            return this;
        }

        public BackupAppInfoBuilder setApkSize(long size) {
            mApkSize = size;
            return this;
        }

        /**
         * Prints path, md5, state, message and the ignore, volume, upload, range, new-apk and size
         * fields; selection and pending flags are not printed.
         */
        @Override
        public String toString() {
            return "{" +
                    "mApkPath = " + mApkPath +
                    ", mMd5 = " + mMd5 +
                    ", mEntryState = " + mEntryState +
                    ", mEntryDescMsg = " + mEntryDescMsg +
                    ", mIsIgnored = " + mIsIgnored +
                    ", mIsOverVolume = " + mIsOverVolume +
                    ", mIsNeedUpload = " + mIsNeedUpload +
                    ", mRange = " + mRange +
                    ", mIsNewBackupApk = " + mIsNewBackupApk +
                    ", mApkSize = " + mApkSize +
                    "}";
        }
    }

    @Override
    public String toString() {
        return "{" +
                "mPackageName = " + mPackageName +
                ", mVersionCode = " + mVersionCode +
                ", mVersionName = " + mVersionName +
                ", mApkName = " + mApkName +
                ", mApkPath = " + mApkPath +
                ", mMd5 = " + mMd5 +
                ", mEntryState = " + mEntryState +
                ", mIsIgnored = " + mIsIgnored +
                ", mIsOverVolume = " + mIsOverVolume +
                ", mIsNeedUpload = " + mIsNeedUpload +
                ", mRange = " + mRange +
                ", mIsNewBackupApk = " + mIsNewBackupApk +
                ", mIsSelected = " + mIsSelected +
                ", mIsSelectedToNotIgnore = " + mIsSelectedToNotIgnore +
                ", mIsPendingToIgnore = " + mIsPendingToIgnore +
                ", mIsPendingToNotIgnore = " + mIsPendingToNotIgnore +

                "}";
    }
}
