/*
 * Builds and binds list rows that show each app's backup result. The factory inflates an
 * OptionItemView and adds four state views to it: a CheckBox, an ImageView, a ListHookView and a
 * TextView. The row's view holder later fetches these back by class. From the entry state of the
 * bound BackupAppInfo, it shows one of them and hides the rest for each of the four handled
 * states. Checkbox clicks go to the adapter's click listener with the row position and
 * ResultItemType.ITEM_TYPE, and every holder made by one factory shares that factory's image
 * request tag.
 */
package com.meizu.desktopbackup.modules.backup.result.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.cloud.base.recyclerview.adapter.AbsViewHolder;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.image.ImageLoaders;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.widget.ListHookView;
import com.meizu.desktopbackup.widget.OptionItemView;

public class ResultItemFactory extends AbsViewHolder.ViewHolderFactory<BackupAppInfo> {

    /**
     * Shared by every holder this factory creates and passed as the tag of each icon load; being a
     * new Object per factory, it differs from any other factory's tag.
     */
    private Object requestTag = new Object();
    /**
     * Private, so instances come only from create(), which returns a new factory with its own
     * request tag on each call.
     */
    private ResultItemFactory() {
    }

    public static ResultItemFactory create() {
        return new ResultItemFactory();
    }

    @Override
    public AbsViewHolder<BackupAppInfo> createViewHolder(Context context, ViewGroup parent) {
        // attachToRoot is false so the row comes back unattached; parent only supplies the context
        // for resolving the layout's parameters.
        final OptionItemView optionItemView = (OptionItemView) LayoutInflater.from(context).inflate(
                R.layout.option_list_item, parent, false);

        // The four state views added here are later looked up by class in bind, so each one is of
        // a different class.
        CheckBox checkBox = new CheckBox(context);
        checkBox.setBackground(context.getResources().getDrawable(R.drawable.check_box_bg));
        optionItemView.addStateViewWithSize(checkBox, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        optionItemView.addStateViewWithSize(new ImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The line width comes from getDimension as a float, while the width and height below use
        // getDimensionPixelSize, which gives whole pixels.
        ListHookView listHookView = new ListHookView(context, context.getResources().getDimension(
                R.dimen.list_hook_view_line_width), context.getResources().getColor(R.color.mz_theme_color_blue));
        optionItemView.addStateViewWithSize(listHookView,
                context.getResources().getDimensionPixelSize(R.dimen.list_hook_view_width),
                context.getResources().getDimensionPixelSize(R.dimen.list_hook_view_height));

        TextView textView = new TextView(context);
        optionItemView.addStateView(textView);
        // The holder keeps the row typed as OptionItemView so bind can reach its icon, title,
        // label and state views.
        return new ResultItemViewHolder(optionItemView, requestTag);
    }

    @Override
    public void onRegistered() {
        super.onRegistered();
    }

    private static class ResultItemViewHolder extends AbsViewHolder<BackupAppInfo> {

        private OptionItemView itemView;
        /**
         * Seven values paired index by index with Y_COORDS; bind passes both arrays to
         * ListHookView.setPoints for a successful entry, with Y_COORDS as the first argument.
         */
        public static final float[] X_COORDS = new float[]{
                1f, 6.3333335f, 7.3333335f, 6.6666665f, 12f, 14.666667f, 18.666666f
        };

        public static final float[] Y_COORDS = new float[]{
                6.6666665f, 12f, 13f, 13f, 7.6666665f, 5f, 1f
        };
        private Object requestTag;

        ResultItemViewHolder(OptionItemView itemView, Object requestTag) {
            super(itemView);
            this.itemView = itemView;
            this.requestTag = requestTag;
        }

        @Override
        public void bind(final Context context, final int position, BackupAppInfo data, @Nullable final MultiTypeAdapter.OnItemClickListener listener,
                         int modelType, boolean isItemExpanded) {
            // Loads the icon by package name, falls back to sym_def_app_icon, and tags the request
            // with the factory's shared tag.
            ImageLoaders.loadAppIcon(context, itemView.getIconImageView(), data.getPackageName(), R.drawable.sym_def_app_icon,
                    requestTag);
            itemView.setTitleText(data.getApkName());
            itemView.setLabelVisible(data.isNewBackupApk());

            // The title width is capped only while the new-backup label is shown, and
            // Integer.MAX_VALUE otherwise leaves it in effect uncapped. Both branches must set it,
            // because a holder bound again keeps the width its previous item set.
            if (data.isNewBackupApk()) {
                itemView.setTitleMaxLargeWidth(context.getResources().getDimensionPixelSize(R.dimen.option_item_title_max_width));
            } else {
                itemView.setTitleMaxLargeWidth(Integer.MAX_VALUE);
            }

            itemView.setSubTitleText(data.getStatusMessage());
            // Each lookup uses the class the factory used when adding that view, so these four
            // calls rely on createViewHolder having added one view of each.
            final CheckBox checkBox = itemView.getStateView(CheckBox.class);
            final ListHookView listHookView = itemView.getStateView(ListHookView.class);
            final ImageView imageView = itemView.getStateView(ImageView.class);
            TextView textView = itemView.getStateView(TextView.class);

            // Exactly one state view ends up visible for each handled state. Any other entry state
            // leaves every visibility as the previous bind set it.
            if (data.getEntryState() == BackupAppInfo.BackupState.SUCCESS) {
                listHookView.setVisibility(View.VISIBLE);
                listHookView.setPoints(Y_COORDS, X_COORDS);
                checkBox.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            } else if (data.getEntryState() == BackupAppInfo.BackupState.ERROR) {

                // An error entry already pending to be ignored shows the ignored text instead of a
                // checkbox; otherwise the checkbox shows isSelectedToIgnore.
                if (data.isPendingToIgnore()) {
                    checkBox.setVisibility(View.GONE);
                    textView.setText(R.string.ignored);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(data.isSelectedToIgnore());
                    // The listener is set again on each bind so the captured position belongs to
                    // the current item. isChecked is read inside onClick, after the box has
                    // toggled itself, so the listener receives the new state.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(position, ResultItemType.ITEM_TYPE, checkBox, checkBox.isChecked());
                            }
                        }
                    });
                }
                imageView.setVisibility(View.GONE);
                listHookView.setVisibility(View.GONE);
            } else if (data.getEntryState() == BackupAppInfo.BackupState.IGNORED) {
                // Mirrors the error branch for entries already ignored: pending-to-not-ignore
                // shows the not-ignored text, otherwise the checkbox shows isSelectedToNotIgnore
                // and reports clicks the same way.
                if (data.isPendingToNotIgnore()) {
                    checkBox.setVisibility(View.GONE);
                    textView.setText(R.string.not_ignored);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(data.isSelectedToNotIgnore());
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(position, ResultItemType.ITEM_TYPE, checkBox, checkBox.isChecked());
                            }
                        }
                    });
                }
                listHookView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            } else if (data.getEntryState() == BackupAppInfo.BackupState.OVER_VOLUME) {
                // An over-volume entry offers no checkbox and shows only the fail icon.
                listHookView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.list_ic_myflyme_fail);
            }
        }
    }

    public interface ResultItemType {

        /**
         * Item type passed to onItemClick with every checkbox click from these rows.
         */
        int ITEM_TYPE = 1;
    }
}
