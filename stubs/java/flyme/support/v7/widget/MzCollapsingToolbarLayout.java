// Stand-in for the maker's flyme.support.v7.widget.MzCollapsingToolbarLayout (not served
// anywhere): in the app-bar decor, the frame that stacks the toolbar and the action-mode bar. It
// does not collapse.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import flyme.support.v7.app.ActionBar;

public class MzCollapsingToolbarLayout extends FrameLayout {

    public MzCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The toolbar is used as it is.
     */
    public DecorToolbar wrapDecorToolbar(DecorToolbar toolbar) {
        return toolbar;
    }

    // Without collapsing, an action mode changes nothing here, the expand range is 0 and the
    // offset never changes.

    public void onActionModeStarted() {
    }

    public void onActionModeFinished() {
    }

    public int getExpandRange() {
        return 0;
    }

    public void setOnOffsetChangedListener(ActionBar.OnOffsetChangedListener listener) {
    }
}
