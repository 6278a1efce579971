// Stand-in for the maker's flyme.support.v7.view.ActionBarPolicy (not served anywhere): the
// platform's defaults for the home button and for tabs embedded in the bar.
package flyme.support.v7.view;

import android.content.Context;
import android.os.Build;

public class ActionBarPolicy {

    private final Context context;

    private ActionBarPolicy(Context context) {
        this.context = context;
    }

    public static ActionBarPolicy get(Context context) {
        return new ActionBarPolicy(context);
    }

    /**
     * As on the platform, only apps that target releases before 4.0 get a clickable home button
     * by default.
     */
    public boolean enableHomeButtonByDefault() {
        return context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * As on the platform, tabs go into the bar itself on screens at least 480dp wide.
     */
    public boolean hasEmbeddedTabs() {
        return context.getResources().getConfiguration().screenWidthDp >= 480;
    }
}
