/*
 * A LoadingView subclass with only the two-argument constructor, which lets it be inflated from
 * XML.
 */
package com.meizu.desktopbackup.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.meizu.common.widget.LoadingView;

public class SimpleLoadingView extends LoadingView {
    public SimpleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
