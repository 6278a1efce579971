/*
 * Keeps the all/any flags for a selectable list and drives the menu item that toggles every row at
 * once. handleCreateMenu adds the item, handlePrepareMenu sets its title from allSelected, and
 * handleOptionsItem flips the whole list and then invalidates the menu so the title follows. The
 * list is held by reference, so a toggle reaches whatever rows it holds at click time.
 */
package com.meizu.desktopbackup.helper.selection;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.meizu.desktopbackup.R;

import java.util.List;

/**
 * The "select all / unselect all" menu item of a list screen. The screen keeps the two flags up to
 * date after each single toggle; the menu item applies the opposite of allSelected to every item
 * through the listener, then reports onSelectionsCleared so the screen can refresh its rows.
 */
public class SelectionHelper<T> {

    private boolean allSelected;
    private boolean anySelected;
    private final List<T> items;
    private SelectionListener<T> listener;

    public SelectionHelper(boolean allSelected, boolean anySelected, List<T> items) {
        this.allSelected = allSelected;
        this.anySelected = anySelected;
        this.items = items;
    }

    public void setSelectionListener(SelectionListener<T> listener) {
        this.listener = listener;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public void setAnySelected(boolean anySelected) {
        this.anySelected = anySelected;
    }

    public boolean hasSelection() {
        return anySelected;
    }

    public void handleCreateMenu(Activity activity, Menu menu) {
        // Checking for the id first keeps a repeated onCreateOptionsMenu from adding a second
        // item.
        if (menu.findItem(R.id.select) == null) {
            menu.add(Menu.NONE, R.id.select, Menu.NONE, R.string.select_all)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    public void handlePrepareMenu(Activity activity, Menu menu) {
        MenuItem item = menu.findItem(R.id.select);
        if (item != null) {
            item.setTitle(allSelected ? R.string.unselect_all : R.string.select_all);
        }
    }

    /**
     * True when the item was the select menu item and was handled.
     */
    public boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() != R.id.select) {
            return false;
        }
        // Example: with allSelected false and three items, each item gets true and both flags
        // become true; pressing again sends false to each item and clears both flags.
        boolean select = !allSelected;
        // Without a listener no item changes, yet the flags below still flip.
        if (items != null && listener != null) {
            for (T t : items) {
                listener.onSelectionChanged(t, select);
            }
        }
        allSelected = select;
        // An empty or null list leaves anySelected false even after select all.
        anySelected = select && items != null && !items.isEmpty();
        if (listener != null) {
            listener.onSelectionsCleared();
        }
        // Re-runs onPrepareOptionsMenu so handlePrepareMenu swaps the title.
        activity.invalidateOptionsMenu();
        return true;
    }

    public interface SelectionListener<T> {

        void onSelectionChanged(T item, boolean selected);

        /**
         * Called once after the menu item changed every item.
         */
        void onSelectionsCleared();
    }
}
