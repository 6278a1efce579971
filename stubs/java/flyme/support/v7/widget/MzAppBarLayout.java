// Stand-in for the maker's flyme.support.v7.widget.MzAppBarLayout (not served anywhere): the
// vertical box of the app-bar decor that holds the collapsing toolbar layout.
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import flyme.support.v7.appcompat.R;

public class MzAppBarLayout extends LinearLayout {

    private boolean transitioning;

    public MzAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * While the bar slides, touches on it are swallowed.
     */
    public void setTransitioning(boolean transitioning) {
        this.transitioning = transitioning;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return transitioning || super.onInterceptTouchEvent(ev);
    }

    public void setPrimaryBackground(Drawable background) {
        setBackground(background);
    }

    /**
     * The tabs' background; the tabs are those the bar put into its toolbar.
     */
    public void setStackedBackground(Drawable background) {
        View tabs = findViewById(R.id.mz_action_bar_tab_scroll_view);
        if (tabs != null) {
            tabs.setBackground(background);
        }
    }

    /**
     * Fades the tabs in or out; null when there are none.
     */
    public ViewPropertyAnimatorCompat setupTabsAnimatorToVisibility(int visibility, long duration) {
        View tabs = findViewById(R.id.mz_action_bar_tab_scroll_view);
        return tabs != null ? ActionBarContainer.animateToVisibility(tabs, visibility, duration) : null;
    }

    /**
     * Nothing collapses here, so the bar stays as it is.
     */
    public void setAppBarState(boolean operate, boolean shouldCollapse) {
    }
}
