// Stand-in for the maker's UI library (com.meizu.common): the feedback given when a control reaches
// an end of its range, here a haptic tick.
package com.meizu.common.util;

import android.view.HapticFeedbackConstants;
import android.view.View;

public class EdgeFeedback {
    public static void onEdgeReached(View view) {
        if (view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        }
    }
}
