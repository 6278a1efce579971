// Stand-in for the maker's flyme.support.v7.widget.ActionBarContainer (not served anywhere): the
// vertical box that holds the bar (toolbar and action-mode bar) with its tab strip below, or
// the split bar at the bottom of the screen.
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ActionBarContainer extends LinearLayout {

    private TabScrollView tabContainer;
    private Drawable stackedBackground;
    private boolean transitioning;

    public ActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The tabs go below the bar; null takes the current ones away.
     */
    public void setTabContainer(TabScrollView tabs) {
        if (tabContainer != null) {
            removeView(tabContainer);
        }
        tabContainer = tabs;
        if (tabs != null) {
            detach(tabs);
            addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (stackedBackground != null) {
                tabs.setBackground(stackedBackground);
            }
        }
    }

    public CollapseButton getTabContainer() {
        return tabContainer;
    }

    public void setPrimaryBackground(Drawable background) {
        setBackground(background);
    }

    public void setStackedBackground(Drawable background) {
        stackedBackground = background;
        if (tabContainer != null) {
            tabContainer.setBackground(background);
        }
    }

    public void setSplitBackground(Drawable background) {
        setBackground(background);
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

    /**
     * Fades the tab strip in or out; null when there are no tabs.
     */
    public ViewPropertyAnimatorCompat setupAnimatorToVisibility(int visibility, long duration) {
        return tabContainer != null ? animateToVisibility(tabContainer, visibility, duration) : null;
    }

    /**
     * A fade to the given visibility, not yet started. A view that fades out takes the visibility
     * when the fade ends, unless another animation cancels it first.
     */
    static ViewPropertyAnimatorCompat animateToVisibility(final View view, final int visibility,
            long duration) {
        if (visibility == View.VISIBLE) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            return ViewCompat.animate(view).alpha(1f).setDuration(duration).setListener(null);
        }
        return ViewCompat.animate(view).alpha(0f).setDuration(duration)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    private boolean canceled;

                    @Override
                    public void onAnimationCancel(View v) {
                        canceled = true;
                    }

                    @Override
                    public void onAnimationEnd(View v) {
                        if (!canceled) {
                            view.setVisibility(visibility);
                        }
                    }
                });
    }

    static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
