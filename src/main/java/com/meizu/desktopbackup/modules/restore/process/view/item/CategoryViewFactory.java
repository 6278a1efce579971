/*
 * RecyclerView rows for the finished-restore list, built from RestoreCategory. getViewType ties
 * this factory to RestoreCategory.VIEW_TYPE. createViewHolder inflates restore_category_item into
 * a holder, and bind fills it per position. bind picks a per-step row or a summary row from
 * expanded, then uses state to choose between the hook and the failure icon.
 */
package com.meizu.desktopbackup.modules.restore.process.view.item;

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
import com.meizu.desktopbackup.modules.restore.process.model.category.RestoreCategory;
import com.meizu.desktopbackup.widget.ListHookView;

/**
 * Rows of the finished-restore list: a per-step row shows a hook or a failure icon, a summary row
 * its count and an arrow.
 */
public class CategoryViewFactory extends AbsViewHolder.ViewHolderFactory<RestoreCategory> {

    /**
     * Private, so instances come only from create().
     */
    private CategoryViewFactory() {
    }

    public static CategoryViewFactory create() {
        return new CategoryViewFactory();
    }

    @Override
    public int getViewType() {
        return RestoreCategory.VIEW_TYPE;
    }

    @Override
    public AbsViewHolder<RestoreCategory> createViewHolder(Context context, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.restore_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    private static class CategoryViewHolder extends AbsViewHolder<RestoreCategory> {

        /**
         * Seven points of the hook shape, split by axis. Both arrays must keep the same length,
         * and bind passes the Y array first.
         */
        private static final float[] HOOK_POINTS_X = {1.0f, 6.3333333f, 7.3333333f, 6.6666667f, 12.0f,
                14.666667f, 18.666666f};
        private static final float[] HOOK_POINTS_Y = {6.6666667f, 12.0f, 13.0f, 13.0f, 7.6666667f, 5.0f, 1.0f};

        CategoryViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Context context, int position, RestoreCategory category,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount) {
            TextView title = (TextView) findView(R.id.restore_category_title_tv);
            TextView num = (TextView) findView(R.id.restore_category_num_tv);
            ImageView image = (ImageView) findView(R.id.restore_category_icon_iv);
            ListHookView hook = (ListHookView) findView(R.id.restore_category_hook_view);
            title.setText(category.title);
            // Holders are shared by both row kinds, so every view is set on each bind.
            if (category.expanded == 0) {
                num.setVisibility(View.GONE);
                // State 0 draws the hook. Any other state, 2 included, shows the failure icon, so
                // a per-step row with state 2 looks failed.
                if (category.state == 0) {
                    image.setVisibility(View.GONE);
                    hook.setVisibility(View.VISIBLE);
                    hook.setPoints(HOOK_POINTS_Y, HOOK_POINTS_X);
                } else {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.restore_ic_fail);
                    // The icon alone tells of the failure, so it gets a spoken description.
                    image.setContentDescription(context.getString(R.string.restore_failed));
                    hook.setVisibility(View.GONE);
                }
            } else {
                num.setVisibility(View.VISIBLE);
                // count is shown as a bare number: 3 gives "3".
                num.setText(String.valueOf(category.count));
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.mz_arrow_next_right_normal);
                // Cleared so that a recycled failure row does not leave its description on the
                // arrow.
                image.setContentDescription(null);
                hook.setVisibility(View.GONE);
            }
        }
    }
}
