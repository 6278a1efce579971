// Stand-in for the maker's flyme.support.v7.view.menu.SubMenuPopup (not served anywhere): shows
// the visible items of a submenu in a platform list dialog; a picked item is performed.
package flyme.support.v7.view.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class SubMenuPopup {

    private final Context context;
    private final SubMenuBuilder subMenu;

    public SubMenuPopup(Context context, SubMenuBuilder subMenu) {
        this.context = context;
        this.subMenu = subMenu;
    }

    public void show() {
        final List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < subMenu.size(); i++) {
            if (subMenu.getItem(i).isVisible()) {
                items.add(subMenu.getItem(i));
            }
        }
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        new AlertDialog.Builder(context)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subMenu.performItemAction(items.get(which), 0);
                    }
                })
                .show();
    }
}
