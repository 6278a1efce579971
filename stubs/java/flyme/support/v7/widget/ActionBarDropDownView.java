// Stand-in for the maker's flyme.support.v7.widget.ActionBarDropDownView (not served anywhere): a
// panel below the bar that holds one content view and shows or hides it, telling its callback.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import flyme.support.v7.app.ActionBar;

public class ActionBarDropDownView extends FrameLayout {

    private ActionBar.DropDownCallback callback;
    private View content;

    public ActionBarDropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(ActionBar.DropDownCallback callback) {
        this.callback = callback;
    }

    public void setContentView(View view, int width, int height) {
        removeAllViews();
        content = view;
        if (view != null) {
            ActionBarContainer.detach(view);
            addView(view, new LayoutParams(width, height));
        }
    }

    /**
     * The gravity places the content in the panel.
     */
    public void show(int gravity) {
        if (content != null) {
            ((LayoutParams) content.getLayoutParams()).gravity = gravity;
        }
        if (getVisibility() == VISIBLE) {
            return;
        }
        if (callback != null) {
            callback.onShow();
        }
        setVisibility(VISIBLE);
        if (callback != null) {
            callback.onShown();
        }
    }

    public void hide() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (callback != null) {
            callback.onHide();
        }
        setVisibility(GONE);
        if (callback != null) {
            callback.onHidden();
        }
    }

    public void dismiss() {
        hide();
    }
}
