// Stand-in for the maker's flyme.support.v7.app.ActionBar (not served anywhere): the abstract bar
// that WindowDecorActionBar and WindowDecorActionBar2 extend. Members both bars override are
// abstract. The two bars name some of the same features differently; such a member under the
// first bar's name forwards to the second bar's name, which has a plain body here, so either
// name works on either bar. Members only one bar has otherwise get plain bodies.
package flyme.support.v7.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import flyme.support.v7.view.ActionMode;
import flyme.support.v7.widget.CollapseButton;
import flyme.support.v7.widget.CollapseView;
import flyme.support.v7.widget.DecorToolbar;

import java.util.ArrayList;

public abstract class ActionBar {

    // Members both bars implement.

    public abstract void setTitle(CharSequence title);

    public abstract void setTitle(int resId);

    public abstract CharSequence getTitle();

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setSubtitle(int resId);

    public abstract CharSequence getSubtitle();

    public abstract void setWindowTitle(CharSequence title);

    public abstract boolean isTitleTruncated();

    public abstract void setDisplayOptions(int options);

    public abstract int getDisplayOptions();

    public abstract void setDisplayUseLogoEnabled(boolean useLogo);

    public abstract void setDisplayShowHomeEnabled(boolean showHome);

    public abstract void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

    public abstract void setDisplayShowTitleEnabled(boolean showTitle);

    public abstract void setDisplayShowCustomEnabled(boolean showCustom);

    public abstract void setDefaultDisplayHomeAsUpEnabled(boolean enable);

    public abstract void setHomeButtonEnabled(boolean enabled);

    public abstract void setHomeAsUpIndicator(Drawable indicator);

    public abstract void setHomeAsUpIndicator(int resId);

    public abstract void setHomeActionContentDescription(CharSequence description);

    public abstract void setHomeActionContentDescription(int resId);

    public abstract void setIcon(int resId);

    public abstract void setIcon(Drawable icon);

    public abstract void setLogo(int resId);

    public abstract void setLogo(Drawable logo);

    public abstract void setCustomView(View view);

    public abstract void setCustomView(View view, LayoutParams layoutParams);

    public abstract void setCustomView(int resId);

    public abstract View getCustomView();

    public abstract void setBackgroundDrawable(Drawable drawable);

    public abstract void setStackedBackgroundDrawable(Drawable drawable);

    public abstract void setSplitBackgroundDrawable(Drawable drawable);

    public abstract void setElevation(float elevation);

    public abstract float getElevation();

    public abstract int getHeight();

    public abstract boolean isShowing();

    public abstract void setHideOnContentScrollEnabled(boolean hideOnContentScroll);

    public abstract int getHideOffset();

    public abstract void setHideOffset(int offset);

    public abstract Context getThemedContext();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract boolean collapseActionView();

    public abstract void setUiOptions(int uiOptions);

    public abstract void addOnMenuVisibilityListener(OnMenuVisibilityListener listener);

    public abstract void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener);

    public abstract void dispatchMenuVisibilityChanged(boolean isVisible);

    public abstract ActionMode startActionMode(ActionMode.ActionModeCallback callback);

    public abstract ActionMode startSplitActionMode(ActionMode.ActionModeCallback callback);

    public abstract void showSplitBar();

    public abstract void hideSplitBar();

    public abstract boolean isSplitBarShowing();

    public abstract int getSplitBarHeight();

    public abstract int getSplitBarMeasuredHeight();

    public abstract void setSplitBarFitSystemWindows(boolean fit);

    public abstract void setActionBarFitStatusBar(boolean fit);

    public abstract void setDropDownShowStart(int showStart);

    public abstract void setCollapseButtonDrawable(Drawable drawable);

    public abstract void setNavigationMode(int mode);

    public abstract int getNavigationMode();

    public abstract int getSelectedNavigationIndex();

    public abstract int getNavigationItemCount();

    public abstract Tab newTab();

    public abstract void addTab(Tab tab);

    public abstract void addTab(Tab tab, int position);

    public abstract void addTab(Tab tab, boolean setSelected);

    public abstract void addTab(Tab tab, int position, boolean setSelected);

    public abstract void removeTab(Tab tab);

    public abstract void removeTabAt(int position);

    public abstract void removeAllTabs();

    public abstract void selectTab(Tab tab);

    public abstract Tab getSelectedTab();

    public abstract Tab getTabAt(int index);

    public abstract int getTabCount();

    public abstract ArrayList getTabs();

    public abstract void setTabsGravity(int gravity);

    // The first bar's names; each forwards to the second bar's name for the same feature.

    public void show() {
        cancelHideRequest();
    }

    public void hide() {
        requestHide();
    }

    public void showExtended() {
        cancelShowRequest();
    }

    public void hideExtended() {
        requestShow();
    }

    public void showWithDuration(int duration) {
        setShowDuration(duration);
    }

    public void hideWithDuration(int duration) {
        setHideDuration(duration);
    }

    public ViewGroup getOverlayLayout() {
        return getCoordinatorLayout();
    }

    public DecorToolbar getToolbar() {
        return getDecorToolbar();
    }

    public CollapseButton getTabContainer() {
        return getCollapseButton();
    }

    public int getActionBarMeasuredHeight() {
        return getToolbarHeight();
    }

    public void setDisplayOptions(int options, int mask) {
        setDisplayOptionsMasked(options, mask);
    }

    public void setDisplayHomeAsUpClosable(boolean closable) {
        setCustomTitleVisible(closable);
    }

    public void setSelectedNavigationIndex(int position) {
        setSelectedNavigationItem(position);
    }

    public boolean requestFocus() {
        return requestContentFocus();
    }

    public void selectTab(Tab tab, boolean fromScroll) {
        selectTabInternal(tab, fromScroll);
    }

    public void setTabScrollPosition(int position, float offset, int offsetPixels) {
        onPageScrolled(position, offset, offsetPixels);
    }

    public void setAnimationMode(int mode) {
        setTransitionMode(mode);
    }

    public void setContentOverlayEnabled(boolean enabled) {
        setAnimateContent(enabled);
    }

    public void setHasEmbeddedTabs(boolean hasEmbeddedTabs) {
        setHasNonEmbeddedTabs(hasEmbeddedTabs);
    }

    public void setCollapseButtonClickListener(CollapseView.CollapseListener listener) {
        setCollapseListener(listener);
    }

    public void setCollapseButtonClickListener(View.OnClickListener listener) {
        setOnCollapseClickListener(listener);
    }

    public void setDropDownView(View view) {
        setDropdownView(view);
    }

    public void setDropDownCallback(DropDownCallback callback) {
        setDropdownCallback(callback);
    }

    public void showDropDownView() {
        showDropDown();
    }

    public void showDropDownView(int showStart) {
        showDropDownAt(showStart);
    }

    public void showDropDownView(View view, DropDownCallback callback) {
        setDropDownView(view);
        setDropDownCallback(callback);
        showDropDownView();
    }

    public void showDropDownView(View view, DropDownCallback callback, int showStart) {
        setDropDownShowStart(showStart);
        showDropDownView(view, callback);
    }

    public void hideDropDownView() {
        hideDropDown();
    }

    public void showTabs() {
        showTabBar();
    }

    public void hideTabs() {
        hideTabBar();
    }

    public void setTabIndicatorDrawable(Drawable drawable) {
        setIndicatorDrawable(drawable);
    }

    public void setTabOffset(int offset) {
        setTabGravity(offset);
    }

    public void setTabContentPadding(int start, int end) {
        setTabMargins(start, end);
    }

    public void setTabsAdaptWidth(boolean adapt) {
        setAdaptTabWidthNoScroll(adapt);
    }

    // Only the first bar has these.

    public boolean isHideOnContentScrollEnabled() {
        return false;
    }

    public void setShowHideAnimationEnabled(boolean enabled) {
    }

    public void setOverlayMode(boolean overlay) {
    }

    public void setEmbeddedTabsAllowed(boolean allowed) {
    }

    public void setTabsAllowCollapse(boolean allowCollapse) {
    }

    public void setTabsForceCollapse(boolean forceCollapse) {
    }

    public void setTabsDropDownView(View view) {
    }

    public void showScrollTabs(OnModeChangeListener listener) {
    }

    public void hideScrollTabs(OnModeChangeListener listener) {
    }

    public void setScrollTabsExpendTitle(String title) {
    }

    public void setScrollTabsExpendTitleTextColor(int color) {
    }

    public void setScrollTabsExpendTitleTextAppearance(int resId) {
    }

    public void setTitleTextColor(int color) {
    }

    public void setSubtitleTextColor(int color) {
    }

    public void setHomeAsUpClosable(boolean closable, CloseCallback callback) {
    }

    public void setListNavigationCallbacks(SpinnerAdapter adapter, NavigationCallback callback) {
    }

    public void setupAnimatorToVisibility(int visibility, int duration) {
    }

    // The second bar's names, and members only the second bar has.

    public void cancelHideRequest() {
    }

    public void requestHide() {
    }

    public void cancelShowRequest() {
    }

    public void requestShow() {
    }

    public void setShowDuration(int duration) {
    }

    public void setHideDuration(int duration) {
    }

    public ViewGroup getCoordinatorLayout() {
        return null;
    }

    public DecorToolbar getDecorToolbar() {
        return null;
    }

    public CollapseButton getCollapseButton() {
        return null;
    }

    public int getToolbarHeight() {
        return 0;
    }

    public void setDisplayOptionsMasked(int options, int mask) {
        setDisplayOptions((options & mask) | (getDisplayOptions() & ~mask));
    }

    public void setCustomTitleVisible(boolean visible) {
    }

    public void setSelectedNavigationItem(int position) {
    }

    public boolean requestContentFocus() {
        return false;
    }

    public void selectTabInternal(Tab tab, boolean setHighlight) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void setTransitionMode(int mode) {
    }

    public void setAnimateContent(boolean animate) {
    }

    public void setHasNonEmbeddedTabs(boolean hasNonEmbeddedTabs) {
    }

    public void setCollapseListener(CollapseView.CollapseListener listener) {
    }

    public void setOnCollapseClickListener(View.OnClickListener listener) {
    }

    public void setDropdownView(View view) {
    }

    public void setDropdownCallback(DropDownCallback callback) {
    }

    public void showDropDown() {
    }

    public void showDropDownAt(int showStart) {
    }

    public void hideDropDown() {
    }

    public void addDropdownView(View view, DropDownCallback callback) {
    }

    public void addDropdownViewAt(View view, DropDownCallback callback, int position) {
    }

    public void setDropdownParams(int gravity, int windowLayoutMode) {
    }

    public void showTabBar() {
    }

    public void hideTabBar() {
    }

    public void setIndicatorDrawable(Drawable drawable) {
    }

    public void setTabGravity(int gravity) {
    }

    public void setTabMargins(int start, int end) {
    }

    public void setAdaptTabWidthNoScroll(boolean adapt) {
    }

    public void setCollapsingTabsEnabled(boolean enabled) {
    }

    public void setCollapseTabsView(View view) {
    }

    public void setEmbeddedTabsRequired(boolean required) {
    }

    public void setIconVisibilityEnabled(boolean visible) {
    }

    public boolean isLogoVisible() {
        return false;
    }

    public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener listener) {
    }

    public void setOverflowCallback(boolean showCustomTitle, ActionBarCallback callback) {
    }

    public void setBackgroundColor(int color) {
    }

    public void setStackedBackgroundColor(int color) {
    }

    public void setBackgroundTint(int color) {
    }

    public void setStackedBackgroundTint(int color) {
    }

    public void setTitleSuffix(String suffix) {
    }

    public void setNavigationHidden(boolean hidden) {
    }

    public void addOnModeChangeListener(OnModeChangeListener listener) {
    }

    public void removeOnModeChangeListener(OnModeChangeListener listener) {
    }

    public void setAppBarState(boolean operate, boolean shouldCollapse) {
    }

    public void setActionBarCanScroll(boolean canScroll) {
    }

    public int getExpandRange() {
        return 0;
    }

    public void setOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }

    /**
     * A tab of the bar. As on the bar, a member under the first bar's name forwards to the second
     * bar's name.
     */
    public abstract static class Tab {

        public abstract Object getTag();

        public abstract Tab setTag(Object tag);

        public abstract CharSequence getContentDescription();

        public abstract Tab setContentDescription(CharSequence contentDescription);

        public abstract Tab setContentDescription(int resId);

        public abstract View getCustomView();

        public abstract Tab setCustomView(View view);

        public abstract Tab setCustomView(int layoutResId);

        public abstract Drawable getIcon();

        public abstract Tab setIcon(Drawable icon);

        public abstract Tab setIcon(int resId);

        public abstract ColorStateList getIconTintList();

        public abstract Tab setIconTintList(ColorStateList tint);

        public abstract Tab setText(CharSequence text);

        public abstract Tab setText(int resId);

        public abstract int getPosition();

        public abstract boolean isEnabled();

        public abstract Tab setEnabled(boolean enabled);

        public abstract int getGravity();

        public abstract void setGravity(int gravity);

        public abstract void select();

        public CharSequence getText() {
            return getText2();
        }

        public void select(boolean fromScroll) {
            selectTab(fromScroll);
        }

        public FragmentTabListener getFragmentTabListener() {
            return getTabListener();
        }

        public Tab setFragmentTabListener(FragmentTabListener listener) {
            return setTabListener(listener);
        }

        public TransactionTabListener getTransactionTabListener() {
            return getTransactionListener();
        }

        public Tab setTransactionTabListener(TransactionTabListener listener) {
            return setTransactionListener(listener);
        }

        public void setPadding(int start, int end) {
            setMargins(start, end);
        }

        public int getPaddingStart() {
            return getMarginStart();
        }

        public int getPaddingEnd() {
            return getMarginEnd();
        }

        public CharSequence getText2() {
            return null;
        }

        public void selectTab(boolean fromScroll) {
            select();
        }

        public FragmentTabListener getTabListener() {
            return null;
        }

        public Tab setTabListener(FragmentTabListener listener) {
            return this;
        }

        public TransactionTabListener getTransactionListener() {
            return null;
        }

        public Tab setTransactionListener(TransactionTabListener listener) {
            return this;
        }

        public void setMargins(int start, int end) {
        }

        public int getMarginStart() {
            return -1;
        }

        public int getMarginEnd() {
            return -1;
        }
    }

    /**
     * Layout parameters of a custom view in the bar.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public interface OnMenuVisibilityListener {
        void onMenuVisibilityChanged(boolean isVisible);
    }

    /**
     * Tab callbacks with support-library fragment transactions.
     */
    public interface FragmentTabListener {
        void onTabSelected(Tab tab, android.support.v4.app.FragmentTransaction ft);

        void onTabUnselected(Tab tab, android.support.v4.app.FragmentTransaction ft);

        void onTabReselected(Tab tab, android.support.v4.app.FragmentTransaction ft);
    }

    /**
     * Tab callbacks with platform fragment transactions.
     */
    public interface TransactionTabListener {
        void onTabSelected(Tab tab, android.app.FragmentTransaction ft);

        void onTabUnselected(Tab tab, android.app.FragmentTransaction ft);

        void onTabReselected(Tab tab, android.app.FragmentTransaction ft);
    }

    public interface DropDownCallback {
        void onShow();

        void onShown();

        void onHide();

        void onHidden();
    }

    /**
     * List navigation callback of the first bar.
     */
    public interface NavigationCallback {
        boolean onNavigationItemSelected(int itemPosition, long itemId);
    }

    /**
     * List navigation callback of the second bar.
     */
    public interface OnNavigationListener {
        boolean onNavigationItemSelected(int itemPosition, long itemId);
    }

    // Handed to the bar and held; nothing here calls back through them.

    public interface OnModeChangeListener {
    }

    public interface CloseCallback {
    }

    public interface ActionBarCallback {
    }

    public interface OnOffsetChangedListener {
    }
}
