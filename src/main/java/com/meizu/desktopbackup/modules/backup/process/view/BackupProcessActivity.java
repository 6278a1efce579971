/*
 * Shows a backup in progress, driven by the BackupSession singleton and by BackupEvent messages
 * received through RxBus. onCreate renders the current session state once. After that,
 * SESSION_STATE events call handleStateChange and APP_ENTRY events refresh the app list. While the
 * backup runs, is paused or is in error, the app list is shown. When the backup ends, a category
 * summary built from the session's app groups replaces it. Each state rewires the bottom buttons,
 * which call BackupServiceLauncher to stop, continue, retry or complete, and the resumed flag
 * decides whether leaving the screen posts a notification.
 */
package com.meizu.desktopbackup.modules.backup.process.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.meizu.cloud.base.activity.BaseActivity;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.SafeLayoutManager;
import com.meizu.cloud.base.recyclerview.adapter.ViewTypeWrapper;
import com.meizu.cloud.network.NetworkUtils;
import com.meizu.cloud.util.ActivityStack;
import com.meizu.common.util.DrawableUtils;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.common.list.title.AdapterDecorationFactory;
import com.meizu.desktopbackup.common.list.title.TitleItem;
import com.meizu.desktopbackup.compontent.BackupServiceLauncher;
import com.meizu.desktopbackup.event.BackupEvent;
import com.meizu.desktopbackup.helper.ActionBarHelper;
import com.meizu.desktopbackup.helper.BackupNotifier;
import com.meizu.desktopbackup.helper.DialogHelper;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.process.model.item.ListItemModel;
import com.meizu.desktopbackup.modules.backup.result.view.BackupResultActivity;
import com.meizu.desktopbackup.modules.home.model.SpaceItem;
import com.meizu.desktopbackup.modules.home.view.DesktopHomeActivity;
import com.meizu.desktopbackup.modules.home.view.list.SpaceItemFactory;
import com.meizu.desktopbackup.util.NetworkSettingsHelper;
import com.meizu.desktopbackup.util.TouchUtils;
import com.meizu.desktopbackup.widget.CloudStateView;
import com.meizu.rxbus.RxBus;
import com.meizu.rxbus.Subscribe;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用作备份的进度页面
 * 开始备份时创建，需要按home键或直接返回到主页
 */
public class BackupProcessActivity extends BaseActivity {
    public static final String BACKUP_ACTIVITY_TAG = "BackupActivity";


    /**
     * This is the intent extra set by startRetry. When it is true, onCreate builds the item list
     * before the first render.
     */
    public static final String RETRY_BACKUP_EXTRA = "retry_backup";

    /**
     * The result screen is started with this code. onActivityResult uses it to pick the bottom
     * buttons when the user comes back.
     */
    private static final int REQUEST_CODE_BACKUP_RESULT = 0x68;     //查看备份结果

    private MzRecyclerView appEntriesView;
    private MultiTypeAdapter<ViewTypeWrapper> appAdapter;
    private CloudStateView stateView;
    private Button centerButton;
    private Button leftButton;
    private Button rightButton;
    private View bottomContainer;
    private MzRecyclerView categoryView;
    private MultiTypeAdapter<ListItemModel> categoryAdapter;
    /**
     * Set in onResume and cleared before opening the result or home screen. onPause posts the
     * backup notification only while the flag is still set, so moving to those screens posts
     * nothing.
     */
    private boolean resumed;
    private LinearLayoutManager appLayoutManager;


    /**
     * Caches the wrapped rows of the app list. refreshItems builds it only when it is null and
     * reuses it afterwards. restoreRetryItems and the retry button rebuild it.
     */
    List<ViewTypeWrapper> items;

    /**
     * One shared object handed to BackupAppEntryFactory, so every app entry row gets the same
     * instance.
     */
    private Object lock = new Object();


    private static final String TAG3 = "BackupProcessActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. Views must exist before handleStateChange touches
        // them, and the retry list must be built before the first refresh reads items. Registering
        // on RxBus last means events are handled only after the initial render.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup);
        ActionBarHelper.newBuilder(this).setHomeAsUp(false).apply();
        initViews();
        resetBackupState();
        restoreRetryItems();
        observeBackupState();
        RxBus.getDefault().register(this);
        ActivityStack.getInstance().addActivity(this);
    }


    private void restoreRetryItems() {
        if (getIntent().getBooleanExtra(RETRY_BACKUP_EXTRA, false)) {
            items = buildItemList();
        }
    }

    private void resetBackupState() {
        BackupSession.getInstance().setDirty(false);
    }

    private void observeBackupState() {
        handleStateChange(BackupSession.getInstance().getSessionState(), BackupSession.getInstance().getSessionMessage(), false, true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The backup notifier is disabled while this screen is visible. onPause re-enables the
        // notification through showBackupNotify.
        BackupNotifier.getInstance().disable();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resumed) {
            BackupServiceLauncher.showBackupNotify();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BACKUP_RESULT ) {
            if (resultCode == RESULT_OK) {
                // Example: 2 apps failed while uploading and 1 is still pending, a sum of 3, which
                // shows the error buttons with a retry count. A sum of 0 shows the single complete
                // button. A result other than RESULT_OK leaves the buttons unchanged.
                if (BackupSession.getInstance().getErrorUploadingApps().size() +
                        BackupSession.getInstance().getErrorPendingApps().size() > 0) {
                    showErrorButtons();
                } else {
                    showCompleteButton();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        ActivityStack.getInstance().removeActivity(this);
        appAdapter.notifyFactoriesRegistered();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // After a successful end, back completes the backup and opens the home screen. In any
        // other state, it finishes every activity tracked by ActivityStack without touching the
        // session.
        if (BackupSession.getInstance().isEndSuccess()) {
            exitToHome();
        } else {
            ActivityStack.getInstance().finishAll();
        }
    }

    /**
     * 需要将触摸事件传递给另一个层次的view
     */
    @Override
    protected boolean isTouchAllowed(float x, float y) {
        //将事件分发到RecyclerView，防止其他view拦截事件
        if (TouchUtils.isPointInView(appEntriesView, x, y)) {
            // Returning false for points inside the app list hands those touches to the
            // RecyclerView rather than to the base activity.
            return false;
        }
        return super.isTouchAllowed(x, y);
    }

    /**
     * 初始化各种view
     */
    private void initViews() {
        stateView = (CloudStateView) findViewById(R.id.backup_session_cloud_state_view);
        centerButton = (Button) findViewById(R.id.bottom_center_btn);
        leftButton = (Button) findViewById(R.id.bottom_left_btn);
        leftButton.setBackground(DrawableUtils.createColorDrawable(getApplicationContext(), getResources().getColor(R.color.Blue_1)));
        rightButton = (Button) findViewById(R.id.bottom_right_btn);
        bottomContainer = findViewById(R.id.bottom_lr_btn_container_layout);
        appEntriesView = (MzRecyclerView) findViewById(R.id.backup_app_entries_mz_rv);
        appEntriesView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView's idle state, so the visible range is read only after
                // scrolling stops.
                if (newState == 0) {
                    int viewStart = appLayoutManager.findFirstVisibleItemPosition();
                    int viewEnd = appLayoutManager.findLastVisibleItemPosition();
                    // 遍历当前可见的item，目前不做处理
                    for (int i = viewStart; i <= viewEnd; i++) {
                    }
                }
            }
        });
        // The scroll listener above reads appLayoutManager only when a scroll happens, so
        // assigning it here, after the listener is added, still works.
        appLayoutManager = new SafeLayoutManager(this);
        appEntriesView.setLayoutManager(appLayoutManager);

        // The three factories cover the three wrapped types that buildItemList produces: app
        // entries, title items and space items.
        appAdapter = new MultiTypeAdapter<ViewTypeWrapper>(BackupProcessActivity.this, appEntriesView)
                .addFactory(BackupAppEntryFactory.create(lock))
                .addFactory(AdapterDecorationFactory.create())
                .addFactory(SpaceItemFactory.create());
        appEntriesView.setAdapter(appAdapter);

        categoryView = (MzRecyclerView) findViewById(R.id.backup_category_entries_mz_rv);
        categoryView.setLayoutManager(new SafeLayoutManager(this));

        categoryAdapter = new MultiTypeAdapter<ListItemModel>(BackupProcessActivity.this)
                .addFactory(BackupCategoryAdapter.create());

        categoryView.setOnItemClickListener(new MzRecyclerView.k() {
            @Override
            public void a(RecyclerView parent, View view, int position, long id) {
                ListItemModel data = categoryAdapter.getItem(position);
                // Only group rows have height 1, so only they open the result screen. The width is
                // passed on as the group code along with the title. resumed is cleared first so
                // that onPause skips the notification.
                if (data.height == 1) {
                    resumed = false;
                    BackupResultActivity.start(BackupProcessActivity.this, REQUEST_CODE_BACKUP_RESULT, data.width, data.title);

                }
            }

        });
        categoryView.setAdapter(categoryAdapter);

    }


    /**
     * 备份状态变化的回调
     *
     * @param backupEvent
     */
    @Subscribe
    public void onBackupEvent(BackupEvent backupEvent) {
        if (backupEvent.type == BackupEvent.BackupEventType.SESSION_STATE) {
            // A state event passes isReceivedUpdate true and init false. The app list is therefore
            // not refreshed here; APP_ENTRY events do that and scroll smoothly.
            handleStateChange(backupEvent.state, backupEvent.message, true, false);
        } else if (backupEvent.type == BackupEvent.BackupEventType.APP_ENTRY) {
            Log.d("dataList", " event start update UI");
            refreshItems(true);
        }
    }


    /**
     * 向列表填充数据
     *
     * @param smooth true:平滑滚动 false：直接滚动
     */
    private void refreshItems(boolean smooth) {
        // The list is built lazily on the first refresh. Later calls hand the same list back to
        // the adapter, so new rows appear only after items is rebuilt.
        if (items == null) {
            items = buildItemList();
        }
        // The target is computed from the session's current index before the adapter gets the
        // items. scrollToPosition then checks it against the new item count.
        int target = computeScrollPosition();
        appAdapter.setItems(items);
        scrollToPosition(target, smooth);
    }

    /**
     * 计算平滑滚动的目标位置
     *
     * @return target
     */
    private int computeScrollPosition() {
        // Maps the session's current index to an adapter position. With 3 paused-selected apps,
        // index 0 gives 1, index 2 gives 3, and index 3 gives 6 (past the spacer and the apps
        // title). An empty paused list makes the bound -1, so every index gets +3.
        int target;
        int currentIndex = BackupSession.getInstance().getCurrentIndex();
        if (currentIndex <= BackupSession.getInstance().getPausedSelectedApps().size() - 1) {
            target = currentIndex + 1;
        } else {
            target = currentIndex + 3;
        }
        return target;
    }

    /**
     * 备份完成时，更新listView
     */
    private void updateCategoryList() {
        // When the backup ends, the summary list replaces the app list entirely.
        categoryView.setVisibility(View.VISIBLE);
        appEntriesView.setVisibility(View.GONE);

        final List<BackupAppInfo> appsWaiting = BackupSession.getInstance().getPausedSelectedApps();
        final List<BackupAppInfo> appsSuccess = BackupSession.getInstance().getSuccessApps();
        final List<BackupAppInfo> appsError = BackupSession.getInstance().getErrorApps();
        final List<BackupAppInfo> appsIgnored = BackupSession.getInstance().getIgnoredApps();
        final List<BackupAppInfo> appsFlagged = BackupSession.getInstance().getFlaggedApps();


        List<ListItemModel> dataList = new ArrayList<ListItemModel>();

        //cannot backup status
        if (appsWaiting.size() != 0) {
            for (BackupAppInfo appInfo : appsWaiting) {
                final ListItemModel listItem = new ListItemModel();
                listItem.title = appInfo.getApkName();
                listItem.height = 0;
                listItem.width = (appInfo.getEntryState() == BackupAppInfo.BackupState.SUCCESS) ? 0 : 1;
                dataList.add(listItem);
            }
        }
        //SUCCESS
        if (appsSuccess.size() != 0) {
            final ListItemModel listItem = new ListItemModel();
            listItem.title = getString(R.string.backup_success);
            listItem.sortOrder = appsSuccess.size();
            listItem.height = 1;
            listItem.width = 0;
            dataList.add(listItem);
        }
        //ERROR

        if (appsError.size() != 0) {
            final ListItemModel listItem = new ListItemModel();
            listItem.title = getString(R.string.backup_error);
            listItem.sortOrder = appsError.size();
            listItem.height = 1;
            listItem.width = 1;
            dataList.add(listItem);
        }
        //ignore
        if (appsIgnored.size() != 0) {
            final ListItemModel listItem = new ListItemModel();
            listItem.title = getString(R.string.backup_ignored);
            listItem.sortOrder = appsIgnored.size();
            listItem.height = 1;
            listItem.width = 3;
            dataList.add(listItem);
        }
        //flagged
        if (appsFlagged.size() != 0) {
            final ListItemModel listItem = new ListItemModel();
            listItem.title = getString(R.string.over_volume_title);
            listItem.sortOrder = appsFlagged.size();
            listItem.height = 1;
            listItem.width = 2;
            dataList.add(listItem);
        }

        categoryAdapter.setItems(dataList);

    }


    /**
     * 成列表的item,全部备份成功（包括忽略掉和警告的）、部分备份成功（裁决列表与备份失败列表）、列表切换回cloudView
     */
    private void handleStateChange(BackupSession.SessionState state, String errorMessage, boolean isReceivedUpdate, boolean init) {
        // The state message is updated for every state, including STOPPED and any state the switch
        // does not list.
        stateView.setStateMessage(errorMessage);
        switch (state) {
            // While the backup runs or is stopping, the app list and a single stop button are
            // shown. The list is filled only on the initial call; later rows arrive through
            // APP_ENTRY events.
            case BACKUP_CONFIG:
            case UPLOAD_APP:
            case STOPPING:
                categoryView.setVisibility(View.GONE);
                appEntriesView.setVisibility(View.VISIBLE);

                applyStateButtons(state);
                stateView.resumeSyncAnimation();

                if (init) {
                    refreshItems(false);
                }
                break;
            // When paused, the stop and continue button pair is shown, and the cloud view stays
            // static instead of animating.
            case PAUSE:
                categoryView.setVisibility(View.GONE);
                appEntriesView.setVisibility(View.VISIBLE);

                showPausedButtons();
                stateView.showSyncingStatic();

                if (init) {
                    refreshItems(false);
                }
                break;
            // A successful end switches to the summary list and the single complete button.
            case END_SUCCESS:
                updateCategoryList();
                showCompleteButton();
                stateView.playSuccessAnimation();
                break;
            // An end with errors shows the summary with the complete and retry pair.
            // isReceivedUpdate tells the state view whether this came from a live event.
            case END_ERROR:
            case END_CONFIG_ERROR:
                updateCategoryList();
                showErrorButtons();
                stateView.updateErrorState(isReceivedUpdate);
                break;
            // A mid-backup error keeps the app list visible but offers the same complete and retry
            // buttons as an error end.
            case ERROR:
                categoryView.setVisibility(View.GONE);
                appEntriesView.setVisibility(View.VISIBLE);

                showErrorButtons();
                stateView.updateErrorState(isReceivedUpdate);

                if (init) {
                    refreshItems(false);
                }
                break;
            case STOPPED:
                // STOPPED closes only this activity; nothing else is cleaned up here.
                finish();
                break;
        }
    }


    /**
     * 获取备份列表的所有item(只包含recyclerview的adapter接受的类型)
     */
    private List<ViewTypeWrapper> buildItemList() {
        // Layout: a title, the paused-selected apps, a space, and then, if any unflagged apps
        // exist, a second title followed by those apps. Example: 3 paused apps and 2 unflagged
        // apps give title 0, apps 1 to 3, space 4, title 5, apps 6 and 7, for 8 rows.
        // computeScrollPosition's offsets of +1 and +3 rely on this order. The first title is
        // added even when the paused list is empty.
        List<ViewTypeWrapper> items = new ArrayList<>();
        List<BackupAppInfo> sysAppInfoList = BackupSession.getInstance().getUnflaggedApps();
        List<BackupAppInfo> selectedAppInfoList = BackupSession.getInstance().getPausedSelectedApps();

        ViewTypeWrapper selectedTitle = new ViewTypeWrapper();
        selectedTitle.setWrapped(new TitleItem(getString(R.string.settings_label)));
        items.add(selectedTitle);
        for (BackupAppInfo appInfo : selectedAppInfoList) {
            ViewTypeWrapper wrapper = new ViewTypeWrapper();
            wrapper.setWrapped(appInfo);
            items.add(wrapper);
        }

        ViewTypeWrapper space = new ViewTypeWrapper();
        space.setWrapped(new SpaceItem());
        items.add(space);

        if (sysAppInfoList.size() > 0) {
            ViewTypeWrapper defaultTitle = new ViewTypeWrapper();
            defaultTitle.setWrapped(new TitleItem(getString(R.string.apps_label)));
            items.add(defaultTitle);

            for (BackupAppInfo appInfo : sysAppInfoList) {
                ViewTypeWrapper wrapper = new ViewTypeWrapper();
                wrapper.setWrapped(appInfo);
                items.add(wrapper);
            }
        }
        return items;
    }


    /**
     * 暂停状态下的按钮
     */

    private void showPausedButtons() {
        // The paused state hides the center button and uses the left and right pair instead. The
        // left button asks to stop and the right one continues.
        bottomContainer.setVisibility(View.VISIBLE);
        centerButton.setVisibility(View.GONE);
        leftButton.setText(getString(R.string.backup_stop));
        rightButton.setText(getString(R.string.continue_backup));

        leftButton.setOnClickListener(stopClickListener);
        rightButton.setOnClickListener(continueClickListener);
    }

    /**
     * 完成按钮事件
     */
    private View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The user is asked to confirm only when the session ended in error and some apps
            // failed while uploading. Every other case completes the backup and goes home
            // directly.
            if (BackupSession.getInstance().isEndError() && BackupSession.getInstance().getErrorUploadingApps().size() > 0) {
                showExitDialog(getString(R.string.backup_error_tip));
            } else {
                exitToHome();
            }
        }
    };

    private void showErrorButtons() {
        bottomContainer.setVisibility(View.VISIBLE);
        centerButton.setVisibility(View.GONE);
        leftButton.setText(getString(R.string.complete));
        // The retry label counts apps that failed while uploading plus those still pending.
        // Example: 2 plus 1 shows a count of 3.
        int rightSum = BackupSession.getInstance().getErrorUploadingApps().size() + BackupSession.getInstance().getErrorPendingApps().size();
        rightButton.setText(getString(R.string.retry_count, rightSum));
        leftButton.setOnClickListener(errorExitListener);
        rightButton.setOnClickListener(retryClickListener);
    }

    private void showCompleteButton() {
        bottomContainer.setVisibility(View.GONE);
        centerButton.setVisibility(View.VISIBLE);
        centerButton.setText(getString(R.string.complete));
        centerButton.setOnClickListener(completeClickListener);
    }

    private void applyStateButtons(BackupSession.SessionState state) {
        bottomContainer.setVisibility(View.GONE);
        centerButton.setText(getString(R.string.backup_stop));
        centerButton.setVisibility(View.VISIBLE);
        // While stopping, the button keeps its stop text but has no listener and the Blue_1
        // background used for the left button. Other running states open the cancel dialog and use
        // the theme blue.
        if (state == BackupSession.SessionState.STOPPING) {
            centerButton.setOnClickListener(null);
            centerButton.setBackground(DrawableUtils.createColorDrawable(getApplicationContext(), getResources().getColor(R.color.Blue_1)));
        } else {
            centerButton.setOnClickListener(cancelClickListener);
            centerButton.setBackground(DrawableUtils.createColorDrawable(getApplicationContext(), getResources().getColor(R.color.mz_theme_color_blue)));
        }
    }


    /**
     * 备份过程中的停止事件
     */
    private View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCancelDialog();
        }
    };

    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BackupServiceLauncher.pauseBackup();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCancelDialog();
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry and continue both require Wi-Fi; without it the user gets the dialog that
            // leads to network settings.
            if (!NetworkUtils.isWifiConnected(BackupProcessActivity.this)) {
                showNoWifiDialog();
            } else {
                // The session is reset to waiting before the list is rebuilt, so the new rows
                // reflect the reset states. The service is asked to retry only after that.
                BackupSession.getInstance().resetToWaiting();
                items = buildItemList();
                BackupServiceLauncher.retryBackup();
            }
        }
    };

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isWifiConnected(BackupProcessActivity.this)) {
                showNoWifiDialog();
            } else {
                BackupServiceLauncher.continueBackup();
            }
        }
    };


    private View.OnClickListener errorExitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showExitDialog(getString(R.string.backup_launcher_error_tip));
        }
    };


    private void exitToHome() {
        // The backup is completed through the service before the home screen opens.
        BackupServiceLauncher.completeBackup();
        goHome();
    }

    private void goHome() {
        // Clearing resumed before leaving keeps onPause from posting the backup notification on
        // the way home.
        resumed = false;
        DesktopHomeActivity.start(this);
    }


    public synchronized void scrollToPosition(final int position, boolean smooth) {
        // This method only scrolls forward. Example: with the last fully visible row at 5 and 8
        // rows in all, a target of 6 scrolls, while a target of 4 or 8 does nothing.
        if (position > appLayoutManager.findLastCompletelyVisibleItemPosition() && position < appAdapter.getItemCount()) {
            if (smooth) {
                appEntriesView.smoothScrollToPosition(position);
            } else {
                appEntriesView.scrollToPosition(position);
            }
        }
    }


    /**
     * 无Wifi提醒
     */
    private void showNoWifiDialog() {
        // The confirm button opens the network settings; the cancel button only dismisses the
        // dialog.
        DialogHelper.createOkCancelDialog(this, getString(R.string.noWifiTip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NetworkSettingsHelper.openNetworkSettings(BackupProcessActivity.this);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, null);
    }

    /**
     * 错误的时候退出提醒
     *
     * @param msg
     */
    private void showExitDialog(String msg) {
        // Confirming completes the backup and goes home. Cancel only dismisses the dialog, so the
        // error screen stays.
        DialogHelper.showTwoButtonDialog(this, msg, getString(R.string.continue_quit),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitToHome();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null, true);
    }

    /**
     * 取消提醒
     */
    private void showCancelDialog() {
        DialogHelper.createOkCancelDialog(this, getString(R.string.cancelBackup_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This only asks the service to stop. The screen itself closes when a
                        // STOPPED state reaches handleStateChange.
                        BackupServiceLauncher.stopBackup();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null);
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, BackupProcessActivity.class);
        context.startActivity(intent);
    }

    public static void startRetry(Context context) {
        Intent intent = new Intent(context, BackupProcessActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, a running instance of this screen and any activities above
        // it are replaced by this launch. The extra makes the new onCreate rebuild the item list.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RETRY_BACKUP_EXTRA, true);
        context.startActivity(intent);
    }

}
