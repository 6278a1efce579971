/*
 * Builds and binds the list rows that each show one app in the backup app list. The factory
 * inflates an OptionItemView row, sets its height to 56dp and attaches a CheckBox as the row's
 * state view. Each holder then fills in the icon, the title, an optional over-volume subtitle and
 * the checkbox from the BackupAppInfo wrapped in the row's item. The payload given to create is
 * stored by the factory and handed to every holder it makes, and each holder passes it to its icon
 * loads.
 */
package com.meizu.desktopbackup.modules.backup.apps.view;

import android.content.Context;
import android.support.annotation.Nullable;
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
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.widget.OptionItemView;

public class BackupAppItemFactory extends AbsViewHolder.ViewHolderFactory<ViewTypeWrapper> {
    /**
     * The same object goes to every holder this factory creates, and from there it becomes the tag
     * of each icon load.
     */
    private Object payload;

    private BackupAppItemFactory(Object payload){
        this.payload = payload;
    }
    public static BackupAppItemFactory create(Object payload) {
        return new BackupAppItemFactory(payload);
    }

    @Override
    public AbsViewHolder<ViewTypeWrapper> createViewHolder(Context context, ViewGroup viewGroup) {
        OptionItemView itemView = (OptionItemView) LayoutInflater.from(context).inflate(R.layout.option_list_item,
            viewGroup, false);

        final OptionItemView optionItemView = (OptionItemView) itemView.findViewById(R.id.OI_list_item);
        ViewGroup.LayoutParams params = optionItemView.getLayoutParams();
        // The height is converted from 56dp to pixels, so rows keep the same physical height
        // across screen densities.
        params.height = DensityUtils.dpToPx(context, 56.0F);
        optionItemView.setLayoutParams(params);

        CheckBox cb = new CheckBox(context);
        cb.setBackground(context.getResources().getDrawable(R.drawable.check_box_bg));
        // The box takes no clicks or focus of its own, so a tap goes to the row. The activity's
        // click handler toggles the box itself.
        cb.setClickable(false);
        cb.setFocusable(false);

        // bind fetches this box again through getStateView(CheckBox.class) to show the entry's
        // selection.
        itemView.addStateView(cb);
        return new AppItemViewHolder(itemView, payload);
    }

    @Override
    public void onRegistered() {
        super.onRegistered();
    }

    private static class AppItemViewHolder extends AbsViewHolder<ViewTypeWrapper> {
        private OptionItemView itemView;
        private Object iconTag;

        AppItemViewHolder(OptionItemView itemView, Object iconTag) {
            super(itemView);
            this.itemView = itemView;
            // The label is hidden once, when the holder is created, and bind never shows it again.
            this.itemView.setLabelVisible(false);
            this.iconTag = iconTag;
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper item,
            @Nullable MultiTypeAdapter.OnItemClickListener listener,
            int dragState, boolean isShadow) {
            // The item must wrap a BackupAppInfo, or this cast throws ClassCastException.
            final BackupAppInfo entry = (BackupAppInfo) item.getWrapped();

            ImageLoaders.loadAppIcon(context, itemView.getIconImageView(),
                                     entry.getPackageName(), R.drawable.sym_def_app_icon, iconTag);
            itemView.setTitleText(entry.getApkName());
            // Both branches set the subtitle, so a recycled row never keeps the previous entry's
            // over-volume text.
            if (entry.isOverVolume()) {
                itemView.setSubTitleVisible(true);
                itemView.setSubTitleText(context.getString(R.string.file_over_volume));
            } else {
                itemView.setSubTitleVisible(false);
                itemView.setSubTitleText(null);
            }
            CheckBox cb = itemView.getStateView(CheckBox.class);
            // Over-volume apps cannot be picked, so their box is hidden. Its checked state is
            // still set from isSelected.
            cb.setVisibility(entry.isOverVolume() ? View.GONE : View.VISIBLE);
            cb.setChecked(entry.isSelected());
        }
    }

    /**
     * Declares the view type number 1 for app rows.
     */
    public interface AppItemViewTypes {
        int ITEM_VIEW_TYPE = 1;
    }

}
