// Stand-in for the maker's flyme.support.v7.widget.Toolbar (not served anywhere): the bar in the
// window decor, a row of plain views showing what the action bar gives it: the up arrow, the
// icon or logo, title and subtitle, the list-navigation spinner, the custom view, embedded tabs
// and the activity's action items. It is its own DecorToolbar.
package flyme.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import flyme.support.v7.app.ActionBar;

public class Toolbar extends LinearLayout implements DecorToolbar {

    // Display option bits as the bars use them.
    private static final int USE_LOGO = 1;
    private static final int SHOW_HOME = 2;
    private static final int HOME_AS_UP = 4;
    private static final int SHOW_TITLE = 8;
    private static final int SHOW_CUSTOM = 16;
    // Navigation mode 1 is list navigation.
    private static final int NAVIGATION_MODE_LIST = 1;

    private final ImageView navButton;
    private final Drawable defaultNavigationIcon;
    private final ImageView homeView;
    private final LinearLayout titleLayout;
    private final TextView titleView;
    private final TextView subtitleView;
    private final Spinner spinner;
    private final FrameLayout customSlot;
    private final FrameLayout tabSlot;
    private final LinearLayout menuView;

    private int displayOptions = SHOW_TITLE;
    private int navigationMode;
    private boolean homeButtonEnabled;
    private boolean titleSet;
    private CharSequence title;
    private CharSequence subtitle;
    private Drawable icon;
    private Drawable logo;
    private View customView;
    private TabScrollView embeddedTabs;
    private View.OnClickListener navigationListener;

    private final View.OnClickListener homeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (navigationListener != null) {
                navigationListener.onClick(v);
            }
        }
    };

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);

        // The theme's up arrow, as the platform bar shows it.
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
        defaultNavigationIcon = a.getDrawable(0);
        a.recycle();
        navButton = new ImageView(context);
        navButton.setImageDrawable(defaultNavigationIcon);
        navButton.setPadding(padding, padding, padding, padding);
        navButton.setOnClickListener(homeClick);
        addView(navButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        homeView = new ImageView(context);
        homeView.setPadding(padding, padding, padding, padding);
        homeView.setOnClickListener(homeClick);
        addView(homeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(VERTICAL);
        titleLayout.setPaddingRelative(padding, 0, padding, 0);
        titleView = newLine(context, android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
        subtitleView = newLine(context, android.R.style.TextAppearance_Material_Widget_ActionBar_Subtitle);
        titleLayout.addView(titleView);
        titleLayout.addView(subtitleView);
        addView(titleLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        customSlot = new FrameLayout(context);
        addView(customSlot, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        tabSlot = new FrameLayout(context);
        addView(tabSlot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        menuView = new LinearLayout(context);
        menuView.setGravity(Gravity.CENTER_VERTICAL);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        updateViews();
    }

    private static TextView newLine(Context context, int textAppearance) {
        TextView view = new TextView(context);
        view.setTextAppearance(textAppearance);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    public DecorToolbar getWrapper() {
        return this;
    }

    /**
     * Shows a button for each visible action item of the menu; a tap performs the item through
     * the menu.
     */
    public void setMenu(Menu menu) {
        ActionBarContextView.showItems(menuView, menu, true);
    }

    /**
     * Told when the up arrow or the home icon is clicked.
     */
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navigationListener = listener;
    }

    /**
     * The up arrow shows with HOME_AS_UP, the icon (or the logo with USE_LOGO) with SHOW_HOME,
     * the title with SHOW_TITLE outside list navigation, the spinner in list navigation, and the
     * custom view with SHOW_CUSTOM. The icon is clickable when the home button is enabled or the
     * up arrow shows.
     */
    private void updateViews() {
        boolean homeAsUp = (displayOptions & HOME_AS_UP) != 0;
        navButton.setVisibility(homeAsUp ? VISIBLE : GONE);
        Drawable home = (displayOptions & USE_LOGO) != 0 && logo != null ? logo : icon;
        homeView.setImageDrawable(home);
        homeView.setVisibility((displayOptions & SHOW_HOME) != 0 && home != null ? VISIBLE : GONE);
        homeView.setClickable(homeButtonEnabled || homeAsUp);
        boolean showTitle = (displayOptions & SHOW_TITLE) != 0 && navigationMode != NAVIGATION_MODE_LIST;
        titleLayout.setVisibility(showTitle ? VISIBLE : GONE);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
        spinner.setVisibility(navigationMode == NAVIGATION_MODE_LIST ? VISIBLE : GONE);
        customSlot.setVisibility((displayOptions & SHOW_CUSTOM) != 0 && customView != null ? VISIBLE : GONE);
    }

    @Override
    public ViewGroup getViewGroup() {
        return this;
    }

    @Override
    public int getDisplayOptions() {
        return displayOptions;
    }

    @Override
    public void setDisplayOptions(int options) {
        displayOptions = options;
        updateViews();
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        homeButtonEnabled = enabled;
        updateViews();
    }

    @Override
    public void setCollapsible(boolean collapsible) {
        // Nothing collapses in this bar.
    }

    @Override
    public void setTitle(CharSequence title) {
        titleSet = true;
        this.title = title;
        updateViews();
    }

    /**
     * The window's title shows until a title is set.
     */
    @Override
    public void setWindowTitle(CharSequence title) {
        if (!titleSet) {
            this.title = title;
            updateViews();
        }
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public boolean isTitleTruncated() {
        Layout layout = titleView.getLayout();
        if (layout == null) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getEllipsisCount(i) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        updateViews();
    }

    @Override
    public CharSequence getSubtitle() {
        return subtitle;
    }

    @Override
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    /**
     * null puts back the theme's up arrow.
     */
    @Override
    public void setNavigationIcon(Drawable icon) {
        navButton.setImageDrawable(icon != null ? icon : defaultNavigationIcon);
    }

    @Override
    public void setNavigationIcon(int resId) {
        setNavigationIcon(resId != 0 ? getContext().getDrawable(resId) : null);
    }

    @Override
    public void setNavigationContentDescription(CharSequence description) {
        navButton.setContentDescription(description);
    }

    @Override
    public void setNavigationContentDescription(int resId) {
        setNavigationContentDescription(resId != 0 ? getContext().getText(resId) : null);
    }

    @Override
    public void setIcon(int resId) {
        setIcon(resId != 0 ? getContext().getDrawable(resId) : null);
    }

    @Override
    public void setIcon(Drawable icon) {
        this.icon = icon;
        updateViews();
    }

    @Override
    public boolean hasIcon() {
        return icon != null;
    }

    @Override
    public void setLogo(int resId) {
        setLogo(resId != 0 ? getContext().getDrawable(resId) : null);
    }

    @Override
    public void setLogo(Drawable logo) {
        this.logo = logo;
        updateViews();
    }

    @Override
    public boolean hasLogo() {
        return logo != null;
    }

    @Override
    public void setCustomView(View view) {
        customSlot.removeAllViews();
        customView = view;
        if (view != null) {
            ActionBarContainer.detach(view);
            customSlot.addView(view);
        }
        updateViews();
    }

    @Override
    public View getCustomView() {
        return customView;
    }

    @Override
    public int getNavigationMode() {
        return navigationMode;
    }

    @Override
    public void setNavigationMode(int mode) {
        navigationMode = mode;
        updateViews();
    }

    @Override
    public void setDropdownParams(SpinnerAdapter adapter, AdapterView.OnItemSelectedListener listener) {
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(listener);
    }

    @Override
    public void setDropdownAdapter(SpinnerAdapter adapter, AdapterView.OnItemSelectedListener listener) {
        setDropdownParams(adapter, listener);
    }

    /**
     * The gravity places the spinner's selected item; the drop-down's window mode has no use here.
     */
    @Override
    public void setDropdownParams(int gravity, int windowLayoutMode) {
        spinner.setGravity(gravity);
    }

    @Override
    public void setDropdownSelectedPosition(int position) {
        spinner.setSelection(position);
    }

    @Override
    public int getDropdownSelectedPosition() {
        return spinner.getSelectedItemPosition();
    }

    @Override
    public int getDropdownItemCount() {
        return spinner.getAdapter() != null ? spinner.getAdapter().getCount() : 0;
    }

    @Override
    public void setEmbeddedTabView(TabScrollView tabs) {
        tabSlot.removeAllViews();
        embeddedTabs = tabs;
        if (tabs != null) {
            ActionBarContainer.detach(tabs);
            tabSlot.addView(tabs);
        }
    }

    @Override
    public CollapseButton getEmbeddedTabContainer() {
        return embeddedTabs;
    }

    @Override
    public CollapseButton getCollapseButton() {
        return embeddedTabs;
    }

    // This bar shows no action view and no overflow.

    @Override
    public boolean hasExpandedActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public void collapseActionView() {
    }

    @Override
    public boolean hasOverflowMenu() {
        return false;
    }

    @Override
    public ViewPropertyAnimatorCompat setupAnimatorToVisibility(int visibility, long duration) {
        return ActionBarContainer.animateToVisibility(this, visibility, duration);
    }

    // Nothing here closes the bar or shows an overflow, so these callbacks have no use.

    @Override
    public void setCloseCallback(ActionBar.CloseCallback callback) {
    }

    @Override
    public void setOverflowCallback(ActionBar.ActionBarCallback callback) {
    }

    @Override
    public void setStackedBackgroundColor(int color) {
        if (embeddedTabs != null) {
            embeddedTabs.setBackgroundColor(color);
        }
    }
}
