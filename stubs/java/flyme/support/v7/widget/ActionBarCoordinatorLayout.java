// Stand-in for the maker's flyme.support.v7.widget.ActionBarCoordinatorLayout (not served
// anywhere): the root of the app-bar decor (stubs/res/layout/flyme_decor_coordinator.xml). It lays
// out like ActionBarOverlayLayout, with the app bar in place of the bar container, and makes the
// drop-down from its stub when asked.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewStub;

import flyme.support.v7.appcompat.R;

public class ActionBarCoordinatorLayout extends ActionBarOverlayLayout {

    public ActionBarCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bar = findViewById(R.id.app_bar_layout);
    }

    public void ensureDropDownView() {
        if (dropDownView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.mz_action_bar_dropdown_stub);
            setActionBarDropDownView((ActionBarDropDownView) stub.inflate());
        }
    }

    public ActionBarDropDownView getActionBarDropDownView() {
        return dropDownView;
    }

    /**
     * The app bar here never scrolls with the content.
     */
    public void setActionBarCanScroll(boolean canScroll) {
    }
}
