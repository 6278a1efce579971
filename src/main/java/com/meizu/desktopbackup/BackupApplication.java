/*
 * Application entry point that sets up process-wide services and holds static flags that other
 * components read and write. A static initializer sets the RxJava 2 purge properties. onCreate
 * then installs an RxJava error handler, stores the application context, starts logging and
 * registers for account changes and for empty-activity-stack callbacks. It also clears the pending
 * bit of the data service state before registering push and statistics. When no account remains,
 * it drops the cached token, disables auto backup and resets backup preferences. When the activity
 * stack empties outside a restore, it cancels image loads on the IO scheduler.
 */
package com.meizu.desktopbackup;

import io.reactivex.functions.Consumer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.meizu.cloud.account.AccountInfoHelper;
import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.image.ImageLoaders;
import com.meizu.cloud.util.ActivityStack;
import com.meizu.cloud.log.LogManager;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.desktopbackup.compontent.MzSettingsHelper;
import com.meizu.desktopbackup.helper.AlarmSettingsManager;
import com.meizu.desktopbackup.helper.BackupPrefs;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.statsapp.v3.e;
import com.meizu.statsapp.v3.i;

public class BackupApplication extends Application implements OnAccountsUpdateListener,
        ActivityStack.OnEmptyListener{
    private static final String TAG = "BackupApplication";

    /**
     * Set in onCreate. getAppContext returns null to any caller that runs before that.
     */
    private static Context appContext;

    private static final String STATS_APP_KEY = "YOUR_STATS_APP_KEY";
    private static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    private static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
    /**
     * Only changed through setInitialized; this class never sets it itself.
     */
    private static boolean initialized = false;
    /**
     * Written together with pendingCallingPackage by setPendingAutoBackup. No method here clears
     * them, so they hold until the next call.
     */
    private static boolean pendingAutoBackupOn = false;
    private static String pendingCallingPackage = null;

    // RxJava 2配置Purge相关配置
    private static final String PURGE_ENABLED_PROPERTY = "rx2.purge-enabled";
    private static final String PURGE_PERIOD_PROPERTY = "rx2.purge-period-seconds";

    static {
        // Runs at class initialization, before onCreate, so the properties are set before any
        // RxJava call made there.
        configureRxPurge();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed first so that errors RxJava cannot deliver, such as those from disposed
        // streams, are logged instead of going to RxJava's default handling, which rethrows them.
        setUpRxErrorHandler();
        appContext = this.getApplicationContext();
        Logger.init();

        registerAccountListener();
        ActivityStack.getInstance().setListener(this);
        LogManager.getInstance().init(this);

        // 清除状态中值为2的标志位
        int state = MzSettingsHelper.getDataServiceState(this);
        // True only when every bit of STATE_PENDING is set. XOR then clears exactly those bits and
        // leaves other flags unchanged before the value is written back.
        if ((state & MzSettingsHelper.STATE_PENDING) == MzSettingsHelper.STATE_PENDING) {
            state  ^= MzSettingsHelper.STATE_PENDING;
            MzSettingsHelper.setDataServiceState(this, state);
        }

        PushManager.register(this, PUSH_APP_ID, PUSH_APP_KEY);

        com.meizu.statsapp.v3.c_2 config = new com.meizu.statsapp.v3.c_2();
        config.a(false);
        config.c(true);
        i.a(this, e.APP, STATS_APP_KEY, config);
    }

    private void setUpRxErrorHandler() {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error(TAG, "RxJava unsubscribed！ but has some exception: " + throwable.toString());
            }
        });
    }

    /**
     * 动态配置RxJava2的Purge开关和周期
     */
    private static void configureRxPurge() {
        System.setProperty(PURGE_ENABLED_PROPERTY, "true");
        System.setProperty(PURGE_PERIOD_PROPERTY, "3600"); //每小时执行一次Purge
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Cleanup runs only when no account remains. Merely adding or changing accounts leaves
        // token, alarm and preferences untouched.
        if(!AccountInfoHelper.hasAccount(this)){
            Logger.debug(TAG, "account logout，clear token，close auto backup，clear sharePrefs data");
            AuthTokenProvider.clearCachedToken();
            AlarmSettingsManager.getInstance().disableAutoBackup();
            BackupPrefs.resetBackupState(this);
        }
    }

    private void registerAccountListener(){
        AccountManager am = AccountManager.get(this);
        int permission = android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                "android.permission.GET_ACCOUNTS");
        // Any result but PERMISSION_GRANTED leaves no listener, so logout cleanup never runs.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Logger.error(TAG, "has no get account permission");
            return;
        }

        // A null handler delivers updates on the main thread. Passing true requests an immediate
        // first call with the current accounts, so logout cleanup also runs at startup.
        am.addOnAccountsUpdatedListener(this, null, true);
    }

    @Override
    public void onEmpty() {
        // Image loads are cancelled only when no restore session has started. The cancel is posted
        // to the IO scheduler instead of running on the calling thread.
        if (!RestoreSession.getInstance().isStarted()) {
            io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    ImageLoaders.cancelAll(BackupApplication.this);
                }
            });
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        BackupApplication.initialized = initialized;
    }

    /**
     * A later call replaces both values; a null package is stored as given.
     */
    public static void setPendingAutoBackup(boolean autoBackupOn, String callingPackage) {
        BackupApplication.pendingAutoBackupOn = autoBackupOn;
        BackupApplication.pendingCallingPackage = callingPackage;
    }

    public static boolean isPendingAutoBackupOn() {
        return pendingAutoBackupOn;
    }

    public static String getPendingCallingPackage() {
        return pendingCallingPackage;
    }
}
