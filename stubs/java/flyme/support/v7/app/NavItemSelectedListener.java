// Stand-in for the maker's flyme.support.v7.app.NavItemSelectedListener (not served anywhere):
// passes the selection of the bar's list navigation to the second bar's OnNavigationListener.
package flyme.support.v7.app;

import android.view.View;
import android.widget.AdapterView;

public class NavItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private final ActionBar.OnNavigationListener listener;

    public NavItemSelectedListener(ActionBar.OnNavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onNavigationItemSelected(position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
