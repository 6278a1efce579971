// Stand-in for the maker's flyme.support.v7.widget.ActionBarOverlayLayout (not served anywhere):
// the root of the overlay decor (stubs/res/layout/flyme_decor_overlay.xml). It stacks the content
// frame, the bar container, the drop-down and the split bar, and keeps the content between the
// bar and the split bar unless the content is set to fill the window (overlay mode or
// setFullWindowContent), in which case it runs under them.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import flyme.support.v7.res.R;

public class ActionBarOverlayLayout extends FrameLayout {

    protected View content;
    protected View bar;
    protected View splitBar;
    protected ActionBarDropDownView dropDownView;
    private boolean overlayMode;
    private boolean fullWindowContent;
    private boolean hideOnContentScroll;
    private int hideOffset;
    private int dropDownShowStart = -1;

    public ActionBarOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The parts are found once, before the content frame takes the id android.R.id.content.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.flyme_content_frame);
        bar = findViewById(R.id.action_bar_container);
        splitBar = findViewById(R.id.split_action_bar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int top = 0;
        if (bar != null && bar.getVisibility() != GONE) {
            measureChildWithMargins(bar, widthMeasureSpec, 0, heightMeasureSpec, 0);
            top = Math.max(0, bar.getMeasuredHeight() - hideOffset);
        }
        int bottom = 0;
        if (splitBar != null && splitBar.getVisibility() != GONE) {
            measureChildWithMargins(splitBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
            bottom = splitBar.getMeasuredHeight();
        }
        boolean underBars = overlayMode || fullWindowContent;
        if (content != null) {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.topMargin = underBars ? 0 : top;
            lp.bottomMargin = underBars ? 0 : bottom;
        }
        if (dropDownView != null) {
            ((LayoutParams) dropDownView.getLayoutParams()).topMargin =
                    dropDownShowStart >= 0 ? dropDownShowStart : top;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setFullWindowContent(boolean fullWindowContent) {
        this.fullWindowContent = fullWindowContent;
        requestLayout();
    }

    public void setOverlayMode(boolean overlayMode) {
        this.overlayMode = overlayMode;
        requestLayout();
    }

    public boolean isInOverlayMode() {
        return overlayMode;
    }

    /**
     * This layout never scrolls the content itself, so it never calls the callback.
     */
    public void setActionBarVisibilityCallback(ActionBarVisibilityCallback callback) {
    }

    /**
     * Held only: the content is not scrolled by this layout, so the bar is never hidden by it.
     */
    public void setHideOnContentScrollEnabled(boolean hideOnContentScroll) {
        this.hideOnContentScroll = hideOnContentScroll;
    }

    public boolean isHideOnContentScrollEnabled() {
        return hideOnContentScroll;
    }

    /**
     * Moves the bar up by the offset, out of the content's way.
     */
    public void setActionBarHideOffset(int offset) {
        hideOffset = offset;
        if (bar != null) {
            bar.setTranslationY(-offset);
        }
        requestLayout();
    }

    public int getActionBarHideOffset() {
        return hideOffset;
    }

    /**
     * null until the drop-down stub is inflated.
     */
    public void setActionBarDropDownView(ActionBarDropDownView dropDownView) {
        this.dropDownView = dropDownView;
        requestLayout();
    }

    /**
     * The drop-down's top; -1 puts it right below the bar.
     */
    public void setDropDownShowStart(int showStart) {
        dropDownShowStart = showStart;
        requestLayout();
    }

    // This layout places the bars the same way with or without these: accepted and ignored.

    public void setHasNonEmbeddedTabs(boolean hasNonEmbeddedTabs) {
    }

    public void setShowingForActionMode(boolean showing) {
    }

    public void setUiOptions(int uiOptions) {
    }

    public void setSplitBarFitSystemWindows(boolean fit) {
    }

    public void setActionBarFitStatusBar(boolean fit) {
    }

    /**
     * What the bar does when the content scrolls.
     */
    public interface ActionBarVisibilityCallback {
        void onContentScrollStarted();

        void onContentScrollStopped();
    }
}
