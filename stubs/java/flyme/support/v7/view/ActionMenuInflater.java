// Stand-in for the maker's flyme.support.v7.view.ActionMenuInflater (not served anywhere): the
// menu inflater of an action mode, on the served support-library inflater.
package flyme.support.v7.view;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;

public class ActionMenuInflater extends SupportMenuInflater {

    public ActionMenuInflater(Context context) {
        super(context);
    }
}
