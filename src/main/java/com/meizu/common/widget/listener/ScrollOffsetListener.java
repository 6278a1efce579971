/*
 * Tracks how far an AbsListView has scrolled and tells subclasses whether that distance has
 * reached twice the list's own height. Each onScroll records the height and top of the first
 * visible child in a sparse array, keyed by adapter position. computeScrollOffset then adds the
 * recorded heights of all earlier positions and subtracts the first child's top. Positions that
 * were never first visible have no entry and add nothing to the sum.
 */
package com.meizu.common.widget.listener;

import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;

public abstract class ScrollOffsetListener implements AbsListView.OnScrollListener {
    // 用于存储每一个item的高度以及顶部离列表顶部的距离
    private SparseArray childInfos = new SparseArray(0);
    /**
     * Last position passed to onScroll. computeScrollOffset uses it as its loop bound and lookup
     * key, so onScroll must store it before calling that method.
     */
    private int firstVisibleItem;

    private class ChildInfo {
        int height = 0;
        int top = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        View topChildView = view.getChildAt(0);
        // 列表中有子视图时才记录并计算滚动距离
        if (topChildView != null) {
            ChildInfo childInfo = (ChildInfo) childInfos.get(firstVisibleItem);
            if (childInfo == null) {
                childInfo = new ChildInfo();
            }

            childInfo.height = topChildView.getHeight();
            childInfo.top = topChildView.getTop();

            childInfos.append(firstVisibleItem, childInfo);

            // Example: with 100 px rows, first visible item 5 and a top of -30, the offset is
            // 5*100+30 = 530. A 250 px list gives a threshold of 500, so onScrolledPastTwoScreens
            // runs. One of the two callbacks fires on every onScroll with a child, not only when
            // the threshold is crossed.
            if (computeScrollOffset() >= view.getHeight() * 2) {
                onScrolledPastTwoScreens();
            } else {
                onScrolledWithinTwoScreens();
            }
        }
    }

    private int computeScrollOffset() {
        int menuScrollOffset = 0;
        for (int i=0; i<firstVisibleItem; i++) {
            ChildInfo childInfo = (ChildInfo) childInfos.get(i);
            if (childInfo != null) {
                menuScrollOffset += childInfo.height;
            }
        }
        ChildInfo firstVisibleChildInfo = (ChildInfo) childInfos.get(firstVisibleItem);
        if (firstVisibleChildInfo == null) {
            firstVisibleChildInfo = new ChildInfo();
        }

        // The top is zero or negative while the row is partly scrolled off, so subtracting it adds
        // the hidden part of that row.
        menuScrollOffset = menuScrollOffset - firstVisibleChildInfo.top;

        return menuScrollOffset;
    }

    public abstract void onScrolledPastTwoScreens();

    public abstract void onScrolledWithinTwoScreens();
}
