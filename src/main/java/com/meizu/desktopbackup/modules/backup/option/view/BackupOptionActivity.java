/*
 * Runs the backup-options screen, where the user toggles what to include, waits for an app check
 * to finish and then starts the backup. onCreate clears the session's dirty flag, builds the rows
 * and bottom button, creates the presenter, loads the saved options, registers a network listener
 * and finally starts the app check. The presenter reports back through showLoading, showProgress,
 * showCheckCounts and showError. Those callbacks set the checkingInProgress, checkSucceeded and
 * hasSelectedApps flags that decide what clicks on the app row and the bottom button do. The
 * setButtonsEnabled callback launches the backup service and the process screen, then closes this
 * one.
 */
package com.meizu.desktopbackup.modules.backup.option.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meizu.cloud.base.activity.BaseActivity;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.network.NetworkObserver;
import com.meizu.cloud.network.NetworkUtils;
import com.meizu.cloud.util.ActivityStack;
import com.meizu.common.util.DrawableUtils;
import com.meizu.common.widget.CircularProgressButton;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.compontent.BackupServiceLauncher;
import com.meizu.desktopbackup.helper.ActionBarHelper;
import com.meizu.desktopbackup.helper.DialogHelper;
import com.meizu.desktopbackup.modules.backup.apps.view.BackupAppsActivity;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.option.presenter.BackupOptionContract;
import com.meizu.desktopbackup.modules.backup.option.presenter.BackupOptionPresenter;
import com.meizu.desktopbackup.modules.backup.process.model.apkinfo.CheckApkRequesterImpl;
import com.meizu.desktopbackup.modules.backup.process.view.BackupProcessActivity;
import com.meizu.desktopbackup.modules.home.model.RecordCallback;
import com.meizu.desktopbackup.settings.BackupSettings;
import com.meizu.desktopbackup.util.NetworkSettingsHelper;
import com.meizu.desktopbackup.util.NightModeUtils;
import com.meizu.desktopbackup.widget.OptionItemView;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

/**
 * Acts as the contract's view for the presenter and as the listener for network changes, and
 * supplies itself as the lifecycle provider.
 */
public class BackupOptionActivity extends BaseActivity implements View.OnClickListener, BackupOptionContract.BackupOptionView,
        NetworkObserver.NetworkStateListener {
    private final static String TAG = "BackupOptionActivity";
    /**
     * Used both when launching the app list and when matching its result in onActivityResult.
     */
    private static final int REQUEST_CODE_APPS = 100;

    private BackupOptionContract.Presenter presenter;
    private OptionItemView personalOptionItem; //个人信息
    private OptionItemView notifyStateOptionItem; //通知栏状态显示
    private OptionItemView assistOptionItem; //助手
    private OptionItemView checkAppsOptionItem; //检查应用
    private Button bottomCenterButton;
    private NetworkObserver networkObserver;

    /**
     * True from showLoading until showCheckCounts or showError. While it is set, taps on the app
     * row and the bottom button are ignored.
     */
    private boolean checkingInProgress;
    /**
     * False before the first check finishes and after showError. In that state a tap on the app
     * row reruns the check instead of opening the app list.
     */
    private boolean checkSucceeded;

    /**
     * Set only in showCheckCounts when some apps are selected or over the size limit. It gates
     * opening the app list after a successful check.
     */
    private boolean hasSelectedApps = false;
    /**
     * Set when Wi-Fi drops while this screen is open. From then on, starting over mobile data
     * first asks for confirmation. Nothing here clears it again.
     */
    private boolean pausedOnWifiLoss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_option);
        // Registered in the shared activity stack here and removed in onDestroy.
        ActivityStack.getInstance().addActivity(this);

        // Views are built before the presenter is created and before options load or the check
        // starts. The presenter's callbacks write straight into checkAppsOptionItem and
        // bottomCenterButton.
        resetBackupSession();
        initActionBar();
        initViews();
        createPresenter();
        loadOptions();

        initNetworkObserver();

        // Started last, so showLoading finds the bottom button and app row already in place.
        startBackupCheck();
    }

    private void initNetworkObserver() {
        networkObserver = NetworkObserver.create(this);
        networkObserver.setCallback(this);
    }

    private void releaseNetworkObserver() {
        // Stopped in onDestroy, pairing with the create in initNetworkObserver.
        networkObserver.stop();
    }

    private void resetBackupSession() {
        // Clears the shared session's dirty flag every time this screen is created.
        BackupSession.getInstance().setDirty(false);
    }

    private void loadOptions() {
        presenter.loadOptions(getApplicationContext());
    }

    private void initActionBar() {
        ActionBarHelper.newBuilder(this)
                .setTitle(getString(R.string.backup_option_label))
                .build();
    }

    private void startBackupCheck() {
        presenter.startBackupCheck();
    }

    private void createPresenter() {
        presenter = new BackupOptionPresenter(this, new CheckApkRequesterImpl());
    }

    private void initViews() {
        personalOptionItem = (OptionItemView) findViewById(R.id.personal_option_item_view);
        CheckBox checkBox = createCheckBox();
        personalOptionItem.addRightView(checkBox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        personalOptionItem.setOnClickListener(this);
        // The row is hidden when backup settings are disabled, but it keeps its listener and its
        // checked box.
        if (! BackupSettings.getInstance(getApplicationContext()).isEnabled()) {
            personalOptionItem.setVisibility(View.GONE);
        }

        notifyStateOptionItem = (OptionItemView) findViewById(R.id.notify_state_option_item_view);
        CheckBox notifyCheckBox = createCheckBox();
        notifyStateOptionItem.addRightView(notifyCheckBox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        notifyStateOptionItem.setOnClickListener(this);

        assistOptionItem = (OptionItemView) findViewById(R.id.assist_option_item_view);
        CheckBox assistCheckBox = createCheckBox();
        assistOptionItem.addRightView(assistCheckBox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        assistOptionItem.setOnClickListener(this);

        checkAppsOptionItem = (OptionItemView) findViewById(R.id.check_apps_option_item_view);
        ImageView imageView = new ImageView(this);
        checkAppsOptionItem.addRightView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spinner is inflated with no parent and appended as a second right view beside the
        // arrow ImageView. showRightView picks which one is visible by class, so FrameLayout means
        // "checking" and ImageView means "done or failed".
        FrameLayout loadingViewContainer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.loading_view, null);
        CircularProgressButton progressBar = (CircularProgressButton) loadingViewContainer.findViewById(R.id.loadingView);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminateProgressMode(true);
        progressBar.setState(CircularProgressButton.State.PROGRESS, false, false);
        progressBar.setShowCenterIcon(true);
        checkAppsOptionItem.appendRightView(loadingViewContainer);
        checkAppsOptionItem.showRightView(FrameLayout.class);
        // While a check is running, the tap does nothing. After a failure it reruns the check.
        // After a success it opens the app list, but only when hasSelectedApps is true.
        checkAppsOptionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkingInProgress) {
                    if (!checkSucceeded) {
                        startBackupCheck();
                    } else if (hasSelectedApps){
                        BackupAppsActivity.launch(BackupOptionActivity.this, REQUEST_CODE_APPS);
                    }
                }
            }
        });

        bottomCenterButton = (Button) findViewById(R.id.bottom_center_btn);
        // The tap is ignored while checking. On Wi-Fi it goes straight to the presenter. On mobile
        // data it does the same unless Wi-Fi was lost earlier, in which case the user must confirm
        // first. With no network at all, it offers the network settings.
        bottomCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkingInProgress) {
                    if (NetworkUtils.isWifiConnected(BackupOptionActivity.this)) {
                        presenter.updateButtons();
                    } else if (NetworkUtils.isMobileConnected(BackupOptionActivity.this)) {
                        if (!pausedOnWifiLoss) {
                            presenter.updateButtons();
                        } else {
                            showMobileNetworkDialog(new RecordCallback() {
                                @Override
                                public void onSuccess() {
                                    presenter.updateButtons();
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        }
                    } else {
                        showNetworkSettingsDialog();
                    }
                }
            }
        });
    }

    /**
     * Boxes start checked and are neither focusable nor clickable. The row's click in onClick
     * toggles them, so each tap flips the state exactly once.
     */
    private CheckBox createCheckBox() {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setChecked(true);
        checkBox.setBackground(getResources().getDrawable(R.drawable.check_box_bg));
        checkBox.setFocusable(false);
        checkBox.setClickable(false);

        return checkBox;
    }

    /**
     * Only the settings button does anything; the cancel button and dismissal leave the screen
     * unchanged.
     */
    private void showNetworkSettingsDialog() {
        DialogHelper.showThreeButtonDialog(this,
                getString(R.string.backup_while_wlan_open),
                null,
                getString(R.string.network_settings),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetworkSettingsHelper.openNetworkSettings(BackupOptionActivity.this);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                },
                null,
                R.drawable.mz_ic_popup_caution
        );
    }

    /**
     * Continue maps to onSuccess. Both the cancel button and dismissing the dialog map to
     * onFailure, so the caller sees a single outcome either way.
     */
    private void showMobileNetworkDialog(final RecordCallback callback) {
        DialogHelper.showThreeButtonDialog(this,
                getString(R.string.backup_with_mobile_networks),
                null,
                getString(R.string.continue_to_backup),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSuccess();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFailure();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onFailure();
                    }
                },
                null,
                R.drawable.mz_ic_popup_caution
        );
    }

    @Override
    protected void onDestroy() {
        // The check is cancelled before teardown so the presenter does not call back into a
        // destroyed screen.
        ActivityStack.getInstance().removeActivity(this);
        presenter.cancelCheck();
        releaseNetworkObserver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only to a successful return from the app list that carries data. Missing counts
        // default to 0, so an empty extras bundle yields total 0 and the "no apps" text.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_APPS && data != null) {
            int totalSize = data.getIntExtra("total_backup_entry_size", 0);
            int selectedSize = data.getIntExtra("selected_backup_entry_size", 0);
            int ignoredSize = data.getIntExtra("ignored_backup_entry_size", 0);
            int overVolumeSize = data.getIntExtra("over_volume_backup_entry_size", 0);
            checkAppsOptionItem.setSubTitleText(buildCheckResultText(totalSize, selectedSize, ignoredSize, overVolumeSize));
        }
    }

    @Override
    public void showLoading() {
        // The list selector is removed so the row gives no press feedback while it is busy.
        checkAppsOptionItem.setBackground(null);
        checkingInProgress = true;
        setBottomButton(R.string.checking_text, R.color.mz_titlebar_tab_divide_color, R.color.mz_text_disable, false);
        // Applied after setBottomButton so the night-mode color overrides the disabled color it
        // just set.
        if (NightModeUtils.isNightModeOn(this)) {
            bottomCenterButton.setBackground(DrawableUtils.createColorDrawable(getApplicationContext(), getResources().getColor(R.color.bottom_night_mode_color)));
        }
        checkAppsOptionItem.showRightView(FrameLayout.class);
        checkAppsOptionItem.setSubTitleText(getString(R.string.option_check_app_tip_sub_title));
    }

    @Override
    public void showCheckCounts(int totalSize, int ignoredSize, int selectedSize, int overVolumeSize) {
        // The press selector comes back because the row is tappable again.
        checkAppsOptionItem.setBackgroundResource(R.drawable.mz_list_selector_background);
        checkingInProgress = false;
        checkSucceeded = true;

        setBottomButton(R.string.start_text, R.color.mz_theme_color_blue, R.color.white, true);

        checkAppsOptionItem.showRightView(ImageView.class);
        checkAppsOptionItem.getRightView(ImageView.class).setImageResource(R.drawable.mz_arrow_next_right_normal);
        // This callback's parameters run total, ignored, selected, overVolume, while
        // buildCheckResultText takes total, available, ignored, overVolume. The values are placed
        // to match each name.
        checkAppsOptionItem.setSubTitleText(buildCheckResultText(totalSize, selectedSize, ignoredSize, overVolumeSize));

        // For example, selected 0 and overVolume 2 still sets the flag, so the app list can be
        // opened to review the oversized apps.
        if (selectedSize > 0
                || overVolumeSize > 0) {
            hasSelectedApps = true;
        }
    }

    @Override
    public void showError() {
        checkAppsOptionItem.setBackgroundResource(R.drawable.mz_list_selector_background);
        checkingInProgress = false;
        checkSucceeded = false;

        setBottomButton(R.string.start_text, R.color.mz_theme_color_blue, R.color.white, true);

        checkAppsOptionItem.showRightView(ImageView.class);
        // The failure icon, together with checkSucceeded being false, makes the next tap on the
        // row rerun the check.
        checkAppsOptionItem.getRightView(ImageView.class).setImageResource(R.drawable.list_ic_myflyme_fail);
        checkAppsOptionItem.setSubTitleText(getString(R.string.check_app_error_tip));
    }

    @Override
    public void setButtonsEnabled(boolean hasApps, boolean hasSelected) {
        // Apps exist but none is selected, so the user is asked to confirm. On OK, the network is
        // checked again before starting, because it may have dropped while the dialog was open.
        // Every other combination starts straight away.
        if (hasApps && !hasSelected) {
            DialogHelper.createOkCancelDialog(this, getString(R.string.no_selected_backup_apps_tip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!NetworkUtils.isNetworkAvailable(BackupOptionActivity.this)) {
                        showNetworkSettingsDialog();
                    } else {
                        startBackupProcess();
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, null);
        } else {
            startBackupProcess();
        }
    }

    @Override
    public void showProgress(BackupAppInfo backupAppInfo, int progress, int size) {
        // The format receives size first and progress second.
        checkAppsOptionItem.setSubTitleText(getString(R.string.check_spec_app, size, progress));
    }

    private void startBackupProcess() {
        // The backup service starts, then the progress screen opens. This screen finishes so Back
        // does not return to a check that has already ended.
        BackupServiceLauncher.startBackup(false);
        BackupProcessActivity.start(this);
        finish();
    }

    /**
     * Shared by the loading, success and error states. Only the loading state passes clickable
     * false, which blocks taps on top of the checkingInProgress guard.
     */
    private void setBottomButton(@StringRes int text, @ColorRes int bottomColor, @ColorRes int textColor, boolean clickable) {
        bottomCenterButton.setText(text);
        bottomCenterButton.setBackground(DrawableUtils.createColorDrawable(getApplicationContext(), getResources().getColor(bottomColor)));
        bottomCenterButton.setTextColor(getResources().getColor(textColor));
        bottomCenterButton.setClickable(clickable);
    }

    /**
     * Branches are tested in order. For total 5 and overVolume 5 the result is tip 1. For total 5
     * with available 0 and overVolume 0 it is tip 2. For available 3 and overVolume 2 it falls
     * through to tip 5. ignoredSize never changes which text is chosen.
     */
    private String buildCheckResultText(int totalSize, int availableSize, int ignoredSize, int overVolumeSize) {
        if (totalSize == 0) { //没有应用
            return getString(R.string.check_app_result_0_tip);
        } else if (totalSize == overVolumeSize) { //所有应用都超过容量
            return getString(R.string.check_app_result_1_tip);
        } else if (availableSize == 0 && overVolumeSize == 0) { //没有可备份但没有超容量应用
            return getString(R.string.check_app_result_2_tip);
        } else if (availableSize == 0 && overVolumeSize > 0) { //没有可备份但超容量应用
            return getString(R.string.check_app_result_3_tip, overVolumeSize);
        } else if (availableSize > 0 && overVolumeSize == 0) { //有可备份应用
            return getString(R.string.check_app_result_4_tip, availableSize);
        } else {
            return getString(R.string.check_app_result_5_tip, availableSize, overVolumeSize);
        }
    }

    /**
     * Launches this screen from any context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BackupOptionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public LifecycleProvider<ActivityEvent> getLifecycleProvider() {
        // The activity itself is the provider, so the presenter can tie its work to this
        // activity's lifecycle events.
        return this;
    }

    @Override
    public void onWifiStateChanged(boolean isConnected) {
        // Only disconnects are recorded. A later reconnect leaves pausedOnWifiLoss set.
        if (!isConnected) {
            Logger.debug(TAG, "备份时，wifi关了，暂停备份");
            pausedOnWifiLoss = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Each option row flips its own check box, then passes the new state to the presenter
        // under that option's key string.
        switch (v.getId()) {
            case R.id.personal_option_item_view: {
                CheckBox checkBox = personalOptionItem.getRightView(CheckBox.class);
                checkBox.toggle();
                presenter.updateOption("PERSONAL", checkBox.isChecked());
                break;
            }
            case R.id.notify_state_option_item_view: {
                CheckBox checkBox = notifyStateOptionItem.getRightView(CheckBox.class);
                checkBox.toggle();
                presenter.updateOption("NOTIFICATION_STATUS_BAR", checkBox.isChecked());
                break;
            }
            case R.id.assist_option_item_view: {
                CheckBox checkBox = assistOptionItem.getRightView(CheckBox.class);
                checkBox.toggle();
                presenter.updateOption("ASSIST", checkBox.isChecked());
                break;
            }
            // Follows the same rules as the app row's own listener set in initViews.
            case R.id.check_apps_option_item_view: {
                if (!checkingInProgress) {
                    if (!checkSucceeded) {
                        startBackupCheck();
                    } else if (hasSelectedApps){
                        BackupAppsActivity.launch(this, REQUEST_CODE_APPS);
                    }
                }
                break;
            }
        }
    }
}
