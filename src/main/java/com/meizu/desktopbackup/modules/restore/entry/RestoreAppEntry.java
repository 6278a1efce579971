/*
 * Holds the restore state of one app from a desktop backup, both for a list row and for passing
 * between components as a Parcelable. An entry starts either as a placeholder or from a backup apk
 * record; the apk-record path checks whether that version is installed and picks SUCCESS or
 * WAITING. Later changes arrive as EntryUpdate objects, usually built by EntryStatusFactory.
 * update() copies only their non-null fields, so several partial updates can be layered onto one
 * entry. Writing to and reading from a Parcel must keep the same field order.
 */
package com.meizu.desktopbackup.modules.restore.entry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.cloud.log.Logger;
import com.meizu.cloud.base.recyclerview.adapter.ViewTyped;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.common.bean.LauncherApkInfoBean;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.helper.AppIconProvider;
import com.meizu.desktopbackup.settings.SettingsKeys;

public class RestoreAppEntry implements Parcelable, ViewTyped {

    /**
     * Required by the Parcelable contract; each entry is rebuilt through the Parcel constructor.
     */
    public static final Creator<RestoreAppEntry> CREATOR = new Creator<RestoreAppEntry>() {
        @Override
        public RestoreAppEntry createFromParcel(Parcel in) {
            return new RestoreAppEntry(in);
        }

        @Override
        public RestoreAppEntry[] newArray(int size) {
            return new RestoreAppEntry[size];
        }
    };
    private static final String TAG = "RestoreAppEntry";
    private String packageName;
    private String versionCode;
    private String apkName;
    private String md5;
    private boolean installed;
    /**
     * Local file path for the downloaded apk. Only the LauncherApkInfoBean constructor sets it, so
     * placeholders leave it null.
     */
    private String apkPath;

    /**
     * Neither URL is set by a constructor; both arrive later through update().
     */
    private String iconUrl;
    private String apkUrl;

    /**
     * Status text shown next to state. The constructors resolve it through BackupApplication's
     * context, and the factories resolve it through the caller's Context.
     */
    private String message;
    /**
     * Every constructor sets it, and update() only replaces it with a non-null value, so it is
     * never null. writeToParcel relies on this when it writes the ordinal.
     */
    private RestoreState state;
    /**
     * Starts false and changes only when an update carries a newApp value.
     */
    private boolean newApp;

    /**
     * Both flags default to true; the placeholder constructor turns selectable off and leaves
     * selected on.
     */
    private boolean selected = true;
    private boolean selectable = true;
    /**
     * Changed only through setProgress, never by update().
     */
    private int progress;

    // 下载不成功的是否选中重试，默认为选中
    private boolean selectedRetry = true;

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with selectable; any
     * change on one side must be made on the other. state is rebuilt from its ordinal, so writer
     * and reader must share one RestoreState order, and a number outside that range throws.
     */
    protected RestoreAppEntry(Parcel in) {
        selectable = in.readByte() != 0;
        packageName = in.readString();
        versionCode = in.readString();
        apkName = in.readString();
        md5 = in.readString();
        installed = in.readByte() != 0;
        apkPath = in.readString();
        iconUrl = in.readString();
        apkUrl = in.readString();
        message = in.readString();
        state = RestoreState.values()[in.readInt()];
        newApp = in.readByte() != 0;
        selected = in.readByte() != 0;
        selectedRetry = in.readByte() != 0;
        progress = in.readInt();
    }

    /**
     * 占位的 apk 信息实例，为了做占位
     */
    public RestoreAppEntry(String packageName, String apkName) {
        // Needs BackupApplication's context to resolve the message. versionCode is the string "0",
        // installed is true, and no apkPath or md5 is set.
        this.packageName = packageName;
        this.apkName = apkName;
        this.versionCode = "0";
        installed = true;
        selectable = false;
        state = RestoreState.WAITING;
        message = BackupApplication.getAppContext().getString(R.string.wait_restore);
    }

    RestoreAppEntry(LauncherApkInfoBean apkInfoBean) {
        // Builds a real entry from a backup apk record. For example, package com.example.app with
        // versionCode "12" gives apkPath AppPaths.APK_DIR + "com.example.app_12.apk".
        packageName = apkInfoBean.packageName;
        versionCode = apkInfoBean.versionCode;
        apkPath = AppPaths.APK_DIR + packageName + "_" + versionCode + ".apk";
        apkName = apkInfoBean.apkName;
        md5 = apkInfoBean.md5;
        // versionCode is a String, so Long.valueOf throws for null or non-numeric text such as
        // "1.2". The catch, which also covers anything thrown by the install check, treats the app
        // as installed. That entry then starts as SUCCESS with the local-exists message instead of
        // WAITING.
        try {
            installed = AppIconProvider.isAppInstalled(packageName, Long.valueOf(versionCode));
        } catch (Exception exception) {
            installed = true;
            Logger.info(TAG, "versionCode parse error！ packageName: " + packageName + ", versionCode: " + versionCode);
        }

        // Apps already installed at that version need no restore and start as SUCCESS; all others
        // queue as WAITING.
        if (installed) {
            state = RestoreState.SUCCESS;
            message = BackupApplication.getAppContext().getString(R.string.app_local_exist);
        } else {
            state = RestoreState.WAITING;
            message = BackupApplication.getAppContext().getString(R.string.wait_restore);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getApkName() {
        return apkName;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public RestoreState getState() {
        return state;
    }

    public boolean isNewApp() {
        return newApp;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSelectedRetry() {
        return selectedRetry;
    }

    /**
     * Applies only the fields that were set. Null means "leave as is", which is why EntryUpdate
     * uses Boolean wrappers, so false can still be applied.
     */
    public void update(EntryUpdate update) {
        // Each field is checked on its own, so an update that sets only state leaves message,
        // selection and URLs as they were. progress and selectable are never touched here.
        if (update.iconUrl != null) {
            iconUrl = update.iconUrl;
        }

        if (update.apkUrl != null) {
            apkUrl = update.apkUrl;
        }

        if (update.state != null) {
            state = update.state;
        }

        if (update.message != null) {
            message = update.message;
        }

        if (update.newApp != null) {
            newApp = update.newApp;
        }

        if (update.selected != null) {
            selected = update.selected;
        }

        if (update.localExist != null) {
            // localExist writes onto installed, the same field the constructors fill from the
            // install check.
            installed = update.localExist;
        }

        if (update.selectedRetry != null) {
            selectedRetry = update.selectedRetry;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly. Each boolean goes out as one byte,
        // 1 or 0, and state goes out as its ordinal; for example, ERROR is written as 8.
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeString(packageName);
        dest.writeString(versionCode);
        dest.writeString(apkName);
        dest.writeString(md5);
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeString(apkPath);
        dest.writeString(iconUrl);
        dest.writeString(apkUrl);
        dest.writeString(message);
        dest.writeInt(state.ordinal());
        dest.writeByte((byte) (newApp ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (selectedRetry ? 1 : 0));
        dest.writeInt(progress);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public String toString() {
        // Includes only the identity and URL fields; state, message, flags and progress are left
        // out.
        return "{mPackageName: " + packageName
                + ", mVersionCode: " + versionCode
                + ", mApkName: " + apkName
                + ", mIconUrl: " + iconUrl
                + ", mApkUrl: " + apkUrl + "}";
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * writeToParcel stores these ordinals, so the declaration order is part of the parcel format.
     */
    public enum RestoreState {
        DEFAULT,
        WAITING, // 排队等待中
        WAITING_INSTALL, //等待安装
        RESTORING,
        APP_INSTALLING,
        SUCCESS,
        STOPPING,  //停止中
        PAUSE,
        ERROR
    }

    /**
     * Partial change set for update(), which reads the package-private fields directly. Setters
     * take primitive booleans and box them, so a flag is non-null only after its setter has been
     * called. Each setter returns this, so calls can be chained.
     */
    public static class EntryUpdate {
        String iconUrl;
        String apkUrl;

        String message;
        RestoreState state;
        Boolean newApp;

        Boolean selected;

        Boolean overVolume;
        Boolean checkError;
        Boolean localExist;
        Boolean selectedRetry;

        public EntryUpdate setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public EntryUpdate setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
            return this;
        }

        public EntryUpdate setState(RestoreState state) {
            this.state = state;
            return this;
        }

        public EntryUpdate setMessage(String message) {
            this.message = message;
            return this;
        }

        public EntryUpdate setNewApp(boolean newApp) {
            this.newApp = newApp;
            return this;
        }

        public EntryUpdate setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public EntryUpdate setOverVolume(boolean overVolume) {
            this.overVolume = overVolume;
            return this;
        }

        public EntryUpdate setCheckError(boolean checkError) {
            this.checkError = checkError;
            return this;
        }

        public EntryUpdate setLocalExist(boolean localExist) {
            this.localExist = localExist;
            return this;
        }


        public EntryUpdate setSelectedRetry(boolean selectedRetry) {
            this.selectedRetry = selectedRetry;
            return this;
        }

        @Override
        public String toString() {
            // Any field whose setter was never called prints as null.
            return "{mApkIconUrl :" + iconUrl
                    + ", mApkDownloadUrl :" + apkUrl
                    + ", mEntryState:" + state
                    + ", mEntryDescMsg: " + message
                    + ", mIsNewApp: " + newApp
                    + ", mIsSelected: " + selected
                    + ", mIsOverVolume: " + overVolume
                    + ", mIsCheckError: " + checkError
                    + ", mIsLocalExist: " + localExist + ", mIsSelectedRetry: " + selectedRetry + "}";
        }
    }

    /**
     * to update the apk installation state
     */
    public static class EntryStatusFactory {
        /**
         * Each factory sets a state together with its matching message from the given Context.
         * createFailed also turns selectedRetry on, so a failed entry is offered for retry;
         * selection itself is left as it was.
         */
        public static EntryUpdate createFailed(Context context) {
            return new EntryUpdate()
                    .setSelectedRetry(true)
                    .setState(RestoreState.ERROR)
                    .setMessage(context.getString(R.string.restore_failed));
        }

        public static EntryUpdate createWaitInstall(Context context) {
            return new EntryUpdate()
                    .setState(RestoreState.WAITING_INSTALL)
                    .setMessage(context.getString(R.string.wait_isntall));

        }


        public static EntryUpdate createPaused(Context context) {
            return new EntryUpdate()
                    .setState(RestoreState.PAUSE)
                    .setMessage(context.getString(R.string.pause_restore));
        }

        public static EntryUpdate createInstalling(Context context) {
            return new EntryUpdate()
                    .setState(RestoreState.APP_INSTALLING)
                    .setMessage(context.getString(R.string.installing));
        }

        public static EntryUpdate createRestoring(Context context){
            return new EntryUpdate()
                    .setState(RestoreState.RESTORING)
                    .setMessage(context.getString(R.string.restoring));
        }

        /**
         * 是否是新安装的APP
         */
        public static EntryUpdate createSuccess(Context context, String packageName) {
            final EntryUpdate update = new EntryUpdate()
                    .setState(RestoreState.SUCCESS)
                    .setMessage(context.getString(R.string.restore_success));
            // newApp is set only when SettingsKeys does not accept packageName as a valid settings
            // key. Otherwise the field stays null, and update() keeps the entry's current newApp.
            if (!SettingsKeys.isValidSettingKey(packageName)) {
                update.setNewApp(true);
            }

            return update;
        }
    }
}
