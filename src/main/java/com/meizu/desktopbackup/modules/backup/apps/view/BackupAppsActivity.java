/*
 * Shows the apps of the current backup session as a selectable list and reports the resulting
 * counts to the activity that started it. onCreate restores the two app lists from saved state, or
 * takes them from the BackupSession singleton. It then builds a flat list of tip, title, space and
 * app rows and hands that list to a multi-type adapter. Tapping an app row toggles its checkbox
 * and writes the selection and backup state into the BackupAppInfo. The SelectionHelper's change
 * callback applies the same kind of update for menu-driven selection. On back, counts read from
 * the session are returned in the result intent under the public size keys.
 */
package com.meizu.desktopbackup.modules.backup.apps.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.meizu.cloud.base.activity.BaseActivity;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.SafeLayoutManager;
import com.meizu.cloud.base.recyclerview.adapter.ViewTypeWrapper;
import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.common.list.tip.TipItem;
import com.meizu.desktopbackup.common.list.tip.TipItemFactory;
import com.meizu.desktopbackup.common.list.title.AdapterDecorationFactory;
import com.meizu.desktopbackup.common.list.title.TitleItem;
import com.meizu.desktopbackup.helper.ActionBarHelper;
import com.meizu.desktopbackup.helper.selection.SelectionHelper;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.home.model.SpaceItem;
import com.meizu.desktopbackup.modules.home.view.list.SpaceItemFactory;
import com.meizu.desktopbackup.util.TouchUtils;
import com.meizu.desktopbackup.widget.OptionItemView;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BackupAppsActivity extends BaseActivity {

    private static final String TAG2 = "BackupAppsActivity";
    private static final String PENDING_ENTRIES_KEY = "pending_backup_entries";
    private static final String OVER_VOLUME_ENTRIES_KEY = "over_volume_entries";
    public static final String TOTAL_ENTRY_SIZE_KEY = "total_backup_entry_size";
    public static final String SELECTED_ENTRY_SIZE_KEY = "selected_backup_entry_size";
    public static final String IGNORED_ENTRY_SIZE_KEY = "ignored_backup_entry_size";
    public static final String OVER_VOLUME_ENTRY_SIZE_KEY = "over_volume_backup_entry_size";
    private MultiTypeAdapter<ViewTypeWrapper> adapter;
    /**
     * Apps that can be backed up. This stays null until it is restored from saved state or filled
     * in buildItems.
     */
    List<BackupAppInfo> pendingEntries;
    /**
     * Apps flagged as over volume. They are listed under their own title, and their rows have no
     * visible checkbox.
     */
    List<BackupAppInfo> overVolumeEntries;
    /**
     * Rows the adapter shows. buildItems only appends to this list, and it runs once per onCreate.
     */
    private List<ViewTypeWrapper> items = new ArrayList<>();
    private MzRecyclerView recyclerView;
    /**
     * The session singleton, captured when the activity is constructed. The selection flags, the
     * menu check and the result counts all read from it.
     */
    private BackupSession backupManager = BackupSession.getInstance();
    private SelectionHelper<BackupAppInfo> selectionHelper;
    /**
     * Handed to the app row factory, which passes it as the tag of every icon load.
     */
    private Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_apps);
        initActionBar();
        // The recycler view and adapter must exist before adapter.setItems runs below.
        initRecyclerView();
        // On a fresh start both lists stay null here, and buildItems then fills them from the
        // session.
        if(savedInstanceState != null) {
            try {
                Log.d(TAG2, "savedInstanceState is saved = true");
                pendingEntries = savedInstanceState.getParcelableArrayList(PENDING_ENTRIES_KEY);
                overVolumeEntries = savedInstanceState.getParcelableArrayList(OVER_VOLUME_ENTRIES_KEY);
            } catch (Exception e) {
                pendingEntries = null;
                overVolumeEntries = null;
                Logger.info(TAG2, "savedInstanceState get data error, exception = "
                    + e.toString());
            }
        }

        // buildItems must run before the size check, because it replaces null lists with lists
        // from the session.
        buildItems();
        // With no apps in either group there is nothing to show, so the activity finishes. The
        // rest of onCreate still runs.
        if (pendingEntries.size() == 0 && overVolumeEntries.size() == 0) {
            finish();
        }
        adapter.setItems(items);
        // The helper is created after the items. Its starting all-selected and any-selected flags
        // are read from the session.
        initSelectionHelper();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // The lists are saved only when both are ArrayLists, which is the type
            // putParcelableArrayList takes. Otherwise nothing is saved, and onCreate later
            // rebuilds the lists from the session.
            if (pendingEntries instanceof ArrayList && overVolumeEntries instanceof ArrayList) {
                Log.d(TAG2, "outState is saved = true");
                outState.putParcelableArrayList(PENDING_ENTRIES_KEY, (ArrayList) pendingEntries);
                outState.putParcelableArrayList(OVER_VOLUME_ENTRIES_KEY, (ArrayList) overVolumeEntries);
            }
        } catch (Exception e) {
            Logger.info(TAG2, "outState put data error, exception = " + e.toString());
        }
    }

    /**
     * Seeds the helper with the current selection flags and the session's pending apps. It then
     * reacts to each change the helper reports.
     */
    private void initSelectionHelper() {
        selectionHelper = new SelectionHelper<>(isAllSelected(), hasSelection(), backupManager.getPendingApps());
        selectionHelper.setSelectionListener(new SelectionHelper.SelectionListener<BackupAppInfo>() {
            @Override
            public void onSelectionChanged(BackupAppInfo entry, boolean isSelected) {
                // Over-volume entries are skipped, so a bulk selection never changes them.
                if (!entry.isOverVolume()) {
                    final BackupAppInfo.BackupAppInfoBuilder backupAppInfoBuilder = new BackupAppInfo.BackupAppInfoBuilder().setSelected(isSelected);
                    // For an entry that needs no upload, selection alone decides its state:
                    // selected becomes SUCCESS with the backup-success message, and deselected
                    // becomes WAITING. An entry that needs upload only gets the selected flag.
                    if (!entry.isNeedUpload()) {
                        if (isSelected) {
                            backupAppInfoBuilder.setEntryState(BackupAppInfo.BackupState.SUCCESS).
                                setEntryDescMsg(getString(R.string.backup_success));
                        } else {
                            backupAppInfoBuilder.setEntryState(BackupAppInfo.BackupState.WAITING).
                                setEntryDescMsg(getString(R.string.wait_backup));
                        }
                    }
                    entry.applyUpdate(backupAppInfoBuilder);
                }
            }

            @Override public void onSelectionsCleared() {
                // Refreshing rebinds every row, so each checkbox again shows its entry's
                // isSelected value.
                adapter.refresh();
            }
        });
    }

    private void initActionBar() {
        ActionBarHelper.newBuilder(this).setTitle(R.string.apps_label).apply();

    }

    private void initRecyclerView() {
        recyclerView = (MzRecyclerView) findViewById(R.id.backup_apps_mzrv);
        recyclerView.setLayoutManager(new SafeLayoutManager(this));
        recyclerView.setOnItemClickListener(new MzRecyclerView.k() {
            @Override
            public void a(RecyclerView parent, View view, int position, long id) {
                // Only rows whose wrapper reports view type 0 are handled. The tapped view is then
                // cast to OptionItemView and its CheckBox state view is used.
                if(adapter.getItem(position).getViewType() == 0) {
                    BackupAppInfo appInfo = ((BackupAppInfo) adapter.getItem(position).getWrapped());
                    CheckBox cb = ((OptionItemView) view).getStateView(CheckBox.class);
                    // The box is toggled first, and its new checked value becomes the entry's
                    // selection, so the row and the model agree.
                    cb.toggle();
                    final boolean isSelected = cb.isChecked();
                    final BackupAppInfo.BackupAppInfoBuilder backupAppInfoBuilder = new BackupAppInfo.
                        BackupAppInfoBuilder().setSelected(isSelected);
                    // This applies the same state rule as onSelectionChanged: SUCCESS when
                    // selected and WAITING when not, but only for entries that need no upload.
                    if (!appInfo.isNeedUpload()) {
                        if (isSelected) {
                            backupAppInfoBuilder.setEntryState(BackupAppInfo.BackupState.SUCCESS).setEntryDescMsg(
                                getString(R.string.backup_success));
                        } else {
                            backupAppInfoBuilder.setEntryState(BackupAppInfo.BackupState.WAITING).setEntryDescMsg(
                                getString(R.string.wait_backup));
                        }
                    }

                    appInfo.applyUpdate(backupAppInfoBuilder);
                    // After each tap the helper's flags are recomputed from the session, and
                    // invalidating the menu makes onPrepareOptionsMenu run again.
                    selectionHelper.setAllSelected(isAllSelected());
                    selectionHelper.setAnySelected(hasSelection());
                    invalidateOptionsMenu();
                }
            }
        });
        ActionBarHelper.newBuilder(this);

        // The app row factory receives lock, which reaches every icon load as its tag.
        adapter = new MultiTypeAdapter<ViewTypeWrapper>(this, recyclerView)
            .addFactory(BackupAppItemFactory.create(lock))
            .addFactory(TipItemFactory.create())
            .addFactory(AdapterDecorationFactory.create())
            .addFactory(SpaceItemFactory.create());

        recyclerView.setAdapter(adapter);
    }

    /**
     * Rows are added in a fixed order. First comes the tip. If there are pending apps, a "can back
     * up" title and one row per app follow. If there are over-volume apps, a space row follows
     * (only when the first group exists), then a "no backup" title and their rows. Example: 2
     * pending apps and 1 over-volume app give tip, title, 2 apps, space, title, 1 app, which is 7
     * rows.
     */
    private void buildItems() {
        // A list still null here (fresh start or failed restore) is taken from the session's
        // unflagged or flagged apps.
        if (pendingEntries == null) {
            pendingEntries = backupManager.getUnflaggedApps();
        }
        if (overVolumeEntries == null) {
            overVolumeEntries = backupManager.getFlaggedApps();
        }

        // This first wrapper holds the tip text. The variable is reused below for each app row.
        ViewTypeWrapper appItemViewTypeWrapper = new ViewTypeWrapper();
        appItemViewTypeWrapper.setWrapped(new TipItem(BackupApplication.getAppContext().getString(
            R.string.select_backup_apps_tip)));
        items.add(appItemViewTypeWrapper);

        if(pendingEntries.size() > 0) {
            ViewTypeWrapper titleItemViewTypeWrapper = new ViewTypeWrapper();
            titleItemViewTypeWrapper.setWrapped(new TitleItem(BackupApplication.getAppContext().getString(
                R.string.can_backup_label)));
            items.add(titleItemViewTypeWrapper);
            for (BackupAppInfo entry : pendingEntries) {
                appItemViewTypeWrapper = new ViewTypeWrapper();
                appItemViewTypeWrapper.setWrapped(entry);
                items.add(appItemViewTypeWrapper);
            }
        }

        if(overVolumeEntries.size() > 0) {
            // The space row separates the two groups, so it is added only when both groups are
            // present.
            if (pendingEntries.size() > 0) {
                ViewTypeWrapper spaceItemViewTypeWrapper = new ViewTypeWrapper();
                spaceItemViewTypeWrapper.setWrapped(new SpaceItem());
                items.add(spaceItemViewTypeWrapper);
            }
            ViewTypeWrapper titleItemViewTypeWrapper = new ViewTypeWrapper();
            titleItemViewTypeWrapper.setWrapped(new TitleItem(BackupApplication.getAppContext().getString(
                R.string.no_backup_label)));
            items.add(titleItemViewTypeWrapper);

            for (BackupAppInfo entry : overVolumeEntries) {
                appItemViewTypeWrapper = new ViewTypeWrapper();
                appItemViewTypeWrapper.setWrapped(entry);
                items.add(appItemViewTypeWrapper);
            }
        }
    }

    @Override
    protected void onDestroy() {
        adapter.notifyFactoriesRegistered();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        selectionHelper.handleOptionsItem(this, item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        selectionHelper.handleCreateMenu(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        selectionHelper.handlePrepareMenu(this, menu);
        // This runs after handlePrepareMenu, so its choice is the last one applied. The select
        // item stays visible only while the session has unflagged apps.
        if (BackupSession.getInstance().getUnflaggedApps().size() == 0) {
            menu.findItem(R.id.select).setVisible(false);
        } else {
            menu.findItem(R.id.select).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The session's paused pending apps are counted as the selected ones. Over-volume apps cannot
     * be picked, so they are added to that count before comparing with all pending apps. Example:
     * 10 pending, 2 flagged and 8 paused pending gives 8 + 2 == 10, so the result is true.
     */
    private boolean isAllSelected() {
        return backupManager.getPausedPendingApps().size() + backupManager.getFlaggedApps().size() ==
            backupManager.getPendingApps().size();
    }

    private boolean hasSelection() {
        // The result is true as soon as one paused pending app exists in the session.
        return backupManager.getPausedPendingApps().size() > 0;
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing, so the starting activity receives these counts.
        setResult(Activity.RESULT_OK, createResultIntent());
        this.finish();
        super.onBackPressed();
    }

    @NonNull
    private Intent createResultIntent() {
        // All four counts come from the session at the moment of leaving, not from the lists built
        // in this activity.
        final int totalEntries = backupManager.getPendingApps().size();
        final int selectedEntries = backupManager.getPausedPendingApps().size();
        final int ignoredEntries = backupManager.getIgnoredApps().size();
        final int overVolumeEntries = backupManager.getFlaggedApps().size();
        Intent i = new Intent();
        i.putExtra(TOTAL_ENTRY_SIZE_KEY, totalEntries);
        i.putExtra(SELECTED_ENTRY_SIZE_KEY, selectedEntries);
        i.putExtra(IGNORED_ENTRY_SIZE_KEY, ignoredEntries);
        i.putExtra(OVER_VOLUME_ENTRY_SIZE_KEY, overVolumeEntries);
        return i;
    }

    @Override
    protected boolean isTouchAllowed(float x, float y) {
        if(TouchUtils.isPointInView(recyclerView, x, y)) {
            //对recyclerView的touch事件不做处理
            return false;
        } else {
            //其他的事件则是super处理
            return super.isTouchAllowed(x, y);
        }
    }

    /**
     * Started for a result. The caller gets the counts back under its requestCode and reads them
     * with the public size keys.
     */
    public static void launch(Activity activity, int requestCode) {
        Intent i = new Intent(activity, BackupAppsActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

}
