// Stand-in for the maker's UI library (com.meizu.common): its drawable helper.
package com.meizu.common.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
    public static Drawable createColorDrawable(Context context, int color) {
        return new ColorDrawable(color);
    }
}
