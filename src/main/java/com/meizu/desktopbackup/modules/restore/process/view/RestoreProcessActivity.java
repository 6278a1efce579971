/*
 * Shows a running restore and lets the user pause, continue, stop, retry or finish it, while the
 * restore work is requested through BackupServiceLauncher calls. onCreate builds the views and
 * seeds the shared RestoreSession with the chosen options if the session has not started. It then
 * draws the current state, starts or retries the restore, and registers for RxBus events.
 * Session-state events flow into updateForState, which switches between the live app list and the
 * category summary and rewires the bottom buttons; app-entry events rebuild the list and scroll to
 * the next step. BackupApplication.isInitialized() selects a second button set and, in onCreate,
 * an immediate exit with an import broadcast.
 */
package com.meizu.desktopbackup.modules.restore.process.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meizu.cloud.base.activity.BaseActivity;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.SafeLayoutManager;
import com.meizu.cloud.base.recyclerview.adapter.ViewTypeWrapper;
import com.meizu.cloud.image.PauseOnScrollListener;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.network.NetworkUtils;
import com.meizu.cloud.util.ActivityStack;
import com.meizu.cloud.util.SystemBarUtils;
import com.meizu.common.util.DrawableUtils;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.common.list.title.AdapterDecorationFactory;
import com.meizu.desktopbackup.common.list.title.TitleItem;
import com.meizu.desktopbackup.compontent.BackupServiceLauncher;
import com.meizu.desktopbackup.event.RestoreEvent;
import com.meizu.desktopbackup.event.RestoreStalledEvent;
import com.meizu.desktopbackup.event.InstallingAppEvent;
import com.meizu.desktopbackup.helper.ActionBarHelper;
import com.meizu.desktopbackup.helper.DialogHelper;
import com.meizu.desktopbackup.modules.home.model.SpaceItem;
import com.meizu.desktopbackup.modules.home.view.DesktopHomeActivity;
import com.meizu.desktopbackup.modules.home.view.list.SpaceItemFactory;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.process.model.category.RestoreCategory;
import com.meizu.desktopbackup.modules.restore.process.view.item.CategoryViewFactory;
import com.meizu.desktopbackup.modules.restore.process.view.item.OptionItemViewFactory;
import com.meizu.desktopbackup.modules.restore.result.RestoreResultActivity;
import com.meizu.desktopbackup.util.NetworkSettingsHelper;
import com.meizu.desktopbackup.util.TouchUtils;
import com.meizu.desktopbackup.widget.CloudStateView;
import com.meizu.desktopbackup.widget.DelayedDialogHelper;
import com.meizu.rxbus.RxBus;
import com.meizu.rxbus.Subscribe;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.widget.ActionBarOverlayLayout;
import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with RxBus and ActivityStack in onCreate and removed from both in onDestroy;
 * ActivityStack.finishAll is what the back key and the initialized-mode exit use to close the
 * tracked screens.
 */
public class RestoreProcessActivity extends BaseActivity {

    public static final String TAG = "RestoreActivity";
    private static final String LOG_TAG = "RestoreProcessActivity";
    /**
     * Request code passed to RestoreResultActivity; onActivityResult acts only on results with
     * this code and RESULT_OK.
     */
    private static final int REQUEST_CODE = 103;
    private static final String EXTRA_RETRY_RESTORE = "retry_restore";
    /**
     * The four option extras are written by startRestoreProcess and read only while the session
     * has not started; a missing extra counts as false.
     */
    private static final String EXTRA_RESTORE_PERSONAL = "extra_restore_personal";
    private static final String EXTRA_RESTORE_NOTIFICATION_STATUS_BAR = "extra_restore_notification_status_bar";
    private static final String EXTRA_RESTORE_ASSIST = "extra_restore_assist";
    private static final String EXTRA_RESTORE_DESKTOP = "extra_restore_desktop";
    /**
     * Action of the broadcast sent by finishAndSendImportBroadcast when the screen leaves in
     * initialized mode.
     */
    private static final String ACTION_IMPORT_FINISH = "com.meizu.setup.IMPORT_FINISH";
    private CloudStateView cloudStateView;
    private MzRecyclerView appEntriesList;
    private LinearLayoutManager appLayoutManager;
    private MultiTypeAdapter<ViewTypeWrapper> appAdapter;
    private MzRecyclerView categoryList;
    private MultiTypeAdapter<RestoreCategory> categoryAdapter;
    private Button bottomCenterButton;
    private Button bottomLeftButton;
    private Button bottomRightButton;
    private Button bottomRetryButton;
    private Button bottomNextButton;
    private View bottomButtonContainer;
    private View arrowBottomBar;
    /**
     * True from onResume until a navigation to one of this app's own screens; onPause shows the
     * restore notification only while it is set, so going to the result screen, home or the import
     * exit skips the notification.
     */
    private boolean resumed;
    /**
     * The same object is handed to the scroll listener and to the option item factory, so both
     * work against one image-loading tag.
     */
    private Object imageTag = new Object();
    /**
     * Set while the no-volume dialog is open so repeated stalled events do not stack dialogs; the
     * positive button, negative button and cancel each clear it.
     */
    private boolean cleanDialogShowing;
    /**
     * Session singleton through which every state query, entry list and pending-option write in
     * this screen goes.
     */
    private RestoreSession restoreManager = RestoreSession.getInstance();
    /**
     * Wait dialog shown before pause and stop requests; updateForState dismisses it when a PAUSE,
     * END_SUCCESS, END_ERROR or STOPPED state arrives.
     */
    private DelayedDialogHelper exitHelper;
    /**
     * Holds only the stop-confirmation dialog from showCancelDialog, so both end states can close
     * it if it is still open.
     */
    private AlertDialog alertDialog;
    /**
     * Used by the complete or next button in the error layout: instead of quitting at once, it
     * asks the user to confirm leaving with failed items.
     */
    private View.OnClickListener launcherErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showErrorTip(getString(R.string.restore_launcher_error_tip));
        }
    };
    /**
     * Retry needs Wi-Fi; without it the settings prompt is shown and nothing is requeued. With
     * Wi-Fi, failed entries are put back into the session before retryRestore is requested.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isWifiConnected(RestoreProcessActivity.this)) {
                showWifiTip();
            } else {
                restoreManager.requeueFailed();
                BackupServiceLauncher.retryRestore();
            }
        }
    };
    /**
     * Center button of the success layout; if the session still reports finished-with-error, the
     * user must confirm first, otherwise the session is completed and home is opened.
     */
    private View.OnClickListener centerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (restoreManager.isFinishedWithError()) {
                showErrorTip(getString(R.string.restore_error_tip));
            } else {
                quitRestore();
            }
        }
    };
    private View.OnClickListener stopRestoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCancelDialog();
        }
    };
    /**
     * The wait dialog is shown before the pause request and stays up until a PAUSE or end state
     * reaches updateForState.
     */
    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitHelper.showDelayed(RestoreProcessActivity.this);
            BackupServiceLauncher.pauseRestore();
        }
    };
    /**
     * Continuing, like retrying, is refused without Wi-Fi and replaced by the settings prompt.
     */
    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isWifiConnected(RestoreProcessActivity.this)) {
                showWifiTip();
            } else {
                BackupServiceLauncher.continueRestore();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);
        ActionBarHelper.newBuilder(this).setHomeAsUpEnabled(false).apply();
        // Views must exist before applyRestoreState, which writes to them through updateForState.
        initViews();

        // The chosen options are stored on the session before the start or retry request below is
        // made.
        readIntentOptions();
        applyRestoreState();

        boolean retryRestore = getIntent().getBooleanExtra(EXTRA_RETRY_RESTORE, false);
        Logger.debug(LOG_TAG, "go to restore, is retry: " + retryRestore);

        //if retryRestore is true, retry the error restore, else do the restore task
        if (retryRestore) {
            BackupServiceLauncher.retryRestore();
        } else {
            BackupServiceLauncher.startRestore();
        }
        // Registration follows the initial draw from the session; later changes arrive as
        // RestoreEvent, InstallingAppEvent and RestoreStalledEvent.
        RxBus.getDefault().register(this);

        ActivityStack.getInstance().addActivity(this);
        Logger.verbose(LOG_TAG, "config change test onCreate");
        try {
            // The action bar or its overlay layout may be absent or of another type; any exception
            // is only logged so the screen still opens.
            ActionBarOverlayLayout overlayLayout = (ActionBarOverlayLayout) this.getSupportActionBar().getOverlayLayout();
            overlayLayout.setFullWindowContent(true);
        } catch (Exception e) {
            Logger.info(LOG_TAG, "[onCreate] error = " + e.getMessage());
        }

        // In this mode the restore has already been started above, and the screen is left right
        // away: a toast, MODE_FULL on the session, then the import broadcast and finishing of every
        // tracked activity.
        if (BackupApplication.isInitialized()) {
            Toast.makeText(this, R.string.data_started_restore, Toast.LENGTH_SHORT).show();
            RestoreSession.getInstance().setMode(RestoreSession.MODE_FULL);
            finishAndSendImportBroadcast();
        }
    }

    private void applyRestoreState() {
        // Third argument false draws an END_ERROR state as not cancelled; fourth argument true
        // makes RESTORING and PAUSE rebuild the app list on first display.
        updateForState(restoreManager.getState(), restoreManager.getMessage(), false, true);
    }

    private void readIntentOptions() {
        // Skipped once the session has started, so reopening the screen mid-restore keeps the
        // existing pending entries instead of replacing them from this intent's extras.
        if (!restoreManager.isStarted()) {
            Intent intent = getIntent();
            setRestoreOptions(intent.getBooleanExtra(EXTRA_RESTORE_PERSONAL, false),
                    intent.getBooleanExtra(EXTRA_RESTORE_NOTIFICATION_STATUS_BAR, false),
                    intent.getBooleanExtra(EXTRA_RESTORE_ASSIST, false),
                    intent.getBooleanExtra(EXTRA_RESTORE_DESKTOP, false));
        }
    }

    private void setRestoreOptions(boolean personal, boolean notificationStatusBar, boolean assist, boolean desktop) {
        // Entries are added in the fixed order personal, notification/status bar, assist, desktop;
        // with every flag false an empty list is still set, and buildRestoreItems then adds no
        // settings section.
        List<RestoreAppEntry> entries = new ArrayList<RestoreAppEntry>();
        if (personal) {
            entries.add(new RestoreAppEntry("PERSONAL", getString(R.string.personal_option)));
        }
        if (notificationStatusBar) {
            entries.add(new RestoreAppEntry("NOTIFICATION_STATUS_BAR", getString(R.string.notification_status_bar_option)));
        }
        if (assist) {
            entries.add(new RestoreAppEntry("ASSIST", getString(R.string.navigation_shortcuts)));
        }
        if (desktop) {
            entries.add(new RestoreAppEntry("DESKTOP", getString(R.string.launcher_layout)));
        }
        restoreManager.setPendingEntries(entries);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A single-top instance gets startRetryRestore's intent here instead of in onCreate.
        if (intent.getBooleanExtra(EXTRA_RETRY_RESTORE, false)) {
            BackupServiceLauncher.retryRestore();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The restore notification is hidden while this screen is in front and shown again from
        // onPause.
        BackupServiceLauncher.hideRestoreNotify();
        resumed = true;
        Logger.verbose(LOG_TAG, "config change test onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resumed) {
            BackupServiceLauncher.showRestoreNotify();
        }
        Logger.verbose(LOG_TAG, "config change test onPause");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.verbose(LOG_TAG, "config change test onConfigurationChanged");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so events stop reaching a destroyed screen.
        RxBus.getDefault().unregister(this);
        ActivityStack.getInstance().removeActivity(this);
        appAdapter.notifyFactoriesRegistered();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the result screen, the layout depends on how many items remain to retry:
        // 2 retry entries plus 1 failed pending entry gives 3 and the error layout, while 0 plus 0
        // gives the success layout.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // from restore result view
            if (restoreManager.getRetryEntries().size() + restoreManager.getFailedPendingEntries().size() > 0) {
                showErrorLayout();
            } else {
                showSuccessLayout();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a successful finish completes the session and goes home; in every other state the
        // back key closes the tracked activities without a completeRestore call.
        if (restoreManager.isFinishedSuccess()) {
            quitRestore();
        } else {
            ActivityStack.getInstance().finishAll();
        }
    }

    @Override
    protected boolean isTouchAllowed(float x, float y) {
        // Points inside the app entry list report false; all other points fall through to the base
        // class rule.
        if (TouchUtils.isPointInView(appEntriesList, x, y)) {
            return false;
        }
        return super.isTouchAllowed(x, y);
    }

    private void initViews() {
        cloudStateView = (CloudStateView) findViewById(R.id.restore_session_cloud_state_view);
        bottomCenterButton = (Button) findViewById(R.id.bottom_center_btn);
        arrowBottomBar = findViewById(R.id.arrow_bottom_bar_layout);
        bottomButtonContainer = findViewById(R.id.bottom_lr_btn_container_layout);
        bottomRightButton = (Button) findViewById(R.id.bottom_right_btn);
        bottomLeftButton = (Button) findViewById(R.id.bottom_left_btn);
        // Initialized mode swaps in the alternate center button and the retry/next pair. Outside
        // it, bottomRetryButton and bottomNextButton stay null, which is why showErrorLayout
        // touches them only in that mode.
        if (BackupApplication.isInitialized()) {
            bottomRetryButton = (Button) findViewById(R.id.bottom_retry_btn);
            bottomNextButton = (Button) findViewById(R.id.bottom_next_btn);        //next
            findViewById(R.id.bottom_center_btn).setVisibility(View.GONE);
            bottomCenterButton = (Button) findViewById(R.id.bottom_center_btn_sw);
        } else {
            findViewById(R.id.bottom_center_btn_sw).setVisibility(View.GONE);
            bottomCenterButton = (Button) findViewById(R.id.bottom_center_btn);
        }
        bottomLeftButton.setBackground(DrawableUtils.createColorDrawable(getApplicationContext(), getResources().getColor(R.color.Blue_1)));
        appEntriesList = (MzRecyclerView) findViewById(R.id.restore_app_entries_mz_rv);
        appLayoutManager = new SafeLayoutManager(this);
        appEntriesList.setLayoutManager(appLayoutManager);
        appEntriesList.addOnScrollListener(new PauseOnScrollListener(imageTag));
        // buildRestoreItems fills this adapter with wrappers around TitleItem, RestoreAppEntry and
        // SpaceItem objects.
        appAdapter = new MultiTypeAdapter<ViewTypeWrapper>(this, appEntriesList)
                .addFactory(AdapterDecorationFactory.create())
                .addFactory(OptionItemViewFactory.create(imageTag))
                .addFactory(SpaceItemFactory.create());
        appEntriesList.setAdapter(appAdapter);

        categoryList = (MzRecyclerView) findViewById(R.id.restore_category_entries_mz_rv);
        categoryList.setLayoutManager(new SafeLayoutManager(this));
        categoryAdapter = new MultiTypeAdapter<RestoreCategory>(this)
                .addFactory(CategoryViewFactory.create());
        // Only rows whose expanded field equals 1 open RestoreResultActivity with that row's state
        // and title; resumed is cleared first so onPause does not show the notification.
        categoryList.setOnItemClickListener(new MzRecyclerView.k() {
            @Override
            public void a(RecyclerView parent, View view, int position, long id) {
                RestoreCategory item = categoryAdapter.getItem(position);
                if (item.expanded == 1) {
                    resumed = false;
                    RestoreResultActivity.start(RestoreProcessActivity.this, REQUEST_CODE, item.state, item.title);
                }
            }
        });
        categoryList.setAdapter(categoryAdapter);

        // As with every other dialog here, dismissal re-hides the navigation bar using the
        // initialized flag.
        exitHelper = DialogHelper.createWaitDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SystemBarUtils.hideNavigationBar(getWindow(), BackupApplication.isInitialized());
            }
        });

        // Outside initialized mode the root layout is also made to fit system windows.
        if (!BackupApplication.isInitialized()) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_restore);
            relativeLayout.setFitsSystemWindows(true);
            // The root fills its parent with no margins.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            relativeLayout.setLayoutParams(layoutParams);
        }

    }

    @Subscribe
    public void onSessionEvent(RestoreEvent event) {
        if (event.type == RestoreEvent.RestoreEventType.SESSION_STATE) {
            updateForState(event.state, event.message, true, false);
        } else if (event.type == RestoreEvent.RestoreEventType.APP_ENTRY) {
            refreshAppEntries(true);
        }
    }

    @Subscribe
    public void onInstallingAppEvent(InstallingAppEvent event) {
        showInstallingAppTip();
    }

    private void showInstallingAppTip() {
        DialogHelper.createAlertDialog(this, getString(R.string.pause_invalid_with_installing_app_tip), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SystemBarUtils.hideNavigationBar(getWindow(), BackupApplication.isInitialized());
                    }
                });
    }

    @Subscribe
    public void onNoVolumeEvent(RestoreStalledEvent event) {
        if (!cleanDialogShowing) {
            showNoVolumeDialog();
        }
    }

    private void showNoVolumeDialog() {
        cleanDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(getString(R.string.noEnoughVolume))
                .setPositiveButton(getString(R.string.cleanNow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The positive button launches the cleaning screen through this implicit
                        // action and data URI, and the flag is cleared after the launch.
                        intent.setData(Uri.parse("content://com.meizu.safe.junkclean/source?event=file_manager"));
                        intent.setAction("com.meizu.safe.junkclean");
                        startActivity(intent);
                        cleanDialogShowing = false;
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cleanDialogShowing = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cleanDialogShowing = false;
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SystemBarUtils.hideNavigationBar(getWindow(), BackupApplication.isInitialized());
                    }
                });
        builder.show();
    }

    private List<ViewTypeWrapper> buildRestoreItems() {
        // Row order is settings title, settings entries and a space row, then apps title and app
        // entries; for example, 2 settings and 3 app entries give 1+2+1+1+3 = 8 rows. A section
        // with no entries adds no rows, so two empty lists yield an empty list.
        List<ViewTypeWrapper> items = new ArrayList<>();
        List<RestoreAppEntry> appEntries = restoreManager.getRestoredEntries();
        List<RestoreAppEntry> settingsEntries = restoreManager.getPendingEntries();
        if (settingsEntries.size() > 0) {
            ViewTypeWrapper settingsTitle = new ViewTypeWrapper();
            settingsTitle.setWrapped(new TitleItem(BackupApplication.getAppContext().getString(R.string.settings_label)));
            items.add(settingsTitle);
            for (RestoreAppEntry entry : settingsEntries) {
                ViewTypeWrapper wrapper = new ViewTypeWrapper();
                wrapper.setWrapped(entry);
                items.add(wrapper);
            }
            ViewTypeWrapper wrapperSpace = new ViewTypeWrapper();
            wrapperSpace.setWrapped(new SpaceItem());
            items.add(wrapperSpace);
        }

        if (appEntries.size() > 0) {
            ViewTypeWrapper appsTitle = new ViewTypeWrapper();
            appsTitle.setWrapped(new TitleItem(BackupApplication.getAppContext().getString(R.string.apps_label)));
            items.add(appsTitle);
            for (RestoreAppEntry entry : appEntries) {
                ViewTypeWrapper wrapper = new ViewTypeWrapper();
                wrapper.setWrapped(entry);
                items.add(wrapper);
            }
        }

        return items;
    }

    private void refreshAppEntries(boolean smooth) {
        // The whole list is rebuilt on each call, then scrolled toward the row for the next step.
        List<ViewTypeWrapper> items = buildRestoreItems();
        appAdapter.setItems(items);
        int position = nextStepIndex();
        scrollToPosition(position, smooth);
    }

    private void showCategoryResults() {
        categoryList.setVisibility(View.VISIBLE);
        // The summary replaces the live list: each pending settings entry gets its own row,
        // followed by up to three counted rows for new, failed and already-present apps.
        appEntriesList.setVisibility(View.GONE);
        List<RestoreAppEntry> pendingEntries = restoreManager.getPendingEntries();
        List<RestoreAppEntry> successEntries = restoreManager.getNewAppEntries();
        List<RestoreAppEntry> failedEntries = restoreManager.getFailedEntries();
        List<RestoreAppEntry> existingEntries = restoreManager.getDoneEntries();
        List<RestoreCategory> list = new ArrayList<>();
        if (pendingEntries.size() != 0) {
            for (RestoreAppEntry item : pendingEntries) {
                RestoreCategory category = new RestoreCategory();
                category.title = item.getApkName();
                category.expanded = 0;
                // State 0 marks a SUCCESS entry and 1 any other state, the same 0/1 codes the
                // success and failed summary rows use below; 2 appears only on the already-present
                // row.
                category.state = item.getState() == RestoreAppEntry.RestoreState.SUCCESS ? 0 : 1;
                list.add(category);
            }
        }
        if (successEntries.size() != 0) {
            RestoreCategory category = new RestoreCategory();
            category.title = getString(R.string.restore_success);
            category.count = successEntries.size();
            category.state = 0;//SUCCESS
            list.add(category);
        }
        if (failedEntries.size() != 0) {
            RestoreCategory category = new RestoreCategory();
            category.title = getString(R.string.restore_failed);
            category.count = failedEntries.size();
            category.state = 1;
            list.add(category);
        }
        if (existingEntries.size() != 0) {
            RestoreCategory category = new RestoreCategory();
            category.title = getString(R.string.app_local_exist);
            category.count = existingEntries.size();
            category.state = 2;
            list.add(category);
        }
        categoryAdapter.setItems(list);
    }

    /**
     * message always goes to the cloud view first. cancelled matters only for END_ERROR. smooth
     * only decides whether RESTORING and PAUSE rebuild the list, and when they do, the scroll is a
     * jump rather than a smooth scroll.
     */
    private void updateForState(RestoreSession.State state, String message, boolean cancelled, boolean smooth) {
        cloudStateView.setStateMessage(message);
        switch (state) {
            case RESTORING:
                categoryList.setVisibility(View.GONE);
                appEntriesList.setVisibility(View.VISIBLE);
                showRestoringLayout();
                cloudStateView.resumeSyncAnimation();
                if (smooth) {
                    refreshAppEntries(false);
                }
                break;
            case PAUSE:
                exitHelper.dismissDialog();
                categoryList.setVisibility(View.GONE);
                appEntriesList.setVisibility(View.VISIBLE);
                showPausedLayout();
                cloudStateView.showSyncingStatic();
                if (smooth) {
                    refreshAppEntries(false);
                }
                break;
            case END_SUCCESS:
                exitHelper.dismissDialog();
                // Both end states close the wait dialog and any open stop confirmation before
                // switching to the category summary.
                dismissAlertDialog();
                showCategoryResults();
                showSuccessLayout();
                cloudStateView.playSuccessAnimation();
                break;
            case END_ERROR:
                exitHelper.dismissDialog();
                dismissAlertDialog();
                showCategoryResults();
                showErrorLayout();
                cloudStateView.updateErrorState(cancelled);
                break;
            // STOPPED closes this screen after dismissing the wait dialog, and no layout is drawn.
            case STOPPED:
                exitHelper.dismissDialog();
                finish();
                break;
            default:
                break;
        }
    }

    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Maps the session's current index to a row of buildRestoreItems. With 2 settings entries,
     * index 1 gives row 2 and index 3 gives row 6. With no settings entries, index 0 fails the
     * first test (0 <= -1) and gives row 1.
     */
    private int nextStepIndex() {
        int index = restoreManager.getCurrentIndex();
        if (index <= restoreManager.getPendingEntries().size() - 1) {
            index++;
        } else {
            // account for the header rows placed before the current entry: the apps title, and the
            // space row and settings title when there are settings rows
            index += restoreManager.getPendingEntries().size() > 0 ? 3 : 1;
        }
        return index;
    }

    /**
     * 显示恢复暂停的主界面
     */
    private void showPausedLayout() {
        // In the paused layout the left button stops and the right button continues; the
        // initialized-mode arrow bar stays hidden.
        bottomButtonContainer.setVisibility(View.VISIBLE);
        arrowBottomBar.setVisibility(View.GONE);
        bottomCenterButton.setVisibility(View.GONE);
        bottomLeftButton.setText(getString(R.string.stop_restore));
        bottomRightButton.setText(getString(R.string.continue_restore));
        bottomLeftButton.setOnClickListener(stopRestoreClickListener);
        bottomRightButton.setOnClickListener(continueClickListener);
    }

    /**
     * 显示恢复失败信息
     */
    private void showErrorLayout() {
        // Initialized mode shows the arrow bar with next and retry; otherwise the left/right pair
        // shows complete and a retry button labelled with a count.
        bottomCenterButton.setVisibility(View.GONE);
        if (BackupApplication.isInitialized()) {
            arrowBottomBar.setVisibility(View.VISIBLE);
            bottomButtonContainer.setVisibility(View.GONE);
            bottomNextButton.setText(getString(R.string.next));
            bottomRetryButton.setText(getString(R.string.retry));
            bottomNextButton.setOnClickListener(launcherErrorClickListener);
            bottomRetryButton.setOnClickListener(retryClickListener);
        } else {
            arrowBottomBar.setVisibility(View.GONE);
            bottomButtonContainer.setVisibility(View.VISIBLE);
            bottomLeftButton.setText(getString(R.string.complete));
            // For example, 2 retry entries plus 1 failed pending entry label the button with 3;
            // the same sum decides the layout in onActivityResult.
            int retryCount = restoreManager.getRetryEntries().size() + restoreManager.getFailedPendingEntries().size();
            bottomRightButton.setText(getString(R.string.retry_count, retryCount));
            bottomLeftButton.setOnClickListener(launcherErrorClickListener);
            bottomRightButton.setOnClickListener(retryClickListener);
        }

    }

    /**
     * 显示恢复成功的信息
     */
    private void showSuccessLayout() {
        arrowBottomBar.setVisibility(View.GONE);
        bottomButtonContainer.setVisibility(View.GONE);
        bottomCenterButton.setVisibility(View.VISIBLE);
        // Both modes use the same center button and listener; only the label differs.
        if (BackupApplication.isInitialized()) {
            bottomCenterButton.setText(getString(R.string.next));
        } else {
            bottomCenterButton.setText(getString(R.string.complete));
        }
        bottomCenterButton.setOnClickListener(centerClickListener);
    }

    /**
     * 显示正在恢复的主界面信息
     */
    private void showRestoringLayout() {
        // Same left/right pair as the paused layout, except that the right button pauses instead
        // of continuing.
        arrowBottomBar.setVisibility(View.GONE);
        bottomButtonContainer.setVisibility(View.VISIBLE);
        bottomCenterButton.setVisibility(View.GONE);
        bottomLeftButton.setText(getString(R.string.stop_restore));
        bottomRightButton.setText(getString(R.string.pause_restore));
        bottomLeftButton.setOnClickListener(stopRestoreClickListener);
        bottomRightButton.setOnClickListener(pauseClickListener);
    }


    private void quitRestore() {
        // The session is completed before home is opened.
        BackupServiceLauncher.completeRestore();
        goToHome();
    }

    private void goToHome() {
        resumed = false;
        DesktopHomeActivity.start(this);
    }

    private void finishAndSendImportBroadcast() {
        // Sends the import-finished broadcast, moves the task to the back, then finishes the
        // activities tracked by ActivityStack.
        resumed = false;
        Intent intent = new Intent();
        intent.setAction(ACTION_IMPORT_FINISH);
        sendBroadcast(intent);
        moveTaskToBack(true);
        ActivityStack.getInstance().finishAll();
    }

    private void scrollToPosition(int position, boolean smooth) {
        // Does nothing when the row is already fully visible or lies past the end. For example,
        // with rows 0 to 5 fully visible, position 4 is skipped and position 7 scrolls, unless the
        // adapter holds 7 or fewer rows.
        if (position <= appLayoutManager.findLastCompletelyVisibleItemPosition() || position >= appAdapter.getItemCount()) {
            return;
        }
        if (smooth) {
            appEntriesList.smoothScrollToPosition(position);
        } else {
            appEntriesList.scrollToPosition(position);
        }
    }

    private void showWifiTip() {
        // The positive button opens network settings with the initialized flag; the negative
        // button only closes the dialog.
        DialogHelper.createOkCancelDialog(this, getString(R.string.noWifiTip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetworkSettingsHelper.openNetworkSettings(RestoreProcessActivity.this, BackupApplication.isInitialized());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SystemBarUtils.hideNavigationBar(getWindow(), BackupApplication.isInitialized());
                    }
                });

    }

    /**
     * Shows the given tip and lets the user decide whether to quit the restore.
     */
    private void showErrorTip(String tip) {
        // Confirming calls quitRestore, which completes the session and goes home; the last
        // argument, true, is passed through to DialogHelper.showTwoButtonDialog.
        DialogHelper.showTwoButtonDialog(this, tip, getString(R.string.continue_quit), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitRestore();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SystemBarUtils.hideNavigationBar(getWindow(), BackupApplication.isInitialized());
            }
        }, true);
    }

    /**
     * Asks the user to confirm stopping the restore.
     */
    private void showCancelDialog() {
        // Stored in alertDialog so the end states can close it. Confirming stops the restore only
        // while the session is still active, and shows the wait dialog first.
        alertDialog = DialogHelper.createOkCancelDialog(this, getString(R.string.cancelRestore_tip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // when user click ok, we should stop restore progress.
                        if (restoreManager.isActive()) {
                            exitHelper.showDelayed(RestoreProcessActivity.this);
                            BackupServiceLauncher.stopRestore();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SystemBarUtils.hideNavigationBar(getWindow(), BackupApplication.isInitialized());
                    }
                });
    }

    public static void startRestoreProcess(Context context, boolean personal, boolean notificationStatusBar,
                                           boolean assist, boolean desktop) {
        Intent intent = new Intent(context, RestoreProcessActivity.class);
        intent.putExtra(EXTRA_RESTORE_PERSONAL, personal);
        intent.putExtra(EXTRA_RESTORE_NOTIFICATION_STATUS_BAR, notificationStatusBar);
        intent.putExtra(EXTRA_RESTORE_ASSIST, assist);
        intent.putExtra(EXTRA_RESTORE_DESKTOP, desktop);
        context.startActivity(intent);
    }

    public static void startRetryRestore(Context context) {
        Intent intent = new Intent(context, RestoreProcessActivity.class);
        // Clears any activities above an existing instance of this screen in the task. The retry
        // flag makes onCreate (or onNewIntent, for a single-top instance) call retryRestore
        // instead of startRestore.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_RETRY_RESTORE, true);
        context.startActivity(intent);
    }
}
