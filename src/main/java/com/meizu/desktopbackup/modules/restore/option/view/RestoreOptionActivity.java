/*
 * Shows the choice of what to restore from a desktop backup (personal, notify state, assist and
 * apps) and starts the restore once the user confirms. `start` packs the device, version, type,
 * device name and update time into the intent, and `onCreate` reads them back, builds the views
 * and presenter, then asks the presenter to load the launcher data. The presenter answers through
 * the view callbacks: loading and error states hide the option container behind the refresh view,
 * and `showSettingsState` fills each row with a checked box or a no-backup label. Row clicks
 * toggle the selection flags. The start button checks the network, shows a confirm dialog, then
 * hands the flags to the restore process screen and finishes.
 */
package com.meizu.desktopbackup.modules.restore.option.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.cloud.base.activity.BaseActivity;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.network.NetworkUtils;
import com.meizu.cloud.util.ActivityStack;
import com.meizu.cloud.util.SystemBarUtils;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.settings.BackupSettings;
import com.meizu.desktopbackup.helper.ActionBarHelper;
import com.meizu.desktopbackup.helper.DialogHelper;
import com.meizu.desktopbackup.modules.restore.apps.view.RestoreAppsActivity;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.option.presenter.RestoreOptionContract;
import com.meizu.desktopbackup.modules.restore.option.presenter.RestoreOptionPresenter;
import com.meizu.desktopbackup.modules.restore.process.model.apkinfo.ExtraApkInfoRepositoryImpl;
import com.meizu.desktopbackup.modules.restore.process.model.config.RestoreConfigImpl;
import com.meizu.desktopbackup.modules.restore.process.view.RestoreProcessActivity;
import com.meizu.desktopbackup.util.NetworkSettingsHelper;
import com.meizu.desktopbackup.widget.OptionItemView;
import com.meizu.desktopbackup.widget.RefreshView;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import flyme.support.v7.widget.ActionBarOverlayLayout;

/**
 * Serves as the click listener for the option rows and the start button, and as the view side of
 * the restore option contract driven by the presenter.
 */
public class RestoreOptionActivity extends BaseActivity implements View.OnClickListener, RestoreOptionContract.RestoreOptionView {

    private static final String TAG = "RestoreOptionActivity";
    /**
     * Lets onActivityResult recognise the result coming back from the app picker started in
     * onClick.
     */
    private static final int REQUEST_CODE_APPS = 101;

    private RestoreOptionContract.Presenter mPresenter;
    private RelativeLayout mContainerLayout;
    private OptionItemView mPersonalOptionItem;
    private OptionItemView mNotifyStateOptionItem;
    private OptionItemView mAssistOptionItem;
    private OptionItemView mCheckAppsOptionItem;
    private RefreshView mRefreshView;
    private Button mStartBtn;
    private String mDevice;
    private String mDeviceName;
    private long mUpdateTime;
    /**
     * The selection flags stay false until showSettingsState copies in which parts the backup
     * holds; they are later passed to the restore process screen.
     */
    private boolean mPersonalChecked;
    private boolean mNotifyStateChecked;
    private boolean mAssistChecked;
    /**
     * Set only once the presenter has delivered settings, so the restore process screen can tell
     * whether this data was loaded.
     */
    private boolean mDataLoaded;

    public static final String DEVICE = "device";
    public static final String VERSION = "version";
    public static final String TYPE = "type";
    public static final String DEVICE_NAME = "device_name";
    public static final String UPDATE_TIME = "update_time";
    /**
     * Holds -1 when the version extra is absent, which is the default readIntentExtras passes.
     */
    private int mVersion;
    private String mType;

    /**
     * Uses a plain startActivity with no result; the keys used here are the same ones
     * readIntentExtras reads back.
     */
    public static void start(Context context, String device, int version, String type, String deviceName, long updateTime) {
        Intent intent = new Intent(context, RestoreOptionActivity.class);
        intent.putExtra(DEVICE, device);
        intent.putExtra(VERSION, version);
        intent.putExtra(TYPE, type);
        intent.putExtra(DEVICE_NAME, deviceName);
        intent.putExtra(UPDATE_TIME, updateTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_option);
        ActivityStack.getInstance().addActivity(this);
        // Order matters: the extras must be read before the action bar takes mDeviceName as its
        // title, views must exist before presenter callbacks touch them, and mPresenter must be
        // set before loadBackupInfo uses it.
        readIntentExtras();
        initActionBar();
        initViews();
        initPresenter();
        loadBackupInfo();
        // Any exception while fetching or casting the overlay layout is only logged, and the
        // screen carries on without full-window content.
        try {
            // Let the content extend underneath the action bar
            ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout) getSupportActionBar().getOverlayLayout();
            actionBarOverlayLayout.setFullWindowContent(true);
        } catch (Exception e) {
            Logger.info(TAG, "[onCreate] error = " + e.getMessage());
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        mDevice = intent.getStringExtra(DEVICE);
        mVersion = intent.getIntExtra(VERSION, -1);
        mType = intent.getStringExtra(TYPE);
        mDeviceName = intent.getStringExtra(DEVICE_NAME);
        // A missing update time becomes 0, and showRestoreDialog then leaves out the detail
        // message.
        mUpdateTime = intent.getLongExtra(UPDATE_TIME, 0);
    }

    private void loadBackupInfo() {
        // Called from onCreate and from both retry listeners, so each retry repeats the same load
        // with the same device, version and type.
        mPresenter.loadLauncherData(mDevice, mVersion, mType);
    }

    private void initActionBar() {
        ActionBarHelper.newBuilder(this).setTitle(mDeviceName).apply();
    }

    private void initPresenter() {
        // The presenter gets this activity as its view plus a restore config and an extra APK info
        // repository; it reports back through the show methods below.
        mPresenter = new RestoreOptionPresenter(this, new RestoreConfigImpl(), new ExtraApkInfoRepositoryImpl());
    }

    private void initViews() {
        mRefreshView = (RefreshView) findViewById(R.id.restore_option_refresh_view);
        // The first retry listener reloads at once, and the second opens network settings first
        // when there is no connection, reloading only when one exists.
        mRefreshView.setRetryListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBackupInfo();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkConnected(RestoreOptionActivity.this)) {
                    NetworkSettingsHelper.openNetworkSettings(RestoreOptionActivity.this, BackupApplication.isInitialized());
                } else {
                    loadBackupInfo();
                }
            }
        });
        mContainerLayout = (RelativeLayout) findViewById(R.id.restore_option_container);
        mPersonalOptionItem = (OptionItemView) findViewById(R.id.personal_option_item_view);
        mNotifyStateOptionItem = (OptionItemView) findViewById(R.id.notify_state_option_item_view);
        mAssistOptionItem = (OptionItemView) findViewById(R.id.assist_option_item_view);
        mCheckAppsOptionItem = (OptionItemView) findViewById(R.id.check_apps_option_item_view);

        // The arrow is added here once, and showSettingsState later finds it with
        // getStateView(ImageView.class) to show or hide it, so this must run before any settings
        // arrive.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.mz_arrow_next_right_normal);
        mCheckAppsOptionItem.addStateView(imageView);

        mStartBtn = (Button) findViewById(R.id.bottom_center_btn);
        mStartBtn.setText(R.string.start_restore);
        mStartBtn.setOnClickListener(this);
        // When the application is not initialized, the root layout is made to fit system windows
        // and given full-size params with zero margins.
        if (!BackupApplication.isInitialized()) {
            FrameLayout layout = (FrameLayout) findViewById(R.id.activity_backup_option);
            layout.setFitsSystemWindows(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(params);
        }
    }

    /**
     * The positive button opens network settings; cancel and the negative button do nothing beyond
     * closing the dialog.
     */
    private void showNetworkDialog() {
        DialogHelper.showThreeButtonDialog(
            this,
            getString(R.string.backup_while_wlan_open),
            null,
            getString(R.string.network_settings),
            getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    NetworkSettingsHelper.openNetworkSettings(RestoreOptionActivity.this, BackupApplication.isInitialized());
                }
            },
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            },
            new DialogInterface.OnDismissListener() {
                // Hides the navigation bar again each time the dialog closes, whichever button
                // closed it.
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    SystemBarUtils.hideNavigationBar(getWindow(), BackupApplication.isInitialized());
                }
            },
            R.drawable.mz_ic_popup_caution
        );
    }

    /**
     * The box starts checked, which matches the flag copied in as true for a present part; it is
     * neither clickable nor focusable, so only the row's click in onClick toggles it and keeps the
     * flag in step.
     */
    private CheckBox createCheckBox() {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setChecked(true);
        checkBox.setBackground(getResources().getDrawable(R.drawable.check_box_bg));
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
        return checkBox;
    }

    private void showRestoreDialog() {
        // The detail message is built only when both the device name and a positive update time
        // are known; with an update time of 0 the dialog shows just its title.
        String message = null;
        if (mDeviceName != null && mUpdateTime > 0) {
            message = String.format(getString(R.string.backupFrom), mDeviceName);
            message = message + "\n" + String.format(getString(R.string.backup_time), com.meizu.common.util.TimeUtils.formatTime(this, mUpdateTime, 5));
        }
        DialogHelper.showThreeButtonDialog(
            this,
            getString(R.string.ifRestoreDesktopData),
            message,
            getString(R.string.restore),
            getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The network is checked again when the user confirms, since it may have
                    // dropped while the dialog was open; if it is still there, the restore screen
                    // starts and this one finishes, so Back does not return to these options.
                    if (NetworkUtils.isNetworkConnected(RestoreOptionActivity.this)) {
                        RestoreProcessActivity.startRestoreProcess(RestoreOptionActivity.this,
                            mPersonalChecked, mNotifyStateChecked, mAssistChecked, mDataLoaded);
                        RestoreOptionActivity.this.finish();
                    } else {
                        showNetworkDialog();
                    }
                }
            },
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            },
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Hides the navigation bar again each time this dialog closes, whichever
                    // button closed it.
                    SystemBarUtils.hideNavigationBar(getWindow(), BackupApplication.isInitialized());
                }
            },
            R.drawable.mz_ic_popup_caution
        );
    }

    @Override
    protected void onDestroy() {
        // Removes the entry that onCreate added to the activity stack.
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the app picker request updates the subtitle, and any other result
        // leaves it as it was; a returned size of 0 uses the zero-count tip, while for example a
        // size of 4 goes into the count tip.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_APPS) {
            if (data != null) {
                int size = data.getIntExtra(RestoreAppsActivity.SELECTED_RESTORE_ENTRY_SIZE_KEY, 0);
                if (size == 0) {
                    mCheckAppsOptionItem.setSubTitleText(getString(R.string.select_restore_app_count_0_tip));
                } else {
                    mCheckAppsOptionItem.setSubTitleText(getString(R.string.select_restore_app_count_tip, size));
                }
            }
        }
    }

    @Override
    public LifecycleProvider<ActivityEvent> getLifecycleProvider() {
        // The activity itself is the lifecycle provider the contract asks for.
        return this;
    }

    @Override
    public void showLoading() {
        // Each state method hides the option container so that only the refresh view's loading,
        // no-network or error state shows.
        mContainerLayout.setVisibility(View.GONE);
        mRefreshView.showLoadingRes(R.string.restore_download_launcher_data);
    }

    @Override
    public void showNetworkError() {
        mContainerLayout.setVisibility(View.GONE);
        mRefreshView.showNoNetworkDefault();
    }

    @Override
    public void showLoadError() {
        mContainerLayout.setVisibility(View.GONE);
        mRefreshView.showLoadError(getString(R.string.download_launcher_data_error));
    }

    @Override
    public void showSettingsState(boolean personalBackup, boolean notifyBackup, boolean assistBackup, int appCount) {
        // Hides the refresh view, shows the options and seeds the flags from what the backup
        // holds, so a present part starts selected to match its checked box.
        mRefreshView.hideView();
        mContainerLayout.setVisibility(View.VISIBLE);
        mPersonalChecked = personalBackup;
        mNotifyStateChecked = notifyBackup;
        mAssistChecked = assistBackup;
        mDataLoaded = true;
        // The personal option is hidden entirely when the settings do not allow it
        if (!BackupSettings.getInstance(getApplicationContext()).isPersonalOptionSupported()) {
            mPersonalOptionItem.setVisibility(View.GONE);
            // Forced false so the restore process never receives the personal part when the
            // settings do not support it, even if the backup has it.
            mPersonalChecked = false;
        } else if (personalBackup) {
            CheckBox checkBox = createCheckBox();
            mPersonalOptionItem.addStateView(checkBox);
            mPersonalOptionItem.setBackgroundResource(R.drawable.mz_list_selector_background);
            mPersonalOptionItem.setOnClickListener(this);
        } else {
            TextView textView = new TextView(this);
            textView.setText(R.string.no_backup);
            mPersonalOptionItem.addStateView(textView);
            mPersonalOptionItem.setBackground(null);
            mPersonalOptionItem.setOnClickListener(null);
        }
        if (notifyBackup) {
            CheckBox checkBox = createCheckBox();
            mNotifyStateOptionItem.addStateView(checkBox);
            mNotifyStateOptionItem.setBackgroundResource(R.drawable.mz_list_selector_background);
            mNotifyStateOptionItem.setOnClickListener(this);
        } else {
            TextView textView = new TextView(this);
            textView.setText(R.string.no_backup);
            mNotifyStateOptionItem.addStateView(textView);
            mNotifyStateOptionItem.setBackground(null);
            mNotifyStateOptionItem.setOnClickListener(null);
        }
        if (assistBackup) {
            CheckBox checkBox = createCheckBox();
            mAssistOptionItem.addStateView(checkBox);
            mAssistOptionItem.setBackgroundResource(R.drawable.mz_list_selector_background);
            mAssistOptionItem.setOnClickListener(this);
        } else {
            TextView textView = new TextView(this);
            textView.setText(R.string.no_backup);
            mAssistOptionItem.addStateView(textView);
            mAssistOptionItem.setOnClickListener(null);
            mAssistOptionItem.setBackground(null);
        }
        // With no apps, the arrow is hidden and the row is not clickable; otherwise the count, for
        // example 3, goes into the tip and the row opens the picker.
        if (appCount == 0) {
            mCheckAppsOptionItem.setSubTitleText(getString(R.string.select_restore_app_count_1_tip));
            mCheckAppsOptionItem.getStateView(ImageView.class).setVisibility(View.GONE);
            mCheckAppsOptionItem.setBackground(null);
            mCheckAppsOptionItem.setOnClickListener(null);
        } else {
            mCheckAppsOptionItem.setSubTitleText(getString(R.string.select_restore_app_count_tip, appCount));
            mCheckAppsOptionItem.getStateView(ImageView.class).setVisibility(View.VISIBLE);
            mCheckAppsOptionItem.setBackgroundResource(R.drawable.mz_list_selector_background);
            mCheckAppsOptionItem.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The option rows reach this switch only when showSettingsState gave them this listener,
        // which happens only when they hold a checkbox, so getStateView(CheckBox.class) finds the
        // box added there.
        switch (view.getId()) {
            case R.id.personal_option_item_view:
                CheckBox personalCheckBox = mPersonalOptionItem.getStateView(CheckBox.class);
                personalCheckBox.toggle();
                // The flag is read back from the box after toggling, so the two cannot drift
                // apart.
                mPersonalChecked = personalCheckBox.isChecked();
                break;
            case R.id.notify_state_option_item_view:
                CheckBox notifyStateCheckBox = mNotifyStateOptionItem.getStateView(CheckBox.class);
                notifyStateCheckBox.toggle();
                mNotifyStateChecked = notifyStateCheckBox.isChecked();
                break;
            case R.id.assist_option_item_view:
                CheckBox assistCheckBox = mAssistOptionItem.getStateView(CheckBox.class);
                assistCheckBox.toggle();
                mAssistChecked = assistCheckBox.isChecked();
                break;
            case R.id.check_apps_option_item_view:
                // The picker opens only when the restore session holds at least one entry.
                if (RestoreSession.getInstance().getEntries().size() != 0) {
                    RestoreAppsActivity.start(this, REQUEST_CODE_APPS);
                }
                break;
            case R.id.bottom_center_btn:
                // The network is checked before the confirm dialog opens; without a connection the
                // network dialog is shown instead.
                if (NetworkUtils.isNetworkConnected(this)) {
                    showRestoreDialog();
                } else {
                    showNetworkDialog();
                }
                break;
        }
    }
}
