/*
 * Shows the apps from the current RestoreSession in two groups, those still to restore and those
 * already on the device, and lets the user pick which pending apps to restore. onCreate restores
 * or reads the two entry lists. It flattens them into the adapter's item list together with a tip,
 * section titles and a spacer, then creates the SelectionHelper that drives the options menu. Row
 * clicks and the selection helper both write the selected flag into RestoreAppEntry objects held
 * by the session. On back, the number of restored entries is returned to the caller.
 */
package com.meizu.desktopbackup.modules.restore.apps.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.meizu.cloud.image.PauseOnScrollListener;
import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.common.list.title.AdapterDecorationFactory;
import com.meizu.desktopbackup.common.list.title.TitleItem;
import com.meizu.desktopbackup.common.list.tip.TipItem;
import com.meizu.desktopbackup.common.list.tip.TipItemFactory;
import com.meizu.desktopbackup.helper.ActionBarHelper;
import com.meizu.desktopbackup.helper.selection.SelectionHelper;
import com.meizu.desktopbackup.modules.home.model.SpaceItem;
import com.meizu.desktopbackup.modules.home.view.list.SpaceItemFactory;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.util.TouchUtils;
import com.meizu.desktopbackup.widget.OptionItemView;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RestoreAppsActivity extends BaseActivity {

    private static final String TAG = "RestoreAppsActivity";

    private static final String PENDING_RESTORE_ENTRIES_KEY = "pending_restore_entries";

    private static final String LOCAL_EXIST_ENTRIES_KEY = "local_exist_entries";

    public static final String SELECTED_RESTORE_ENTRY_SIZE_KEY = "selected_restore_entry_size";

    private View scrollIndicatorUp;

    private MzRecyclerView recyclerView;

    private List<ViewTypeWrapper> beans = new ArrayList<>();

    private RestoreSession restoreManager;

    private MultiTypeAdapter<ViewTypeWrapper> adapter;

    private SelectionHelper<RestoreAppEntry> selectionMenuHelper;

    /**
     * One tag object per activity. It goes both to the scroll listener and to AppItemCreator, so
     * the rows' image loads and the pause-on-scroll listener share it.
     */
    private Object imageTag;

    /**
     * Snapshots of the pending and already-done entries shown in the list. They survive recreation
     * through the saved state; otherwise they are filled from the session in
     * assembleMultiTypeBeans.
     */
    List<RestoreAppEntry> pendingRestoreEntries;

    List<RestoreAppEntry> localExistEntries;

    public RestoreAppsActivity() {
        imageTag = new Object();
        restoreManager = RestoreSession.getInstance();
    }

    /**
     * Started for a result. When the user goes back, the caller gets RESULT_OK with the count
     * under SELECTED_RESTORE_ENTRY_SIZE_KEY.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RestoreAppsActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_apps);

        // If either list cannot be read back, both are reset to null. assembleMultiTypeBeans then
        // reloads both from the session, so saved and fresh data are never mixed.
        if (savedInstanceState != null) {
            try {
                pendingRestoreEntries = savedInstanceState
                        .getParcelableArrayList(PENDING_RESTORE_ENTRIES_KEY);
                localExistEntries = savedInstanceState.getParcelableArrayList(LOCAL_EXIST_ENTRIES_KEY);
            } catch (Exception e) {
                pendingRestoreEntries = null;
                localExistEntries = null;
                Logger.info(TAG, "savedInstanceState get data error! exception = " + e.toString());
            }
        }

        // Order matters here. initViews creates the adapter that setItems fills, and
        // initSelectionHelper must come after it because the helper's clear callback notifies that
        // adapter.
        initTitleBar();
        initViews();
        assembleMultiTypeBeans();

        // With nothing pending and nothing already present there is nothing to show, so the screen
        // closes itself.
        if (localExistEntries.size() == 0 && pendingRestoreEntries.size() == 0) {
            finish();
        }

        adapter.setItems(beans);
        initSelectionHelper();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelableArrayList accepts only ArrayList. Lists of other types are not saved, and
        // the next onCreate reads fresh lists from the session.
        if (pendingRestoreEntries instanceof ArrayList && localExistEntries instanceof ArrayList) {
            try {
                outState.putParcelableArrayList(PENDING_RESTORE_ENTRIES_KEY, (ArrayList<? extends Parcelable>) pendingRestoreEntries);
                outState.putParcelableArrayList(LOCAL_EXIST_ENTRIES_KEY, (ArrayList<? extends Parcelable>) localExistEntries);
            } catch (Exception e) {
                Logger.info(TAG, "outState put data error, exception = " + e.toString());
            }
        }
    }

    private void initSelectionHelper() {
        // The helper starts from the session's current counts and receives every session entry,
        // installed or not.
        selectionMenuHelper = new SelectionHelper<>(isAllSelected(), hasSelectedEntries(), restoreManager.getEntries());
        selectionMenuHelper.setSelectionListener(new SelectionHelper.SelectionListener<RestoreAppEntry>() {
            @Override
            public void onSelectionChanged(RestoreAppEntry entry, boolean selected) {
                // Installed entries keep their state when the helper changes the selection. Only
                // entries still to restore follow the new selected value.
                if (!entry.isInstalled()) {
                    RestoreAppEntry.EntryUpdate entryUpdate = new RestoreAppEntry.EntryUpdate()
                            .setSelected(selected);
                    entry.update(entryUpdate);
                }
            }

            @Override
            public void onSelectionsCleared() {
                // After a bulk clear every checkbox must be rebound from its entry, so the whole
                // list is refreshed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initTitleBar() {
        ActionBarHelper.newBuilder(this)
                .setTitle(R.string.apps_label)
                .apply();
    }

    private void initViews() {
        ActionBarHelper.newBuilder(this);
        scrollIndicatorUp = findViewById(R.id.mz_permission_dialog_scroll_indicator_up);
        recyclerView = findViewById(R.id.restore_apps_mzrv);
        recyclerView.setLayoutManager(new SafeLayoutManager(this));
        recyclerView.addOnScrollListener(new PauseOnScrollListener(imageTag));
        recyclerView.setOnItemClickListener(new MzRecyclerView.k() {
            @Override
            public void a(RecyclerView parent, View view, int position, long id) {
                // View type 0 is the app entry row
                if (adapter.getItem(position).getViewType() == 0) {
                    // The checkbox on the clicked row is toggled first, and its new state is then
                    // copied into the entry. This keeps view and model in step without rebinding
                    // the row.
                    RestoreAppEntry entry = (RestoreAppEntry) adapter.getItem(position).getWrapped();
                    CheckBox checkBox = ((OptionItemView) view).getStateView(CheckBox.class);
                    checkBox.toggle();
                    boolean selected = checkBox.isChecked();

                    RestoreAppEntry.EntryUpdate entryUpdate = new RestoreAppEntry.EntryUpdate()
                            .setSelected(selected);
                    entry.update(entryUpdate);

                    // The helper's flags are recomputed from the session after each toggle.
                    // invalidateOptionsMenu then makes onPrepareOptionsMenu run again with the new
                    // flags.
                    selectionMenuHelper.setAllSelected(isAllSelected());
                    selectionMenuHelper.setAnySelected(hasSelectedEntries());
                    invalidateOptionsMenu();
                }
            }
        });

        // The registered factories must cover every kind of item that assembleMultiTypeBeans puts
        // into beans.
        adapter = new MultiTypeAdapter<ViewTypeWrapper>(this, recyclerView)
                .addFactory(AppItemCreator.create(imageTag))
                .addFactory(TipItemFactory.create())
                .addFactory(AdapterDecorationFactory.create())
                .addFactory(SpaceItemFactory.create());

        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends to beans in a fixed order: the tip, then the pending section (a title plus one row
     * per entry), then a spacer only when both sections exist, then the local section. For
     * example, 2 pending entries and 1 local entry give 7 items: tip, title, two rows, spacer,
     * title, one row. With 0 pending, only the tip, the title and the local rows remain. beans is
     * not cleared first.
     */
    private List<ViewTypeWrapper> assembleMultiTypeBeans() {
        // Lists restored from saved state take priority; the session is queried only for a list
        // that is still null.
        if (pendingRestoreEntries == null) {
            pendingRestoreEntries = restoreManager.getNotDoneEntries();
        }
        if (localExistEntries == null) {
            localExistEntries = restoreManager.getDoneEntries();
        }
        Log.d(TAG, "assembleMultiTypeBeans, mPendingRestoreEntries = " + pendingRestoreEntries.toString()
                + ", mLocalExistEntries = " + localExistEntries.toString());

        ViewTypeWrapper tipWrapper = new ViewTypeWrapper();
        TipItem tipItem = new TipItem(BackupApplication.getAppContext().getString(R.string.select_restore_apps_tip));
        tipWrapper.setWrapped(tipItem);
        beans.add(tipWrapper);

        if (pendingRestoreEntries.size() > 0) {
            ViewTypeWrapper pendingTitleWrapper = new ViewTypeWrapper();
            TitleItem pendingRestoreTitle = new TitleItem(BackupApplication.getAppContext().getString(R.string.can_restore));
            pendingTitleWrapper.setWrapped(pendingRestoreTitle);
            beans.add(pendingTitleWrapper);
            for (RestoreAppEntry entry : pendingRestoreEntries) {
                ViewTypeWrapper wrapper = new ViewTypeWrapper();
                wrapper.setWrapped(entry);
                beans.add(wrapper);
            }
        }
        if (localExistEntries.size() > 0) {
            if (pendingRestoreEntries.size() > 0) {
                ViewTypeWrapper spaceWrapper = new ViewTypeWrapper();
                spaceWrapper.setWrapped(new SpaceItem());
                beans.add(spaceWrapper);
            }
            ViewTypeWrapper localExistTitleWrapper = new ViewTypeWrapper();
            TitleItem localExistTitle = new TitleItem(BackupApplication.getAppContext().getString(R.string.app_local_exist));
            localExistTitleWrapper.setWrapped(localExistTitle);
            beans.add(localExistTitleWrapper);
            for (RestoreAppEntry entryItem : localExistEntries) {
                ViewTypeWrapper wrapper = new ViewTypeWrapper();
                wrapper.setWrapped(entryItem);
                beans.add(wrapper);
            }
        }
        return beans;
    }

    @Override
    protected void onDestroy() {
        adapter.notifyFactoriesRegistered();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        selectionMenuHelper.handleOptionsItem(this, item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        selectionMenuHelper.handleCreateMenu(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        selectionMenuHelper.handlePrepareMenu(this, menu);
        // The select item is shown only while the session still has entries not done. This is
        // checked live, not taken from the cached pendingRestoreEntries.
        if (RestoreSession.getInstance().getNotDoneEntries().size() == 0) {
            menu.findItem(R.id.select).setVisible(false);
        } else {
            menu.findItem(R.id.select).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True when every session entry is counted as restored. For example, 5 entries with 5 restored
     * gives true, and 5 entries with 4 restored gives false.
     */
    private boolean isAllSelected() {
        return restoreManager.getRestoredEntries().size() == restoreManager.getEntries().size();
    }

    /**
     * Compares restored entries against done ones. With 4 restored and 2 done, 4 - 2 = 2 gives
     * true; with 2 restored and 2 done, the result is 0 and gives false.
     */
    private boolean hasSelectedEntries() {
        return restoreManager.getRestoredEntries().size() - restoreManager.getDoneEntries().size() > 0;
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so that the caller receives the count.
        setResult(Activity.RESULT_OK, buildResultIntent());
        finish();
        super.onBackPressed();
    }

    @NonNull
    private Intent buildResultIntent() {
        // Counts every restored entry in the session, not only the ones picked on this screen.
        int selectCount = restoreManager.getRestoredEntries().size();
        Intent intent = new Intent();
        intent.putExtra(SELECTED_RESTORE_ENTRY_SIZE_KEY, selectCount);
        return intent;
    }


    @Override
    protected boolean isTouchAllowed(float rawX, float rawY) {
        // Touches inside the list are refused here; the base class's rule applies only to points
        // outside the list.
        if (TouchUtils.isPointInView(recyclerView, rawX, rawY)) {
            return false;
        } else {
            return super.isTouchAllowed(rawX, rawY);
        }
    }
}
