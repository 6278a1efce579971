/*
 * Builds and binds the rows of the app restore list. createViewHolder inflates an OptionItemView,
 * fixes its height and attaches two state views, a non-interactive CheckBox and a ListHookView,
 * then wraps the row in AppItemHolder. On each bind the holder shows exactly one of these views:
 * the hook for entries already installed, or the checkbox, mirroring the entry's selected flag,
 * for the rest. The tag given to create is passed unchanged to every image load the holders start.
 */
package com.meizu.desktopbackup.modules.restore.apps.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.meizu.cloud.base.recyclerview.adapter.AbsViewHolder;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.ViewTypeWrapper;
import com.meizu.cloud.image.ImageLoaders;
import com.meizu.cloud.util.DensityUtils;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.widget.ListHookView;
import com.meizu.desktopbackup.widget.OptionItemView;

/**
 * {@link AppItemCreator} 是应用还原界面的列表生成器。
 */
public class AppItemCreator extends AbsViewHolder.ViewHolderFactory<ViewTypeWrapper> {

    /**
     * Shared by every holder this factory creates. RestoreAppsActivity passes the same object to
     * its PauseOnScrollListener, so icon loads started here use that listener's tag.
     */
    private Object imageLoaderTag;

    private AppItemCreator(Object tag) {
        imageLoaderTag = tag;
    }

    public static AppItemCreator create(Object tag) {
        return new AppItemCreator(tag);
    }

    @Override
    public void onRegistered() {
        super.onRegistered();
    }

    @Override
    public AbsViewHolder<ViewTypeWrapper> createViewHolder(Context context, ViewGroup viewGroup) {
        OptionItemView itemView = (OptionItemView) LayoutInflater.from(context)
                .inflate(R.layout.option_list_item, viewGroup, false);
        OptionItemView listItemView = (OptionItemView) itemView.findViewById(R.id.OI_list_item);
        ViewGroup.LayoutParams params = listItemView.getLayoutParams();
        // The row height is set in code to 56dp, converted to pixels for the current screen
        // density, which overrides the height declared in the layout.
        params.height = DensityUtils.dp2px(context, 56.0F);
        listItemView.setLayoutParams(params);
        CheckBox checkBox = new CheckBox(context);
        checkBox.setBackground(context.getResources().getDrawable(R.drawable.check_box_bg));
        // The checkbox neither takes focus nor handles clicks, so taps reach the row instead.
        // RestoreAppsActivity's item click handler toggles the checkbox and copies the new state
        // into the entry.
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
        itemView.addStateView(checkBox);

        ListHookView listHookView = new ListHookView(context,
                context.getResources().getDimension(R.dimen.list_hook_view_line_width),
                context.getResources().getColor(R.color.mz_theme_color_blue));
        itemView.addStateViewWithSize(listHookView,
                context.getResources().getDimensionPixelSize(R.dimen.list_hook_view_width),
                context.getResources().getDimensionPixelSize(R.dimen.list_hook_view_height));
        return new AppItemHolder(itemView, imageLoaderTag);
    }

    private static class AppItemHolder extends AbsViewHolder<ViewTypeWrapper> {

        private Object imageTag;

        private OptionItemView itemView;

        /**
         * Seven Y values, paired by index with the seven X values below. Both arrays are passed to
         * ListHookView.setPoints on every bind of an installed entry.
         */
        public static final float[] HOOK_Y_KEYFRAMES = {6.6666665f, 12f, 13f, 13f, 7.6666665f, 5f, 1f};

        public static final float[] HOOK_X_KEYFRAMES = {1f, 6.3333335f, 7.3333335f, 6.6666665f, 12f, 14.666667f, 18.666666f};

        AppItemHolder(OptionItemView itemView, Object tag) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setSubTitleVisible(false);
            this.itemView.setLabelVisible(false);
            imageTag = tag;
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper viewTypeWrapper, @Nullable MultiTypeAdapter.OnItemClickListener onItemClickListener, int totalCount, boolean isScrolling) {
            RestoreAppEntry entry = (RestoreAppEntry) viewTypeWrapper.getWrapped();
            // Both branches set the visibility of both state views because holders are recycled. A
            // row that last showed an installed app must hide its hook when it is rebound to a
            // pending app, and the reverse.
            if (entry.isInstalled()) {
                // Installed apps get their icon by package name, with sym_def_app_icon as the
                // fallback.
                ImageLoaders.loadAppIcon(context, itemView.getIconImageView(), entry.getPackageName(), R.drawable.sym_def_app_icon, imageTag);
                CheckBox checkBox = itemView.getStateView(CheckBox.class);
                checkBox.setVisibility(View.GONE);
                ListHookView hookView = itemView.getStateView(ListHookView.class);
                hookView.setVisibility(View.VISIBLE);
                hookView.setPoints(HOOK_Y_KEYFRAMES, HOOK_X_KEYFRAMES);

            } else {
                // Entries that are not installed use the icon URL that RestoreOptionPresenter
                // writes into the session. An empty or null URL goes straight to the default icon
                // and starts no load.
                if (!TextUtils.isEmpty(entry.getIconUrl())) {
                    ImageLoaders.load(context, itemView.getIconImageView(), entry.getIconUrl(), R.drawable.sym_def_app_icon, imageTag);
                } else {
                    itemView.setIcon(R.drawable.sym_def_app_icon);
                }
                CheckBox checkBox = itemView.getStateView(CheckBox.class);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(entry.isSelected());
                ListHookView hookView = itemView.getStateView(ListHookView.class);
                hookView.setVisibility(View.GONE);
            }

            itemView.setTitleText(entry.getApkName());
        }
    }

    public interface ItemTypes {
        int TYPE_APP = 0x1;
    }
}
