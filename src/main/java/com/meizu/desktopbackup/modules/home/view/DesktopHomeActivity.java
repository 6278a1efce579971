/*
 * Shows this device's backup records and lets the user restore from one, delete one, start a
 * manual backup or turn automatic backup on and off. On create it first sends the user to any
 * unfinished restore or backup screen, then asks the presenter for the record list. The presenter
 * answers through the nested PresenterCallback, which updates the list, the refresh view and the
 * dialogs. The backup and restore paths share Wi-Fi, mobile-data and local-restore-lock checks,
 * and most of their dialogs turn the auto-backup switch back off when the user backs out. The
 * loading flag keeps list requests from overlapping, and a "backup" intent extra switches the
 * screen into a reduced backup mode.
 */
package com.meizu.desktopbackup.modules.home.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.cloud.base.activity.BaseActivity;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.SafeLayoutManager;
import com.meizu.cloud.base.recyclerview.adapter.ViewTypeWrapper;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.network.NetworkUtils;
import com.meizu.cloud.util.ActivityStack;
import com.meizu.cloud.util.DeviceId;
import com.meizu.cloud.util.SystemBarUtils;
import com.meizu.common.widget.Switch;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.common.dialog.LoadingDialog;
import com.meizu.desktopbackup.compontent.BackupServiceLauncher;
import com.meizu.desktopbackup.event.BackupEvent;
import com.meizu.desktopbackup.helper.ActionBarHelper;
import com.meizu.desktopbackup.helper.AlarmSettingsManager;
import com.meizu.desktopbackup.helper.RestoreNotifier;
import com.meizu.desktopbackup.helper.BackupLockHelper;
import com.meizu.desktopbackup.helper.BackupNotifier;
import com.meizu.desktopbackup.helper.BackupPrefs;
import com.meizu.desktopbackup.helper.DialogHelper;
import com.meizu.desktopbackup.helper.IntentUtils;
import com.meizu.desktopbackup.helper.LauncherIoHelper;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.option.view.BackupOptionActivity;
import com.meizu.desktopbackup.modules.backup.process.view.BackupProcessActivity;
import com.meizu.desktopbackup.modules.home.contract.HomeContract;
import com.meizu.desktopbackup.modules.home.contract.HomePresenterImpl;
import com.meizu.desktopbackup.modules.home.model.BackupDataModel;
import com.meizu.desktopbackup.modules.home.model.BackupRecordBean;
import com.meizu.desktopbackup.modules.home.model.RecordCallback;
import com.meizu.desktopbackup.modules.home.model.SpaceItem;
import com.meizu.desktopbackup.modules.home.view.list.OptionItemFactory;
import com.meizu.desktopbackup.modules.home.view.list.SpaceItemFactory;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.option.view.RestoreOptionActivity;
import com.meizu.desktopbackup.modules.restore.process.view.RestoreProcessActivity;
import com.meizu.desktopbackup.statistics.UsageTracker;
import com.meizu.desktopbackup.util.NetworkSettingsHelper;
import com.meizu.desktopbackup.util.TouchUtils;
import com.meizu.desktopbackup.widget.DelayedDialogHelper;
import com.meizu.desktopbackup.widget.OptionItemView;
import com.meizu.desktopbackup.widget.RefreshView;
import com.meizu.rxbus.Subscribe;
import com.meizu.update.UpdateInfo;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.widget.MzRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DesktopHomeActivity extends BaseActivity {
    public static final String TAG = "DesktopHomeActivity";
    private static final String LOG_TAG = "DesktopHomeActivity";
    /**
     * Request code for intents the presenter opens through openIntent. Only a result with this
     * code and RESULT_OK triggers a reload in onActivityResult.
     */
    private static final int REQUEST_CODE = 0x3e9;

    private String deviceId;
    private String romVersion;
    /**
     * Rows given to the adapter. Index 0 is the SpaceItem header from addHeaderItem, and any
     * record rows follow it. showBackupRecords rebuilds this list on each successful load.
     */
    private List<ViewTypeWrapper> items;
    private MultiTypeAdapter<ViewTypeWrapper> adapter;
    private MzRecyclerView recyclerView;
    private RefreshView refreshView;
    /**
     * Set to 40 in the constructor and passed unchanged to every list request and server backup
     * check.
     */
    private int pageSize;
    /**
     * Set true when a list request is sent. The presenter's outcome callbacks clear it: records
     * shown, auth error, empty list, error message and openIntent. Until then, a non-forced
     * loadBackupRecords is ignored.
     */
    private boolean loading;
    private HomeContract.HomePresenter presenter;
    private LoadingDialog progressDialog;
    private DelayedDialogHelper waitDialog;
    private Switch backupSwitch;
    private TextView bottomCenterButton;
    /**
     * False while the list is loading, true once records are shown. An empty result leaves it
     * false, so a later reconnect in onNetChange reloads again.
     */
    private boolean recordsLoaded;
    private AlertDialog bottomDialog;
    /**
     * Read from the "backup" intent extra. When true, the bottom button, switch row and title are
     * hidden, the action bar gets a title, and the empty-list text changes. It is also passed to
     * every navigation-bar hide and network-settings call.
     */
    private boolean isBackupMode = false;
    /**
     * Created once and kept here. The presenter receives it as its view, and it is registered on
     * the event bus only while the activity is resumed.
     */
    private PresenterCallback presenterCallback;

    public DesktopHomeActivity() {
        this.items = new ArrayList<>();
        this.pageSize = 40;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityStack.getInstance().addActivity(this);
        // Both process checks run, so one may open the restore screen and the next may also open
        // the backup screen. On the else branch, the launcher is told the restore finished and
        // restore notifications are cleaned up.
        if (checkRestoreProcess()) {
            Logger.debug(LOG_TAG, "onCreate:restore not end, go to restore");
        } else {
            LauncherIoHelper.notifyLauncherRestoreFinished();
            RestoreNotifier.getInstance().cleanUp();
        }
        if (checkBackupProcess()) {
            Logger.debug(LOG_TAG, "onCreate:backup not end, go to backup");
        } else {
            BackupNotifier.getInstance().clearNotifications();
        }
        // The order below matters. The mode must be read before visibility and the action bar are
        // set. The presenter and device info must exist before loadBackupRecords passes deviceId
        // and romVersion to the presenter.
        setContentView(R.layout.activity_home);
        readBackupIntent();
        initPresenter();
        initViews();
        addHeaderItem();
        loadDeviceInfo();
        loadBackupRecords(false);
        applyModeVisibility();
        initActionBar();
        checkForUpdate();
    }

    private void readBackupIntent() {
        isBackupMode = getIntent().getBooleanExtra("backup", false);
        // Also stores the mode in the application object, so code elsewhere can see whether the
        // app was opened for backup.
        BackupApplication.setInitialized(isBackupMode);
    }

    /**
     * Safe to call repeatedly. onNetChange calls it again, and neither the callback nor the
     * presenter is replaced once it exists.
     */
    private void initPresenter() {
        if (this.presenterCallback == null) {
            this.presenterCallback = new PresenterCallback(this);
        }
        if (presenter == null) {
            presenter = new HomePresenterImpl(this.presenterCallback, new BackupDataModel());
        }
    }

    private void initViews() {
        // The switch only shows state: it can't take focus or clicks itself. A click on the row
        // toggles it first, then acts on the new state. Checked starts the switch path of
        // startBackup; unchecked disables automatic backup with TYPE_UNSET.
        OptionItemView view = (OptionItemView) findViewById(R.id.backup_switch);
        backupSwitch = new Switch(this);
        backupSwitch.setFocusable(false);
        backupSwitch.setClickable(false);
        backupSwitch.setChecked(AlarmSettingsManager.getInstance().isAutoBackupEnabled());
        view.addStateView(backupSwitch);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backupSwitch.toggle();
                if (backupSwitch.isChecked()) {
                    startBackup(false);
                } else {
                    AlarmSettingsManager.getInstance().setAutoBackupEnabled(false, AlarmSettingsManager.AlarmUpdateType.TYPE_UNSET);
                }
            }
        });
        recyclerView = (MzRecyclerView) findViewById(R.id.backup_list_mz_rv);
        recyclerView.setLayoutManager(new SafeLayoutManager(this));
        recyclerView.setOnItemLongClickListener(new MzRecyclerView.l() {
            @Override
            public boolean a(RecyclerView parent, View view, int position, long id) {
                // View type 0 marks a record row. The header row at index 0 ignores long presses,
                // yet the press is still consumed by returning true.
                if (adapter.getItem(position).getViewType() == 0) {
                    showDeleteDialog(position);
                }
                return true;
            }
        });
        recyclerView.setOnItemClickListener(new MzRecyclerView.k() {
            @Override
            public void a(RecyclerView parent, View view, int position, long id) {
                if (adapter.getItem(position).getViewType() == 0) {
                    BackupRecordBean record = (BackupRecordBean) adapter.getItem(position).getWrapped();
                    boolean available = checkNetworkAvailable(null);
                    // Both checks always run, so each may show its own dialog
                    if (!available | checkLocalRestoreLock(null)) {
                        return;
                    }
                    // startRestore runs both checks again without a callback; its final false
                    // means the user came from a list row, not from the cover dialog.
                    startRestore(record.device, record.version, record.type, record.deviceName, record.updateTime, false);
                }
            }
        });
        // The adapter starts empty; it first receives the items list in showBackupRecords.
        adapter = new MultiTypeAdapter(this)
                .addFactory(OptionItemFactory.create())
                .addFactory(SpaceItemFactory.create());
        recyclerView.setAdapter(adapter);
        refreshView = (RefreshView) findViewById(R.id.home_refresh_view);
        // The first listener retries a non-forced load, so it does nothing while a request is
        // pending. The second opens network settings.
        refreshView.setRetryListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackupRecords(false);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkSettingsHelper.openNetworkSettings(DesktopHomeActivity.this, isBackupMode);
            }
        });
        bottomCenterButton = (TextView) findViewById(R.id.bottom_center_btn);
        bottomCenterButton.setText(R.string.backup_now);
        bottomCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With Wi-Fi the result is 1 and backup starts at once. On mobile data the result
                // is 0, and the confirm dialog's continue button starts it. With no network, -1
                // shows the settings dialog and nothing starts. startBackup(true) checks again
                // without a record callback, so it shows no second mobile prompt.
                if (checkNetworkForBackup(null, new RecordCallback() {
                    @Override
                    public void onSuccess() {
                        startBackup(true);
                    }

                    @Override
                    public void onFailure() {
                    }
                }) == 1) {
                    startBackup(true);
                }
            }
        });
        // Shown with a delay while the server record or storage volume is checked. Each result
        // callback dismisses it, and the dismiss hides the navigation bar again.
        this.waitDialog = DialogHelper.createWaitDialog(this, new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SystemBarUtils.hideNavigationBar(getWindow(), isBackupMode);
            }
        });
    }

    /**
     * Appends without clearing, so callers that rebuild the list must clear items first, as
     * showBackupRecords does.
     */
    private void addHeaderItem() {
        ViewTypeWrapper item = new ViewTypeWrapper();
        item.setWrapped(new SpaceItem());
        items.add(item);
    }

    private void loadDeviceInfo() {
        this.deviceId = DeviceId.getDeviceId(getApplicationContext());
        this.romVersion = DeviceId.getSerial();
    }

    /**
     * Example: the first call sends the request and sets loading. A retry tap before any result
     * skips the request. The bus event passes force=true and sends it anyway, even while loading.
     */
    private void loadBackupRecords(boolean force) {
        if (!loading || force) {
            presenter.listBackupRecords(deviceId, romVersion, pageSize);
            loading = true;
        }
    }

    /**
     * Applied only in backup mode. Outside it, the layout keeps its default visibility.
     */
    private void applyModeVisibility() {
        if (!isBackupMode) {
            return;
        }
        findViewById(R.id.ll_bottom_center_btn_container).setVisibility(View.GONE);
        findViewById(R.id.backup_switch).setVisibility(View.GONE);
        findViewById(R.id.ll_title).setVisibility(View.GONE);
    }

    private void initActionBar() {
        if (isBackupMode) {
            ActionBarHelper
                    .newBuilder(this)
                    .setTitle(getString(R.string.cloud_backup_record))
                    .apply();
        } else {
            ActionBarHelper
                    .newBuilder(this)
                    .apply();
        }
    }

    private void checkForUpdate() {
        // Only code 0 with an update found shows the dialog, posted through handler instead of
        // being shown inside the callback. Any other code is only logged.
        com.meizu.update.facade.UpdateManager.checkUpdate(getApplicationContext(), new com.meizu.update.facade.UpdateCallback() {
            @Override
            public void onUpdateResult(int code, final UpdateInfo info) {
                Logger.debug(LOG_TAG, "check update, code = " + code);
                switch (code) {
                    case 0:
                        Logger.debug(LOG_TAG, "exist update： " + info.mExistsUpdate);
                        if (info.mExistsUpdate) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    com.meizu.update.facade.UpdateManager.showUpdateDialog(DesktopHomeActivity.this, info);
                                }
                            });
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.meizu.update.UpdateLifecycle.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UsageTracker.forActivity(this).postPageStart();
        if (this.presenterCallback != null) {
            // Bus events are received only while resumed. onPause unregisters, so backup-state
            // events sent while paused are not seen here.
            this.presenterCallback.registerRxBus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UsageTracker.forActivity(this).postPageStop();
        if (this.presenterCallback != null) {
            this.presenterCallback.unregisterRxBus();
        }
        // The delete sheet is dismissed on pause, so a stale row position can't be deleted after
        // returning.
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.meizu.update.UpdateLifecycle.onStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        // Detaches the presenter before the base teardown. Late presenter results also meet a null
        // activity in PresenterCallback.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, the backup check runs only when no restore is redirected, and no
        // notifications are cleaned up here.
        if (checkRestoreProcess()) {
            Logger.debug(LOG_TAG, "onNewIntent: restore not end, go to restore");
        } else if (checkBackupProcess()) {
            Logger.debug(LOG_TAG, "onNewIntent: backup not end, go to backup");
        }
    }

    /**
     * The success check comes first, so a restore that finished is completed instead of reopened.
     * A session that has started but not finished successfully opens the process screen and
     * returns true. No session returns false.
     */
    private boolean checkRestoreProcess() {
        if (RestoreSession.getInstance().isFinishedSuccess()) {
            BackupServiceLauncher.completeRestore();
            return false;
        } else if (RestoreSession.getInstance().isStarted()) {
            startActivity(new Intent(this, RestoreProcessActivity.class));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same three outcomes as the restore check. A successful backup is completed, any other
     * existing session state reopens the process screen, and no state returns false.
     */
    private boolean checkBackupProcess() {
        if (BackupSession.getInstance().isEndSuccess()) {
            BackupServiceLauncher.completeBackup();
            return false;
        } else if (BackupSession.getInstance().hasSessionState()) {
            startActivity(new Intent(this, BackupProcessActivity.class));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Records are reloaded only when the user returns successfully from an intent the
        // presenter opened.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            loadBackupRecords(false);
        }
    }

    private void startBackup(final boolean manual) {
        // When the launcher-backup preference is already set, the server record check is skipped.
        // A manual start goes straight to the checks, and the switch enables automatic backup with
        // TYPE_INTERVAL_BASED.
        if (!BackupPrefs.isLauncherBackup(this)) {
            RecordCallback recordCallback = new RecordCallback() {
                @Override
                public void onSuccess() {
                    presenter.checkServerBackupInfo(deviceId, romVersion, pageSize, manual);
                }

                @Override
                public void onFailure() {
                    // The mobile-data confirm was declined or cancelled: the switch goes back off.
                    backupSwitch.setChecked(false);
                }
            };
            ActivityCallback activityCallback = new ActivityCallback() {
                @Override
                public void onConfirm() {
                    backupSwitch.setChecked(false);
                }

                @Override
                public void onDeny() {
                    backupSwitch.setChecked(false);
                }

                @Override
                public void onCancel() {
                    backupSwitch.setChecked(false);
                }
            };
            // The switch path waits for Wi-Fi (1) or the mobile-data confirm. The confirm's
            // continue button runs the server check through recordCallback, since 0 is returned
            // before the user answers.
            if (!manual) {
                if (checkNetworkForBackup(activityCallback, recordCallback) == 1) {
                    presenter.checkServerBackupInfo(deviceId, romVersion, pageSize, manual);
                }
            } else if (checkNetworkForBackup(activityCallback, null) != -1) {
                presenter.checkServerBackupInfo(deviceId, romVersion, pageSize, manual);
            }
        } else if (manual) {
            checkAndStartBackup(false);
        } else {
            AlarmSettingsManager.getInstance().setAutoBackupEnabled(true, AlarmSettingsManager.AlarmUpdateType.TYPE_INTERVAL_BASED);
        }
    }

    /**
     * isCheckCoverBackup is true only from the cover dialog's restore button; then any check
     * dialog the user backs out of unchecks the switch. Both checks run as separate statements, so
     * both dialogs can appear. The launcher-backup preference is set before the restore options
     * open.
     */
    private void startRestore(String restoreDeviceId, int version, String type, String deviceName, long updateTime, boolean isCheckCoverBackup) {
        ActivityCallback activityCallback = null;
        if (isCheckCoverBackup) {
            activityCallback = new ActivityCallback() {
                @Override
                public void onConfirm() {
                    backupSwitch.setChecked(false);
                }

                @Override
                public void onDeny() {
                    backupSwitch.setChecked(false);
                }

                @Override
                public void onCancel() {
                    backupSwitch.setChecked(false);
                }
            };
        }
        boolean networkOk = checkNetworkAvailable(activityCallback);
        boolean restoreNotLock = !checkLocalRestoreLock(activityCallback);
        if (networkOk && restoreNotLock) {
            if (!BackupPrefs.isLauncherBackup(this)) {
                BackupPrefs.setLauncherBackup(this, true);
            }
            RestoreOptionActivity.start(this, restoreDeviceId, version, type, deviceName, updateTime);
        }
    }

    /**
     * Only Wi-Fi counts here: mobile data alone shows the Wi-Fi settings dialog and returns false.
     * The dialog's settings button, cancel button and back-out map to onConfirm, onDeny and
     * onCancel.
     */
    private boolean checkNetworkAvailable(final ActivityCallback activityCallback) {
        boolean wifi = NetworkUtils.isWifiConnected(this);
        if (wifi) {
            return true;
        }
        DialogHelper.showThreeButtonDialog(this, getString(R.string.backup_while_wlan_open), null, getString(R.string.network_settings), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NetworkSettingsHelper.openNetworkSettings(DesktopHomeActivity.this, isBackupMode);
                if (activityCallback != null) {
                    activityCallback.onConfirm();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activityCallback != null) {
                    activityCallback.onDeny();
                }
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (activityCallback != null) {
                    activityCallback.onCancel();
                }
            }
        }, new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SystemBarUtils.hideNavigationBar(getWindow(), isBackupMode);
            }
        }, R.drawable.mz_ic_popup_caution);
        return false;
    }

    /**
     * Returns true and shows a notice when the local restore lock is held. Its confirm calls
     * onConfirm, and cancelling calls onDeny, not onCancel.
     */
    private boolean checkLocalRestoreLock(final ActivityCallback activityCallback) {
        if (BackupLockHelper.isLocked()) {
            DialogHelper.createConfirmDialog(this, getString(R.string.localRestoreLockTip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (activityCallback != null) {
                        activityCallback.onConfirm();
                    }
                }
            }, new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (activityCallback != null) {
                        activityCallback.onDeny();
                    }
                }
            }, null);
            return true;
        }
        return false;
    }

    /**
     * Returns 1 on Wi-Fi, 0 on mobile data and -1 with neither. The mobile prompt appears only
     * with a record callback, and 0 is returned before the user answers. Callers that test for 1
     * wait for the callback; callers that test for not -1 go on without asking.
     */
    private int checkNetworkForBackup(final ActivityCallback activityCallback, final RecordCallback callback) {
        boolean wifi = NetworkUtils.isWifiConnected(this);
        if (wifi) {
            return 1;
        }
        if (NetworkUtils.isMobileConnected(this)) {
            if (callback != null) {
                DialogHelper.showThreeButtonDialog(this, getString(R.string.backup_with_mobile_networks), null, getString(R.string.continue_backup), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }, new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SystemBarUtils.hideNavigationBar(getWindow(), isBackupMode);
                    }
                }, R.drawable.mz_ic_popup_caution);
            }
            return 0;
        }
        DialogHelper.showThreeButtonDialog(this, getString(R.string.backup_while_wlan_open), null, getString(R.string.network_settings), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NetworkSettingsHelper.openNetworkSettings(DesktopHomeActivity.this, isBackupMode);
                if (activityCallback != null) {
                    activityCallback.onConfirm();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activityCallback != null) {
                    activityCallback.onDeny();
                }
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (activityCallback != null) {
                    activityCallback.onCancel();
                }
            }
        }, new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SystemBarUtils.hideNavigationBar(getWindow(), isBackupMode);
            }
        }, R.drawable.mz_ic_popup_caution);
        return -1;
    }

    private void showDeleteDialog(final int position) {
        // A bottom sheet with one red Delete item. The row position is captured when the sheet
        // opens, and the dialog is kept so the cancel button and onPause can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_ShowAtBottom);
        builder.setItems(new String[]{getString(R.string.Delete)}, new DialogInterface.OnClickListener() {
            private static final int DELETE_INDEX = 0;

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Index 0 is the only item, Delete.
                if (which == DELETE_INDEX) {
                    deleteRecord(position);
                }
            }
        }, true, new ColorStateList[]{getResources().getColorStateList(R.color.mz_alert_showat_bottom_red)})
                .setTitle(getString(R.string.delete_backup_data_tip));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bottomDialog.dismiss();
            }
        });
        builder.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SystemBarUtils.hideNavigationBar(getWindow(), isBackupMode);
            }
        });
        bottomDialog = builder.show();
        bottomDialog.setCanceledOnTouchOutside(true);
    }

    private void deleteRecord(int position) {
        // The position indexes the adapter's rows, where the header sits at 0. Long press only
        // opens this for view type 0, so this cast only sees record rows. The presenter reports
        // through showDeleteLoading, showDeleteSuccess or showDeleteError.
        BackupRecordBean record = (BackupRecordBean) adapter.getItem(position).getWrapped();
        presenter.deleteBackupRecord(record.device, record.version);
    }

    /**
     * Removes the header row too; the reload after a delete adds it back in showBackupRecords.
     */
    private void clearRecords() {
        items.clear();
        adapter.setItems(new ArrayList());
    }

    /**
     * Reached when the server record belongs to this device. isCheckCoverBackup is true on the
     * manual path and false on the switch path.
     */
    private void showCoverDialog(final String restoreDeviceId, final int version, final String type, final String deviceName, final long updateTime, final boolean isCheckCoverBackup) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(getString(R.string.cover_backup_tip)).setPositiveButton(getString(R.string.continue_to_backup), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is inverted here. The switch path passes true, so a failed network or
                // lock check unchecks the switch; the manual path passes false, with no callback.
                // The switch path also enables automatic backup with TYPE_UNSET.
                checkAndStartBackup(!isCheckCoverBackup);
                if (!isCheckCoverBackup) {
                    AlarmSettingsManager.getInstance().setAutoBackupEnabled(true, AlarmSettingsManager.AlarmUpdateType.TYPE_UNSET);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.restore_exist_data), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startRestore(restoreDeviceId, version, type, deviceName, updateTime, true);
                // Restoring from the switch path still enables automatic backup, here with
                // TYPE_SHORT_DELAY.
                if (!isCheckCoverBackup) {
                    AlarmSettingsManager.getInstance().setAutoBackupEnabled(true, AlarmSettingsManager.AlarmUpdateType.TYPE_SHORT_DELAY);
                }
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling on the switch path turns the switch back off; the manual path leaves
                // it alone.
                if (!isCheckCoverBackup) {
                    backupSwitch.setChecked(false);
                }
            }
        });
        builder.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SystemBarUtils.hideNavigationBar(getWindow(), isBackupMode);
            }
        });
        builder.show();
    }

    /**
     * Shown when the server returns no usable record. It can't be cancelled, so OK is the only way
     * out. On the manual path, OK runs the backup checks. On the switch path, OK sets the
     * launcher-backup preference and enables automatic backup from the last backup time.
     */
    private void showLimitDialog(final boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(getString(R.string.desktopBackupLimit))
                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (force) {
                            checkAndStartBackup(false);
                        } else {
                            BackupPrefs.setLauncherBackup(DesktopHomeActivity.this, true);
                            AlarmSettingsManager.getInstance().setAutoBackupEnabled(true, AlarmSettingsManager.AlarmUpdateType.TYPE_LAST_BACKUP_BASED);
                        }
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    private void showErrorDialog(final ActivityCallback activityCallback, String errorMsg) {
        String msg;
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (activityCallback != null) {
                    activityCallback.onConfirm();
                }
            }
        };
        OnCancelListener onCancelListener = new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (activityCallback != null) {
                    activityCallback.onCancel();
                }
            }
        };
        // A null or empty message falls back to the generic load-error string. The confirm calls
        // onConfirm and cancelling calls onCancel.
        if (TextUtils.isEmpty(errorMsg)) {
            msg = getString(R.string.loadRestoreDataError);
        } else {
            msg = errorMsg;
        }
        DialogHelper.createConfirmDialog(this,
                msg,
                onClickListener,
                onCancelListener,
                new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SystemBarUtils.hideNavigationBar(getWindow(), isBackupMode);
                    }
                });
    }

    @Override
    public void onNetChange(boolean connected) {
        super.onNetChange(connected);
        // Retries only when no records have been shown yet. The load is not forced, so a pending
        // request blocks it.
        if (connected && !recordsLoaded) {
            initPresenter();
            loadBackupRecords(false);
        }
    }

    @Override
    protected boolean isTouchAllowed(float x, float y) {
        // Touches inside the record list return false; all others defer to the base class.
        if (TouchUtils.isPointInView(recyclerView, x, y)) {
            return false;
        }
        return super.isTouchAllowed(x, y);
    }

    /**
     * Here true means a callback that unchecks the switch if the network or lock dialog is
     * dismissed. Only the cover dialog's switch path passes true. Mobile data (0) passes without a
     * prompt because no record callback is given. On success, the preference is set and the
     * presenter checks storage volume, answering through showVolumeLoading, showVolumeExceed or
     * showVolumeExceedError.
     */
    private void checkAndStartBackup(final boolean manual) {
        ActivityCallback activityCallback = null;
        if (manual) {
            activityCallback = new ActivityCallback() {
                @Override
                public void onConfirm() {
                    backupSwitch.setChecked(false);
                }

                @Override
                public void onDeny() {
                    backupSwitch.setChecked(false);
                }

                @Override
                public void onCancel() {
                    backupSwitch.setChecked(false);
                }
            };
        }
        int networkState = checkNetworkForBackup(activityCallback, null);
        boolean restoreNotLock = !checkLocalRestoreLock(activityCallback);
        if (networkState != -1 && restoreNotLock) {
            if (!BackupPrefs.isLauncherBackup(this)) {
                BackupPrefs.setLauncherBackup(this, true);
            }
            presenter.checkVolumeExceed();
        }
    }

    /**
     * CLEAR_TOP removes activities above an existing instance in the task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DesktopHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Holds the activity weakly, so the presenter and event bus don't keep it alive. getActivity
     * returns null once the reference is cleared or the activity is destroyed, and each callback
     * checks this first and returns early.
     */
    private static class PresenterCallback implements HomeContract.HomeView {
        private final WeakReference<DesktopHomeActivity> activityRef;

        public PresenterCallback(DesktopHomeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private DesktopHomeActivity getActivity() {
            if (activityRef == null || activityRef.get() == null || activityRef.get().isDestroyed()) {
                return null;
            }
            return activityRef.get();
        }

        @Override
        public void showListLoading() {
            if (getActivity() == null) {
                return;
            }
            // Reset so a reconnect during this load can still trigger a retry.
            getActivity().recordsLoaded = false;
            getActivity().refreshView.showLoading();
        }

        @Override
        public void showBackupRecords(List<BackupRecordBean> items) {
            if (getActivity() == null) {
                return;
            }
            getActivity().recordsLoaded = true;
            getActivity().refreshView.hideView();
            // The rows are rebuilt from the header space row, so a reload replaces the records.
            getActivity().items.clear();
            getActivity().addHeaderItem();
            for (BackupRecordBean item : items) {
                ViewTypeWrapper holder = new ViewTypeWrapper();
                holder.setWrapped(item);
                getActivity().items.add(holder);
            }
            getActivity().adapter.setItems(getActivity().items);
            // Cleared last, after the rows are in place.
            getActivity().loading = false;
        }

        @Override
        public void showAuthError() {
            if (getActivity() == null) {
                return;
            }
            // An auth failure shows the no-network view and releases the loading guard.
            getActivity().refreshView.showNoNetworkDefault();
            getActivity().loading = false;
        }

        @Override
        public void showEmptyRecords() {
            if (getActivity() == null) {
                return;
            }
            // In backup mode the empty text says there are no records; otherwise it shows the
            // backup tip.
            if (getActivity().isBackupMode) {
                getActivity().refreshView.showNoData(getActivity().getString(R.string.no_record));
            } else {
                getActivity().refreshView.showNoData(getActivity().getString(R.string.backup_tip));
            }
            getActivity().loading = false;
        }

        @Override
        public void showErrorMessage(String errorMsg) {
            if (getActivity() == null) {
                return;
            }
            getActivity().refreshView.showLoadError(errorMsg);
            getActivity().loading = false;
        }

        @Override
        public void openIntent(Intent intent) {
            if (getActivity() == null) {
                return;
            }
            // The result returns to onActivityResult with REQUEST_CODE, which reloads the list on
            // success.
            getActivity().startActivityForResult(intent, REQUEST_CODE);
            getActivity().loading = false;
        }

        @Override
        public void showDeleteLoading() {
            if (getActivity() == null) {
                return;
            }
            // Kept on the activity so the delete success or error callback can dismiss it.
            getActivity().progressDialog = LoadingDialog.show(getActivity(), "", getActivity().getString(R.string.deleting), false);
        }

        @Override
        public LifecycleProvider<ActivityEvent> getLifecycleProvider() {
            if (getActivity() == null) {
                return null;
            }
            // The activity itself serves as the lifecycle provider, or null once it is gone.
            return getActivity();
        }

        @Override
        public void showDeleteSuccess() {
            if (getActivity() == null) {
                return;
            }
            if (getActivity().progressDialog != null && getActivity().progressDialog.isShowing()) {
                getActivity().progressDialog.dismiss();
            }
            // Reloads through the presenter directly, not through loadBackupRecords, so the
            // loading flag is neither checked nor set here.
            getActivity().clearRecords();
            getActivity().presenter.listBackupRecords(getActivity().deviceId, getActivity().romVersion, getActivity().pageSize);
        }

        @Override
        public void showDeleteError() {
            if (getActivity() == null) {
                return;
            }
            if (getActivity().progressDialog != null && getActivity().progressDialog.isShowing()) {
                getActivity().progressDialog.dismiss();
            }
            // On failure the rows stay as they were; only a toast is shown.
            Toast.makeText(getActivity(), R.string.del_backup_record_error_tip, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void showServerBackupInfo(BackupRecordBean record, boolean isCheckCoverBackup) {
            if (getActivity() == null) {
                return;
            }
            // Decision order: an invalid record shows the limit dialog, and a record from this
            // device shows the cover dialog. Otherwise the manual path starts the backup checks,
            // and the switch path sets the preference and enables automatic backup.
            if (getActivity().waitDialog.isDialogShowing()) {
                getActivity().waitDialog.dismissDialog();
            }
            if (!isValidRecord(record)) {
                getActivity().showLimitDialog(isCheckCoverBackup);
            } else if (isSameDevice(record, getActivity().deviceId, getActivity().romVersion)) {
                getActivity().showCoverDialog(record.device, record.version, record.type, record.deviceName, record.updateTime, isCheckCoverBackup);
            } else if (isCheckCoverBackup) {
                getActivity().checkAndStartBackup(false);
            } else {
                BackupPrefs.setLauncherBackup(getActivity(), true);
                AlarmSettingsManager.getInstance().setAutoBackupEnabled(true, AlarmSettingsManager.AlarmUpdateType.TYPE_LAST_BACKUP_BASED);
            }
        }

        private boolean isValidRecord(BackupRecordBean record) {
            return record != null && !TextUtils.isEmpty(record.device);
        }

        /**
         * Example: deviceId "abc" and romVersion "r1" match only a record whose device is
         * "abc_r1". A null deviceId takes part as the text "null".
         */
        private boolean isSameDevice(BackupRecordBean record, String deviceId, String romVersion) {
            return record != null && (deviceId + "_" + romVersion).equals(record.device);
        }

        @Override
        public void showServerBackupError(boolean isCheckCoverBackup, String errorMsg) {
            if (getActivity() == null) {
                return;
            }
            if (getActivity().waitDialog.isDialogShowing()) {
                getActivity().waitDialog.dismissDialog();
            }
            ActivityCallback activityCallback = null;
            // On the switch path, confirming or cancelling the error unchecks the switch; the
            // manual path gets no callback.
            if (!isCheckCoverBackup) {
                activityCallback = new ActivityCallback() {
                    @Override
                    public void onConfirm() {
                        getActivity().backupSwitch.setChecked(false);
                    }

                    @Override
                    public void onDeny() {
                        getActivity().backupSwitch.setChecked(false);
                    }

                    @Override
                    public void onCancel() {
                        getActivity().backupSwitch.setChecked(false);
                    }
                };
            }
            getActivity().showErrorDialog(activityCallback, errorMsg);
        }

        @Override
        public void showServerBackupLoading() {
            if (getActivity() == null) {
                return;
            }
            // Both loading states share the one wait dialog, dismissed by the matching result
            // callback.
            getActivity().waitDialog.showDelayed(getActivity());
        }

        @Override
        public void showVolumeLoading() {
            if (getActivity() == null) {
                return;
            }
            getActivity().waitDialog.showDelayed(getActivity());
        }

        @Override
        public void showVolumeExceed(Boolean exceed) {
            if (getActivity() == null) {
                return;
            }
            if (getActivity().waitDialog.isDialogShowing()) {
                getActivity().waitDialog.dismissDialog();
            }
            // The Boolean is unboxed here. When the volume is exceeded, the user may open storage
            // management, which starts only if some activity can handle the intent. Otherwise
            // backup options open.
            if (exceed) {
                DialogHelper.showTwoButtonDialog(getActivity(),
                        getActivity().getString(R.string.volume_over_tip_text),
                        getActivity().getString(R.string.manage_storage_text),
                        getActivity().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = IntentUtils.createManageVolumeIntent();
                                if (IntentUtils.hasActivity(getActivity().getApplicationContext(), i)) {
                                    getActivity().startActivity(i);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, null, true);
            } else {
                startBackupOption(getActivity());
            }
        }

        private void startBackupOption(final Context context) {
            // A finished successful session is completed before the options screen opens.
            if (BackupSession.getInstance().isEndSuccess()) {
                BackupServiceLauncher.completeBackup();
            }
            BackupOptionActivity.start(context);
        }

        @Override
        public void showVolumeExceedError(String errorMsg) {
            if (getActivity() == null) {
                return;
            }
            if (getActivity().waitDialog.isDialogShowing()) {
                getActivity().waitDialog.dismissDialog();
            }
            DialogHelper.showTwoButtonDialog(getActivity(),
                    getActivity().getString(R.string.get_volume_error_text),
                    getActivity().getString(R.string.retry),
                    getActivity().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry checks the network again with no callbacks. Wi-Fi or mobile data
                    // retries the volume check without a prompt; with no network, the settings
                    // dialog is shown instead.
                    if (getActivity().checkNetworkForBackup(null, null) != -1) {
                        getActivity().presenter.checkVolumeExceed();
                    }
                }
            },
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            },
                    new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SystemBarUtils.hideNavigationBar(getActivity().getWindow(), getActivity().isBackupMode);
                        }
                    }, true);
        }

        public void registerRxBus() {
            com.meizu.rxbus.RxBus.getDefault().register(this);
        }

        public void unregisterRxBus() {
            com.meizu.rxbus.RxBus.getDefault().unregister(this);
        }

        @Subscribe
        public void onBackupStateChanged(BackupEvent event) {
            if (getActivity() == null) {
                return;
            }
            // Only the end of a session, successful or failed, with a dirty session triggers a
            // reload. It is forced so it runs even if a list request is pending.
            if (event.type == BackupEvent.BackupEventType.SESSION_STATE && (event.state == BackupSession.SessionState.END_SUCCESS || event.state == BackupSession.SessionState.END_ERROR) && BackupSession.getInstance().isDirty()) {
                Logger.debug(LOG_TAG, "auto backup success, reload backup record");
                getActivity().loadBackupRecords(true);
            }
        }
    }

    /**
     * The three ways a check or error dialog can end. Every implementation in this class unchecks
     * the auto-backup switch.
     */
    private interface ActivityCallback {
        void onConfirm();

        void onDeny();

        void onCancel();
    }
}
