/*
 * Supplies spacer rows for the multi-type list. createViewHolder inflates multi_list_item_space,
 * and the holder binds nothing, since SpaceItem carries no data. The factory reports the same view
 * type number as SpaceItem, so the two stay paired when either one changes.
 */
package com.meizu.desktopbackup.modules.home.view.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.cloud.base.recyclerview.adapter.AbsViewHolder;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.ViewTypeWrapper;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.home.model.SpaceItem;

public class SpaceItemFactory extends AbsViewHolder.ViewHolderFactory<ViewTypeWrapper> {

    /**
     * Instances come only from create().
     */
    private SpaceItemFactory() { }

    public static SpaceItemFactory create() {
        return new SpaceItemFactory();
    }

    @Override
    public AbsViewHolder<ViewTypeWrapper> createViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.multi_list_item_space, parent, false);
        return new SpaceItemHolder(view);
    }

    @Override
    public int getViewType() {
        // Reads SpaceItem.VIEW_TYPE instead of repeating 3, so the factory's type and the item's
        // type cannot drift apart.
        return SpaceItem.VIEW_TYPE;
    }

    private static class SpaceItemHolder extends AbsViewHolder<ViewTypeWrapper> {

        SpaceItemHolder(View view) {
            super(view);
        }

        /**
         * Both bind overloads are empty because a spacer looks the same at every position, whether
         * or not the list is scrolling.
         */
        @Override
        public void bind(Context context, int position, ViewTypeWrapper wrapper,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount) {
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper item, @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount, boolean scrolling) {
            /* do nothing */
        }
    }

}
