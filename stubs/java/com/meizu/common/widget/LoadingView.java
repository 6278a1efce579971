// Stand-in for the maker's UI library (com.meizu.common): its loading spinner, here an indeterminate ProgressBar.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The platform runs an indeterminate ProgressBar's animation only while it is shown, so starting
 * and stopping are showing and hiding it. Stopping keeps its room in the layout.
 */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void startAnimator() {
        setVisibility(VISIBLE);
    }

    public void stopAnimator() {
        setVisibility(INVISIBLE);
    }
}
