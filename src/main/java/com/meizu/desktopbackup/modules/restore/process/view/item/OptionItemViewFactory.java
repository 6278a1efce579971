/*
 * RecyclerView rows for the running-restore list, each wrapping a RestoreAppEntry in a
 * ViewTypeWrapper. createViewHolder inflates an OptionItemView and gives it three state views: a
 * hook, a failure icon and a progress TextView. bind picks at most one of them by class, from the
 * entry's state and progress. The imageTag given to create goes along with every icon load of
 * every row.
 */
package com.meizu.desktopbackup.modules.restore.process.view.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.cloud.base.recyclerview.adapter.AbsViewHolder;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.ViewTypeWrapper;
import com.meizu.cloud.image.ImageLoaders;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.widget.ListHookView;
import com.meizu.desktopbackup.widget.OptionItemView;

/**
 * Rows of the running-restore list, one per entry: icon, name, the entry's message, and on the
 * right a hook when done, a failure icon when failed, or the download percentage while restoring.
 */
public class OptionItemViewFactory extends AbsViewHolder.ViewHolderFactory<ViewTypeWrapper> {

    /**
     * Passed to each holder, and from there to ImageLoaders with each load.
     */
    private Object imageTag;

    private OptionItemViewFactory(Object imageTag) {
        this.imageTag = imageTag;
    }

    public static OptionItemViewFactory create(Object imageTag) {
        return new OptionItemViewFactory(imageTag);
    }

    @Override
    public AbsViewHolder<ViewTypeWrapper> createViewHolder(Context context, ViewGroup parent) {
        OptionItemView itemView = (OptionItemView) LayoutInflater.from(context)
                .inflate(R.layout.option_list_item, parent, false);
        // The hook gets its line width, blue theme colour and explicit width and height from
        // resources.
        itemView.addStateViewWithSize(new ListHookView(context,
                        context.getResources().getDimension(R.dimen.list_hook_view_line_width),
                        context.getResources().getColor(R.color.mz_theme_color_blue)),
                context.getResources().getDimensionPixelSize(R.dimen.list_hook_view_width),
                context.getResources().getDimensionPixelSize(R.dimen.list_hook_view_height));
        ImageView failView = new ImageView(context);
        failView.setImageResource(R.drawable.restore_ic_fail);
        failView.setContentDescription(context.getString(R.string.restore_failed));
        itemView.addStateView(failView);
        // bind later selects these three by their classes: ListHookView, ImageView and TextView.
        itemView.addStateView(new TextView(context));
        return new EntryHolder(itemView, imageTag);
    }

    private static class EntryHolder extends AbsViewHolder<ViewTypeWrapper> {

        /**
         * Seven hook points split by axis, with the Y array passed to setPoints first, as in
         * CategoryViewFactory.
         */
        private static final float[] HOOK_POINTS_X = {1f, 6.3333335f, 7.3333335f, 6.6666665f, 12f, 14.666667f, 18.666666f};
        private static final float[] HOOK_POINTS_Y = {6.6666665f, 12f, 13f, 13f, 7.6666665f, 5f, 1f};

        private OptionItemView itemView;
        private Object imageTag;

        EntryHolder(OptionItemView itemView, Object imageTag) {
            super(itemView);
            this.itemView = itemView;
            this.imageTag = imageTag;
            // These rows never use the label, so it is hidden once here rather than on each bind.
            itemView.setLabelVisible(false);
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper wrapper,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount, boolean isScrolling) {
            // The cast is unchecked. Every item given to this factory must wrap a RestoreAppEntry,
            // or bind throws ClassCastException.
            RestoreAppEntry entry = (RestoreAppEntry) wrapper.getWrapped();
            // Installed apps (and the settings steps) take the icon the package manager has, the
            // others the icon the cloud returned for them.
            if (entry.isInstalled() || TextUtils.isEmpty(entry.getIconUrl())) {
                // This branch is also taken when an uninstalled app has a null or empty URL.
                // sym_def_app_icon is passed as the placeholder in both branches.
                ImageLoaders.loadAppIcon(context, itemView.getIconImageView(), entry.getPackageName(),
                        R.drawable.sym_def_app_icon, imageTag);
            } else {
                ImageLoaders.load(context, itemView.getIconImageView(), entry.getIconUrl(),
                        R.drawable.sym_def_app_icon, imageTag);
            }
            itemView.setTitleText(entry.getApkName());
            itemView.setSubTitleText(entry.getMessage());

            RestoreAppEntry.RestoreState state = entry.getState();
            if (state == RestoreAppEntry.RestoreState.SUCCESS) {
                itemView.showStateView(ListHookView.class);
                itemView.getStateView(ListHookView.class).setPoints(HOOK_POINTS_Y, HOOK_POINTS_X);
            } else if (state == RestoreAppEntry.RestoreState.ERROR) {
                itemView.showStateView(ImageView.class);
            } else if (state == RestoreAppEntry.RestoreState.RESTORING && entry.getProgress() > 0) {
                itemView.showStateView(TextView.class);
                // restore_progress takes the progress as its format argument, for example 42.
                itemView.getStateView(TextView.class).setText(
                        context.getString(R.string.restore_progress, entry.getProgress()));
            } else {
                // Waiting, paused and installing entries say so in their message alone.
                itemView.showStateView(null);
            }
        }
    }
}
