// Stand-in for the maker's flyme.support.v7.widget.TabScrollView (not served anywhere): the bar's
// tabs in the strip of a CollapseButton, one slot per tab showing its custom view or its text
// and icon. A click on a slot selects its tab; the selected slot is marked selected and carries
// the indicator drawable.
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import flyme.support.v7.app.ActionBar;

public class TabScrollView extends CollapseButton {

    private Drawable indicator;
    private int selected = -1;

    public TabScrollView(Context context) {
        super(context);
    }

    public void addTab(ActionBar.Tab tab, boolean setSelected) {
        addTab(tab, strip.getChildCount(), setSelected);
    }

    public void addTab(ActionBar.Tab tab, int position, boolean setSelected) {
        FrameLayout slot = new FrameLayout(getContext());
        slot.setTag(tab);
        slot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionBar.Tab) v.getTag()).select();
            }
        });
        strip.addView(slot, position, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        applyTabWidth(slot);
        fill(slot);
        if (setSelected) {
            setTabSelected(position, false);
        }
    }

    public void removeTabAt(int position) {
        strip.removeViewAt(position);
        if (selected == position) {
            selected = -1;
        } else if (selected > position) {
            selected--;
        }
    }

    public void removeAllTabs() {
        strip.removeAllViews();
        selected = -1;
    }

    public void updateTab(int position) {
        fill((FrameLayout) strip.getChildAt(position));
    }

    /**
     * -1 selects no slot.
     */
    public void setTabSelected(int position, boolean animate) {
        selected = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View slot = strip.getChildAt(i);
            slot.setSelected(i == position);
            slot.setBackground(i == position ? indicator : null);
        }
        if (animate && position >= 0) {
            animateToTab(position);
        }
    }

    public void setIndicatorDrawable(Drawable drawable) {
        indicator = drawable;
        setTabSelected(selected, false);
    }

    public void setAdaptTabWidthNoScroll(boolean adapt) {
        setAdaptTabWidth(adapt);
    }

    /**
     * Scrolls the strip so the tab sits in the middle.
     */
    public void animateToTab(int position) {
        View slot = strip.getChildAt(position);
        if (slot != null) {
            scroller.smoothScrollTo(slot.getLeft() - (scroller.getWidth() - slot.getWidth()) / 2, 0);
        }
    }

    /**
     * Follows a pager: the middle of the strip sits offset (0 to 1) of the way from the tab at
     * position to the next.
     */
    public void setScrollPosition(int position, float offset, boolean updateIndicator) {
        View slot = strip.getChildAt(position);
        if (slot == null) {
            return;
        }
        View next = strip.getChildAt(position + 1);
        int left = slot.getLeft() + Math.round(offset * (next != null ? next.getLeft() - slot.getLeft() : 0));
        scroller.scrollTo(left - (scroller.getWidth() - slot.getWidth()) / 2, 0);
    }

    private void fill(FrameLayout slot) {
        ActionBar.Tab tab = (ActionBar.Tab) slot.getTag();
        slot.removeAllViews();
        View custom = tab.getCustomView();
        if (custom != null) {
            ActionBarContainer.detach(custom);
            slot.addView(custom);
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(tab.getText());
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(tab.getIcon(), null, null, null);
            text.setCompoundDrawableTintList(tab.getIconTintList());
            int padding = Math.round(12 * getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            slot.addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // -1 leaves the slot's own padding
        if (tab.getPaddingStart() >= 0 || tab.getPaddingEnd() >= 0) {
            slot.setPaddingRelative(Math.max(0, tab.getPaddingStart()), 0, Math.max(0, tab.getPaddingEnd()), 0);
        }
        slot.setContentDescription(tab.getContentDescription());
        slot.setEnabled(tab.isEnabled());
    }
}
