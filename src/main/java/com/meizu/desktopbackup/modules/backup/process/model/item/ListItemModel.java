/*
 * A plain row model for a recycler view list, with a title, size and sort order. It always reports
 * the normal view type.
 */
package com.meizu.desktopbackup.modules.backup.process.model.item;

import com.meizu.cloud.base.recyclerview.adapter.ViewTyped;

public class ListItemModel implements ViewTyped {

    /**
     * State codes run from 0 for none to 3 for done.
     */
    public interface ItemState {
        int STATE_NONE = 0;
        int STATE_PENDING = 1;
        int STATE_RUNNING = 2;
        int STATE_DONE = 3;
    }

    public interface ItemViewType {
        int VIEW_TYPE_NORMAL = 0;
        int VIEW_TYPE_HEADER = 1;
    }

    public String title;

    public int width;
    public int height;

    public int sortOrder;

    @Override
    public int getViewType() {
        return ItemViewType.VIEW_TYPE_NORMAL;
    }

}
