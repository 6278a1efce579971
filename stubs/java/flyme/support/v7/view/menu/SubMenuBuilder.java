// Stand-in for the maker's flyme.support.v7.view.menu.SubMenuBuilder (not served anywhere): the
// items of a submenu of an action mode.
package flyme.support.v7.view.menu;

import android.content.Context;

public class SubMenuBuilder extends MenuBuilder {

    public SubMenuBuilder(Context context) {
        super(context);
    }
}
