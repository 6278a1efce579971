/*
 * Creates and binds the rows of the backup progress list. createViewHolder inflates one
 * OptionItemView per row and adds three state views: a small ProgressBar, an ImageView for
 * failures and a ListHookView sized from dimension resources. EntryViewHolder.bind later fetches
 * these by class and shows at most one of them, chosen by the entry's BackupState. The tag given
 * to create is passed unchanged to every ImageLoaders.loadAppIcon call.
 */
package com.meizu.desktopbackup.modules.backup.process.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meizu.cloud.base.recyclerview.adapter.AbsViewHolder;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.ViewTypeWrapper;
import com.meizu.cloud.image.ImageLoaders;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.widget.ListHookView;
import com.meizu.desktopbackup.widget.OptionItemView;

/**
 * Rows of the backup progress list, one per BackupAppInfo (view type 0): icon, name, status text
 * and a state view (spinner while backing up, hook on success, fail icon on error or over volume,
 * none while waiting or paused). The tag is shared by every row's icon load.
 */
public class BackupAppEntryFactory extends AbsViewHolder.ViewHolderFactory<ViewTypeWrapper> {

    private final Object iconTag;

    private BackupAppEntryFactory(Object iconTag) {
        this.iconTag = iconTag;
    }

    public static BackupAppEntryFactory create(Object iconTag) {
        return new BackupAppEntryFactory(iconTag);
    }

    @Override
    public AbsViewHolder<ViewTypeWrapper> createViewHolder(Context context, ViewGroup parent) {
        OptionItemView itemView = (OptionItemView) LayoutInflater.from(context).inflate(
                R.layout.option_list_item, parent, false);
        // The spinner and the fail icon keep their natural size; the hook view gets fixed pixel
        // sizes from dimension resources.
        int size = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.addStateViewWithSize(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall),
                size, size);
        // bind fetches each state view by class, so the classes added here must stay in step with
        // the classes looked up in bind.
        itemView.addStateViewWithSize(new ImageView(context), size, size);
        ListHookView hookView = new ListHookView(context, context.getResources().getDimension(
                R.dimen.list_hook_view_line_width), context.getResources().getColor(R.color.mz_theme_color_blue));
        itemView.addStateViewWithSize(hookView,
                context.getResources().getDimensionPixelSize(R.dimen.list_hook_view_width),
                context.getResources().getDimensionPixelSize(R.dimen.list_hook_view_height));
        return new EntryViewHolder(itemView, iconTag);
    }

    private static class EntryViewHolder extends AbsViewHolder<ViewTypeWrapper> {

        /**
         * Point lists handed to the hook view on every successful bind; being static, all rows
         * share one copy.
         */
        private static final float[] X_COORDS = new float[]{
                1f, 6.3333335f, 7.3333335f, 6.6666665f, 12f, 14.666667f, 18.666666f
        };

        private static final float[] Y_COORDS = new float[]{
                6.6666665f, 12f, 13f, 13f, 7.6666665f, 5f, 1f
        };

        private final OptionItemView itemView;
        private final Object iconTag;

        EntryViewHolder(OptionItemView itemView, Object iconTag) {
            super(itemView);
            this.itemView = itemView;
            this.iconTag = iconTag;
            // The label is hidden once per holder and bind never shows it.
            this.itemView.setLabelVisible(false);
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper item,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount) {
            BackupAppInfo entry = (BackupAppInfo) item.getWrapped();
            // sym_def_app_icon is passed as the default icon for the load.
            ImageLoaders.loadAppIcon(context, itemView.getIconImageView(), entry.getPackageName(),
                    R.drawable.sym_def_app_icon, iconTag);
            itemView.setTitleText(entry.getApkName());
            itemView.setSubTitleVisible(true);
            itemView.setSubTitleText(entry.getStatusMessage());

            ProgressBar progressBar = itemView.getStateView(ProgressBar.class);
            ImageView failView = itemView.getStateView(ImageView.class);
            ListHookView hookView = itemView.getStateView(ListHookView.class);
            BackupAppInfo.BackupState state = entry.getEntryState();
            // Every state view's visibility is set on each bind, because holders are reused.
            progressBar.setVisibility(state == BackupAppInfo.BackupState.BACKUPPING ? View.VISIBLE : View.GONE);
            // ERROR and OVER_VOLUME both show the fail icon. Any other state that is not
            // BACKUPPING or SUCCESS, such as waiting or paused, leaves all three views hidden.
            boolean failed = state == BackupAppInfo.BackupState.ERROR
                    || state == BackupAppInfo.BackupState.OVER_VOLUME;
            failView.setVisibility(failed ? View.VISIBLE : View.GONE);
            if (failed) {
                // The image is set on each failed bind, because createViewHolder adds the
                // ImageView empty.
                failView.setImageResource(R.drawable.list_ic_myflyme_fail);
            }
            if (state == BackupAppInfo.BackupState.SUCCESS) {
                hookView.setVisibility(View.VISIBLE);
                hookView.setPoints(Y_COORDS, X_COORDS);
            } else {
                hookView.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper item,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount,
                         boolean scrolling) {
            // The scrolling flag is ignored, so a row binds the same way while the list scrolls.
            bind(context, position, item, listener, totalCount);
        }
    }
}
