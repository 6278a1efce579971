/*
 * Linear layout manager that keeps a layout pass from crashing the list when it hits an
 * IndexOutOfBoundsException, such as the inconsistency RecyclerView reports when the adapter's
 * data and its notifications disagree.
 */
package com.meizu.cloud.base.recyclerview.adapter;

import android.content.Context;
import android.util.AttributeSet;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class SafeLayoutManager extends LinearLayoutManager {

    public SafeLayoutManager(Context context) {
        super(context);
    }

    public SafeLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SafeLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the layout pass is only printed, not rethrown
        try {
            // After a caught exception the pass ends early, so children may stay partly laid out
            // until the next layout.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
