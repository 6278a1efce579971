/*
 * Builds the rows of the category summary list from ListItemModel objects, choosing what each row
 * shows from its height and width fields. A height of 0 marks a per-app row: the count is hidden,
 * and the width picks a hook drawn from the fixed point arrays (width 0) or a failure icon (any
 * other width). A nonzero height marks a group row that shows sortOrder as a count beside a
 * forward arrow.
 */
package com.meizu.desktopbackup.modules.backup.process.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.cloud.base.recyclerview.adapter.AbsViewHolder;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.backup.process.model.item.ListItemModel;
import com.meizu.desktopbackup.widget.ListHookView;

public class BackupCategoryAdapter extends AbsViewHolder.ViewHolderFactory<ListItemModel> {
    /**
     * The constructor is private so that instances come only from create().
     */
    private BackupCategoryAdapter() {
    }

    public static BackupCategoryAdapter create() {
        return new BackupCategoryAdapter();
    }

    @Override
    public AbsViewHolder<ListItemModel> createViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.backup_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    private static class CategoryViewHolder extends AbsViewHolder<ListItemModel> {

        CategoryViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(final Context context, int position, ListItemModel object,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int scrollState) {
            TextView title = (TextView) findView(R.id.category_title_tv);
            title.setText(object.title);
            TextView num = (TextView) findView(R.id.category_num_tv);
            ImageView image = (ImageView) findView(R.id.category_icon_iv);
            ListHookView hook = (ListHookView) findView(R.id.category_list_hook_view);


            // Example: height 0 with width 0 draws the hook. Height 0 with width 1 shows the
            // failure icon. Height 1 with sortOrder 4 shows "4" and the arrow.
            if (object.height == 0) {
                num.setVisibility(View.GONE);
                if (object.width == 0) {
                    image.setVisibility(View.GONE);
                    hook.setVisibility(View.VISIBLE);
                    // The two arrays have the same length, seven values each, so their entries
                    // pair up index by index when they are passed to the hook view.
                    hook.setPoints(hookPointsY, hookPointsX);
                } else {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.list_ic_myflyme_fail);
                    // The failure icon carries a content description, so accessibility services
                    // read the cannot-backup text instead of an unlabeled image.
                    image.setContentDescription(context.getResources().getString(R.string.cannotBackup));
                    hook.setVisibility(View.GONE);
                }
            } else {
                num.setVisibility(View.VISIBLE);
                num.setText(String.valueOf(object.sortOrder));
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.mz_arrow_next_right_normal);
                hook.setVisibility(View.GONE);
            }
        }

        /**
         * These are fixed coordinates shared by every row. They are static final, so all holders
         * draw the same hook shape.
         */
        public static final float[] hookPointsX = {1.0f, 6.3333333f, 7.3333333f, 6.6666667f, 12.0f,
                14.666667f, 18.666666f};
        public static final float[] hookPointsY = {6.6666667f, 12.0f, 13.0f, 13.0f, 7.6666667f, 5.0f, 1.0f};

    }
}
