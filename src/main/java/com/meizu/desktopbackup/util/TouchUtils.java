/*
 * Finds which touchable view under a parent contains a point given in screen coordinates.
 */
package com.meizu.desktopbackup.util;

import android.view.View;

import java.util.List;

public class TouchUtils {
    /**
     * The view's on-screen position plus its measured size gives the box, with all four edges
     * inclusive; a null view never contains the point.
     */
    public static boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        return (y >= top && y <= bottom && x >= left && x <= right);
    }

    public static View findTouchedView(View parent, float x, float y) {
        View touchedView = null;
        // Views are tested in the order getTouchables returns them and the first hit wins; null is
        // returned when none contains the point.
        List<View> touchables = parent.getTouchables();
        for (View v:touchables) {
            if (isPointInView(v, x, y)) {
                touchedView = v;
                break;
            }
        }

        return touchedView;
    }
}
