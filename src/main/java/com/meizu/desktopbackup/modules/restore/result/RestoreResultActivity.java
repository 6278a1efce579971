/*
 * Shows the outcome of a restore as a list of app entries read from the shared RestoreSession. The
 * intent's result state picks the list: 0 is success, 1 is failed and 2 is already present
 * locally. The bottom button decides what happens next: states 0 and 2 go back to the home screen,
 * and a failed result lets the user tick entries and retry them. Checkbox clicks and the selection
 * menu both write the retry flag into each RestoreAppEntry, and the session's retry list is then
 * re-read to recount whether all or any entries are selected. Lifecycle callbacks register the
 * activity in ActivityStack and toggle between clearing and posting the restore notification.
 */
package com.meizu.desktopbackup.modules.restore.result;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meizu.cloud.base.activity.BaseActivity;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.SafeLayoutManager;
import com.meizu.cloud.util.ActivityStack;
import com.meizu.cloud.util.SystemBarUtils;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.compontent.BackupServiceLauncher;
import com.meizu.desktopbackup.helper.ActionBarHelper;
import com.meizu.desktopbackup.helper.RestoreNotifier;
import com.meizu.desktopbackup.helper.DialogHelper;
import com.meizu.desktopbackup.helper.selection.SelectionHelper;
import com.meizu.desktopbackup.modules.home.view.DesktopHomeActivity;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.process.view.RestoreProcessActivity;
import com.meizu.desktopbackup.util.TouchUtils;

import java.util.List;

import flyme.support.v7.widget.MzRecyclerView;

public class RestoreResultActivity extends BaseActivity implements
        View.OnClickListener {
    public static final String EXTRA_RESULT_STATE = "result_state";
    public static final String EXTRA_RESTORE_TITLE = "restore_title_key";

    private Button bottomButton;
    private MzRecyclerView resultList;
    private MultiTypeAdapter<RestoreAppEntry> resultAdapter;
    /**
     * Singleton shared with the restore process. Every list shown here and both retry counts are
     * read from it rather than passed in the intent.
     */
    private RestoreSession restoreManager = RestoreSession.getInstance();

    /**
     * Created only when resultState is 1, and null in every other state.
     */
    private  SelectionHelper<RestoreAppEntry> selectionHelper;
    /**
     * Set in onResume and cleared before leaving through back or the home action. Because of this,
     * onPause posts the restore notification only when the screen is hidden some other way, such
     * as by opening the retry screen.
     */
    private boolean resumed;
    // 0: success, 1: failed, 2: app already exists locally
    private int resultState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so the app-wide ActivityStack can reach this activity; onDestroy removes it
        // again.
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_restore_result);
        Intent intent = getIntent();
        // Without the extra this is -1, which matches no case in initViews, so no items are set
        // and no state title is shown.
        resultState = intent.getIntExtra(EXTRA_RESULT_STATE, -1);
        String title = intent.getStringExtra(EXTRA_RESTORE_TITLE);
        showTitle(title);
        initViews();
        // The selection helper and its menu exist only for a failed result. The helper is built
        // after initViews so that updateBottomButton can replace the Retry label set there with
        // one that matches the current selection.
        if(resultState == 1) {
            initSelectionHelper();
            updateBottomButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Clears any restore notification while this screen is visible; onPause may post it again.
        RestoreNotifier.getInstance().clean();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resumed) {
            BackupServiceLauncher.showRestoreNotify();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        resultAdapter.notifyFactoriesRegistered();
        super.onDestroy();
    }

    private void showTitle(String title) {
        if (title != null) {
            ActionBarHelper.newBuilder(this)
                    .setTitle(title)
                    .apply();
        }
    }

    private void initViews() {
        // In initialized mode the whole bottom button row is hidden, but the button is still
        // looked up and wired below.
        if(BackupApplication.isInitialized()) {
            LinearLayout btnContainer = (LinearLayout) findViewById(R.id.ll_bottom_center_btn_container);
            btnContainer.setVisibility(View.GONE);
        }
        bottomButton = (Button)findViewById(R.id.bottom_center_btn);
        bottomButton.setOnClickListener(this);

        resultList = (MzRecyclerView)findViewById(R.id.restore_result_list_mz_rv);
        resultList.setLayoutManager(new SafeLayoutManager(this));
        resultAdapter = new MultiTypeAdapter<RestoreAppEntry>(this, resultList)
                .addFactory(ResultItemFactory.create())
                .setOnItemClickListener(new MultiTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, int itemViewKind, View view, Object... extras) {
                        // extras[0] is the checkbox's checked state, which the view holder passes
                        // as a Boolean after the click has toggled it.
                        boolean selected = (Boolean) extras[0];
                        RestoreAppEntry entry = resultAdapter.getItem(position);
                        entry.update(new RestoreAppEntry.EntryUpdate().
                                setSelectedRetry(selected));
                        // After each toggle the helper's all/any state is recomputed from the
                        // session's lists rather than counted locally. For example, with 3 failed
                        // entries and 2 of them ticked, all is false and any is true.
                        selectionHelper.setAllSelected(allItemsSelected());
                        selectionHelper.setAnySelected(hasSelectedApps());
                        updateBottomButton();
                        // Rebuilds the menu so that onPrepareOptionsMenu can reflect the new
                        // selection state.
                        invalidateOptionsMenu();
                    }
                });
        resultList.setAdapter(resultAdapter);
        String title = null;
        // Success lists the new app entries, failed lists the failed entries, and state 2 lists
        // the done entries. Only the failed state labels the button Retry.
        switch(resultState) {
            case 0: {
                title = getString(R.string.restore_success);
                bottomButton.setText(getString(R.string.complete));
                resultAdapter.setItems(restoreManager.getNewAppEntries());
                break;
            }

            case 1: {
                title = getString(R.string.restore_failed);
                bottomButton.setText(getString(R.string.retry));
                resultAdapter.setItems(restoreManager.getFailedEntries());
                break;
            }

            case 2: {
                title = getString(R.string.app_local_exist);
                bottomButton.setText(getString(R.string.complete));
                resultAdapter.setItems(restoreManager.getDoneEntries());
                break;
            }
        }
        // The state's own title stands in when the caller gave none.
        if (getIntent().getStringExtra(EXTRA_RESTORE_TITLE) == null) {
            showTitle(title);
        }
    }

    private void initSelectionHelper() {
        // Seeds the helper with the current all/any state and the failed entries it selects over.
        // Its listener writes select-all and clear actions back into each entry's retry flag.
        selectionHelper = new SelectionHelper<RestoreAppEntry>(
                allItemsSelected(), hasSelectedApps(),
                restoreManager.getFailedEntries());
        selectionHelper.setSelectionListener(new SelectionHelper.SelectionListener<RestoreAppEntry>() {
            @Override
            public void onSelectionChanged(RestoreAppEntry entry, boolean selected) {
                entry.update(new RestoreAppEntry.EntryUpdate()
                        .setSelectedRetry(selected));
            }

            @Override
            public void onSelectionsCleared() {
                // Rebinds every row so the checkboxes redraw from the entries' flags, then
                // relabels the button.
                resultAdapter.refreshItems();
                updateBottomButton();
            }
        });
    }

    private void updateBottomButton() {
        // Only the label changes here. onClick still branches on resultState, so in state 1 a
        // press with nothing selected opens the quit dialog rather than going home directly.
        if(selectionHelper.hasSelection()) {
            bottomButton.setText(getString(R.string.retry));
        } else {
            bottomButton.setText(getString(R.string.complete));
        }
    }

    @Override
    public  boolean onOptionsItemSelected(MenuItem item) {
        // The selection menu applies only to a failed result; other states fall through to the
        // default handling.
        if(resultState == 1) {
            selectionHelper.handleOptionsItem(this, item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(resultState == 1) {
            selectionHelper.handleCreateMenu(this, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(resultState == 1) {
            selectionHelper.handlePrepareMenu(this, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Cleared so that the following onPause does not post the restore notification. A failed
        // result returns RESULT_OK to the caller, and any other state returns RESULT_CANCELED.
        resumed = false;
        if(resultState == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected boolean isTouchAllowed(float x, float y) {
        // Points over the result list return false; everywhere else the base class decides.
        if (TouchUtils.isPointInView(resultList, x, y)) {
            return false;
        }
        return super.isTouchAllowed(x, y);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bottom_center_btn: {
                // In states 0 and 2 the button goes home, unless the session finished with an
                // error, in which case the user must first confirm quitting. In state 1 it retries
                // the selected entries, or asks to quit when none are selected.
                switch(resultState) {
                    case 0:
                    case 2: {
                        if (restoreManager.isFinishedWithError()) {
                            showErrorDialog(
                                    getString(R.string.restore_error_tip));
                        } else {
                            goToHome();
                        }
                        break;
                    }

                    case 1: {
                        if(selectionHelper.hasSelection()) {
                            // The session is updated before the process screen is started for the
                            // retry.
                            restoreManager.requeueFailed();
                            RestoreProcessActivity.startRetryRestore(this);
                        } else {
                            showErrorDialog(
                                    getString(R.string.restore_error_tip));
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Positive quits to home, and negative just closes the dialog. On any dismissal the navigation
     * bar is hidden again when isInitialized().
     */
    private void showErrorDialog(final String message) {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToHome();
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        };
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SystemBarUtils.hideNavigationBar(getWindow(), BackupApplication.isInitialized());
            }
        };
        DialogHelper.showTwoButtonDialog(this, message,
                getString(R.string.continue_quit),
                getString(R.string.cancel),
                positiveListener, negativeListener, dismissListener, true);
    }

    /**
     * True when at least one failed entry is selected for retry.
     */
    private boolean hasSelectedApps() {
        return restoreManager.getRetryEntries().size() != 0;
    }

    /**
     * Compares only the list sizes. For example, 3 failed and 3 selected for retry gives true,
     * and 3 failed with 2 selected gives false.
     */
    private boolean allItemsSelected() {
        List<RestoreAppEntry> failedApps = restoreManager.getFailedEntries();
        List<RestoreAppEntry> retryApps = restoreManager.getRetryEntries();
        return failedApps.size() == retryApps.size();
    }

    /**
     * Marks the exit as deliberate so onPause posts no notification, tells the service launcher to
     * complete the restore, then opens the home screen.
     */
    private void goToHome() {
        resumed = false;
        BackupServiceLauncher.completeRestore();
        DesktopHomeActivity.start(this);
    }

    /**
     * resultState should be 0, 1 or 2. A null title shows the state's own title.
     */
    public static void start(Activity from, int requestCode, int resultState, String title) {
        // The caller receives the result codes set in onBackPressed through onActivityResult,
        // under this requestCode.
        Intent intent = new Intent(from, RestoreResultActivity.class);
        intent.putExtra(EXTRA_RESULT_STATE, resultState);
        intent.putExtra(EXTRA_RESTORE_TITLE, title);
        from.startActivityForResult(intent, requestCode);
    }
}
