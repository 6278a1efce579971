// Stand-in for the maker's UI library (com.meizu.common): its circular progress button, here only the spinner of its progress state, an indeterminate ProgressBar.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Only the progress state is used, which the platform's indeterminate ProgressBar draws.
 */
public class CircularProgressButton extends ProgressBar {
    public enum State {
        PROGRESS
    }

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        setIndeterminate(indeterminate);
    }

    /**
     * PROGRESS, the only state, is what this view always shows; the two flags are ignored.
     */
    public void setState(State state, boolean flag1, boolean flag2) {
    }

    /**
     * No center icon is drawn.
     */
    public void setShowCenterIcon(boolean show) {
    }
}
