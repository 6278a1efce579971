/*
 * Implements the action bar for an activity or dialog by binding to views already in the window
 * decor layout: an overlay layout, a decor toolbar, a bar container, a context bar and an optional
 * split bar. Many setters forward straight to the decor toolbar. This class keeps its own state
 * for tabs, action modes, show and hide requests, and the drop-down view. Every show or hide
 * request, including those from action modes, goes through updateActionBarVisibility, and each bar
 * or split-bar animation cancels the one held in currentAnimation before it starts. Tabs live in
 * an ordered list mirrored by a tab scroll view that is created on first use, and selecting a tab
 * runs fragment transactions that are committed only when non-empty.
 */
package flyme.support.v7.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.SpinnerAdapter;

import flyme.support.v7.res.R;
import flyme.support.v7.view.ActionBarPolicy;
import flyme.support.v7.view.ActionMenuInflater;
import flyme.support.v7.view.ActionMode;
import flyme.support.v7.view.menu.MenuBuilder;
import flyme.support.v7.view.menu.SubMenuBuilder;
import flyme.support.v7.view.menu.SubMenuPopup;
import flyme.support.v7.widget.ActionBarContainer;
import flyme.support.v7.widget.ActionBarContextView;
import flyme.support.v7.widget.ActionBarDropDownView;
import flyme.support.v7.widget.ActionBarOverlayLayout;
import flyme.support.v7.widget.CollapseButton;
import flyme.support.v7.widget.CollapseView;
import flyme.support.v7.widget.DecorToolbar;
import flyme.support.v7.widget.TabScrollView;
import flyme.support.v7.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Registers itself with the overlay layout as its visibility callback in initViews. Of the
 * callback methods here, onContentScrollStarted cancels any running show or hide animation, and
 * onContentScrollStopped does nothing.
 */
public class WindowDecorActionBar extends ActionBar implements ActionBarOverlayLayout.ActionBarVisibilityCallback {

    private static final String TAG = "WindowDecorActionBar";
    private Context context;
    private Activity activity;
    /**
     * Set only for an activity whose theme is not full screen. When it is set and content overlay
     * is enabled, show and hide animations translate it by the same distance as the bar, so the
     * content moves with the bar.
     */
    private View contentView;

    /**
     * The mode started most recently. Starting a new one finishes this one first.
     * ActionModeImpl.finish and invalidate do nothing unless their mode is still this one.
     */
    ActionModeImpl actionMode;
    private Dialog dialog;
    private ActionBarOverlayLayout overlayLayout;
    private ActionBarContainer containerView;
    /**
     * Optional bottom bar; every use checks it for null because the decor layout may not contain
     * it.
     */
    private ActionBarContainer splitView;
    private DecorToolbar decorToolbar;
    private ActionBarContextView contextView;

    /**
     * Becomes true once the home-as-up bit is found in the initial options or touched by a
     * display-option call. After that, setDefaultDisplayHomeAsUpEnabled no longer changes the bit.
     */
    private boolean homeAsUpSet;
    private boolean menuVisible;
    private boolean embeddedTabs;
    /**
     * Together with shownByUser, this keeps the bar hidden in shouldShowActionBar unless an action
     * mode is showing. hide and show toggle this flag; hideExtended and showExtended toggle
     * shownByUser.
     */
    private boolean hiddenByUser;
    private boolean shownByUser;
    /**
     * True while an action mode forces the bar to show; startActionModeOverlay and
     * stopActionModeOverlay set and clear it.
     */
    private boolean actionModeShowing;
    /**
     * A mode finished while the bar is about to hide is parked here with its callback, so
     * onDestroyActionMode runs from finishPendingActionMode after the hide ends.
     */
    ActionMode pendingActionMode;
    ActionMode.ActionModeCallback pendingActionModeCallback;
    /**
     * Remembers the caller's setting, because starting an action mode turns hide-on-scroll off on
     * the overlay and finish restores it from this field.
     */
    boolean hideOnContentScroll;
    /**
     * Tracks whether the collapse-button handler from setTabsDropDownView last showed the
     * drop-down, so the next click hides it.
     */
    private boolean dropDownToggled = false;

    /**
     * Whether the split bar counts as shown. The show end listeners set it true and the hide end
     * listeners set it false. It starts from isShowing.
     */
    private boolean splitBarShowing;
    private ActionBarDropDownView dropDownView;
    ActionBar.DropDownCallback dropDownCallback;

    CollapseView.CollapseListener collapseButtonListener;
    /**
     * The running animator set, if any. Every show, hide and split animation cancels it before
     * starting, and the end listeners and onContentScrollStarted set it back to null.
     */
    private ViewPropertyAnimatorCompatSet currentAnimation;

    /**
     * False by default, so plain show and hide snap into place unless animation is enabled or the
     * request is an extended one.
     */
    private boolean showHideAnimationEnabled;

    private boolean embeddedTabsEnabled;

    private String expandedTitle;
    /**
     * Duration in milliseconds for bar and split-bar animations. showWithDuration and
     * hideWithDuration overwrite it, and the new value stays for later calls.
     */
    private int animationDuration = 288;
    /**
     * Set once setTabsDropDownView installs its own collapse-button handler. From then on,
     * setCollapseButtonClickListener and setDropDownCallback only store their argument, and the
     * installed handlers forward to it.
     */
    private boolean hasCustomCollapseListener = false;
    private CollapseView collapseView;

    /**
     * Tab layout values stay at -1 until setTabContentPadding and setTabOffset are called.
     * applyTabLayout copies them onto each tab as it is added, so later changes do not reach tabs
     * already added.
     */
    private int tabContentStart = -1;
    private int tabContentEnd = -1;

    private int tabOffset = -1;
    private boolean tabsGravitySet;

    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Show and hide animations are attempted only on API 14 and above; older versions take the
     * snapping path.
     */
    private static final boolean ANIMATIONS_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    private TabScrollView tabScrollView;
    /**
     * Each tab's position field equals its index in this list; insertTab and removeTabAt renumber
     * the tabs that follow.
     */
    private ArrayList<TabImpl> tabs = new ArrayList<TabImpl>();
    /**
     * The selection remembered while the bar is not in tab navigation mode. It is restored when
     * tab mode is entered again, and -1 means there is none.
     */
    private int selectedTabIndex = -1;
    private ArrayList<ActionBar.OnMenuVisibilityListener> menuVisibilityListeners = new ArrayList<>();

    private static final int NO_POSITION = -1;
    private TabImpl selectedTab;
    /**
     * Show and hide animate only while this is 0; any other value makes them snap.
     */
    private int animationMode = 0;

    private boolean contentOverlayEnabled = true;
    /**
     * The visibility last applied by updateActionBarVisibility, not whether the view is on screen
     * now; isShowing also checks the hide offset.
     */
    private boolean actionBarShowing = true;

    /**
     * With no activity, contentView stays null, so show and hide animations move only the bar.
     */
    public WindowDecorActionBar(Dialog dialog) {
        this.dialog = dialog;
        initViews(dialog.getWindow().getDecorView());
    }

    /**
     * With a full-screen theme, contentView is left null and the content never moves with the bar.
     */
    public WindowDecorActionBar(Activity activity, boolean userFullScreenTheme) {
        this.activity = activity;
        View decorView = activity.getWindow().getDecorView();
        initViews(decorView);
        if (!userFullScreenTheme) {
            contentView = decorView.findViewById(android.R.id.content);
        }
    }

    /**
     * Constructor for layout previews. The assert runs only when assertions are enabled, and the
     * edit-mode check in selectTab then skips fragment transactions.
     */
    public WindowDecorActionBar(View layout) {
        assert layout.isInEditMode();
        initViews(layout);
    }

    /**
     * Finds the decor views by id and throws if the toolbar, context bar or container is missing.
     * The toolbar's context becomes this bar's context, so later string, drawable and theme
     * lookups use the toolbar's theme.
     */
    private void initViews(View decorView) {
        overlayLayout = (ActionBarOverlayLayout) decorView.findViewById(
                R.id.decor_content_parent);
        if (overlayLayout != null) {
            overlayLayout.setActionBarVisibilityCallback(this);
        }
        decorToolbar = getDecorToolbar(decorView.findViewById(R.id.action_bar));
        containerView = (ActionBarContainer) decorView.findViewById(R.id.action_bar_container);
        contextView = (ActionBarContextView) containerView.findViewById(R.id.action_context_bar);
        splitView = (ActionBarContainer) decorView.findViewById(R.id.split_action_bar);

        if (decorToolbar == null || contextView == null || containerView == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " can only be used "
                    + "with a compatible window decor layout");
        }

        context = decorToolbar.getContext();
        final int current = decorToolbar.getDisplayOptions();
        // display option 4: home as up
        final boolean homeAsUp = (current & 4) != 0;
        if (homeAsUp) {
            homeAsUpSet = true;
        }

        ActionBarPolicy abs = ActionBarPolicy.get(context);
        // The home button is enabled when the policy enables it by default or when home-as-up is
        // already in the display options.
        setHomeButtonEnabled(abs.enableHomeButtonByDefault() || homeAsUp);

        // display option 0x20: embedded tabs
        embeddedTabsEnabled = (current & 0x20) != 0;
        // Tabs are embedded when embedding is allowed and the policy supports it, or when the
        // display option bit asks for it. For example, with embedding allowed, a policy of false
        // and the bit set, the result is true.
        updateTabContainer((embeddedTabsAllowed && abs.hasEmbeddedTabs()) || embeddedTabsEnabled);

        // In full-screen mode a separate style attribute supplies the ActionBar attributes read
        // below.
        int defStyleAttr = com.meizu.common.util.CommonUtils.isFullScreenMode()
                ? R.attr.mzActionBarStyleFullScreen : R.attr.actionBarStyle;

        TypedArray a = context.obtainStyledAttributes(null, R.styleable.ActionBar,
                defStyleAttr, 0);
        // setHideOnContentScrollEnabled(true) throws unless the overlay is in overlay mode, so a
        // style that asks for it without overlay mode fails here.
        if (a.getBoolean(
                R.styleable.ActionBar_hideOnContentScroll,
                false)) {
            setHideOnContentScrollEnabled(true);
        }
        final int elevation = a.getDimensionPixelSize(
                R.styleable.ActionBar_elevation, 0);
        // An elevation of 0 leaves the views' existing elevation as it is.
        if (elevation != 0) {
            setElevation(elevation);
        }
        a.recycle();

        // actionBarShowing starts true, so this is false only if a hide offset already covers the
        // whole container height.
        splitBarShowing = isShowing();
    }

    /**
     * Accepts a view that is itself a DecorToolbar, or a Toolbar whose wrapper is used. Anything
     * else, including null, throws.
     */
    private DecorToolbar getDecorToolbar(View view) {
        if (view instanceof DecorToolbar) {
            return (DecorToolbar) view;
        } else if (view instanceof Toolbar) {
            return ((Toolbar) view).getWrapper();
        } else {
            throw new IllegalStateException("Can't make a decor toolbar out of "
                    + (view != null ? view.getClass().getSimpleName() : "null"));
        }
    }

    /**
     * Gives both bars the same elevation; getElevation reads it back from the container only.
     */
    @Override
    public void setElevation(float elevation) {
        ViewCompat.setElevation(containerView, elevation);
        if (splitView != null) {
            ViewCompat.setElevation(splitView, elevation);
        }
    }

    @Override
    public ViewGroup getOverlayLayout() {
        return overlayLayout;
    }

    @Override
    public DecorToolbar getToolbar() {
        return decorToolbar;
    }

    @Override
    public float getElevation() {
        return ViewCompat.getElevation(containerView);
    }

    /**
     * Re-evaluates embedding because the policy's answer can change with the new configuration;
     * the explicit embedded flag still forces embedding.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateTabContainer((embeddedTabsAllowed && ActionBarPolicy.get(context).hasEmbeddedTabs()) || embeddedTabsEnabled);
    }

    /**
     * Moves the tab scroll view so that only one of the container and the toolbar holds it. It
     * then shows the tab container only in tab mode, and marks the toolbar collapsible and the
     * overlay as having stacked tabs only when tab mode is on and tabs are not embedded. For
     * example, embedded false in mode 2 gives the container the tabs, makes them visible, and sets
     * collapsible to true.
     */
    private void updateTabContainer(boolean hasEmbeddedTabs) {
        embeddedTabs = hasEmbeddedTabs;

        if (!embeddedTabs) {
            decorToolbar.setEmbeddedTabView(null);
            containerView.setTabContainer(tabScrollView);
        } else {
            containerView.setTabContainer(null);
            decorToolbar.setEmbeddedTabView(tabScrollView);
        }

        // navigation mode 2: tabs
        final boolean isInTabMode = getNavigationMode() == 2;
        final View actionBarView = getTabContainer();
        if (actionBarView != null) {
            if (isInTabMode) {
                actionBarView.setVisibility(View.VISIBLE);
                if (overlayLayout != null) {
                    // Asks the overlay to re-apply window insets, since a stacked tab row changes
                    // how much room the bar takes.
                    ViewCompat.requestApplyInsets(overlayLayout);
                }
            } else {
                actionBarView.setVisibility(View.GONE);
            }
        }
        decorToolbar.setCollapsible(!hasEmbeddedTabs && isInTabMode);
        overlayLayout.setHasNonEmbeddedTabs(!hasEmbeddedTabs && isInTabMode);
    }

    /**
     * Creates the tab scroll view on first use; later calls return at once. It goes into the
     * toolbar when tabs are embedded, or into the container otherwise. The collapse button reached
     * through getTabContainer is then shown only in tab mode.
     */
    private void ensureTabContainer() {
        if (tabScrollView != null) {
            return;
        }
        TabScrollView tabScrollView = new TabScrollView(context);
        tabScrollView.setId(R.id.mz_action_bar_tab_scroll_view);
        if (embeddedTabs) {
            tabScrollView.setVisibility(View.VISIBLE);
            decorToolbar.setEmbeddedTabView(tabScrollView);
        } else {
            if (getNavigationMode() == 2) {
                tabScrollView.setVisibility(View.VISIBLE);
                if (overlayLayout != null) {
                    ViewCompat.requestApplyInsets(overlayLayout);
                }
            } else {
                tabScrollView.setVisibility(View.GONE);
            }
            containerView.setTabContainer(tabScrollView);
        }
        this.tabScrollView = tabScrollView;
        tabScrollView.setVisibility(View.VISIBLE);

        final CollapseButton collapseButton = getTabContainer();
        if (collapseButton != null) {
            if (getNavigationMode() == 2) {
                collapseButton.setVisibility(View.VISIBLE);
            } else {
                collapseButton.setVisibility(View.GONE);
            }

            // Gravity stored by setTabsGravity before the container existed is applied now.
            if (tabsGravitySet) {
                collapseButton.setTabsGravity(tabsGravity);
            }
        }
    }

    /**
     * Runs the deferred onDestroyActionMode once a hide completes, whether animated or snapped. It
     * clears both fields so the callback fires once.
     */
    void finishPendingActionMode() {
        if (pendingActionModeCallback != null) {
            pendingActionModeCallback.onDestroyActionMode(pendingActionMode);
            pendingActionMode = null;
            pendingActionModeCallback = null;
        }
    }

    /**
     * Any nonzero mode makes showActionBar, hideActionBar and the split-bar animations snap.
     */
    @Override
    public void setAnimationMode(int mode) {
        this.animationMode = mode;
    }

    /**
     * Turning animation off also cancels the animation running now.
     */
    @Override
    public void setShowHideAnimationEnabled(boolean isAnimate) {
        showHideAnimationEnabled = isAnimate;
        if (!isAnimate && currentAnimation != null) {
            currentAnimation.cancel();
        }
    }

    @Override
    public void addOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener) {
        this.menuVisibilityListeners.add(listener);
    }

    @Override
    public void removeOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener) {
        this.menuVisibilityListeners.remove(listener);
    }

    /**
     * Notifies listeners only when the value changes, so repeated calls with the same value are
     * ignored. The loop uses the count taken at its start.
     */
    @Override
    public void dispatchMenuVisibilityChanged(boolean isVisible) {
        if (isVisible == this.menuVisible) {
            return;
        }

        this.menuVisible = isVisible;
        for (int i = 0, count = this.menuVisibilityListeners.size(); i < count; ++i) {
            menuVisibilityListeners.get(i).onMenuVisibilityChanged(isVisible);
        }
    }

    /**
     * Inflates with the toolbar's view group as parent so layout params are generated, but without
     * attaching; setCustomView adds the view.
     */
    @Override
    public void setCustomView(int resId) {
        LayoutInflater inflater = LayoutInflater.from(getThemedContext());
        setCustomView(inflater.inflate(resId, decorToolbar.getViewGroup(), false));
    }

    /**
     * Each boolean setter passes the same bit as options and mask, so only that bit changes and
     * the other display options are kept.
     */
    @Override
    public void setDisplayUseLogoEnabled(boolean useLogo) {
        setDisplayOptions(useLogo ? 1 : 0, 1);
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
        setDisplayOptions(showHome ? 2 : 0, 2);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        setDisplayOptions(showHomeAsUp ? 4 : 0, 4);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean showTitle) {
        setDisplayOptions(showTitle ? 8 : 0, 8);
    }

    /**
     * Uses the argument directly, bypassing the policy check; the stored flag is also OR-ed in on
     * later configuration changes.
     */
    @Override
    public void setHasEmbeddedTabs(boolean isHasEmbeddedTabs) {
        embeddedTabsEnabled = isHasEmbeddedTabs;
        updateTabContainer(isHasEmbeddedTabs);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustomView) {
        setDisplayOptions(showCustomView ? 16 : 0, 16);
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        decorToolbar.setHomeButtonEnabled(enabled);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(context.getString(resId));
    }

    /**
     * Mode 1 sets the toolbar's dropdown position. Mode 2 selects the tab at that list index,
     * which throws IndexOutOfBoundsException if the index is out of range. Any other mode throws
     * IllegalStateException.
     */
    @Override
    public void setSelectedNavigationIndex(int position) {
        final int currentNavigationMode = decorToolbar.getNavigationMode();
        switch (currentNavigationMode) {
            case 1:
                decorToolbar.setDropdownSelectedPosition(position);
                break;
            case 2:
                selectTab(tabs.get(position));
                break;
            default:
                throw new IllegalStateException(
                        "setSelectedNavigationIndex not valid for " +
                                "current navigation mode");
        }
    }

    @Override
    public void removeAllTabs() {
        cleanupTabs();
    }

    /**
     * Deselects first so the selected tab's listener gets onTabUnselected before the list is
     * cleared. The list and the remembered index are then emptied.
     */
    private void cleanupTabs() {
        if (selectedTab != null) {
            selectTab(null);
        }
        tabs.clear();
        if (tabScrollView != null) {
            tabScrollView.removeAllTabs();
        }
        selectedTabIndex = -1;
    }

    @Override
    public void setTitle(CharSequence title) {
        decorToolbar.setTitle(title);
    }

    @Override
    public void setWindowTitle(CharSequence title) {
        decorToolbar.setWindowTitle(title);
    }

    /**
     * Returns true only when focus was requested here. It returns false when the toolbar has no
     * view group or already holds focus.
     */
    @Override
    public boolean requestFocus() {
        final ViewGroup navView = decorToolbar.getViewGroup();
        if (navView == null || navView.hasFocus()) {
            return false;
        }
        navView.requestFocus();
        return true;
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        decorToolbar.setSubtitle(subtitle);
    }

    /**
     * Replaces every bit. Home-as-up counts as set only when bit 4 is on here, while the masked
     * form counts it whenever bit 4 is in the mask.
     */
    @Override
    public void setDisplayOptions(int options) {
        if ((options & 4) != 0) {
            homeAsUpSet = true;
        }
        decorToolbar.setDisplayOptions(options);
    }

    /**
     * Only bits in the mask change. For example, current 10, options 4, mask 4: (4 & 4) | (10 &
     * ~4) = 4 | 10 = 14.
     */
    @Override
    public void setDisplayOptions(int options, int mask) {
        final int current = decorToolbar.getDisplayOptions();
        if ((mask & 4) != 0) {
            homeAsUpSet = true;
        }
        decorToolbar.setDisplayOptions((options & mask) | (current & ~mask));
    }

    @Override
    public void setBackgroundDrawable(Drawable bg) {
        containerView.setPrimaryBackground(bg);
    }

    @Override
    public void setStackedBackgroundDrawable(Drawable bg) {
        containerView.setStackedBackground(bg);
    }

    @Override
    public void setSplitBackgroundDrawable(Drawable bg) {
        if (splitView != null) {
            splitView.setSplitBackground(bg);
        }
    }

    @Override
    public View getCustomView() {
        return decorToolbar.getCustomView();
    }

    @Override
    public CharSequence getTitle() {
        return decorToolbar.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return decorToolbar.getSubtitle();
    }

    @Override
    public int getNavigationMode() {
        return decorToolbar.getNavigationMode();
    }

    @Override
    public int getDisplayOptions() {
        return decorToolbar.getDisplayOptions();
    }

    /**
     * Finishes any previous mode, turns hide-on-scroll off on the overlay (finish restores it),
     * and clears the context bar. onCreateActionMode decides the outcome: when it returns false,
     * null is returned and the mode is never stored.
     */
    @Override
    public ActionMode startActionMode(ActionMode.ActionModeCallback callback) {
        if (actionMode != null) {
            actionMode.finish();
        }

        overlayLayout.setHideOnContentScrollEnabled(false);
        contextView.killMode();
        final ActionModeImpl mode = new ActionModeImpl(contextView.getContext(), callback);
        if (mode.dispatchOnCreate()) {
            mode.invalidate();
            contextView.initForMode(mode);
            // Shows the context bar and forces the bar visible for the mode through
            // startActionModeOverlay.
            setActionModeVisible(true);
            if (splitView != null && splitView.getVisibility() != View.VISIBLE) {
                splitView.setVisibility(View.VISIBLE);
                if (overlayLayout != null) {
                    ViewCompat.requestApplyInsets(overlayLayout);
                }
            }
            // Accessibility services are told the window state changed because the context bar now
            // replaces the toolbar.
            contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            actionMode = mode;
            return mode;
        }
        return null;
    }

    /**
     * A tab must have a fragment listener or a transaction listener, otherwise this throws.
     * Inserting renumbers every later tab. For example, with tabs at 0..2 and an insert at 1, the
     * new tab gets 1 and the old tabs 1 and 2 become 2 and 3.
     */
    private void insertTab(TabImpl tab, int position) {
        final FragmentTabListener fragmentListener = tab.getFragmentTabListener();
        final TransactionTabListener transactionListener = tab.getTransactionTabListener();

        if (fragmentListener != null || transactionListener != null) {
            tab.setPosition(position);
            tabs.add(position, tab);

            final int size = tabs.size();

            while (++position < size) {
                tabs.get(position).setPosition(position);
            }
        } else {
            throw new IllegalStateException("Action Bar Tab must have a Callback");
        }
    }

    /**
     * Copies the bar-wide offset and padding onto the tab; both stay -1 until the bar's setters
     * are called.
     */
    private void applyTabLayout(final ActionBar.Tab tab) {
        tab.setGravity(tabOffset);
        tab.setPadding(tabContentStart, tabContentEnd);
    }

    /**
     * The first tab added to an empty bar is selected automatically.
     */
    @Override
    public void addTab(ActionBar.Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    @Override
    public void addTab(ActionBar.Tab tab, int position) {
        addTab(tab, position, tabs.isEmpty());
    }

    /**
     * The container must exist before the view is added. The model list is updated after the view,
     * and selection comes last so listeners see the tab at its final position.
     */
    @Override
    public void addTab(ActionBar.Tab tab, boolean setSelected) {
        ensureTabContainer();
        applyTabLayout(tab);
        tabScrollView.addTab(tab, setSelected);
        insertTab((TabImpl) tab, tabs.size());
        if (setSelected) {
            selectTab(tab);
        }
    }

    @Override
    public void addTab(ActionBar.Tab tab, int position, boolean setSelected) {
        ensureTabContainer();
        applyTabLayout(tab);
        tabScrollView.addTab(tab, position, setSelected);
        insertTab((TabImpl) tab, position);
        if (setSelected) {
            selectTab(tab);
        }
    }

    /**
     * A new tab has position -1, so its setters skip view refreshes until it is added.
     */
    @Override
    public ActionBar.Tab newTab() {
        return new TabImpl();
    }

    @Override
    public void removeTab(ActionBar.Tab tab) {
        removeTabAt(tab.getPosition());
    }

    /**
     * Does nothing before any tab view exists. For example, with tabs A, B, C and B selected,
     * removing index 1 leaves A, C; C becomes position 1, and since the selected position matched,
     * A at max(0, 0) becomes selected.
     */
    @Override
    public void removeTabAt(int position) {
        if (tabScrollView == null) {
            return;
        }

        // Outside tab mode selectedTab is null, so the remembered index stands in for the
        // selection.
        int selectedTabPosition = selectedTab != null
                ? selectedTab.getPosition() : selectedTabIndex;
        tabScrollView.removeTabAt(position);
        TabImpl removedTab = tabs.remove(position);
        if (removedTab != null) {
            removedTab.setPosition(NO_POSITION);
        }
        final int newTabCount = tabs.size();
        for (int i = position; i < newTabCount; ++i) {
            tabs.get(i).setPosition(i);
        }

        if (selectedTabPosition == position) {
            selectTab(tabs.isEmpty() ? null :
                    tabs.get(Math.max(0, position - 1)));
        } else if (selectedTab == null && selectedTabIndex > position) {
            // The index saved outside tab mode follows its tab down.
            selectedTabIndex--;
        }
    }

    @Override
    public void selectTab(ActionBar.Tab tab) {
        selectTab(tab, false);
    }

    /**
     * Outside tab mode this only remembers the index. In tab mode, a support transaction (for a
     * FragmentActivity) and a platform transaction are opened without back stack, unless in edit
     * mode. The fragment listener is preferred and gets the support transaction; otherwise the
     * transaction listener gets the platform one. Each transaction is committed only if listeners
     * added operations to it.
     */
    @Override
    public void selectTab(ActionBar.Tab tab, boolean fromScroll) {
        final int mode = getNavigationMode();
        if (mode != 2) {
            selectedTabIndex = tab != null ? tab.getPosition() : NO_POSITION;
            return;
        }
        final FragmentTransaction transaction;
        android.support.v4.app.FragmentTransaction trans = null;
        if (activity instanceof FragmentActivity &&
                !decorToolbar.getViewGroup().isInEditMode()) {
            trans = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().disallowAddToBackStack();
        }
        if (!decorToolbar.getViewGroup().isInEditMode()) {
            transaction = activity.getFragmentManager()
                    .beginTransaction().disallowAddToBackStack();
        } else {
            transaction = null;
        }
        // Selecting the tab already selected, including null when none is selected, sends only
        // onTabReselected, plus a scroll to the tab when the call came from scrolling.
        if (selectedTab == tab) {
            if (selectedTab != null) {
                if (selectedTab.getFragmentTabListener() != null) {
                    selectedTab.getFragmentTabListener().onTabReselected(selectedTab, trans);
                } else {
                    selectedTab.getTransactionTabListener().onTabReselected(selectedTab, transaction);
                }
                if (fromScroll) {
                    tabScrollView.animateToTab(tab.getPosition());
                }
            }
        } else {
            // The view is updated before the listeners run; null passes -1 to clear the selected
            // view.
            tabScrollView.setTabSelected(tab != null ? tab.getPosition() : NO_POSITION, fromScroll);
            final TabImpl prevTab = selectedTab;
            if (prevTab != null) {
                if (selectedTab.getFragmentTabListener() != null) {
                    selectedTab.getFragmentTabListener().onTabUnselected(selectedTab, trans);
                } else {
                    selectedTab.getTransactionTabListener().onTabUnselected(selectedTab, transaction);
                }
            }
            // Assigned before onTabSelected runs, so getSelectedTab inside that callback returns
            // the new tab.
            selectedTab = (TabImpl) tab;
            if (selectedTab != null) {
                if (selectedTab.getFragmentTabListener() != null) {
                    selectedTab.getFragmentTabListener().onTabSelected(selectedTab, trans);
                } else {
                    selectedTab.getTransactionTabListener().onTabSelected(selectedTab, transaction);
                }
            }
        }
        if (trans != null && !trans.isEmpty()) {
            trans.commit();
        }
        if (transaction != null && !transaction.isEmpty()) {
            transaction.commit();
        }
    }

    @Override
    public ActionBar.Tab getSelectedTab() {
        return selectedTab;
    }

    @Override
    public int getHeight() {
        return containerView.getHeight();
    }

    @Override
    public void setContentOverlayEnabled(boolean enabled) {
        contentOverlayEnabled = enabled;
    }

    /**
     * Acts only when the flag changes. The bar can still stay hidden if the extended flag holds
     * it.
     */
    @Override
    public void show() {
        if (hiddenByUser) {
            hiddenByUser = false;
            updateActionBarVisibility(false);
        }
    }

    /**
     * An action mode forces the bar visible even after hide(), as shouldShowActionBar returns true
     * while this flag is set.
     */
    private void startActionModeOverlay() {
        if (!actionModeShowing) {
            actionModeShowing = true;
            if (overlayLayout != null) {
                overlayLayout.setShowingForActionMode(true);
            }
            updateActionBarVisibility(false);
        }
    }

    /**
     * Clears the extended flag and passes true, so the animation also covers the bar's offset in
     * the window.
     */
    @Override
    public void showExtended() {
        if (shownByUser) {
            shownByUser = false;
            updateActionBarVisibility(true);
        }
    }

    /**
     * Acts only when the flag changes, so a second hide() while hidden does not restart the
     * animation.
     */
    @Override
    public void hide() {
        if (!hiddenByUser) {
            hiddenByUser = true;
            updateActionBarVisibility(false);
        }
    }

    /**
     * Releasing the mode's hold lets the bar fall back to whatever the user flags ask for.
     */
    private void stopActionModeOverlay() {
        if (actionModeShowing) {
            actionModeShowing = false;
            if (overlayLayout != null) {
                overlayLayout.setShowingForActionMode(false);
            }
            updateActionBarVisibility(false);
        }
    }

    @Override
    public void hideExtended() {
        if (!shownByUser) {
            shownByUser = true;
            updateActionBarVisibility(true);
        }
    }

    /**
     * Throws only when enabling outside overlay mode; disabling is accepted in any mode.
     */
    @Override
    public void setHideOnContentScrollEnabled(boolean hideOnContentScroll) {
        if (hideOnContentScroll && !overlayLayout.isInOverlayMode()) {
            throw new IllegalStateException("Action bar must be in overlay mode (Window.FEATURE_OVERLAY_ACTION_BAR) to enable hide on content scroll");
        }
        this.hideOnContentScroll = hideOnContentScroll;
        overlayLayout.setHideOnContentScrollEnabled(hideOnContentScroll);
    }

    @Override
    public boolean isHideOnContentScrollEnabled() {
        return overlayLayout.isHideOnContentScrollEnabled();
    }

    @Override
    public int getHideOffset() {
        return overlayLayout.getActionBarHideOffset();
    }

    /**
     * A nonzero offset needs overlay mode; 0 is accepted in any mode.
     */
    @Override
    public void setHideOffset(int offset) {
        if (offset != 0 && !overlayLayout.isInOverlayMode()) {
            throw new IllegalStateException("Action bar must be in overlay mode "
                    + "(Window.FEATURE_OVERLAY_ACTION_BAR) to set a non-zero hide offset");
        }
        overlayLayout.setActionBarHideOffset(offset);
    }

    /**
     * Animates only when the wanted state differs from actionBarShowing, so repeated requests
     * never restart an animation. isExtend is passed through to choose the longer travel.
     */
    private void updateActionBarVisibility(boolean isExtend) {
        if (shouldShowActionBar(hiddenByUser, shownByUser, actionModeShowing)) {
            if (!actionBarShowing) {
                actionBarShowing = true;
                showActionBar(isExtend);
            }
        } else {
            if (actionBarShowing) {
                actionBarShowing = false;
                hideActionBar(isExtend);
            }
        }
    }

    /**
     * Cancels the running animation and makes the container visible, then either slides in or
     * snaps. Sliding needs animationMode 0, API 14 or above, and either animation enabled or an
     * extended request. The start offset is minus the height, and an extended request also
     * subtracts the window top: height 144 with top 72 starts at -216 and slides to 0.
     */
    public void showActionBar(boolean toExtend) {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }
        containerView.setVisibility(View.VISIBLE);

        if (this.animationMode == 0 && ANIMATIONS_SUPPORTED && (this.showHideAnimationEnabled || toExtend)) {
            // Translation is cleared before reading the window location so a leftover offset does
            // not skew it.
            ViewCompat.setTranslationY(containerView, 0f);
            float showDist = -containerView.getHeight();
            if (toExtend) {
                // also move past the bar's offset in the window
                final int[] topLeft = {0, 0};
                containerView.getLocationInWindow(topLeft);
                showDist -= topLeft[1];
            }
            ViewCompat.setTranslationY(containerView, showDist);
            ViewPropertyAnimatorCompatSet anim = new ViewPropertyAnimatorCompatSet();

            ViewPropertyAnimatorCompat barAnimator = ViewCompat.animate(containerView).translationY(0.0f);
            barAnimator.setUpdateListener(animatorUpdateListener);
            anim.play(barAnimator);

            if (contentOverlayEnabled && contentView != null) {
                ViewCompat.setTranslationY(contentView, showDist);
                anim.play(ViewCompat.animate(contentView).translationY(0.0f));
            }

            // The split bar slides up from its measured height only if it is not already counted
            // as showing.
            if (splitView != null && !splitBarShowing) {
                splitView.setVisibility(View.VISIBLE);
                ViewCompat.setTranslationY(splitView, splitView.getMeasuredHeight());
                anim.play(ViewCompat.animate(splitView).translationY(0.0f));
            }
            Interpolator interpolator = PathInterpolatorCompat.create(0.20f, 0.50f, 0.05f, 1);
            anim.setInterpolator(interpolator);
            anim.setDuration(this.animationDuration);
            anim.setListener(this.showActionBarListener);

            currentAnimation = anim;
            anim.start();
        } else {
            ViewCompat.setAlpha(containerView, 1f);
            ViewCompat.setTranslationY(containerView, 0f);
            if (contentOverlayEnabled && contentView != null) {
                ViewCompat.setTranslationY(contentView, 0f);
            }
            if (splitView != null) {
                ViewCompat.setAlpha(splitView, 1f);
                ViewCompat.setTranslationY(splitView, 0f);
                splitView.setVisibility(View.VISIBLE);
            }
            // The snapping path calls the end listener directly, with no view, so the state
            // changes match the animated path.
            showActionBarListener.onAnimationEnd(null);
        }

        if (overlayLayout != null) {
            ViewCompat.requestApplyInsets(overlayLayout);
        }
    }

    /**
     * Computes the distance the same way as showActionBar and slides the bar and content up by it.
     * The split bar slides down by its height if it is visible and counted as showing. The
     * snapping path only runs the end listener, which sets the views to GONE.
     */
    public void hideActionBar(boolean toExtend) {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }

        if (this.animationMode == 0 && ANIMATIONS_SUPPORTED && (this.showHideAnimationEnabled || toExtend)) {
            ViewCompat.setAlpha(containerView, 1f);

            // Transitioning stays on until hideActionBarListener turns it off.
            containerView.setTransitioning(true);
            ViewPropertyAnimatorCompatSet anim = new ViewPropertyAnimatorCompatSet();

            float showDist = -containerView.getHeight();
            if (toExtend) {
                final int[] topLeft = {0, 0};
                containerView.getLocationInWindow(topLeft);
                showDist -= topLeft[1];
            }
            ViewPropertyAnimatorCompat barAnimator = ViewCompat.animate(containerView).translationY(showDist);
            barAnimator.setUpdateListener(animatorUpdateListener);
            anim.play(barAnimator);

            if (contentOverlayEnabled && contentView != null) {
                anim.play(ViewCompat.animate(contentView).translationY(showDist));
            }
            if (splitView != null && splitView.getVisibility() == View.VISIBLE && splitBarShowing) {
                ViewCompat.setAlpha(splitView, 1f);
                anim.play(ViewCompat.animate(splitView).translationY(splitView.getHeight()));
            }
            Interpolator interpolator = PathInterpolatorCompat.create(0.29f, 0.50f, 0.16f, 1);
            anim.setInterpolator(interpolator);
            anim.setDuration(this.animationDuration);
            anim.setListener(this.hideActionBarListener);

            currentAnimation = anim;
            anim.start();
        } else {
            hideActionBarListener.onAnimationEnd(null);
        }
    }

    /**
     * An action mode wins. Otherwise the bar shows only when neither the hidden flag nor the
     * extended flag is set.
     */
    private static boolean shouldShowActionBar(boolean hiddenByUser, boolean shownByUser, boolean actionModeShowing) {
        if (actionModeShowing) {
            return true;
        }
        return !hiddenByUser && !shownByUser;
    }

    /**
     * Shared end step for animated and snapped hides. It resets translations, hides both bars,
     * ends transitioning, clears currentAnimation and the split flag, and then runs any deferred
     * onDestroyActionMode.
     */
    final ViewPropertyAnimatorListener hideActionBarListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            if (contentOverlayEnabled && contentView != null) {
                ViewCompat.setTranslationY(contentView, 0f);
                ViewCompat.setTranslationY(containerView, 0f);
            }
            if (splitView != null) {
                splitView.setVisibility(View.GONE);
            }
            containerView.setVisibility(View.GONE);
            containerView.setTransitioning(false);
            currentAnimation = null;
            splitBarShowing = false;
            finishPendingActionMode();
            if (overlayLayout != null) {
                ViewCompat.requestApplyInsets(overlayLayout);
            }
        }
    };
    /**
     * Shared end step for shows: it marks the split bar shown, zeroes the translations, and
     * requests a layout of the container.
     */
    final ViewPropertyAnimatorListener showActionBarListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            currentAnimation = null;
            splitBarShowing = true;
            ViewCompat.setTranslationY(containerView, 0f);
            if (splitView != null) {
                ViewCompat.setTranslationY(splitView, 0f);
            }
            containerView.requestLayout();
        }
    };
    /**
     * Also used directly by the snapping path of animateSplitBarHide.
     */
    final ViewPropertyAnimatorListener hideSplitListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            if (splitView != null) {
                splitView.setVisibility(View.GONE);
            }
            splitBarShowing = false;
            currentAnimation = null;
        }
    };
    /**
     * splitBarShowing turns true only when a split view exists, which keeps isSplitBarShowing
     * consistent.
     */
    final ViewPropertyAnimatorListener showSplitListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            if (splitView != null) {
                ViewCompat.setTranslationY(splitView, 0f);
                splitBarShowing = true;
            }
            currentAnimation = null;
        }
    };

    /**
     * Invalidates the container's parent on every frame so it redraws the area the moving bar
     * passes over.
     */
    final ViewPropertyAnimatorUpdateListener animatorUpdateListener = new ViewPropertyAnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(View view) {
            ((View) containerView.getParent()).invalidate();
        }
    };

    /**
     * True when the bar is wanted shown and the hide offset leaves part of it visible. With height
     * 120, an offset of 60 is showing and an offset of 120 is not. A height of 0 skips the offset
     * check.
     */
    @Override
    public boolean isShowing() {
        final int height = getHeight();
        return actionBarShowing && (height == 0 || getHideOffset() < height);
    }

    /**
     * With no mode given, the visible flag alone decides whether the bar is forced visible.
     */
    public void setActionModeVisible(boolean showAction) {
        animateToMode(showAction, null);
    }

    private Context themedContext;

    /**
     * Built on first call and cached. If the theme defines a widget theme, the context is wrapped
     * in it; otherwise the bar's context is reused.
     */
    @Override
    public Context getThemedContext() {
        if (themedContext == null) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.actionBarWidgetTheme,
                    outValue, true);
            final int targetThemeRes = outValue.resourceId;
            if (targetThemeRes != 0) {
                themedContext = new ContextThemeWrapper(context, targetThemeRes);
            } else {
                themedContext = context;
            }
        }
        return themedContext;
    }

    @Override
    public boolean isTitleTruncated() {
        return decorToolbar != null && decorToolbar.isTitleTruncated();
    }

    @Override
    public void setHomeAsUpIndicator(Drawable indicator) {
        decorToolbar.setNavigationIcon(indicator);
    }

    @Override
    public void setHomeAsUpIndicator(int resId) {
        decorToolbar.setNavigationIcon(resId);
    }

    @Override
    public void setHomeActionContentDescription(CharSequence description) {
        decorToolbar.setNavigationContentDescription(description);
    }

    @Override
    public void setHomeActionContentDescription(int resId) {
        decorToolbar.setNavigationContentDescription(resId);
    }

    @Override
    public void onContentScrollStarted() {
        if (currentAnimation != null) {
            currentAnimation.cancel();
            currentAnimation = null;
        }
    }

    /**
     * Returns true only when an expanded action view existed and was collapsed.
     */
    @Override
    public boolean collapseActionView() {
        if (decorToolbar != null && decorToolbar.hasExpandedActionView()) {
            decorToolbar.collapseActionView();
            return true;
        }
        return false;
    }

    @Override
    public void onContentScrollStopped() {
        //不执行任何操作
    }

    @Override
    public void setCustomView(View view) {
        decorToolbar.setCustomView(view);
    }

    /**
     * The params are set on the view before the toolbar takes it.
     */
    @Override
    public void setCustomView(View view, LayoutParams layoutParams) {
        view.setLayoutParams(layoutParams);
        decorToolbar.setCustomView(view);
    }

    /**
     * Wraps the callback in a NavigationListenerAdapter before handing it to the toolbar dropdown.
     */
    @Override
    public void setListNavigationCallbacks(SpinnerAdapter adapter, NavigationCallback callback) {
        decorToolbar.setDropdownParams(adapter, new NavigationListenerAdapter(callback));
    }

    /**
     * Mode 1 reports the dropdown position and mode 2 the selected tab's position; with no
     * selection, or in any other mode, it returns -1.
     */
    @Override
    public int getSelectedNavigationIndex() {
        final int mode = decorToolbar.getNavigationMode();
        switch (mode) {
            case 1:
                return decorToolbar.getDropdownSelectedPosition();
            case 2:
                return selectedTab != null ? selectedTab.getPosition() : NO_POSITION;
        }
        return NO_POSITION;
    }

    @Override
    public int getNavigationItemCount() {
        switch (decorToolbar.getNavigationMode()) {
            case 1:
                return decorToolbar.getDropdownItemCount();
            case 2:
                return tabs.size();
        }
        return 0;
    }

    @Override
    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Leaving tab mode remembers the selection, deselects (onTabUnselected fires) and hides the
     * tab container. Entering tab mode creates the container if needed, shows it, and restores the
     * remembered selection once. For example, leaving with tab 2 selected stores 2; returning to
     * mode 2 selects tab 2 and resets the index to -1.
     */
    @Override
    public void setNavigationMode(int mode) {
        final int oldMode = decorToolbar.getNavigationMode();
        if (oldMode == 2) {
            // Read while the toolbar is still in mode 2, so it returns the selected tab's position
            // and selectTab(null) really deselects.
            selectedTabIndex = getSelectedNavigationIndex();
            selectTab(null);
            getTabContainer().setVisibility(View.GONE);
        }
        if (oldMode != mode && !embeddedTabs && overlayLayout != null) {
            ViewCompat.requestApplyInsets(overlayLayout);
        }
        decorToolbar.setNavigationMode(mode);
        if (mode == 2) {
            ensureTabContainer();
            getTabContainer().setVisibility(View.VISIBLE);
            if (selectedTabIndex != -1) {
                // Runs after the toolbar mode is set to 2; before that it would throw for most
                // modes.
                setSelectedNavigationIndex(selectedTabIndex);
                selectedTabIndex = -1;
            }
        }
        decorToolbar.setCollapsible(mode == 2 && !embeddedTabs);
        overlayLayout.setHasNonEmbeddedTabs(mode == 2 && !embeddedTabs);
    }

    @Override
    public ActionBar.Tab getTabAt(int position) {
        return tabs.get(position);
    }

    @Override
    public void setIcon(int resId) {
        decorToolbar.setIcon(resId);
    }

    @Override
    public void setIcon(Drawable icon) {
        decorToolbar.setIcon(icon);
    }

    public boolean hasExpandedActionView() {
        return decorToolbar.isActionViewExpanded();
    }

    @Override
    public void setLogo(int logo) {
        decorToolbar.setLogo(logo);
    }

    @Override
    public void setLogo(Drawable logo) {
        decorToolbar.setLogo(logo);
    }

    public boolean hasOverflowMenu() {
        return decorToolbar.hasOverflowMenu();
    }

    /**
     * Applies the default only until home-as-up has been set explicitly.
     */
    @Override
    public void setDefaultDisplayHomeAsUpEnabled(boolean allow) {
        if (!homeAsUpSet) {
            setDisplayHomeAsUpEnabled(allow);
        }
    }

    /**
     * Moves the tab indicator by position and fraction; it does nothing before the tab view
     * exists.
     */
    @Override
    public void setTabScrollPosition(int position, float offset, int offsetPixels) {
        if (tabScrollView != null) {
            tabScrollView.setScrollPosition(position, offset, true);
        }
    }

    /**
     * Like startActionMode, except the context bar gets the split view and is set up for split
     * mode. animateToMode also receives the mode, so the mode's focusable flag decides whether the
     * bar is forced visible.
     */
    @Override
    public ActionMode startSplitActionMode(ActionMode.ActionModeCallback callback) {
        if (actionMode != null) {
            actionMode.finish();
        }

        overlayLayout.setHideOnContentScrollEnabled(false);
        contextView.killMode();
        final ActionModeImpl mode = new ActionModeImpl(contextView.getContext(), callback);
        if (mode.dispatchOnCreate()) {
            mode.invalidate();
            contextView.setSplitView(splitView);
            contextView.initForSplitMode(mode);
            animateToMode(true, mode);

            if (splitView != null && splitView.getVisibility() != View.VISIBLE) {
                splitView.setVisibility(View.VISIBLE);
                if (overlayLayout != null) {
                    ViewCompat.requestApplyInsets(overlayLayout);
                }
            }
            contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            mode.setClosed(true);
            actionMode = mode;
            return mode;
        }
        return null;
    }

    @Override
    public void setTabIndicatorDrawable(Drawable drawable) {
        if (tabScrollView != null) {
            tabScrollView.setIndicatorDrawable(drawable);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller bypass position
     * renumbering.
     */
    @Override
    public ArrayList getTabs() {
        return tabs;
    }

    /**
     * Follows embeddedTabs: the container's tab row when tabs are stacked, otherwise the toolbar's
     * embedded one.
     */
    @Override
    public CollapseButton getTabContainer() {
        return !embeddedTabs ? containerView.getTabContainer() : decorToolbar.getEmbeddedTabContainer();
    }

    @Override
    public void setTabsAllowCollapse(boolean allowCollapse) {
        final CollapseButton tabContainer =
                !embeddedTabs ? containerView.getTabContainer() : decorToolbar.getEmbeddedTabContainer();
        if (tabContainer != null) {
            tabContainer.setAllowCollapse(allowCollapse);
        }
    }

    @Override
    public void setTabsForceCollapse(boolean isForceCollapse) {
        final CollapseButton tabContainer =
                !embeddedTabs ? containerView.getTabContainer() : decorToolbar.getEmbeddedTabContainer();
        if (tabContainer != null) {
            tabContainer.setIsForceCollapse(isForceCollapse);
        }
    }

    /**
     * Adapts a plain click listener into a collapse listener that receives the clicked
     * CollapseView.
     */
    @Override
    public void setCollapseButtonClickListener(final View.OnClickListener action) {
        setCollapseButtonClickListener(new CollapseView.CollapseListener() {
            @Override
            public void onCollapseButtonClick(CollapseView view) {
                action.onClick(view);
            }
        });
    }

    /**
     * Always stores the listener. It installs it on the button only if setTabsDropDownView has not
     * taken the button over; in that case the installed handler calls the stored listener after
     * toggling the drop-down.
     */
    @Override
    public void setCollapseButtonClickListener(CollapseView.CollapseListener action) {
        final CollapseButton tabContainer =
                !embeddedTabs ? containerView.getTabContainer() : decorToolbar.getEmbeddedTabContainer();
        this.collapseButtonListener = action;
        if (tabContainer != null && !hasCustomCollapseListener) {
            tabContainer.setCollapseButtonClickListener(action);
        }
    }

    @Override
    public void setCollapseButtonDrawable(Drawable drawable) {
        final CollapseButton tabContainer =
                !embeddedTabs ? containerView.getTabContainer() : decorToolbar.getEmbeddedTabContainer();
        if (tabContainer != null) {
            tabContainer.setCollapseButtonDrawable(drawable);
        }
    }

    @Override
    public void setUiOptions(int uiOptions) {
        overlayLayout.setUiOptions(uiOptions);
    }

    /**
     * When a mode is given, its focusable flag decides whether the bar is forced visible;
     * otherwise the visible flag decides. Showing a mode fades the toolbar to INVISIBLE over 100
     * ms, and hiding fades it back to VISIBLE over 200 ms, while the context bar animates to the
     * visible flag.
     */
    public void animateToMode(final boolean visible, ActionModeImpl mode) {
        boolean showContextView = visible;
        if (mode != null) {
            showContextView = mode.isFocusable();
        }
        if (showContextView) {
            startActionModeOverlay();
        } else {
            stopActionModeOverlay();
        }

        ViewPropertyAnimatorCompat fadeInAnim =
                visible ? decorToolbar.setupAnimatorToVisibility(View.INVISIBLE, FADE_IN_DURATION)
                        : decorToolbar.setupAnimatorToVisibility(View.VISIBLE, FADE_OUT_DURATION);
        fadeInAnim.start();
        contextView.animateToVisibility(visible, mode);
    }

    public static final long FADE_OUT_DURATION = 200;
    public static final long FADE_IN_DURATION = 100;

    /**
     * The duration stays for later show and hide calls too.
     */
    @Override
    public void showWithDuration(int duration) {
        this.animationDuration = duration;
        show();
    }

    @Override
    public void hideWithDuration(int duration) {
        this.animationDuration = duration;
        hide();
    }

    /**
     * Both split-bar calls do nothing when the layout has no split view.
     */
    @Override
    public void showSplitBar() {
        if (splitView != null) {
            animateSplitBarShow();
        }
    }

    @Override
    public void hideSplitBar() {
        if (splitView != null) {
            animateSplitBarHide();
        }
    }

    @Override
    public boolean isSplitBarShowing() {
        if (splitView != null) {
            return splitBarShowing;
        }
        return false;
    }

    /**
     * Animates only when animation is enabled; extended requests play no part here. It slides the
     * split bar up from its measured height when it is not counted as showing, and otherwise snaps
     * it into place.
     */
    private void animateSplitBarShow() {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }

        if (animationMode == 0 && ANIMATIONS_SUPPORTED && showHideAnimationEnabled) {
            ViewPropertyAnimatorCompatSet anim = new ViewPropertyAnimatorCompatSet();

            if (splitView != null && !splitBarShowing) {
                final int measuredHeight = splitView.getMeasuredHeight();
                ViewCompat.setTranslationY(splitView, measuredHeight);
                splitView.setVisibility(View.VISIBLE);
                anim.play(ViewCompat.animate(splitView).translationY(0).setUpdateListener(animatorUpdateListener));
            }

            Interpolator interpolator =
                    PathInterpolatorCompat.create(0.20f, 0.50f, 0.05f, 1);
            anim.setInterpolator(interpolator);
            anim.setDuration(animationDuration);
            anim.setListener(showSplitListener);

            currentAnimation = anim;
            anim.start();
        } else {
            if (splitView != null) {
                ViewCompat.setAlpha(splitView, 1f);
                ViewCompat.setTranslationY(splitView, 0f);
                splitView.setVisibility(View.VISIBLE);
            }
            showSplitListener.onAnimationEnd(null);
        }
    }

    /**
     * Slides the split bar down by its height when it is visible and counted as showing; the end
     * listener then sets it to GONE.
     */
    private void animateSplitBarHide() {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }

        if (animationMode == 0 && ANIMATIONS_SUPPORTED && showHideAnimationEnabled) {
            ViewPropertyAnimatorCompatSet anim = new ViewPropertyAnimatorCompatSet();

            if (splitView != null && splitView.getVisibility() == View.VISIBLE && splitBarShowing) {
                ViewCompat.setAlpha(splitView, 1f);
                anim.play(ViewCompat.animate(splitView).translationY(splitView.getHeight()).setUpdateListener(animatorUpdateListener));
            }

            Interpolator interpolator =
                    PathInterpolatorCompat.create(0.29f, 0.50f, 0.16f, 1);
            anim.setInterpolator(interpolator);
            anim.setDuration(animationDuration);
            anim.setListener(hideSplitListener);

            currentAnimation = anim;
            anim.start();
        } else {
            hideSplitListener.onAnimationEnd(null);
        }
    }

    /**
     * Measured height, which can differ from getHeight before the next layout pass.
     */
    @Override
    public int getActionBarMeasuredHeight() {
        return containerView.getMeasuredHeight();
    }

    /**
     * Both split heights are 0 when there is no split view.
     */
    @Override
    public int getSplitBarHeight() {
        return splitView != null ? splitView.getHeight() : 0;
    }

    @Override
    public int getSplitBarMeasuredHeight() {
        return splitView != null ? splitView.getMeasuredHeight() : 0;
    }

    @Override
    public void setSplitBarFitSystemWindows(boolean fit) {
        if (overlayLayout != null) {
            overlayLayout.setSplitBarFitSystemWindows(fit);
        }
    }

    @Override
    public void setActionBarFitStatusBar(boolean fit) {
        if (overlayLayout != null) {
            overlayLayout.setActionBarFitStatusBar(fit);
        }
    }

    @Override
    public void setupAnimatorToVisibility(int visibility, int duration) {
        decorToolbar.setupAnimatorToVisibility(visibility, duration);
    }

    /**
     * Changes only bit 64 of the display options.
     */
    @Override
    public void setDisplayHomeAsUpClosable(boolean closable) {
        setDisplayOptions(closable ? 64 : 0, 64);
    }

    /**
     * The callback is stored on the toolbar before the option changes.
     */
    @Override
    public void setHomeAsUpClosable(boolean closable, CloseCallback action) {
        decorToolbar.setCloseCallback(action);
        setDisplayHomeAsUpClosable(closable);
    }

    /**
     * The content spans the full width with its own height and is shown from the top.
     */
    @Override
    public void showDropDownView(View view, DropDownCallback callback) {
        ensureDropDownView();
        dropDownView.setCallback(callback);
        dropDownView.setContentView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dropDownView.show(Gravity.TOP);
    }

    /**
     * The start position goes to the overlay before showing.
     */
    @Override
    public void showDropDownView(View view, DropDownCallback callback, int showStart) {
        overlayLayout.setDropDownShowStart(showStart);
        showDropDownView(view, callback);
    }

    @Override
    public void setDropDownView(View view) {
        ensureDropDownView();
        dropDownView.setContentView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Always stores the callback, but installs it directly only without the custom collapse
     * handler; otherwise the wrapper from setTabsDropDownView forwards to it.
     */
    @Override
    public void setDropDownCallback(DropDownCallback callback) {
        ensureDropDownView();
        dropDownCallback = callback;
        if (!hasCustomCollapseListener) {
            dropDownView.setCallback(dropDownCallback);
        }
    }

    @Override
    public void showDropDownView() {
        ensureDropDownView();
        dropDownView.show(Gravity.TOP);
    }

    @Override
    public void showDropDownView(int showStart) {
        overlayLayout.setDropDownShowStart(showStart);
        showDropDownView();
    }

    @Override
    public void setDropDownShowStart(int showStart) {
        overlayLayout.setDropDownShowStart(showStart);
    }

    @Override
    public void hideDropDownView() {
        ensureDropDownView();
        dropDownView.hide();
    }

    @Override
    public void showTabs() {
        animateTabsVisibility(true);
    }

    @Override
    public void hideTabs() {
        animateTabsVisibility(false);
    }

    /**
     * Acts only in tab mode with a tab container. It animates the container toward VISIBLE or GONE
     * over 200 ms, and a null animator means there is nothing to start.
     */
    private void animateTabsVisibility(boolean visible) {
        int mode = decorToolbar.getNavigationMode();
        if (mode != 2 || getTabContainer() == null) {
            return;
        }

        ViewPropertyAnimatorCompat ani;
        if (visible) {
            ani = containerView.setupAnimatorToVisibility(View.VISIBLE, 200L);
        } else {
            ani = containerView.setupAnimatorToVisibility(View.GONE, 200L);
        }
        if (ani != null) {
            ani.start();
        }
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        if (decorToolbar != null) {
            decorToolbar.setTitleTextColor(color);
        }
    }

    @Override
    public void setSubtitleTextColor(@ColorInt int color) {
        if (decorToolbar != null) {
            decorToolbar.setSubtitleTextColor(color);
        }
    }

    /**
     * Inflates the stub once, looking it up through the activity, then hands the drop-down to the
     * overlay so the overlay can lay it out.
     */
    private void ensureDropDownView() {
        if (dropDownView == null) {
            ViewStub dropDownStub =
                    (ViewStub) activity.findViewById(R.id.mz_action_bar_dropdown_stub);
            dropDownStub.inflate();
            dropDownView = (ActionBarDropDownView) activity.findViewById(
                    R.id.mz_action_bar_dropdown);
            overlayLayout.setActionBarDropDownView(dropDownView);
        }
    }

    /**
     * INVISIBLE keeps the tabs' layout space while hiding them; both methods act only in tab mode.
     */
    @Override
    public void hideScrollTabs(final ActionBar.OnModeChangeListener onModeListener) {
        CollapseButton collapseButton = getTabContainer();
        if (collapseButton != null && getNavigationMode() == 2) {
            collapseButton.setTabsVisibility(View.INVISIBLE, onModeListener);
        }
    }

    @Override
    public void showScrollTabs(final ActionBar.OnModeChangeListener onModeListener) {
        CollapseButton collapseButton = getTabContainer();
        if (collapseButton != null && getNavigationMode() == 2) {
            collapseButton.setTabsVisibility(View.VISIBLE, onModeListener);
        }
    }

    /**
     * The title is kept in expandedTitle and also passed to the current container.
     */
    @Override
    public void setScrollTabsExpendTitle(String title) {
        expandedTitle = title;
        CollapseButton collapseButton = getTabContainer();
        if (collapseButton != null) {
            collapseButton.setScrollTabsExpendTitle(title);
        }
    }

    @Override
    public void setScrollTabsExpendTitleTextColor(@ColorInt int color) {
        CollapseButton collapseButton = getTabContainer();
        if (collapseButton != null) {
            collapseButton.setScrollTabsExpendTitleTextColor(color);
        }
    }

    @Override
    public void setScrollTabsExpendTitleTextAppearance(int resId) {
        CollapseButton collapseButton = getTabContainer();
        if (collapseButton != null) {
            collapseButton.setScrollTabsExpendTitleTextAppearance(resId);
        }
    }

    /**
     * Ignores null. It installs the content and takes over the collapse button: each click records
     * the clicked view, toggles the drop-down using dropDownToggled, then calls the stored
     * collapse listener. It also replaces the drop-down callback with one that keeps the collapse
     * state and scroll tabs in step and forwards to dropDownCallback.
     */
    @Override
    public void setTabsDropDownView(View customView) {
        if (customView != null) {
            setDropDownView(customView);
            final CollapseButton collapseButton = getTabContainer();
            if (collapseButton != null) {
                hasCustomCollapseListener = true;
                collapseButton.setCollapseButtonClickListener(new CollapseView.CollapseListener() {
                    @Override
                    public void onCollapseButtonClick(CollapseView view) {
                        collapseView = view;

                        // For example, the first click shows the drop-down and sets the flag; the
                        // second click hides it and clears the flag.
                        if (dropDownToggled) {
                            hideDropDownView();
                            dropDownToggled = false;
                        } else {
                            showDropDownView();
                            dropDownToggled = true;
                        }

                        if (collapseButtonListener != null) {
                            collapseButtonListener.onCollapseButtonClick(view);
                        }
                    }
                });
            }
            // setDropDownView above ensured the drop-down exists, so it is not null here.
            dropDownView.setCallback(new DropDownCallback() {
                @Override
                public void onShow() {
                    if (collapseView != null) {
                        collapseView.setCollapsed(false);
                    }
                    hideScrollTabs(null);
                    if (dropDownCallback != null) {
                        dropDownCallback.onShow();
                    }
                }

                @Override
                public void onHide() {
                    if (collapseView != null) {
                        collapseView.setCollapsed(true);
                    }
                    showScrollTabs(null);
                    // Resets the toggle so the next click shows the drop-down again even when it
                    // was hidden another way.
                    dropDownToggled = false;
                    if (dropDownCallback != null) {
                        dropDownCallback.onHide();
                    }
                }

                @Override
                public void onShown() {
                    if (dropDownCallback != null) {
                        dropDownCallback.onShown();
                    }
                }

                @Override
                public void onHidden() {
                    if (dropDownCallback != null) {
                        dropDownCallback.onHidden();
                    }
                }
            });
        }
    }

    /**
     * Used only for tabs added after this call.
     */
    @Override
    public void setTabOffset(int offsetLeftPx) {
        this.tabOffset = offsetLeftPx;
    }

    @Override
    public void setTabContentPadding(int startPx, int endPx) {
        this.tabContentStart = startPx;
        this.tabContentEnd = endPx;
    }

    private boolean embeddedTabsAllowed = true;

    /**
     * Recomputes the layout only when the value changes.
     */
    @Override
    public void setEmbeddedTabsAllowed(boolean allowed) {
        if (embeddedTabsAllowed != allowed) {
            embeddedTabsAllowed = allowed;
            updateTabContainer((embeddedTabsAllowed && ActionBarPolicy.get(context).hasEmbeddedTabs()) || embeddedTabsEnabled);
        }
    }

    private int tabsGravity;

    /**
     * Remembered so ensureTabContainer can apply it to a container created later.
     */
    @Override
    public void setTabsGravity(int gravity) {
        this.tabsGravity = gravity;
        this.tabsGravitySet = true;
        if (getTabContainer() != null) {
            getTabContainer().setTabsGravity(tabsGravity);
        }
    }

    @Override
    public void setTabsAdaptWidth(boolean adapt) {
        final CollapseButton tabContainer =
                !embeddedTabs ? containerView.getTabContainer() : decorToolbar.getEmbeddedTabContainer();
        if (tabContainer != null) {
            tabContainer.setAdaptTabWidth(adapt);
        }
    }

    @Override
    public void setOverlayMode(boolean overlay) {
        overlayLayout.setOverlayMode(overlay);
    }

    /**
     * Tab model whose position is -1 until it is inserted; the bar keeps it equal to the list
     * index. Each visual setter refreshes this tab's view through tabScrollView only while it has
     * a position.
     */
    public class TabImpl extends ActionBar.Tab {
        private Object tag;
        private Drawable icon;
        private CharSequence text;
        private ColorStateList iconTint;
        private CharSequence contentDescription;
        private View customView;
        private FragmentTabListener callback;
        private TransactionTabListener tabListener;
        private int position = -1;
        private boolean enabled = true;
        private int paddingStart = -1;
        private int paddingEnd = -1;
        private int gravity = -1;

        @Override
        public Object getTag() {
            return tag;
        }

        @Override
        public ActionBar.Tab setTag(Object obj) {
            tag = obj;
            return this;
        }

        @Override
        public FragmentTabListener getFragmentTabListener() {
            return callback;
        }

        @Override
        public ActionBar.Tab setFragmentTabListener(FragmentTabListener callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public View getCustomView() {
            return customView;
        }

        @Override
        public ActionBar.Tab setCustomView(View view) {
            customView = view;
            if (position >= 0) {
                tabScrollView.updateTab(position);
            }
            return this;
        }

        /**
         * Inflated with no parent, so the layout's root layout_ attributes produce no layout
         * params.
         */
        @Override
        public ActionBar.Tab setCustomView(int layoutResId) {
            LayoutInflater inflater = LayoutInflater.from(getThemedContext());
            View layout = inflater.inflate(layoutResId, null);
            return setCustomView(layout);
        }

        @Override
        public Drawable getIcon() {
            return icon;
        }

        @Override
        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public CharSequence getText() {
            return text;
        }

        @Override
        public ColorStateList getIconTintList() {
            return iconTint;
        }

        @Override
        public Tab setIcon(Drawable icon) {
            this.icon = icon;
            if (position >= 0) {
                tabScrollView.updateTab(position);
            }
            return this;
        }

        /**
         * The drawable is resolved with the bar's context.
         */
        @Override
        public Tab setIcon(int resId) {
            return setIcon(AppCompatDrawableManager.get().getDrawable(context, resId));
        }

        @Override
        public Tab setText(CharSequence text) {
            this.text = text;
            if (position >= 0) {
                tabScrollView.updateTab(position);
            }
            return this;
        }

        @Override
        public Tab setIconTintList(ColorStateList tintList) {
            this.iconTint = tintList;
            if (position >= 0) {
                tabScrollView.updateTab(position);
            }
            return this;
        }

        @Override
        public Tab setText(int resId) {
            return setText(context.getResources().getText(resId));
        }

        @Override
        public void select() {
            select(false);
        }

        /**
         * setSelected is passed as fromScroll, so true also scrolls to the tab when it is
         * reselected.
         */
        @Override
        public void select(boolean setSelected) {
            // Qualified: ActionBar.Tab has a selectTab(boolean) of its own, which would hide the
            // bar's selectTab(Tab, boolean) from an unqualified call.
            WindowDecorActionBar.this.selectTab(this, setSelected);
        }

        @Override
        public Tab setContentDescription(int resId) {
            return setContentDescription(context.getResources().getText(resId));
        }

        @Override
        public Tab setContentDescription(CharSequence contentDesc) {
            contentDescription = contentDesc;
            if (position >= 0) {
                tabScrollView.updateTab(position);
            }
            return this;
        }

        @Override
        public CharSequence getContentDescription() {
            return contentDescription;
        }

        @Override
        public ActionBar.Tab setTransactionTabListener(TransactionTabListener listener) {
            tabListener = listener;
            return this;
        }

        @Override
        public TransactionTabListener getTransactionTabListener() {
            return tabListener;
        }

        @Override
        public Tab setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (position >= 0) {
                tabScrollView.updateTab(position);
            }
            return this;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Refreshes the view only when a value actually changes.
         */
        @Override
        public void setPadding(int start, int end) {
            if (paddingStart != start || paddingEnd != end) {
                paddingStart = start;
                paddingEnd = end;
                if (position >= 0) {
                    tabScrollView.updateTab(position);
                }
            }
        }

        @Override
        public int getPaddingStart() {
            return paddingStart;
        }

        @Override
        public int getPaddingEnd() {
            return paddingEnd;
        }

        /**
         * Refreshes the view only when the gravity actually changes.
         */
        @Override
        public void setGravity(int gravity) {
            if (this.gravity != gravity) {
                this.gravity = gravity;
                if (position >= 0) {
                    tabScrollView.updateTab(position);
                }
            }
        }

        @Override
        public int getGravity() {
            return gravity;
        }
    }

    /**
     * Action mode backed by a MenuBuilder whose callback is this object. finish sets the mode
     * callback to null, so menu events after that do nothing.
     */
    public class ActionModeImpl extends ActionMode implements
            MenuBuilder.MenuBuilderCallback {
        private WeakReference<View> customViewRef;
        private ActionModeCallback callback;
        private final MenuBuilder menu;
        private final Context actionContext;
        private boolean closed;
        private ActionModeFocusPolicy focusPolicy = new ActionModeFocusPolicy() {
            @Override
            public boolean shouldTakeFocus() {
                return true;
            }
        };
        /**
         * In finish and in animateToMode (split modes), this flag decides whether the mode forces
         * the bar visible.
         */
        private boolean focusable = true;

        public ActionModeImpl(Context context, ActionModeCallback cb) {
            actionContext = context;
            callback = cb;
            // Action mode menu items default to show-as-action if room, and the focus policy below
            // always asks for focus.
            menu = new MenuBuilder(context).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.setCallback(this);
            setFocusPolicy(focusPolicy);
        }

        @Override
        public MenuInflater getMenuInflater() {
            return new ActionMenuInflater(actionContext);
        }

        @Override
        public Menu getMenu() {
            return menu;
        }

        /**
         * Ignores calls from a mode that is no longer current. If the bar will be hidden once this
         * mode's hold ends and the mode is focusable, destruction is deferred until the hide
         * finishes; otherwise it happens now. For example, after hide(), the hidden flag makes
         * shouldShowActionBar false, so the callback is parked.
         */
        @Override
        public void finish() {
            if (actionMode != this) {
                return;
            }
            // keep the callback until the bar has finished hiding
            if (!shouldShowActionBar(hiddenByUser, shownByUser, false) && isFocusable()) {
                pendingActionMode = this;
                pendingActionModeCallback = callback;
            } else {
                callback.onDestroyActionMode(this);
            }
            callback = null;
            setActionModeVisible(false);
            contextView.closeMode();
            decorToolbar.getViewGroup().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            overlayLayout.setHideOnContentScrollEnabled(hideOnContentScroll);
            actionMode = null;
        }

        /**
         * Item-change dispatch is paused while the callback prepares the menu, and the finally
         * block resumes it even if the callback throws.
         */
        @Override
        public void invalidate() {
            if (actionMode != this) {
                return;
            }
            menu.stopDispatchingItemsChanged();
            try {
                callback.onPrepareActionMode(this, menu);
            } finally {
                menu.startDispatchingItemsChanged();
            }
        }

        /**
         * Runs onCreateActionMode with dispatch paused the same way; its result decides whether
         * the mode starts.
         */
        public boolean dispatchOnCreate() {
            menu.stopDispatchingItemsChanged();
            try {
                return callback.onCreateActionMode(this, menu);
            } finally {
                menu.startDispatchingItemsChanged();
            }
        }

        /**
         * Kept only through a weak reference, so getCustomView can return null once the view is
         * gone.
         */
        @Override
        public void setCustomView(View view) {
            contextView.setCustomView(view);
            customViewRef = new WeakReference<View>(view);
        }

        @Override
        public void setSubtitle(CharSequence subtitle) {
            contextView.setSubtitle(subtitle);
        }

        @Override
        public void setTitle(CharSequence title) {
            contextView.setTitle(title);
        }

        /**
         * Resolved with the bar's context.
         */
        @Override
        public void setTitle(int resId) {
            setTitle(context.getResources().getString(resId));
        }

        @Override
        public void setSubtitle(int resId) {
            setSubtitle(context.getResources().getString(resId));
        }

        @Override
        public CharSequence getTitle() {
            return contextView.getTitle();
        }

        @Override
        public CharSequence getSubtitle() {
            return contextView.getSubtitle();
        }

        @Override
        public void setTitleOptionalHint(boolean optional) {
            super.setTitleOptionalHint(optional);
            contextView.setTitleOptional(optional);
        }

        @Override
        public boolean isTitleOptional() {
            return contextView.isTitleOptional();
        }

        @Override
        public View getCustomView() {
            return customViewRef != null ? customViewRef.get() : null;
        }

        /**
         * Returns false after finish, because the callback is null then.
         */
        @Override
        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
            if (callback != null) {
                return callback.onActionItemClicked(this, item);
            }
            return false;
        }

        /**
         * A submenu with no visible items is consumed without a popup; one with items opens in a
         * themed popup.
         */
        public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
            if (callback == null) {
                return false;
            }
            if (!subMenu.hasVisibleItems()) {
                return true;
            }
            new SubMenuPopup(getThemedContext(), subMenu).show();
            return true;
        }

        /**
         * Prepares the menu again, then opens the context bar's overflow menu.
         */
        @Override
        public void onMenuModeChange(MenuBuilder menu) {
            if (callback == null) {
                return;
            }
            invalidate();
            contextView.showOverflowMenu();
        }

        public void onMenuModeChanged(MenuBuilder menu, boolean active) {
        }

        public void onSubMenuDismissed(SubMenuBuilder subMenuBuilder) {
        }

        /**
         * startSplitActionMode sets this to true.
         */
        public void setClosed(boolean closed) {
            this.closed = closed;
        }

        @Override
        public boolean isFocusable() {
            return this.focusable;
        }

        @Override
        public void setFocusable(boolean focusable) {
            this.focusable = focusable;
        }
    }

}
