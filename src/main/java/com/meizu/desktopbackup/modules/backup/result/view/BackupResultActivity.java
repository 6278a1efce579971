/*
 * Shows one result category of the shared BackupSession. For the error and ignored categories, the
 * user picks apps through row check boxes and the SelectionHelper menu item. Both paths store the
 * choice in each BackupAppInfo through setSelected. Every count shown, on the bottom button and in
 * the select-all title, is recomputed from the session through selectedEntries. The bottom button
 * then applies the choices: applyErrorChoices stores newly ignored apps in BackupPrefs and may
 * start a retry, while applyIgnoredChoices takes apps off the ignored list. Other categories are
 * read-only and hide the button.
 */
package com.meizu.desktopbackup.modules.backup.result.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.meizu.cloud.base.activity.BaseActivity;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.SafeLayoutManager;
import com.meizu.cloud.network.NetworkUtils;
import com.meizu.cloud.util.ActivityStack;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.compontent.BackupServiceLauncher;
import com.meizu.desktopbackup.helper.ActionBarHelper;
import com.meizu.desktopbackup.helper.BackupPrefs;
import com.meizu.desktopbackup.helper.DialogHelper;
import com.meizu.desktopbackup.helper.selection.SelectionHelper;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.process.view.BackupProcessActivity;
import com.meizu.desktopbackup.util.NetworkSettingsHelper;
import com.meizu.desktopbackup.util.TouchUtils;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps of one category of a finished backup (the category is the summary row's width:
 * 0 success, 1 error, 2 over volume, 3 ignored). Failed apps are checked for retry; the unchecked
 * ones are ignored by later backups once the bottom button is pressed, and the checked ones are
 * backed up again. Ignored apps are checked to be backed up again from the next backup on. Back
 * always returns RESULT_OK, so the progress screen recomputes its buttons.
 */
public class BackupResultActivity extends BaseActivity {

    public static final String EXTRA_CATEGORY = "backup_result_category";
    public static final String EXTRA_TITLE = "backup_result_title";

    private static final int CATEGORY_SUCCESS = 0;
    private static final int CATEGORY_ERROR = 1;
    private static final int CATEGORY_OVER_VOLUME = 2;
    private static final int CATEGORY_IGNORED = 3;

    /**
     * The shared session singleton; every list and count on this screen is read from it on demand.
     */
    private final BackupSession session = BackupSession.getInstance();
    private int category;
    private MzRecyclerView resultList;
    private MultiTypeAdapter<BackupAppInfo> adapter;
    private Button bottomButton;
    private SelectionHelper<BackupAppInfo> selectionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_result);
        ActivityStack.getInstance().addActivity(this);
        // A missing extra gives -1, which matches no category: the list is empty and the bottom
        // button is hidden.
        category = getIntent().getIntExtra(EXTRA_CATEGORY, -1);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without a title extra the action bar is left as the base activity set it up.
        if (title != null) {
            ActionBarHelper.newBuilder(this).setTitle(title).build();
        }
        initViews();
    }

    private void initViews() {
        resultList = (MzRecyclerView) findViewById(R.id.backup_result_list_mz_rv);
        resultList.setLayoutManager(new SafeLayoutManager(this));
        adapter = new MultiTypeAdapter<BackupAppInfo>(this, resultList)
                .addFactory(ResultItemFactory.create())
                .setOnItemClickListener(new MultiTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, int itemType, View view, Object... extras) {
                        // extras[0] is the new checked state of the row's check box.
                        setSelected(adapter.getItem(position), (Boolean) extras[0]);
                        // updateSelection recomputes both flags from the session instead of
                        // tracking this single toggle.
                        updateSelection();
                    }
                });
        resultList.setAdapter(adapter);
        // The same list instance goes to the adapter and the SelectionHelper, so select all
        // toggles exactly the rows on screen.
        List<BackupAppInfo> entries = loadEntries();
        adapter.setItems(entries);

        bottomButton = (Button) findViewById(R.id.bottom_center_btn);
        if (isSelectable()) {
            // The helper exists only for the error and ignored categories; otherwise
            // selectionHelper stays null, which the menu callbacks check.
            selectionHelper = new SelectionHelper<>(isAllSelected(), hasSelection(), entries);
            selectionHelper.setSelectionListener(new SelectionHelper.SelectionListener<BackupAppInfo>() {
                @Override
                public void onSelectionChanged(BackupAppInfo item, boolean selected) {
                    setSelected(item, selected);
                }

                @Override
                public void onSelectionsCleared() {
                    // One refresh after all rows changed redraws every check box together.
                    adapter.refresh();
                    updateBottomButton();
                }
            });
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the error and ignored categories get this listener, so any other
                    // category here is the ignored one.
                    if (category == CATEGORY_ERROR) {
                        applyErrorChoices();
                    } else {
                        applyIgnoredChoices();
                    }
                }
            });
            updateBottomButton();
        } else {
            findViewById(R.id.ll_bottom_center_btn_container).setVisibility(View.GONE);
        }
    }

    private List<BackupAppInfo> loadEntries() {
        switch (category) {
            case CATEGORY_SUCCESS:
                return session.getSuccessApps();
            case CATEGORY_ERROR:
                return session.getErrorApps();
            case CATEGORY_OVER_VOLUME:
                return session.getFlaggedApps();
            case CATEGORY_IGNORED:
                // The ignored list is copied into a new ArrayList, so the adapter holds its own
                // list object for this category.
                return new ArrayList<>(session.getIgnoredApps());
            default:
                return new ArrayList<>();
        }
    }

    private boolean isSelectable() {
        return category == CATEGORY_ERROR || category == CATEGORY_IGNORED;
    }

    /**
     * The check box state goes into selectedToIgnore for failed apps and into selectedToNotIgnore
     * for ignored ones; applyErrorChoices later reads selectedToIgnore.
     */
    private void setSelected(BackupAppInfo item, boolean selected) {
        BackupAppInfo.BackupAppInfoBuilder builder = new BackupAppInfo.BackupAppInfoBuilder();
        if (category == CATEGORY_ERROR) {
            builder.setSelectedToIgnore(selected);
        } else {
            builder.setSelectedToNotIgnore(selected);
        }
        item.applyUpdate(builder);
    }

    private void updateSelection() {
        selectionHelper.setAllSelected(isAllSelected());
        selectionHelper.setAnySelected(hasSelection());
        updateBottomButton();
        invalidateOptionsMenu();
    }

    /**
     * Ignored entries count while still ignored: not those already marked to back up next time.
     */
    private List<BackupAppInfo> selectedEntries() {
        if (category == CATEGORY_ERROR) {
            // For failed apps the session decides what counts as selected, through
            // getRetryableApps.
            return session.getRetryableApps();
        }
        List<BackupAppInfo> selected = new ArrayList<>();
        for (BackupAppInfo entry : session.getIgnoredRecoverableApps()) {
            if (!entry.isPendingToNotIgnore()) {
                selected.add(entry);
            }
        }
        return selected;
    }

    private boolean isAllSelected() {
        // Compares against the adapter's row count. Example: 4 rows with 4 selected entries gives
        // true and the menu offers unselect all; 3 gives false.
        return selectedEntries().size() == adapter.getItemCount();
    }

    private boolean hasSelection() {
        return selectedEntries().size() > 0;
    }

    private void updateBottomButton() {
        int count = selectedEntries().size();
        if (category == CATEGORY_ERROR) {
            // For failed apps the button stays enabled at zero: with none checked it offers to
            // ignore them, with some it shows the retry count.
            bottomButton.setText(count > 0 ? getString(R.string.retry_count, count)
                    : getString(R.string.ignore_failed_apps));
        } else {
            bottomButton.setText(getString(R.string.back_up_ignored_apps, count));
            // For ignored apps the count is of those still ignored, and the button is disabled
            // once none remain.
            bottomButton.setEnabled(count > 0);
        }
    }

    /**
     * Unchecked failed apps are ignored from now on; the checked ones are retried.
     */
    private void applyErrorChoices() {
        // Wi-Fi is required only when something will be retried; ignoring every failed app works
        // offline. Returning here applies nothing, not even the ignores.
        if (hasSelection() && !NetworkUtils.isWifiConnected(this)) {
            showNoWifiDialog();
            return;
        }
        List<String> ignored = new ArrayList<>();
        for (BackupAppInfo entry : session.getErrorApps()) {
            // The pending check keeps an app from being added twice when the button is pressed
            // again. Example: three failed apps, one checked: the two unchecked ones are marked
            // pendingToIgnore and saved, and the checked one is retried.
            if (!entry.isSelectedToIgnore() && !entry.isPendingToIgnore()) {
                entry.applyUpdate(new BackupAppInfo.BackupAppInfoBuilder().setPendingToIgnore(true));
                ignored.add(entry.getPackageName());
            }
        }
        if (ignored.size() > 0) {
            BackupPrefs.setIgnoredApps(this, ignored);
        }
        if (hasSelection()) {
            // Order: reset the session to waiting, open the progress screen in retry mode, start
            // the retry service, then close this screen.
            session.resetToWaiting();
            BackupProcessActivity.startRetry(this);
            BackupServiceLauncher.retryBackup();
            finish();
        } else {
            // With nothing to retry the screen stays open and redraws to show the apps now marked
            // as ignored.
            adapter.refresh();
            updateBottomButton();
        }
    }

    /**
     * Checked ignored apps are taken off the ignored list, so the next backup includes them.
     */
    private void applyIgnoredChoices() {
        // Each app here is removed from the stored ignored list and marked pendingToNotIgnore.
        // That marking drops it from selectedEntries, so the following updateSelection lowers the
        // count and disables the button once none remain.
        for (BackupAppInfo entry : session.getIgnoredRecoverableApps()) {
            BackupPrefs.removeIgnoredApp(this, entry.getPackageName());
            entry.applyUpdate(new BackupAppInfo.BackupAppInfoBuilder().setPendingToNotIgnore(true));
        }
        adapter.refresh();
        updateSelection();
    }

    private void showNoWifiDialog() {
        DialogHelper.createOkCancelDialog(this, getString(R.string.noWifiTip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive choice acts; cancelling leaves every choice as it was, and
                // pressing the bottom button again repeats the Wi-Fi check.
                NetworkSettingsHelper.openNetworkSettings(BackupResultActivity.this);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (selectionHelper != null) {
            selectionHelper.handleCreateMenu(this, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (selectionHelper != null) {
            selectionHelper.handlePrepareMenu(this, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handleOptionsItem returns false for any other item, which then goes to the base class.
        if (selectionHelper != null && selectionHelper.handleOptionsItem(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        adapter.notifyFactoriesRegistered();
        super.onDestroy();
    }

    @Override
    protected boolean isTouchAllowed(float x, float y) {
        // Touches inside the result list are reported as not allowed; elsewhere the base class
        // decides.
        if (TouchUtils.isPointInView(resultList, x, y)) {
            return false;
        }
        return super.isTouchAllowed(x, y);
    }

    /**
     * category is the summary row's width (0 success, 1 error, 2 over volume, 3 ignored).
     */
    public static void start(Activity from, int requestCode, int category, String title) {
        Intent intent = new Intent(from, BackupResultActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_TITLE, title);
        from.startActivityForResult(intent, requestCode);
    }
}
