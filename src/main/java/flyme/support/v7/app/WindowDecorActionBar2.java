/*
 * Implements the action bar API on top of views that the activity's window decor layout already
 * contains: a coordinator layout, an app bar layout, a collapsing toolbar wrapping a DecorToolbar,
 * a context bar for action modes and an optional split bar. Most setters forward to the
 * DecorToolbar, while this class keeps the state that spans several views. Visibility comes from
 * three flags: hideRequested, showRequested and actionModeShowing. updateVisibility turns them
 * into animateShow or animateHide, and the split-bar animations share the same currentAnimator
 * slot. Tabs live in a list kept in step with a lazily created TabScrollView, and selection runs
 * through selectTabInternal, which passes fragment transactions to the tab listeners. Action modes
 * are ActionModeImpl instances tracked by activeActionMode; a mode that finishes while the bar is
 * hiding is parked in pendingActionMode and pendingCallback until the hide's end listener destroys
 * it.
 */
package flyme.support.v7.app;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.SpinnerAdapter;

import com.meizu.common.util.CommonUtils;

import flyme.support.v7.appcompat.R;
import flyme.support.v7.view.ActionBarPolicy;
import flyme.support.v7.view.ActionMenuInflater;
import flyme.support.v7.view.ActionMode;
import flyme.support.v7.view.menu.MenuBuilder;
import flyme.support.v7.view.menu.SubMenuBuilder;
import flyme.support.v7.view.menu.SubMenuPopup;
import flyme.support.v7.widget.ActionBarContainer;
import flyme.support.v7.widget.ActionBarContextView;
import flyme.support.v7.widget.ActionBarCoordinatorLayout;
import flyme.support.v7.widget.ActionBarDropDownView;
import flyme.support.v7.widget.CollapseButton;
import flyme.support.v7.widget.CollapseView;
import flyme.support.v7.widget.DecorToolbar;
import flyme.support.v7.widget.MzAppBarLayout;
import flyme.support.v7.widget.MzCollapsingToolbarLayout;
import flyme.support.v7.widget.TabScrollView;
import flyme.support.v7.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WindowDecorActionBar2 extends ActionBar {

    public static final long SHOW_DURATION = 100L;
    public static final long HIDE_DURATION = 200L;

    /**
     * True from API 14; when false, every show and hide takes the branch that calls the end
     * listener directly without animating.
     */
    private static final boolean SUPPORTS_ANIMATION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /**
     * Marks "no tab": the value of savedTabPosition when nothing is remembered, the position of a
     * detached TabImpl, and what setTabSelected receives for a null tab.
     */
    private static final int NO_POSITION = -1;
    private static final String TAG = "WindowDecorActionBar";


    /**
     * Order matches tabScrollView, and each TabImpl's position equals its index here; insertTab
     * and removeTabAt renumber the tabs after a change.
     */
    private ArrayList<TabImpl> tabs = new ArrayList<>();
    /**
     * Changes only while the navigation mode is 2 (tabs); outside that mode selectTabInternal
     * updates savedTabPosition instead.
     */
    private TabImpl selectedTab;
    /**
     * The tab position remembered while the bar is not in tab mode; setNavigationMode selects it
     * again on entering mode 2 and then resets it.
     */
    private int savedTabPosition = NO_POSITION;
    /**
     * Built once by getThemedContext and cached.
     */
    private Context themedContext;
    /**
     * Becomes true once any call touches the home-as-up bit (4), after which
     * setDefaultDisplayHomeAsUpEnabled has no effect.
     */
    private boolean homeAsUpSet;
    private int tabsGravity;
    /**
     * tabsGravity is only pushed to a strip when this is set, so a strip created later by
     * ensureTabScrollView receives it as well.
     */
    private boolean tabsGravitySet;
    /**
     * configureEmbeddedTabs copies hasNonEmbeddedTabs here, and this decides whether the tab strip
     * is handed to the toolbar or detached from it.
     */
    private boolean embeddedTabs;
    private boolean hasNonEmbeddedTabs;
    /**
     * This and hideRequested are the request inputs to shouldShow, each set or cleared once by the
     * request and cancel methods.
     */
    private boolean showRequested;
    private boolean hideRequested;
    private Context context;
    /**
     * May be null when the layout has no split bar; every use below checks for that.
     */
    private ActionBarContainer splitView;
    private ActionBarContextView contextView;
    /**
     * Set by beginActionMode and cleared by endActionMode; while true, shouldShow keeps the bar
     * visible whatever has been requested.
     */
    private boolean actionModeShowing;
    /**
     * Updated by the end listeners and snap paths, and read to decide whether the split bar needs
     * to slide in or out.
     */
    private boolean splitBarShowing;
    /**
     * Starts true; updateVisibility flips it before starting an animation, so repeated calls that
     * reach the same target do not restart it.
     */
    private boolean showing = true;
    private boolean hideOnContentScrollEnabled;
    private DecorToolbar decorToolbar;
    private Activity activity;

    /**
     * One slot shared by top-bar and split-bar animations; every animate method cancels it before
     * starting, and the end listeners set it back to null.
     */
    private android.support.v7.view.ViewPropertyAnimatorCompatSet currentAnimator;
    private TabScrollView tabScrollView;
    private ActionBarCoordinatorLayout coordinatorLayout;
    private ActionBarDropDownView dropDownView;
    /**
     * Notified in registration order by dispatchMenuVisibilityChanged.
     */
    private ArrayList<OnMenuVisibilityListener> menuVisibilityListeners = new ArrayList();

    /**
     * Animation runs only while this is 0; any other value makes show and hide jump straight to
     * their end state.
     */
    private int transitionMode = 0;
    /**
     * ActionModeImpl.finish and invalidate2 compare against this, so only the current mode acts on
     * them.
     */
    ActionModeImpl activeActionMode;
    private boolean animateContent = true;
    private View contentView;
    /**
     * Last visibility sent to the listeners; dispatchMenuVisibilityChanged drops a repeat of the
     * same value.
     */
    private boolean menuVisible;
    private boolean visibilityEnabled = true;
    private MzCollapsingToolbarLayout collapsingToolbar;
    /**
     * The callback is kept apart from the mode because finish clears the mode's own callback right
     * after parking it here.
     */
    ActionMode pendingActionMode;
    ActionMode.ActionModeCallback pendingCallback;
    private MzAppBarLayout appBar;
    DropDownCallback dropDownCallback;
    /**
     * Runs when a split-bar hide ends, or directly when no animation is used.
     */
    final ViewPropertyAnimatorListener splitHideListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            if (WindowDecorActionBar2.this.splitView != null) {
                WindowDecorActionBar2.this.splitView.setVisibility(View.GONE);
            }
            WindowDecorActionBar2.this.splitBarShowing = false;
            WindowDecorActionBar2.this.currentAnimator = null;
        }
    };
    /**
     * Puts the split bar back at zero offset; splitBarShowing becomes true only when a split view
     * exists, and the slot is cleared either way.
     */
    final ViewPropertyAnimatorListener splitShowListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            if (WindowDecorActionBar2.this.splitView != null) {
                ViewCompat.setTranslationY(WindowDecorActionBar2.this.splitView, 0.0F);
                splitBarShowing = true;
            }
            currentAnimator = null;
        }
    };
    /**
     * Ends a hide: resets the content offsets, hides the bar and split bar, and
     * only then destroys an action mode that finish deferred.
     */
    final ViewPropertyAnimatorListener topHideListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            if (animateContent && contentView != null) {
                ViewCompat.setTranslationY(contentView, 0.0F);
                ViewCompat.setTranslationY(collapsingToolbar, 0.0F);
            }

            if (WindowDecorActionBar2.this.splitView != null) {
                WindowDecorActionBar2.this.splitView.setVisibility(View.GONE);
            }

            // Pairs with setTransitioning(true) in animateHide; the snap path reaches here too, so
            // the flag ends false in both cases.
            appBar.setVisibility(View.GONE);
            appBar.setTransitioning(false);
            currentAnimator = null;
            splitBarShowing = false;
            finishPendingActionMode();
            // The bar is now gone, so insets are requested again for the coordinator to lay out
            // without it.
            if (coordinatorLayout != null) {
                ViewCompat.requestApplyInsets(coordinatorLayout);
            }

        }
    };
    /**
     * Also run directly with a null view by the snap path of animateShow, so it never reads its
     * argument; it sets splitBarShowing true even when there is no split view.
     */
    final ViewPropertyAnimatorListener topShowListener = new ViewPropertyAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(View view) {
            currentAnimator = null;
            splitBarShowing = true;
            ViewCompat.setTranslationY(appBar, 0.0F);
            if (splitView != null) {
                ViewCompat.setTranslationY(splitView, 0.0F);
            }
            appBar.requestLayout();
        }
    };
    /**
     * Added to the bar and split-bar slides so that the collapsing toolbar's parent redraws on
     * every animation frame.
     */
    final ViewPropertyAnimatorUpdateListener updateListener = new ViewPropertyAnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(View view) {
            ((View) collapsingToolbar.getParent()).invalidate();
        }
    };

    /**
     * Milliseconds used by every show, hide and split slide; setHideDuration and setShowDuration
     * replace it.
     */
    private int animationDuration = 288;
    private boolean overlayPinned = false;
    /**
     * While true, setCollapseListener and setDropdownCallback store the listener in their fields
     * but do not attach it.
     */
    private boolean suppressCallbacks = false;
    private CollapseView collapseView;
    CollapseView.CollapseListener collapseListener;

    /**
     * Bar-wide tab defaults that configureTab copies into each tab as it is added; -1 unless
     * setTabMargins or setTabGravity was called.
     */
    private int tabMarginStart = -1;
    private int tabMarginEnd = -1;
    private int tabGravity = -1;
    private String pendingTitle;

    /**
     * An action mode shown in the context bar. Its MenuBuilder reports item selection and menu
     * closing back through MenuBuilderCallback, and the outer bar's views supply its title,
     * subtitle and custom view.
     */
    public class ActionModeImpl extends ActionMode implements MenuBuilder.MenuBuilderCallback {
        private final Context context;
        private ActionModeCallback callback;
        private final MenuBuilder menu;

        private WeakReference<View> customViewRef;
        private boolean titleOptional;
        private ActionModeFocusPolicy focusPolicy = new ActionModeFocusPolicy() {
            @Override
            public boolean shouldFocus() {
                return true;
            }
        };

        private boolean selectable = true;

        /**
         * The focus policy always answers true.
         */
        public ActionModeImpl(Context context, ActionModeCallback callback) {
            this.context = context;
            this.callback = callback;
            // Items with no explicit show-as-action flag default to SHOW_AS_ACTION_IF_ROOM, so
            // they go into the bar when it has room.
            this.menu = (new MenuBuilder(context)).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            // Registering the mode routes onMenuItemSelected and onMenuClosed back here.
            this.menu.setCallback(this);
            this.setFocusPolicy(this.focusPolicy);
        }

        public void onSubMenuClosed(SubMenuBuilder subMenuBuilder) {
        }

        @Override
        public MenuInflater getMenuInflater() {
            // A new inflater is built on each call, bound to the mode's context.
            return new ActionMenuInflater(this.context);
        }

        @Override
        public Menu getMenu() {
            return this.menu;
        }

        @Override
        public void finish() {
            // A mode that was replaced or already finished no longer matches, so a second finish
            // does nothing.
            if (WindowDecorActionBar2.this.activeActionMode == this) {
                WindowDecorActionBar2 outer = WindowDecorActionBar2.this;
                // shouldShow is asked with the action-mode flag forced off, giving whether the bar
                // stays visible once the mode ends; if a hide or show request makes it hide and
                // the mode is selectable, destruction waits for topHideListener.
                if (!WindowDecorActionBar2.shouldShow(outer.hideRequested, outer.showRequested, false) && this.isSelectable()) {
                    // Destroy the mode later, once the bar has finished hiding
                    outer.pendingActionMode = this;
                    outer.pendingCallback = this.callback;
                } else {
                    this.callback.onDestroyActionMode(this);
                }

                // With the callback gone, onMenuItemSelected, showSubMenu and onMenuClosed ignore
                // anything that arrives after finish.
                this.callback = null;
                // The pending fields must be set before this call: when animation is off, the hide
                // it triggers runs topHideListener at once, and that destroys the parked mode
                // inside this same call.
                outer.setActionModeShowing(false);
                outer.contextView.closeMode();
                outer.collapsingToolbar.onActionModeFinished();
                outer.decorToolbar.getViewGroup().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                outer.activeActionMode = null;
            }
        }

        @Override
        public void invalidate2() {
            if (WindowDecorActionBar2.this.activeActionMode == this) {
                // Stopping dispatch batches every menu change made by onPrepareActionMode into one
                // update; finally restarts it even if the callback throws.
                this.menu.stopDispatchingItemsChanged();

                try {
                    this.callback.onPrepareActionMode(this, this.menu);
                } finally {
                    this.menu.startDispatchingItemsChanged();
                }

            }
        }

        /**
         * Runs onCreateActionMode with dispatch paused and returns its answer; false makes
         * startActionMode and startSplitActionMode drop the mode and return null.
         */
        public boolean prepare() {
            this.menu.stopDispatchingItemsChanged();

            try {
                return this.callback.onCreateActionMode(this, this.menu);
            } finally {
                this.menu.startDispatchingItemsChanged();
            }
        }

        @Override
        public void setCustomView(View view) {
            WindowDecorActionBar2.this.contextView.setCustomView(view);
            // Only a weak reference is kept, so getCustomView can return null once nothing else
            // holds the view.
            this.customViewRef = new WeakReference<>(view);
        }

        @Override
        public void setSubtitle(CharSequence subtitle) {
            WindowDecorActionBar2.this.contextView.setSubtitle(subtitle);
        }

        @Override
        public void setTitle(CharSequence title) {
            WindowDecorActionBar2.this.contextView.setTitle(title);
        }

        @Override
        public void setSubtitle(int resId) {
            // Resolves the string through the outer bar's context, then takes the same path as the
            // CharSequence overload.
            this.setSubtitle(WindowDecorActionBar2.this.context.getResources().getString(resId));
        }

        @Override
        public void setTitle(int resId) {
            this.setTitle(WindowDecorActionBar2.this.context.getResources().getString(resId));
        }

        @Override
        public CharSequence getTitle() {
            return WindowDecorActionBar2.this.contextView.getTitle();
        }

        @Override
        public CharSequence getSubtitle() {
            return WindowDecorActionBar2.this.contextView.getSubtitle();
        }

        @Override
        public void setTitleOptional(boolean opt) {
            // Stored in the superclass and pushed to the context view; isTitleOptional reads the
            // view, not the stored value.
            super.setTitleOptional(opt);
            WindowDecorActionBar2.this.contextView.setTitleOptional(opt);
        }

        @Override
        public boolean isTitleOptional() {
            return WindowDecorActionBar2.this.contextView.isTitleOptional();
        }

        @Override
        public View getCustomView() {
            return this.customViewRef != null ? this.customViewRef.get() : null;
        }

        @Override
        public boolean onMenuItemSelected(MenuBuilder builder, MenuItem item) {
            // Returns false once finish has cleared the callback.
            return this.callback != null ? this.callback.onActionItemClicked(this, item) : false;
        }

        /**
         * Returns false after finish; a submenu with no visible items counts as handled without
         * showing anything, otherwise a popup opens with the bar's themed context.
         */
        public boolean showSubMenu(SubMenuBuilder subMenu) {
            if (this.callback == null) {
                return false;
            } else {
                if (!subMenu.hasVisibleItems()) {
                    return true;
                } else {
                    (new SubMenuPopup(WindowDecorActionBar2.this.getThemedContext(), subMenu)).show();
                    return true;
                }
            }
        }

        public void onMenuVisibilityChanged(MenuBuilder builder, boolean visible) {
        }

        @Override
        public void onMenuClosed(MenuBuilder builder) {
            // While the mode is alive, closing the menu re-runs onPrepareActionMode and reopens
            // the context bar's overflow menu.
            if (this.callback != null) {
                this.invalidate2();
                WindowDecorActionBar2.this.contextView.showOverflowMenu();
            }
        }

        /**
         * startSplitActionMode sets this to true on every split mode it starts.
         */
        public void setTitleOptionalFlag(boolean titleOptional) {
            this.titleOptional = titleOptional;
        }

        /**
         * True by default; a mode set unselectable is destroyed at once by finish, and
         * animateActionMode ends the action-mode visibility override for it instead of starting
         * one.
         */
        @Override
        public boolean isSelectable() {
            return this.selectable;
        }

        @Override
        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }
    }

    /**
     * A tab's data. position is its index in the bar's list, or -1 while the tab is not added;
     * each setter that changes what the strip draws calls updateTab for an attached tab, while a
     * detached tab only stores the value until it is added.
     */
    public class TabImpl extends ActionBar.Tab {
        private Object tag;
        private Drawable icon;
        private CharSequence text;
        private CharSequence contentDescription;
        private ColorStateList iconTint;
        private int position = -1;
        private boolean enabled = true;
        private View customView;
        private ActionBar.FragmentTabListener tabListener;
        private ActionBar.TransactionTabListener transactionListener;
        /**
         * Stay -1 until configureTab copies the bar-wide values at add time or setMargins and
         * setGravity change them.
         */
        private int marginStart = -1;
        private int marginEnd = -1;
        private int gravity = -1;

        public TabImpl() {
        }

        @Override
        public Object getTag() {
            return this.tag;
        }

        @Override
        public ActionBar.Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        @Override
        public ActionBar.FragmentTabListener getTabListener() {
            return this.tabListener;
        }

        @Override
        public View getCustomView() {
            return this.customView;
        }

        @Override
        public ActionBar.Tab setCustomView(View view) {
            this.customView = view;
            // Only an attached tab refreshes the strip; a tab with position -1 just keeps the
            // view.
            if (this.position >= 0) {
                WindowDecorActionBar2.this.tabScrollView.updateTab(this.position);
            }

            return this;
        }

        @Override
        public ActionBar.Tab setCustomView(int layoutResId) {
            // Inflated with a null parent, so the layout's root layout params are not applied.
            return this.setCustomView(LayoutInflater.from(WindowDecorActionBar2.this.getThemedContext()).inflate(layoutResId, null));
        }

        @Override
        public Drawable getIcon() {
            return this.icon;
        }

        @Override
        public int getPosition() {
            return this.position;
        }

        /**
         * Does not refresh the strip; only insertTab and removeTabAt call it while renumbering.
         */
        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public CharSequence getText2() {
            return this.text;
        }

        @Override
        public ColorStateList getIconTintList() {
            return this.iconTint;
        }

        @Override
        public ActionBar.Tab setIcon(Drawable icon) {
            this.icon = icon;
            if (this.position >= 0) {
                WindowDecorActionBar2.this.tabScrollView.updateTab(this.position);
            }

            return this;
        }

        @Override
        public ActionBar.Tab setIcon(int resId) {
            // The drawable is resolved with the outer bar's context, not the themed one.
            return this.setIcon(android.support.v7.widget.AppCompatDrawableManager.get().getDrawable(WindowDecorActionBar2.this.context, resId));
        }

        @Override
        public ActionBar.Tab setText(CharSequence text) {
            this.text = text;
            if (this.position >= 0) {
                WindowDecorActionBar2.this.tabScrollView.updateTab(this.position);
            }

            return this;
        }

        @Override
        public ActionBar.Tab setIconTintList(ColorStateList tint) {
            this.iconTint = tint;
            if (this.position >= 0) {
                WindowDecorActionBar2.this.tabScrollView.updateTab(this.position);
            }

            return this;
        }

        @Override
        public ActionBar.Tab setText(int resId) {
            return this.setText(WindowDecorActionBar2.this.context.getResources().getText(resId));
        }

        @Override
        public void select() {
            // Selects with no highlight animation of the strip.
            this.selectTab(false);
        }

        @Override
        public void selectTab(boolean showListTabs) {
            WindowDecorActionBar2.this.selectTabInternal(this, showListTabs);
        }

        @Override
        public ActionBar.Tab setContentDescription(int resId) {
            return this.setContentDescription(WindowDecorActionBar2.this.context.getResources().getText(resId));
        }

        @Override
        public ActionBar.Tab setContentDescription(CharSequence contentDesc) {
            this.contentDescription = contentDesc;
            if (this.position >= 0) {
                WindowDecorActionBar2.this.tabScrollView.updateTab(this.position);
            }

            return this;
        }

        @Override
        public CharSequence getContentDescription() {
            return this.contentDescription;
        }

        @Override
        public ActionBar.Tab setTabListener(ActionBar.FragmentTabListener listener) {
            this.tabListener = listener;
            return this;
        }

        @Override
        public TransactionTabListener getTransactionListener() {
            return this.transactionListener;
        }

        @Override
        public Tab setTransactionListener(TransactionTabListener listener) {
            this.transactionListener = listener;
            return this;
        }

        @Override
        public ActionBar.Tab setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (this.position >= 0) {
                WindowDecorActionBar2.this.tabScrollView.updateTab(this.position);
            }

            return this;
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        public void setMargins(int start, int end) {
            // The strip is refreshed only when a value actually changes, and only for an attached
            // tab.
            if (this.marginStart != start || this.marginEnd != end) {
                this.marginStart = start;
                this.marginEnd = end;
                if (this.position >= 0) {
                    WindowDecorActionBar2.this.tabScrollView.updateTab(this.position);
                }
            }
        }

        @Override
        public int getMarginStart() {
            return this.marginStart;
        }

        @Override
        public int getMarginEnd() {
            return this.marginEnd;
        }

        @Override
        public void setGravity(int gravity) {
            // Same rule as setMargins: no refresh when the gravity is unchanged or the tab is
            // detached.
            if (this.gravity != gravity) {
                this.gravity = gravity;
                if (this.position >= 0) {
                    WindowDecorActionBar2.this.tabScrollView.updateTab(this.position);
                }
            }
        }

        @Override
        public int getGravity() {
            return this.gravity;
        }
    }

    /**
     * The activity's window must already hold the compatible decor layout, or setupDecorView
     * throws.
     */
    public WindowDecorActionBar2(Activity activity) {
        this.activity = activity;
        View decorView = activity.getWindow().getDecorView();
        this.setupDecorView(decorView);
    }

    /**
     * Looks the views up by id, wraps the toolbar through the collapsing toolbar, then applies the
     * initial display options and elevation.
     */
    private void setupDecorView(View decorView) {
        this.coordinatorLayout = (ActionBarCoordinatorLayout) decorView.findViewById(R.id.decor_content_parent);
        this.contextView = (ActionBarContextView) decorView.findViewById(R.id.action_context_bar);
        this.collapsingToolbar = (MzCollapsingToolbarLayout) decorView.findViewById(R.id.action_bar_container);
        this.appBar = (MzAppBarLayout) decorView.findViewById(R.id.app_bar_layout);
        this.splitView = (ActionBarContainer) decorView.findViewById(R.id.split_action_bar);
        View toolbar = decorView.findViewById(R.id.action_bar);
        this.decorToolbar = this.collapsingToolbar.wrapDecorToolbar(toDecorToolbar(toolbar));
        // Without a toolbar, context bar and collapsing toolbar the bar cannot work, so the else
        // branch throws IllegalStateException.
        if (this.decorToolbar != null && this.contextView != null && this.collapsingToolbar != null) {
            this.context = this.decorToolbar.getContext();
            int options = this.decorToolbar.getDisplayOptions();
            // Bit 4 is the same bit setDisplayHomeAsUpEnabled writes, so a layout that starts with
            // it counts as already set.
            boolean homeAsUp = (options & 4) != 0;
            if (homeAsUp) {
                homeAsUpSet = true;
            }
            // The home button is enabled when the policy enables it by default or when home-as-up
            // is already on.
            setHomeButtonEnabled(ActionBarPolicy.get(this.context).enableHomeButtonByDefault() || homeAsUp);
            // Bit 32 of the initial options turns on the tab mode; combined with the title bit 8
            // it is rejected on the next line.
            hasNonEmbeddedTabs = (options & 32) != 0;
            if ((options & 8) != 0 && this.hasNonEmbeddedTabs) {
                throw new IllegalStateException("nested scroll actionbar can't display title and tabs in the same time");
            } else {
                this.configureEmbeddedTabs(hasNonEmbeddedTabs);
                // The default style attribute depends on whether the full-screen style is active.
                int defStyleAttr = CommonUtils.isFullScreenStyle() ? R.attr.mzActionBarStyleFullScreen : R.attr.actionBarStyle;
                TypedArray a = this.context.obtainStyledAttributes(null, R.styleable.ActionBar, defStyleAttr, 0);
                int elevation = a.getDimensionPixelSize(R.styleable.ActionBar_elevation, 0);
                // An elevation of 0 in the style leaves the views' own elevation untouched.
                if (elevation != 0) {
                    this.setElevation(elevation);
                }

                a.recycle();
                // getHideOffset is 0 and showing starts true, so the split bar starts marked as
                // showing.
                this.splitBarShowing = this.isShowing();

            }
        } else {
            throw new IllegalStateException(this.getClass().getSimpleName() + " can only be used " + "with a compatible window decor layout");
        }
    }

    /**
     * Accepts a DecorToolbar as it is or a Toolbar's wrapper; any other view, or null, throws with
     * the class name or "null" in the message.
     */
    private DecorToolbar toDecorToolbar(View view) {
        if (view instanceof DecorToolbar) {
            return (DecorToolbar) view;
        } else if (view instanceof Toolbar) {
            return ((Toolbar) view).getWrapper();
        } else {
            throw new IllegalStateException("Can\'t make a decor toolbar out of " + (view != null ? view.getClass().getSimpleName() : "null"));
        }
    }

    @Override
    public void setElevation(float elevation) {
        // Applied to the app bar and to the split bar when present; getElevation reads back from
        // the app bar only.
        ViewCompat.setElevation(this.appBar, elevation);
        if (this.splitView != null) {
            ViewCompat.setElevation(this.splitView, elevation);
        }
    }

    @Override
    public ViewGroup getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Override
    public DecorToolbar getDecorToolbar() {
        return decorToolbar;
    }

    @Override
    public float getElevation() {
        return ViewCompat.getElevation(this.appBar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the tab configuration after a configuration change.
        this.configureEmbeddedTabs(hasNonEmbeddedTabs);
    }

    /**
     * Copies the flag, attaches or detaches the strip from the toolbar (the strip is still null
     * before its first creation), shows it only in tab mode and makes the toolbar collapsible only
     * for non-embedded tabs in tab mode.
     */
    private void configureEmbeddedTabs(boolean hasNonEmbedded) {
        this.embeddedTabs = hasNonEmbedded;
        if (!this.embeddedTabs) {
            this.decorToolbar.setEmbeddedTabView(null);
        } else {
            this.decorToolbar.setEmbeddedTabView(tabScrollView);
        }

        // Mode 2 is the tab mode, matching the tab branches in setSelectedNavigationItem and
        // getSelectedNavigationIndex.
        boolean isInTabMode = this.getNavigationMode() == 2;
        if (this.tabScrollView != null) {
            if (isInTabMode) {
                this.tabScrollView.setVisibility(View.VISIBLE);
                if (this.coordinatorLayout != null) {
                    ViewCompat.requestApplyInsets(this.coordinatorLayout);
                }
            } else {
                this.tabScrollView.setVisibility(View.GONE);
            }
        }

        this.decorToolbar.setCollapsible(!this.embeddedTabs && isInTabMode);
    }

    /**
     * Creates the strip once; later calls return at once, so configuration set on the bar before
     * the first tab reaches the strip here.
     */
    private void ensureTabScrollView() {
        if (this.tabScrollView != null) {
            return;
        }

        TabScrollView tabScroll = new TabScrollView(this.context);
        tabScroll.setId(R.id.mz_action_bar_tab_scroll_view);
        tabScroll.setVisibility(View.VISIBLE);
        this.decorToolbar.setEmbeddedTabView(this.embeddedTabs ? tabScroll : null);
        this.tabScrollView = tabScroll;

        this.tabScrollView.setVisibility(View.VISIBLE);
        // The strip was made visible above, and its visibility is then set again from the current
        // navigation mode.
        boolean isInTabMode = this.getNavigationMode() == 2;
        if (isInTabMode) {
            tabScroll.setVisibility(View.VISIBLE);
        } else {
            tabScroll.setVisibility(View.GONE);
        }
        if (tabsGravitySet) {
            tabScroll.setTabsGravity(tabsGravity);
        }

    }

    /**
     * Does nothing when no mode is parked; clearing both fields keeps a later hide from destroying
     * the same mode twice.
     */
    void finishPendingActionMode() {
        if (this.pendingCallback != null) {
            this.pendingCallback.onDestroyActionMode(this.pendingActionMode);
            this.pendingActionMode = null;
            this.pendingCallback = null;
        }
    }

    public void setTransitionMode(int mode) {
        this.transitionMode = mode;
    }

    @Override
    public void setHideOnContentScrollEnabled(boolean hideOnContentScroll) {
        this.hideOnContentScrollEnabled = hideOnContentScroll;
        if (!hideOnContentScroll && this.currentAnimator != null) {
            this.currentAnimator.cancel();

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
     * Only a change in value reaches the listeners; the count is read once before the loop.
     */
    @Override
    public void dispatchMenuVisibilityChanged(boolean isVisible) {
        if (isVisible != this.menuVisible) {
            this.menuVisible = isVisible;
            int count = this.menuVisibilityListeners.size();

            for (int i = 0; i < count; ++i) {
                this.menuVisibilityListeners.get(i).onMenuVisibilityChanged(isVisible);
            }

        }
    }

    @Override
    public void setCustomView(int resId) {
        // The toolbar's view group is passed as parent without attaching, so the layout's own
        // layout params are kept.
        this.setCustomView(LayoutInflater.from(this.getThemedContext()).inflate(resId, this.decorToolbar.getViewGroup(), false));
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean useLogo) {
        // Each of these single-flag setters changes one bit through setDisplayOptionsMasked and
        // leaves the other bits as they were.
        this.setDisplayOptionsMasked(useLogo ? 1 : 0, 1);
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
        this.setDisplayOptionsMasked(showHome ? 2 : 0, 2);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        this.setDisplayOptionsMasked(showHomeAsUp ? 4 : 0, 4);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean showTitle) {
        // Turning the title on is refused while the tab flag is set, the same rule setupDecorView
        // checks.
        if (hasNonEmbeddedTabs && showTitle) {
            throw new IllegalStateException("nested scroll actionbar can't display title and tabs in the same time");
        }
        this.setDisplayOptionsMasked(showTitle ? 8 : 0, 8);
    }

    @Override
    public void setHasNonEmbeddedTabs(boolean hasNonEmbedded) {
        // The reverse of the check in setDisplayShowTitleEnabled: tabs are refused while the title
        // bit 8 is on.
        if ((decorToolbar.getDisplayOptions() & 8) != 0 && hasNonEmbedded) {
            throw new IllegalStateException("nested scroll actionbar can't display title and tabs in the same time");
        }
        hasNonEmbeddedTabs = hasNonEmbedded;
        this.configureEmbeddedTabs(hasNonEmbeddedTabs);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        this.setDisplayOptionsMasked(showCustom ? 16 : 0, 16);
    }

    @Override
    public void setHomeButtonEnabled(boolean enable) {
        this.decorToolbar.setHomeButtonEnabled(enable);
    }

    @Override
    public void setTitle(int resId) {
        this.setTitle(this.context.getString(resId));
    }

    @Override
    public void setSubtitle(int resId) {
        this.setSubtitle(this.context.getString(resId));
    }

    @Override
    public void setSelectedNavigationItem(int position) {
        // Mode 1 selects in the dropdown, mode 2 selects the tab at that index (a bad index throws
        // from the list), and any other mode throws.
        switch (this.decorToolbar.getNavigationMode()) {
            case 1:
                this.decorToolbar.setDropdownSelectedPosition(position);
                break;
            case 2:
                this.selectTab(this.tabs.get(position));
                break;
            default:
                throw new IllegalStateException("setSelectedNavigationIndex not valid for current navigation mode");
        }

    }

    @Override
    public void removeAllTabs() {
        resetTabs();
    }

    /**
     * Deselecting first lets the old tab's listener get onTabUnselected before the list and strip
     * are emptied; the saved position is cleared too.
     */
    private void resetTabs() {
        if (this.selectedTab != null) {
            this.selectTab(null);
        }

        this.tabs.clear();
        if (this.tabScrollView != null) {
            this.tabScrollView.removeAllTabs();
        }

        savedTabPosition = NO_POSITION;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.decorToolbar.setTitle(title);
    }

    @Override
    public void setWindowTitle(CharSequence title) {
        decorToolbar.setWindowTitle(title);
    }

    @Override
    public boolean requestContentFocus() {
        ViewGroup viewGroup = this.decorToolbar.getViewGroup();
        if (viewGroup != null && !viewGroup.hasFocus()) {
            viewGroup.requestFocus();
            return true;
        }

        return false;
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.decorToolbar.setSubtitle(subtitle);
    }

    /**
     * Replaces every bit at once; homeAsUpSet is marked only when the new value has bit 4 on.
     */
    @Override
    public void setDisplayOptions(int options) {
        if ((options & 4) != 0) {
            this.homeAsUpSet = true;
        }

        this.decorToolbar.setDisplayOptions(options);
    }

    /**
     * Bits in mask come from options and the rest keep their old values. With old = 11 (bits 1, 2,
     * 8), options = 0 and mask = 8, the result is 0 | (~8 & 11) = 3. The home-as-up rule is marked
     * whenever the mask includes 4, even when the bit is cleared.
     */
    @Override
    public void setDisplayOptionsMasked(int options, int mask) {
        int old = this.decorToolbar.getDisplayOptions();
        if ((mask & 4) != 0) {
            this.homeAsUpSet = true;
        }

        this.decorToolbar.setDisplayOptions(options & mask | ~mask & old);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        this.appBar.setPrimaryBackground(drawable);
    }

    @Override
    public void setStackedBackgroundDrawable(Drawable drawable) {
        this.appBar.setStackedBackground(drawable);
    }

    @Override
    public void setSplitBackgroundDrawable(Drawable drawable) {
        if (this.splitView != null) {
            this.splitView.setSplitBackground(drawable);
        }
    }

    @Override
    public View getCustomView() {
        return this.decorToolbar.getCustomView();
    }

    @Override
    public CharSequence getTitle() {
        return this.decorToolbar.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return this.decorToolbar.getSubtitle();
    }

    @Override
    public int getNavigationMode() {
        return this.decorToolbar.getNavigationMode();
    }

    @Override
    public int getDisplayOptions() {
        return this.decorToolbar.getDisplayOptions();
    }

    @Override
    public ActionMode startActionMode(ActionMode.ActionModeCallback callback) {
        // Only one mode may run, so the current one is finished first and any mode still in the
        // context bar is killed.
        if (this.activeActionMode != null) {
            this.activeActionMode.finish();
        }

        this.contextView.killMode();
        ActionModeImpl mode = new ActionModeImpl(this.contextView.getContext(), callback);
        // When onCreateActionMode refuses, null is returned and the previous mode stays finished.
        if (mode.prepare()) {
            mode.invalidate2();
            this.contextView.initForMode(mode);
            // Passes a null mode, so animateActionMode decides the override from the opening flag
            // and calls beginActionMode.
            setActionModeShowing(true);
            // A split bar that exists but is hidden is shown, and insets are requested so the
            // layout makes room for it.
            if (this.splitView != null && this.splitView.getVisibility() != View.VISIBLE) {
                this.splitView.setVisibility(View.VISIBLE);
                if (this.coordinatorLayout != null) {
                    ViewCompat.requestApplyInsets(this.coordinatorLayout);
                }
            }

            this.contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

            this.activeActionMode = mode;
            return mode;
        } else {
            return null;
        }
    }

    /**
     * Every tab must have a fragment or transaction listener, otherwise it throws. The tab takes
     * the given index and later tabs shift up: inserting C at 1 into A(0), B(1) gives A(0), C(1),
     * B(2).
     */
    private void insertTab(Tab tab, int position) {
        TabImpl tabImpl = (TabImpl) tab;
        FragmentTabListener fragmentListener = tabImpl.getTabListener();
        TransactionTabListener transactionListener = tabImpl.getTransactionListener();
        if (fragmentListener == null && transactionListener == null) {
            throw new IllegalStateException("Action Bar Tab must have a Callback");
        } else {
            tabImpl.setPosition(position);
            this.tabs.add(position, tabImpl);
            int count = this.tabs.size();

            for (int i = position + 1; i < count; ++i) {
                this.tabs.get(i).setPosition(i);
            }

        }
    }

    /**
     * Copies the current bar-wide gravity and margins into the tab, so calls to setTabGravity or
     * setTabMargins affect only tabs added afterwards.
     */
    private void configureTab(Tab tab) {
        tab.setGravity(tabGravity);
        tab.setMargins(tabMarginStart, tabMarginEnd);
    }

    @Override
    public void addTab(Tab tab) {
        // The first tab added to an empty bar becomes selected.
        this.addTab(tab, this.tabs.isEmpty());
    }

    @Override
    public void addTab(Tab tab, int position) {
        this.addTab(tab, position, this.tabs.isEmpty());
    }

    @Override
    public void addTab(Tab tab, boolean setSelected) {
        this.ensureTabScrollView();
        this.configureTab(tab);
        // The strip gets the tab before the list, and the list position is always the end.
        this.tabScrollView.addTab(tab, setSelected);
        this.insertTab(tab, this.tabs.size());
        if (setSelected) {
            this.selectTab(tab);
        }

    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        this.ensureTabScrollView();
        this.configureTab(tab);
        // Same as the append overload, but both the strip and the list insert at the given index.
        this.tabScrollView.addTab(tab, position, setSelected);
        this.insertTab(tab, position);
        if (setSelected) {
            this.selectTab(tab);
        }

    }

    @Override
    public Tab newTab() {
        return new TabImpl();
    }

    @Override
    public void removeTab(Tab tab) {
        this.removeTabAt(tab.getPosition());
    }

    /**
     * Nothing happens before the strip exists. The selected index is taken before removal.
     * Removing the selected tab selects the one before it, or the new first tab when index 0 was
     * removed: with tabs 0 to 3 and tab 2 selected, removing 2 selects the former tab 1. An empty
     * list selects nothing.
     */
    @Override
    public void removeTabAt(int position) {
        if (this.tabScrollView != null) {
            int selectedTabPosition = this.selectedTab != null ? this.selectedTab.getPosition() : this.savedTabPosition;
            this.tabScrollView.removeTabAt(position);
            TabImpl removedTab = this.tabs.remove(position);
            if (removedTab != null) {
                removedTab.setPosition(NO_POSITION);
            }

            int newTabCount = this.tabs.size();

            for (int i = position; i < newTabCount; ++i) {
                this.tabs.get(i).setPosition(i);
            }

            if (selectedTabPosition == position) {
                this.selectTab(this.tabs.isEmpty() ? null : this.tabs.get(Math.max(0, position - 1)));
            } else if (this.selectedTab == null && this.savedTabPosition > position) {
                // The position saved outside tab mode follows its tab down.
                this.savedTabPosition--;
            }

        }
    }

    @Override
    public void selectTab(Tab tab) {
        this.selectTabInternal(tab, false);
    }

    /**
     * Outside tab mode this only remembers the position. In tab mode it opens a support-library
     * transaction when the activity is a FragmentActivity and the platform one whenever the view
     * is not in edit mode. A tab with a FragmentTabListener gets the support transaction,
     * otherwise its TransactionTabListener gets the platform one.
     */
    @Override
    public void selectTabInternal(Tab tab, boolean setHighlight) {
        if (this.getNavigationMode() != 2) {
            this.savedTabPosition = tab != null ? tab.getPosition() : NO_POSITION;
        } else {

            android.support.v4.app.FragmentTransaction tr = null;
            if (this.activity instanceof android.support.v4.app.FragmentActivity &&
                    !this.decorToolbar.getViewGroup().isInEditMode()) {
                tr = ((android.support.v4.app.FragmentActivity) this.activity).getSupportFragmentManager().beginTransaction().disallowAddToBackStack();
            }

            FragmentTransaction tt = null;
            if (!this.decorToolbar.getViewGroup().isInEditMode()) {
                tt = this.activity.getFragmentManager().beginTransaction().disallowAddToBackStack();
            }

            // Selecting the tab that is already selected sends onTabReselected, and with
            // setHighlight it also animates the strip to that tab.
            if (this.selectedTab == tab) {
                if (this.selectedTab != null) {
                    if (this.selectedTab.getTabListener() != null) {
                        this.selectedTab.getTabListener().onTabReselected(this.selectedTab, tr);
                    } else {
                        this.selectedTab.getTransactionListener().onTabReselected(this.selectedTab, tt);
                    }

                    if (setHighlight) {
                        this.tabScrollView.animateToTab(tab.getPosition());
                    }
                }
            } else {
                // The strip moves first, then the old tab gets onTabUnselected and the new one
                // onTabSelected, both with the same transactions.
                this.tabScrollView.setTabSelected(tab != null ? tab.getPosition() : NO_POSITION, setHighlight);
                if (this.selectedTab != null) {
                    if (this.selectedTab.getTabListener() != null) {
                        this.selectedTab.getTabListener().onTabUnselected(this.selectedTab, tr);
                    } else {
                        this.selectedTab.getTransactionListener().onTabUnselected(this.selectedTab, tt);
                    }
                }

                this.selectedTab = (TabImpl) tab;
                if (this.selectedTab != null) {
                    if (this.selectedTab.getTabListener() != null) {
                        this.selectedTab.getTabListener().onTabSelected(this.selectedTab, tr);
                    } else {
                        this.selectedTab.getTransactionListener().onTabSelected(this.selectedTab, tt);
                    }
                }
            }

            // A transaction is committed only when a listener added something to it.
            if (tr != null && !tr.isEmpty()) {
                tr.commit();
            }
            if (tt != null && !tt.isEmpty()) {
                tt.commit();
            }

        }
    }

    @Override
    public Tab getSelectedTab() {
        return this.selectedTab;
    }

    @Override
    public int getHeight() {
        // The collapsing toolbar's laid-out height; getToolbarHeight uses its measured height
        // instead.
        return this.collapsingToolbar.getHeight();
    }

    public void setAnimateContent(boolean animate) {
        this.animateContent = animate;
    }

    /**
     * Acts only if a hide was requested; it then re-evaluates visibility without extending.
     */
    @Override
    public void cancelHideRequest() {
        if (this.hideRequested) {
            this.hideRequested = false;
            this.updateVisibility(false);
        }
    }

    /**
     * Acts only on the first call; the coordinator is told, and because actionModeShowing is set,
     * shouldShow makes the bar visible.
     */
    private void beginActionMode() {
        if (!this.actionModeShowing) {
            this.actionModeShowing = true;
            if (this.coordinatorLayout != null) {
                this.coordinatorLayout.setShowingForActionMode(true);
            }

            this.updateVisibility(false);
        }
    }

    /**
     * Acts only if a show was requested, then re-evaluates with isExtend true.
     */
    public void cancelShowRequest() {
        if (this.showRequested) {
            this.showRequested = false;
            this.updateVisibility(true);
        }
    }

    /**
     * Acts once until cancelled; the re-evaluation passes isExtend false.
     */
    @Override
    public void requestHide() {
        if (!this.hideRequested) {
            this.hideRequested = true;
            this.updateVisibility(false);
        }
    }

    private void endActionMode() {
        if (this.actionModeShowing) {
            this.actionModeShowing = false;
            if (this.coordinatorLayout != null) {
                this.coordinatorLayout.setShowingForActionMode(false);
            }

            this.updateVisibility(false);
        }
    }

    /**
     * Sets showRequested once and re-evaluates visibility with isExtend true; shouldShow then
     * decides the outcome.
     */
    public void requestShow() {
        if (!this.showRequested) {
            this.showRequested = true;
            this.updateVisibility(true);
        }
    }

    @Override
    public void setIconVisibilityEnabled(boolean visible) {
        throw new UnsupportedOperationException("don\'t support this feature");
    }

    @Override
    public boolean isLogoVisible() {
        throw new UnsupportedOperationException("don\'t support this feature");
    }

    /**
     * setHideOffset refuses every offset, so none ever hides part of this bar.
     */
    @Override
    public int getHideOffset() {
        return 0;
    }

    @Override
    public void setHideOffset(int offset) {
        throw new UnsupportedOperationException("don\'t support this feature");
    }

    /**
     * showing changes before the animation starts, so a second call with the same target while the
     * slide is running does nothing; isExtend is passed to animateShow or animateHide.
     */
    private void updateVisibility(boolean isExtend) {
        if (shouldShow(this.hideRequested, this.showRequested, this.actionModeShowing)) {
            if (!this.showing) {
                this.showing = true;
                this.animateShow(isExtend);
            }
        } else if (this.showing) {
            this.showing = false;
            this.animateHide(isExtend);
        }
    }

    public void animateShow(boolean toExtend) {
        if (this.currentAnimator != null) {
            this.currentAnimator.cancel();
        }

        // The bar must be visible before it is moved back in, since a finished hide leaves it
        // GONE.
        this.appBar.setVisibility(View.VISIBLE);
        // Animates only for transition mode 0, API 14 or later, and either hide-on-scroll enabled
        // or an extended show. Otherwise it jumps to the final state.
        if (this.transitionMode == 0 && SUPPORTS_ANIMATION && (this.hideOnContentScrollEnabled || toExtend)) {
            ViewCompat.setTranslationY(this.appBar, 0.0F);
            // The start offset is the bar height, plus for an extended show the bar's top in the
            // window, negated. A 144 px bar at y = 72 starts at -216.
            float translationY = -this.appBar.getHeight();
            if (toExtend) {
                int[] topLeft = new int[]{0, 0};
                this.appBar.getLocationInWindow(topLeft);
                translationY -= topLeft[1];
            }

            ViewCompat.setTranslationY(this.appBar, translationY);
            android.support.v7.view.ViewPropertyAnimatorCompatSet anim = new android.support.v7.view.ViewPropertyAnimatorCompatSet();
            ViewPropertyAnimatorCompat barAnimator = ViewCompat.animate(this.appBar).translationY(0.0F);
            barAnimator.setUpdateListener(this.updateListener);
            anim.play(barAnimator);
            if (this.animateContent && this.contentView != null) {
                ViewCompat.setTranslationY(this.contentView, translationY);
                anim.play(ViewCompat.animate(this.contentView).translationY(0.0F));
            }

            // The split bar slides up from below by its measured height, and only if it is not
            // already marked as showing.
            if (this.splitView != null && !this.splitBarShowing) {
                this.splitView.setVisibility(View.VISIBLE);
                ViewCompat.setTranslationY(this.splitView, this.splitView.getMeasuredHeight());
                anim.play(ViewCompat.animate(this.splitView).translationY(0.0F));
            }

            // Showing and hiding use different easing curves but share animationDuration.
            anim.setInterpolator(android.support.v4.view.animation.PathInterpolatorCompat.create(0.2F, 0.5F, 0.05F, 1.0F));
            anim.setDuration(this.animationDuration);
            anim.setListener(this.topShowListener);
            this.currentAnimator = anim;
            anim.start();
        } else {
            // Snap path: alpha and offsets go back to their resting values at once, then the show
            // listener finishes the state as if an animation had ended.
            ViewCompat.setAlpha(this.appBar, 1.0F);
            ViewCompat.setTranslationY(this.appBar, 0.0F);
            if (this.animateContent && this.contentView != null) {
                ViewCompat.setTranslationY(this.contentView, 0.0F);
            }

            if (this.splitView != null) {
                ViewCompat.setAlpha(this.splitView, 1.0F);
                ViewCompat.setTranslationY(this.splitView, 0.0F);
                this.splitView.setVisibility(View.VISIBLE);
            }

            this.topShowListener.onAnimationEnd(null);
        }

        // Insets are requested in both paths, since the bar's space has changed.
        if (this.coordinatorLayout != null) {
            ViewCompat.requestApplyInsets(this.coordinatorLayout);
        }

    }

    /**
     * Uses the same offset as animateShow but slides the bar out to it: a 144 px bar at y = 72
     * ends at -216 when extending and at -144 otherwise.
     */
    public void animateHide(boolean toExtend) {
        if (this.currentAnimator != null) {
            this.currentAnimator.cancel();
        }

        if (this.transitionMode == 0 && SUPPORTS_ANIMATION && (this.hideOnContentScrollEnabled || toExtend)) {
            ViewCompat.setAlpha(this.appBar, 1.0F);
            // Marked as transitioning for the whole slide; topHideListener clears it.
            this.appBar.setTransitioning(true);
            android.support.v7.view.ViewPropertyAnimatorCompatSet anim = new android.support.v7.view.ViewPropertyAnimatorCompatSet();
            float translationY = -this.appBar.getHeight();
            if (toExtend) {
                int[] topLeft = new int[]{0, 0};
                this.appBar.getLocationInWindow(topLeft);
                translationY -= topLeft[1];
            }

            ViewPropertyAnimatorCompat barAnimator = ViewCompat.animate(this.appBar).translationY(translationY);
            barAnimator.setUpdateListener(this.updateListener);
            anim.play(barAnimator);
            if (this.animateContent && this.contentView != null) {
                anim.play(ViewCompat.animate(this.contentView).translationY(translationY));
            }

            // The split bar slides down by its height only when it is visible and marked as
            // showing.
            if (this.splitView != null && this.splitView.getVisibility() == View.VISIBLE && this.splitBarShowing) {
                ViewCompat.setAlpha(this.splitView, 1.0F);
                anim.play(ViewCompat.animate(this.splitView).translationY(this.splitView.getHeight()));
            }

            anim.setInterpolator(android.support.v4.view.animation.PathInterpolatorCompat.create(0.29F, 0.5F, 0.16F, 1.0F));
            anim.setDuration(this.animationDuration);
            anim.setListener(this.topHideListener);
            this.currentAnimator = anim;
            anim.start();
        } else {
            // Snap path: the hide listener runs at once, so the bar becomes GONE and any parked
            // action mode is destroyed before this returns.
            this.topHideListener.onAnimationEnd(null);
        }

    }

    @Override
    public boolean isShowing() {
        // getHideOffset is always 0, so the height check holds for any height and the result
        // equals showing.
        int height = this.getHeight();
        return this.showing && (height == 0 || this.getHideOffset() < height);
    }

    /**
     * Passing no mode makes the visibility override follow the show flag.
     */
    public void setActionModeShowing(boolean show) {
        this.animateActionMode(show, null);
    }

    /**
     * Resolves actionBarWidgetTheme on the first call only; a resource id of 0 falls back to the
     * plain context, and the result is cached from then on.
     */
    @Override
    public Context getThemedContext() {
        if (this.themedContext == null) {
            TypedValue outValue = new TypedValue();
            this.context.getTheme().resolveAttribute(R.attr.actionBarWidgetTheme, outValue, true);
            int targetThemeRes = outValue.resourceId;
            if (targetThemeRes != 0) {
                this.themedContext = new ContextThemeWrapper(this.context, targetThemeRes);
            } else {
                this.themedContext = this.context;
            }
        }
        return this.themedContext;
    }

    @Override
    public boolean isTitleTruncated() {
        // False when there is no toolbar.
        return this.decorToolbar != null && this.decorToolbar.isTitleTruncated();
    }

    @Override
    public void setHomeAsUpIndicator(Drawable indicator) {
        this.decorToolbar.setNavigationIcon(indicator);
    }

    @Override
    public void setHomeAsUpIndicator(int resId) {
        this.decorToolbar.setNavigationIcon(resId);
    }

    @Override
    public void setHomeActionContentDescription(CharSequence description) {
        this.decorToolbar.setNavigationContentDescription(description);
    }

    @Override
    public void setHomeActionContentDescription(int resId) {
        this.decorToolbar.setNavigationContentDescription(resId);
    }

    @Override
    public boolean collapseActionView() {
        if (this.decorToolbar != null && this.decorToolbar.hasExpandedActionView()) {
            this.decorToolbar.collapseActionView();
            return true;
        }
        return false;
    }

    @Override
    public void setCustomView(View view) {
        this.decorToolbar.setCustomView(view);
    }

    @Override
    public void setCustomView(View view, ActionBar.LayoutParams layoutParams) {
        // The layout params are set on the view before the toolbar takes it.
        view.setLayoutParams(layoutParams);
        this.decorToolbar.setCustomView(view);
    }

    @Override
    public void setListNavigationCallbacks(SpinnerAdapter adapter, ActionBar.OnNavigationListener callback) {
        // The callback is wrapped before it goes to the toolbar's dropdown adapter.
        this.decorToolbar.setDropdownAdapter(adapter, new NavItemSelectedListener(callback));
    }

    @Override
    public int getSelectedNavigationIndex() {
        // -1 when nothing is selected or the mode is neither dropdown (1) nor tabs (2).
        switch (this.decorToolbar.getNavigationMode()) {
            case 1:
                return this.decorToolbar.getDropdownSelectedPosition();
            case 2:
                return this.selectedTab != null ? this.selectedTab.getPosition() : -1;
            default:
                return -1;
        }
    }

    @Override
    public int getNavigationItemCount() {
        // Counts dropdown items in mode 1 and tabs in mode 2; other modes report 0.
        switch (this.decorToolbar.getNavigationMode()) {
            case 1:
                return this.decorToolbar.getDropdownItemCount();
            case 2:
                return this.tabs.size();
            default:
                return 0;
        }
    }

    @Override
    public int getTabCount() {
        // Counts tabs whatever the navigation mode, unlike getNavigationItemCount.
        return this.tabs.size();
    }

    /**
     * Leaving tab mode saves the selected index, sends onTabUnselected and hides the strip.
     * Setting mode 2 while already in it saves, deselects and then reselects the same tab.
     */
    @Override
    public void setNavigationMode(int mode) {
        int oldMode = this.decorToolbar.getNavigationMode();
        if (oldMode == 2) {
            this.savedTabPosition = this.getSelectedNavigationIndex();
            this.selectTab(null);
            this.tabScrollView.setVisibility(View.GONE);
        }
        // A change of mode with non-embedded tabs alters the bar's height, so insets are requested
        // again.
        if (oldMode != mode && !this.embeddedTabs) {
            if (this.coordinatorLayout != null) {
                ViewCompat.requestApplyInsets(this.coordinatorLayout);
            }
        }
        // The toolbar's mode must change before the restore below: setSelectedNavigationItem and
        // selectTabInternal read the mode from it and would otherwise throw or only save the
        // position again.
        this.decorToolbar.setNavigationMode(mode);
        if (mode == 2) {
            this.ensureTabScrollView();
            this.tabScrollView.setVisibility(View.VISIBLE);
            if (this.savedTabPosition != NO_POSITION) {
                this.setSelectedNavigationItem(this.savedTabPosition);
                this.savedTabPosition = NO_POSITION;
            }
        }
        // Collapsible only for non-embedded tabs in tab mode, the same rule configureEmbeddedTabs
        // applies.
        this.decorToolbar.setCollapsible(mode == 2 && !this.embeddedTabs);
    }

    @Override
    public Tab getTabAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return this.tabs.get(index);
    }

    @Override
    public void setIcon(int resId) {
        this.decorToolbar.setIcon(resId);
    }

    @Override
    public void setIcon(Drawable icon) {
        this.decorToolbar.setIcon(icon);
    }

    public boolean hasIcon() {
        return this.decorToolbar.hasIcon();
    }

    @Override
    public void setLogo(int resId) {
        this.decorToolbar.setLogo(resId);
    }

    @Override
    public void setLogo(Drawable logo) {
        this.decorToolbar.setLogo(logo);
    }

    public boolean hasLogo() {
        return this.decorToolbar.hasLogo();
    }

    @Override
    public void setDefaultDisplayHomeAsUpEnabled(boolean enable) {
        // The default applies only until some call has touched the home-as-up bit.
        if (!this.homeAsUpSet) {
            this.setDisplayHomeAsUpEnabled(enable);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the strip's indicator along with a pager's scroll; before the strip exists the
        // call is ignored.
        if (this.tabScrollView != null) {
            this.tabScrollView.setScrollPosition(position, positionOffset, true);
        }
    }

    /**
     * Like startActionMode, but the context bar is bound to the split bar and the collapsing
     * toolbar is told the mode started. The new mode is still selectable, so animateActionMode
     * calls beginActionMode.
     */
    @Override
    public ActionMode startSplitActionMode(ActionMode.ActionModeCallback callback) {
        if (this.activeActionMode != null) {
            this.activeActionMode.finish();
        }

        this.contextView.killMode();
        ActionModeImpl mode = new ActionModeImpl(this.contextView.getContext(), callback);
        if (mode.prepare()) {
            mode.invalidate2();
            this.contextView.setSplitView(this.splitView);
            this.contextView.initForSplitMode(mode);
            this.collapsingToolbar.onActionModeStarted();
            this.animateActionMode(true, mode);
            if (this.splitView != null && this.splitView.getVisibility() != View.VISIBLE) {
                this.splitView.setVisibility(View.VISIBLE);
                if (this.coordinatorLayout != null) {
                    ViewCompat.requestApplyInsets(this.coordinatorLayout);
                }
            }

            this.contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            // Every split mode gets its title-optional flag set.
            mode.setTitleOptionalFlag(true);
            this.activeActionMode = mode;
            return mode;
        } else {
            return null;
        }
    }

    @Override
    public void setIndicatorDrawable(Drawable drawable) {
        // Not stored, so an indicator set before the strip exists is lost.
        if (this.tabScrollView != null) {
            this.tabScrollView.setIndicatorDrawable(drawable);
        }
    }

    @Override
    public ArrayList getTabs() {
        // Returns the bar's own list; changing it directly bypasses the renumbering done by
        // insertTab and removeTabAt.
        return tabs;
    }

    @Override
    public CollapseButton getCollapseButton() {
        return decorToolbar.getCollapseButton();
    }

    @Override
    public void setCollapsingTabsEnabled(boolean enabled) {
        throw new UnsupportedOperationException("Collapsing tabs are not supported in nested action bars");
    }

    @Override
    public void setOnCollapseClickListener(final View.OnClickListener listener) {
        // Adapts a plain click listener: the clicked CollapseView is passed on as the view.
        setCollapseListener(new CollapseView.CollapseListener() {
            @Override
            public void onCollapseClick(CollapseView collapseView) {
                listener.onClick(collapseView);
            }
        });
    }

    @Override
    public void setCollapseListener(CollapseView.CollapseListener listener) {
        // The listener is always stored, but attached only when the toolbar has a collapse button
        // and callbacks are not suppressed.
        CollapseButton button = decorToolbar.getCollapseButton();
        collapseListener = listener;
        if (button != null && !suppressCallbacks) {
            button.setCollapseButtonClickListener(collapseListener);
        }
    }

    @Override
    public void setCollapseButtonDrawable(Drawable drawable) {
        CollapseButton button = decorToolbar.getCollapseButton();
        if (button != null) {
            button.setCollapseButtonDrawable(drawable);
        }
    }

    @Override
    public void setUiOptions(int uiOptions) {
        coordinatorLayout.setUiOptions(uiOptions);
    }

    /**
     * With a mode, its selectable flag decides whether the visibility override starts or ends;
     * with no mode the opening flag decides. The toolbar then animates and the context bar
     * animates to or from the mode.
     */
    public void animateActionMode(boolean opening, ActionModeImpl mode) {
        boolean overlay = mode != null ? mode.isSelectable() : opening;
        if (overlay) {
            beginActionMode();
        } else {
            endActionMode();
        }
        // Opening drives the toolbar to View.INVISIBLE over SHOW_DURATION, 100 ms. Closing
        // drives it back to View.VISIBLE over HIDE_DURATION, 200 ms.
        ViewPropertyAnimatorCompat action = opening ? decorToolbar.setupAnimatorToVisibility(View.INVISIBLE, SHOW_DURATION) : decorToolbar.setupAnimatorToVisibility(View.VISIBLE, HIDE_DURATION);
        action.start();
        contextView.animateToMode(opening, mode);
    }

    /**
     * The duration stays for every later slide. As in WindowDecorActionBar's hideWithDuration and
     * showWithDuration, the bar then hides or shows.
     */
    @Override
    public void setHideDuration(int duration) {
        this.animationDuration = duration;
        requestHide();
    }

    @Override
    public void setShowDuration(int duration) {
        // Unlike setHideDuration, this only clears a pending hide request; with none pending, the
        // new duration simply applies to later slides.
        this.animationDuration = duration;
        cancelHideRequest();
    }

    @Override
    public void showSplitBar() {
        // Without a split view this and hideSplitBar do nothing.
        if (splitView != null) {
            animateSplitShow();
        }
    }

    @Override
    public void hideSplitBar() {
        if (splitView != null) {
            animateSplitHide();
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
     * Cancels the shared slot, which also stops a running top-bar slide. It animates only with
     * hide-on-scroll on, since no extend option exists here, and otherwise snaps the split bar
     * into place and runs splitShowListener.
     */
    private void animateSplitShow() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        if (transitionMode == 0 && SUPPORTS_ANIMATION && hideOnContentScrollEnabled) {
            android.support.v7.view.ViewPropertyAnimatorCompatSet anim = new android.support.v7.view.ViewPropertyAnimatorCompatSet();
            // A split bar already marked as showing is not moved.
            if (splitView != null && !splitBarShowing) {
                ViewCompat.setTranslationY(splitView, splitView.getMeasuredHeight());
                splitView.setVisibility(View.VISIBLE);
                anim.play(ViewCompat.animate(splitView).translationY(0F).setUpdateListener(updateListener));
            }
            anim.setInterpolator(android.support.v4.view.animation.PathInterpolatorCompat.create(0.2F, 0.5F, 0.05F, 1.0F));
            anim.setDuration(animationDuration);
            anim.setListener(splitShowListener);
            currentAnimator = anim;
            anim.start();
        } else {
            if (splitView != null) {
                ViewCompat.setAlpha(splitView, 1.0F);
                ViewCompat.setTranslationY(splitView, 0.0F);
                splitView.setVisibility(View.VISIBLE);
            }

            splitShowListener.onAnimationEnd(null);
        }
    }

    /**
     * Mirrors animateSplitShow: it slides the bar down by its height when visible and showing, or
     * runs splitHideListener at once to make it GONE.
     */
    private void animateSplitHide() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        if (transitionMode == 0 && SUPPORTS_ANIMATION && hideOnContentScrollEnabled) {
            android.support.v7.view.ViewPropertyAnimatorCompatSet anim = new android.support.v7.view.ViewPropertyAnimatorCompatSet();
            if (splitView != null && splitView.getVisibility() == View.VISIBLE && splitBarShowing) {
                ViewCompat.setAlpha(splitView, 1.0F);
                anim.play(ViewCompat.animate(splitView).translationY(splitView.getHeight()).setUpdateListener(updateListener));
            }

            anim.setInterpolator(android.support.v4.view.animation.PathInterpolatorCompat.create(0.29F, 0.5F, 0.16F, 1.0F));
            anim.setDuration(animationDuration);
            anim.setListener(splitHideListener);
            currentAnimator = anim;
            anim.start();
        } else {
            splitHideListener.onAnimationEnd(null);

        }
    }

    @Override
    public int getToolbarHeight() {
        return collapsingToolbar.getMeasuredHeight();
    }

    @Override
    public int getSplitBarHeight() {
        // Laid-out height, or 0 without a split view; getSplitBarMeasuredHeight reports the
        // measured height instead.
        return splitView != null ? splitView.getHeight() : 0;
    }

    @Override
    public int getSplitBarMeasuredHeight() {
        return splitView != null ? splitView.getMeasuredHeight() : 0;
    }

    @Override
    public void setSplitBarFitSystemWindows(boolean fit) {
        if (coordinatorLayout != null) {
            coordinatorLayout.setSplitBarFitSystemWindows(fit);
        }
    }

    @Override
    public void setActionBarFitStatusBar(boolean fit) {
        if (coordinatorLayout != null) {
            coordinatorLayout.setActionBarFitStatusBar(fit);
        }
    }

    @Override
    public void setDropdownParams(int gravity, int windowLayoutMode) {
        decorToolbar.setDropdownParams(gravity, windowLayoutMode);
    }

    @Override
    public void setCustomTitleVisible(boolean visible) {
        // Toggles bit 64 through setDisplayOptionsMasked, leaving the other display bits as they
        // were.
        this.setDisplayOptionsMasked(visible ? 64 : 0, 64);
    }

    @Override
    public void setOverflowCallback(boolean showCustomTitle, ActionBarCallback overflowCallback) {
        // The overflow callback is given to the toolbar before the custom-title bit is changed.
        decorToolbar.setOverflowCallback(overflowCallback);
        setCustomTitleVisible(showCustomTitle);
    }

    @Override
    public void addDropdownView(View view, DropDownCallback callback) {
        throw new UnsupportedOperationException("use setDropDownView and showDropDow instead");
    }

    @Override
    public void addDropdownViewAt(View view, DropDownCallback callback, int position) {
        throw new UnsupportedOperationException("use setDropDownView and showDropDow instead");
    }

    @Override
    public void setDropdownView(View view) {
        ensureDropDown();
        // The content fills the dropdown's width and wraps its height.
        dropDownView.setContentView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setDropdownCallback(DropDownCallback callback) {
        ensureDropDown();
        // The callback is kept in the field even when callbacks are suppressed and it is not
        // attached.
        dropDownCallback = callback;
        if (!suppressCallbacks) {
            dropDownView.setCallback(dropDownCallback);
        }
    }

    @Override
    public void showDropDown() {
        ensureDropDown();
        // The dropdown, created on first use, opens with Gravity.TOP.
        dropDownView.show(Gravity.TOP);
    }

    @Override
    public void showDropDownAt(int y) {
        // Sets the starting y on the coordinator, then shows the dropdown as showDropDown does.
        coordinatorLayout.setDropDownShowStart(y);
        showDropDown();
    }

    @Override
    public void setDropDownShowStart(int y) {
        coordinatorLayout.setDropDownShowStart(y);
    }

    @Override
    public void hideDropDown() {
        // The dropdown is created if needed even though it is only being dismissed.
        ensureDropDown();
        dropDownView.dismiss();
    }

    @Override
    public void showTabBar() {
        animateTabBar(true);
    }

    @Override
    public void hideTabBar() {
        animateTabBar(false);
    }

    /**
     * Does nothing outside tab mode or before the strip exists; otherwise the app bar builds a 200
     * ms tab animation, which may be null and is then skipped.
     */
    private void animateTabBar(boolean show) {
        if (decorToolbar.getNavigationMode() != 2 || tabScrollView == null) {
            return;
        }

        ViewPropertyAnimatorCompat anim = show ? appBar.setupTabsAnimatorToVisibility(View.VISIBLE, 200L) : appBar.setupTabsAnimatorToVisibility(View.GONE, 200L);
        if (anim != null) {
            anim.start();
        }
    }

    @Override
    public void setBackgroundColor(@android.support.annotation.ColorInt int color) {
        // Ignored when there is no toolbar; setStackedBackgroundColor follows the same rule.
        if (decorToolbar != null) {
            decorToolbar.setBackgroundColor(color);
        }
    }

    @Override
    public void setStackedBackgroundColor(@android.support.annotation.ColorInt int color) {
        if (decorToolbar != null) {
            decorToolbar.setStackedBackgroundColor(color);
        }
    }

    /**
     * Asks the coordinator to create its dropdown view once, then caches it in dropDownView.
     */
    private void ensureDropDown() {
        if (dropDownView == null) {
            coordinatorLayout.ensureDropDownView();
            dropDownView = coordinatorLayout.getActionBarDropDownView();
        }
    }

    @Override
    public void setCollapseTabsView(View view) {
        throw new UnsupportedOperationException("Collapsing tabs are not supported in nested action bars");
    }

    @Override
    public void setTabGravity(int tabGravity) {
        // Read only by configureTab, so tabs already added keep their gravity.
        this.tabGravity = tabGravity;
    }

    @Override
    public void setTabMargins(int marginStart, int marginEnd) {
        // Like setTabGravity, these margins reach only tabs added from now on.
        tabMarginStart = marginStart;
        tabMarginEnd = marginEnd;
    }

    @Override
    public void setEmbeddedTabsRequired(boolean isRequired) {
        throw new UnsupportedOperationException("nested scroll actionbar only support embedded tabs");
    }

    /**
     * Applied now if the strip exists and remembered so a strip created later gets it too.
     */
    @Override
    public void setTabsGravity(int tabsGravity) {
        this.tabsGravity = tabsGravity;
        this.tabsGravitySet = true;
        if (this.tabScrollView != null) {
            this.tabScrollView.setTabsGravity(this.tabsGravity);
        }
    }

    @Override
    public void setAdaptTabWidthNoScroll(boolean adaptTabWidthNoScroll) {
        // Not stored, so this has no effect before the strip exists.
        if (this.tabScrollView != null) {
            this.tabScrollView.setAdaptTabWidthNoScroll(adaptTabWidthNoScroll);
        }
    }

    @Override
    public void setAppBarState(boolean operate, boolean shouldCollapse) {
        appBar.setAppBarState(operate, shouldCollapse);
    }

    @Override
    public void setActionBarCanScroll(boolean canScroll) {
        coordinatorLayout.setActionBarCanScroll(canScroll);
    }

    @Override
    public int getExpandRange() {
        return collapsingToolbar.getExpandRange();
    }

    @Override
    public void setOnOffsetChangedListener(OnOffsetChangedListener listener) {
        collapsingToolbar.setOnOffsetChangedListener(listener);
    }

    // An active action mode always keeps the bar visible; otherwise neither side may have requested a hide.
    private static boolean shouldShow(boolean hideRequested, boolean showRequested, boolean actionModeShowing) {
        return actionModeShowing || !hideRequested && !showRequested;
    }

    /**
     * This override and the five after it accept their arguments and do nothing.
     */
    @Override
    public void addOnModeChangeListener(OnModeChangeListener listener) {

    }

    @Override
    public void removeOnModeChangeListener(OnModeChangeListener listener) {

    }

    @Override
    public void setTitleSuffix(String suffix) {

    }

    @Override
    public void setNavigationHidden(boolean hidden) {

    }

    @Override
    public void setBackgroundTint(@android.support.annotation.ColorInt int color) {

    }

    @Override
    public void setStackedBackgroundTint(int color) {

    }
}
