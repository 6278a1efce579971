// Stand-in for the maker's flyme.support.v7.widget.ActionBarContextView (not served anywhere): the
// bar of an action mode, shown over the toolbar: a close button, the mode's title and subtitle
// or custom view, and a button for each visible item of the mode's menu (in the split bar for a
// split mode).
package flyme.support.v7.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuItemImpl;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flyme.support.v7.view.ActionMode;

public class ActionBarContextView extends LinearLayout {

    private final TextView titleView;
    private final TextView subtitleView;
    private final LinearLayout titleLayout;
    private final FrameLayout customSlot;
    private final LinearLayout itemsView;
    private LinearLayout splitItemsView;
    private ActionBarContainer splitView;
    private LinearLayout currentItems;
    private ActionMode mode;
    private CharSequence title;
    private CharSequence subtitle;
    private boolean titleOptional;

    public ActionBarContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);

        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setContentDescription(context.getString(android.R.string.cancel));
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != null) {
                    mode.finish();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(VERTICAL);
        titleView = newLine(context, android.R.style.TextAppearance_Material_Widget_ActionMode_Title);
        subtitleView = newLine(context, android.R.style.TextAppearance_Material_Widget_ActionMode_Subtitle);
        titleLayout.addView(titleView);
        titleLayout.addView(subtitleView);
        addView(titleLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        customSlot = new FrameLayout(context);
        customSlot.setVisibility(GONE);
        addView(customSlot, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        itemsView = new LinearLayout(context);
        itemsView.setGravity(Gravity.CENTER_VERTICAL);
        addView(itemsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        updateTitle();
    }

    private static TextView newLine(Context context, int textAppearance) {
        TextView view = new TextView(context);
        view.setTextAppearance(textAppearance);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    public void initForMode(ActionMode mode) {
        this.mode = mode;
        currentItems = itemsView;
        showItems();
    }

    /**
     * Like initForMode, with the item buttons in the split bar when there is one.
     */
    public void initForSplitMode(ActionMode mode) {
        if (splitView == null) {
            initForMode(mode);
            return;
        }
        this.mode = mode;
        if (splitItemsView == null) {
            splitItemsView = new LinearLayout(getContext());
            splitItemsView.setGravity(Gravity.CENTER);
        }
        if (splitItemsView.getParent() != splitView) {
            ActionBarContainer.detach(splitItemsView);
            splitView.addView(splitItemsView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
        currentItems = splitItemsView;
        showItems();
    }

    public void setSplitView(ActionBarContainer splitView) {
        this.splitView = splitView;
    }

    /**
     * Forgets the mode and clears what it showed.
     */
    public void killMode() {
        mode = null;
        itemsView.removeAllViews();
        if (splitItemsView != null) {
            splitItemsView.removeAllViews();
        }
        setCustomView(null);
        title = null;
        subtitle = null;
        updateTitle();
    }

    public void closeMode() {
        setVisibility(GONE);
        killMode();
    }

    public void animateToVisibility(boolean visible, ActionMode mode) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void animateToMode(boolean visible, ActionMode mode) {
        animateToVisibility(visible, mode);
    }

    /**
     * There is no overflow menu here: the item buttons are made again from the mode's menu.
     */
    public boolean showOverflowMenu() {
        if (mode != null) {
            showItems();
        }
        return false;
    }

    public void setCustomView(View view) {
        customSlot.removeAllViews();
        if (view != null) {
            ActionBarContainer.detach(view);
            customSlot.addView(view);
        }
        customSlot.setVisibility(view != null ? VISIBLE : GONE);
        titleLayout.setVisibility(view != null ? GONE : VISIBLE);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        updateTitle();
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        updateTitle();
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }

    public boolean isTitleOptional() {
        return titleOptional;
    }

    private void updateTitle() {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    private void showItems() {
        showItems(currentItems, mode.getMenu(), false);
    }

    /**
     * A button per visible menu item (per visible action item with actionItemsOnly): its icon, or
     * its title when it has none. A click performs the item through the menu, which reports it to
     * the menu's callback.
     */
    static void showItems(LinearLayout into, final Menu menu, boolean actionItemsOnly) {
        into.removeAllViews();
        Context context = into.getContext();
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible() || actionItemsOnly && !((MenuItemImpl) item).requestsActionButton()
                    && !((MenuItemImpl) item).requiresActionButton()) {
                continue;
            }
            View button;
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.getIcon());
                icon.setContentDescription(item.getTitle());
                button = icon;
            } else {
                TextView text = new TextView(context);
                text.setTextAppearance(android.R.style.TextAppearance_Material_Widget_ActionBar_Menu);
                text.setText(item.getTitle());
                button = text;
            }
            button.setPadding(padding, padding, padding, padding);
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.performIdentifierAction(item.getItemId(), 0);
                }
            });
            into.addView(button);
        }
    }
}
