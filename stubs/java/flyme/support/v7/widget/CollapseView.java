// Stand-in for the maker's flyme.support.v7.widget.CollapseView (not served anywhere): the button
// at the end of the tab strip that opens and closes the tabs' drop-down; its arrow turns over
// while the drop-down is open.
package flyme.support.v7.widget;

import android.content.Context;
import android.widget.ImageView;

public class CollapseView extends ImageView {

    private boolean collapsed = true;

    public CollapseView(Context context) {
        super(context);
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        setRotation(collapsed ? 0f : 180f);
    }

    /**
     * Told when the button is clicked. The first bar's name forwards to the second bar's, so a
     * listener may implement either.
     */
    public interface CollapseListener {
        default void onCollapseButtonClick(CollapseView view) {
            onCollapseClick(view);
        }

        default void onCollapseClick(CollapseView view) {
        }
    }
}
