// Stand-in for the maker's flyme.support.v7.widget.DecorToolbar (not served anywhere): what the
// action bars ask of the toolbar in the window decor. Toolbar implements it.
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import flyme.support.v7.app.ActionBar;

public interface DecorToolbar {

    Context getContext();

    ViewGroup getViewGroup();

    int getDisplayOptions();

    void setDisplayOptions(int options);

    void setHomeButtonEnabled(boolean enabled);

    void setCollapsible(boolean collapsible);

    void setTitle(CharSequence title);

    void setWindowTitle(CharSequence title);

    CharSequence getTitle();

    boolean isTitleTruncated();

    void setSubtitle(CharSequence subtitle);

    CharSequence getSubtitle();

    void setTitleTextColor(int color);

    void setSubtitleTextColor(int color);

    void setNavigationIcon(Drawable icon);

    void setNavigationIcon(int resId);

    void setNavigationContentDescription(CharSequence description);

    void setNavigationContentDescription(int resId);

    void setIcon(int resId);

    void setIcon(Drawable icon);

    boolean hasIcon();

    void setLogo(int resId);

    void setLogo(Drawable logo);

    boolean hasLogo();

    void setCustomView(View view);

    View getCustomView();

    int getNavigationMode();

    void setNavigationMode(int mode);

    void setDropdownParams(SpinnerAdapter adapter, AdapterView.OnItemSelectedListener listener);

    void setDropdownAdapter(SpinnerAdapter adapter, AdapterView.OnItemSelectedListener listener);

    void setDropdownParams(int gravity, int windowLayoutMode);

    void setDropdownSelectedPosition(int position);

    int getDropdownSelectedPosition();

    int getDropdownItemCount();

    void setEmbeddedTabView(TabScrollView tabs);

    CollapseButton getEmbeddedTabContainer();

    CollapseButton getCollapseButton();

    boolean hasExpandedActionView();

    boolean isActionViewExpanded();

    void collapseActionView();

    boolean hasOverflowMenu();

    ViewPropertyAnimatorCompat setupAnimatorToVisibility(int visibility, long duration);

    void setCloseCallback(ActionBar.CloseCallback callback);

    void setOverflowCallback(ActionBar.ActionBarCallback callback);

    void setBackgroundColor(int color);

    void setStackedBackgroundColor(int color);
}
