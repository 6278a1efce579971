// Stand-in for the maker's flyme.support.v7.view.ActionMode (not served anywhere): the contextual
// mode the action bars start. As on ActionBar, a member under the first bar's name forwards to
// the second bar's name.
package flyme.support.v7.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionMode {

    private ActionModeFocusPolicy focusPolicy;

    public abstract void setTitle(CharSequence title);

    public abstract void setTitle(int resId);

    public abstract CharSequence getTitle();

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setSubtitle(int resId);

    public abstract CharSequence getSubtitle();

    public abstract boolean isTitleOptional();

    public abstract void setCustomView(View view);

    public abstract View getCustomView();

    public abstract Menu getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract void finish();

    public void setFocusPolicy(ActionModeFocusPolicy focusPolicy) {
        this.focusPolicy = focusPolicy;
    }

    public void invalidate() {
        invalidate2();
    }

    public boolean isFocusable() {
        return isSelectable();
    }

    public void setFocusable(boolean focusable) {
        setSelectable(focusable);
    }

    public void setTitleOptionalHint(boolean titleOptional) {
        setTitleOptional(titleOptional);
    }

    public void invalidate2() {
    }

    public boolean isSelectable() {
        return focusPolicy == null || focusPolicy.shouldTakeFocus();
    }

    public void setSelectable(boolean selectable) {
    }

    public void setTitleOptional(boolean titleOptional) {
    }

    public interface ActionModeCallback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    /**
     * Whether a mode takes focus; the first bar's name forwards to the second bar's.
     */
    public interface ActionModeFocusPolicy {
        default boolean shouldTakeFocus() {
            return shouldFocus();
        }

        default boolean shouldFocus() {
            return true;
        }
    }
}
