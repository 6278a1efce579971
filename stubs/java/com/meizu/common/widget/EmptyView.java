// Stand-in for the maker's UI library (com.meizu.common): the empty-state view, an image above a title.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.common.R;

/**
 * A vertical LinearLayout holding an ImageView and a TextView whose id is R.id.empty_title, so
 * callers can find the title by that id. The id is defined in stubs/res/values/ids.xml; aapt writes
 * the app's R also as com.meizu.common.R, so it is the app's R.id.empty_title.
 */
public class EmptyView extends LinearLayout {
    private final ImageView imageView;
    private final TextView titleView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setId(R.id.empty_title);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }
}
