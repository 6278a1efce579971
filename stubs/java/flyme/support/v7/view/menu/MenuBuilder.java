// Stand-in for the maker's flyme.support.v7.view.menu.MenuBuilder (not served anywhere): the menu
// of an action mode, on the served support-library MenuBuilder.
package flyme.support.v7.view.menu;

import android.content.Context;
import android.view.MenuItem;

public class MenuBuilder extends android.support.v7.view.menu.MenuBuilder {

    public MenuBuilder(Context context) {
        super(context);
    }

    @Override
    public MenuBuilder setDefaultShowAsAction(int defaultShowAsAction) {
        super.setDefaultShowAsAction(defaultShowAsAction);
        return this;
    }

    public void setCallback(final MenuBuilderCallback callback) {
        super.setCallback(new Callback() {
            @Override
            public boolean onMenuItemSelected(android.support.v7.view.menu.MenuBuilder menu, MenuItem item) {
                return callback.onMenuItemSelected(MenuBuilder.this, item);
            }

            @Override
            public void onMenuModeChange(android.support.v7.view.menu.MenuBuilder menu) {
                callback.onMenuModeChange(MenuBuilder.this);
            }
        });
    }

    public interface MenuBuilderCallback {
        boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

        default void onMenuModeChange(MenuBuilder menu) {
        }

        default void onMenuClosed(MenuBuilder menu) {
        }
    }
}
