// Stand-in for the maker's flyme.support.v7.app.NavigationListenerAdapter (not served anywhere):
// passes the selection of the bar's list navigation to the first bar's NavigationCallback.
package flyme.support.v7.app;

import android.view.View;
import android.widget.AdapterView;

public class NavigationListenerAdapter implements AdapterView.OnItemSelectedListener {

    private final ActionBar.NavigationCallback callback;

    public NavigationListenerAdapter(ActionBar.NavigationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (callback != null) {
            callback.onNavigationItemSelected(position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
