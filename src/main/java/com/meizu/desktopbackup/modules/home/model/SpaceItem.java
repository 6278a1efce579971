/*
 * Data-free list item for a spacer row; its view type 3 matches SpaceItemFactory.
 */
package com.meizu.desktopbackup.modules.home.model;

import com.meizu.cloud.base.recyclerview.adapter.ViewTyped;

public class SpaceItem implements ViewTyped {
    public static final int VIEW_TYPE = 3;

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
