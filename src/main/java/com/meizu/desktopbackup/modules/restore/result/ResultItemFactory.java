/*
 * Builds the rows of the restore result list. Each row is an inflated OptionItemView that carries
 * two state views, a CheckBox and a ListHookView, and ResultViewHolder shows one of them according
 * to the entry's restore state. A successful entry shows a hook drawn from the fixed point arrays.
 * A failed entry shows a checkbox whose clicks are forwarded, with the checked state, to the
 * adapter's item click listener. Every holder built by one factory shares one image tag object for
 * icon loading.
 */
package com.meizu.desktopbackup.modules.restore.result;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.meizu.cloud.base.recyclerview.adapter.AbsViewHolder;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.image.ImageLoaders;
import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.process.model.apkicon.ApkIconRepositoryImpl;
import com.meizu.desktopbackup.widget.ListHookView;
import com.meizu.desktopbackup.widget.OptionItemView;

public class ResultItemFactory
        extends AbsViewHolder.ViewHolderFactory<RestoreAppEntry> {
    /**
     * One tag per factory, handed to every holder it creates and passed to ImageLoaders with each
     * icon request.
     */
    private Object imageTag = new Object();

    private ResultItemFactory() { }

    public static ResultItemFactory create() {
        return new ResultItemFactory();
    }

    @Override
    public AbsViewHolder<RestoreAppEntry> createViewHolder(
            Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        OptionItemView optionItemView = (OptionItemView)inflater.inflate(
                R.layout.option_list_item, parent, false);
        // Both the checkbox and the hook are added to every row so that one layout serves any
        // state; bind() decides which one is visible.
        CheckBox checkBox = new CheckBox(context);
        checkBox.setBackground(context.getResources().getDrawable(R.drawable.check_box_bg));
        optionItemView.addStateViewWithSize(checkBox, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The hook's stroke width and colour come from resources; its size is set when it is added
        // as a state view.
        final ListHookView listHookView = new ListHookView(context,
                context.getResources().getDimension(R.dimen.list_hook_view_line_width),
                context.getResources().getColor(R.color.mz_theme_color_blue));
        optionItemView.addStateViewWithSize(listHookView,
                context.getResources().getDimensionPixelSize(R.dimen.list_hook_view_width),
                context.getResources().getDimensionPixelSize(R.dimen.list_hook_view_height));
        return new ResultViewHolder(optionItemView, imageTag);
    }

    private static class ResultViewHolder extends AbsViewHolder<RestoreAppEntry> {
        private OptionItemView optionView;
        private Object imageTag;

        ResultViewHolder(OptionItemView optionItemView, Object imageTag) {
            super(optionItemView);
            this.optionView = optionItemView;
            this.imageTag = imageTag;
        }

        @Override
        public void bind(Context context, final int position,
                         final RestoreAppEntry item,
                         @Nullable final MultiTypeAdapter.OnItemClickListener listener,
                         int rvItemViewType, boolean isScrolling) {
            // Installed or new apps load their icon by package name. Other apps decode the stored
            // icon file if one exists, else fall back to the default icon.
            if (item.isInstalled() || item.isNewApp()) {
                ImageLoaders.loadAppIcon(context,
                        optionView.getIconImageView(),
                        item.getPackageName(), R.drawable.sym_def_app_icon, imageTag);
            } else {
                if (FileUtils.exists(ApkIconRepositoryImpl.iconPath(item.getPackageName()))) {
                    optionView.setIcon(BitmapFactory.decodeFile(
                            ApkIconRepositoryImpl.iconPath(item.getPackageName())));
                } else {
                    optionView.setIcon(R.drawable.sym_def_app_icon);
                }
            }
            optionView.setTitleText(item.getApkName());
            optionView.setLabelVisible(item.isNewApp());
            // A new app also shows a label beside its title, so the title is capped at a dimension
            // width; other rows let the title take any width.
            if (item.isNewApp()) {
                optionView.setTitleMaxLargeWidth(context.getResources()
                        .getDimensionPixelSize(R.dimen.option_item_title_max_width));
            } else {
                optionView.setTitleMaxLargeWidth(Integer.MAX_VALUE);
            }
            optionView.setSubTitleText(item.getMessage());

            // Both views are looked up by class among the state views added in createViewHolder.
            final CheckBox checkBox = optionView.getStateView(CheckBox.class);
            final ListHookView listHookView = optionView.getStateView(ListHookView.class);
            // SUCCESS shows the hook and hides the checkbox. ERROR does the reverse and restores
            // the checked state from the entry's retry flag.
            if (item.getState() == RestoreAppEntry.RestoreState.SUCCESS) {
                listHookView.setVisibility(View.VISIBLE);
                listHookView.setPoints(HOOK_POINTS_Y, HOOK_POINTS_X);
                checkBox.setVisibility(View.GONE);
            } else if (item.getState() == RestoreAppEntry.RestoreState.ERROR) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(item.isSelectedRetry());
                // The listener is replaced on every bind, so a recycled row reports its current
                // position. CheckBox toggles itself before calling this listener, so isChecked()
                // gives the state after the click.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(position, ResultItemTypes.VIEW_TYPE_ITEM,
                                    checkBox, checkBox.isChecked());
                        }
                    }
                });
                listHookView.setVisibility(View.GONE);
            }
        }

        /**
         * Point arrays for ListHookView.setPoints. bind() passes Y before X.
         */
        public static final float[] HOOK_POINTS_X = {1, 6.3333335f, 7.3333335f, 6.6666665f, 12, 14.666667f, 18.666666f};
        public static final float[] HOOK_POINTS_Y = {6.6666665f, 12, 13, 13, 7.6666665f, 5, 1};
    }

    @Override
    public void onRegistered() {
        super.onRegistered();
    }

    public interface ResultItemTypes {
        /**
         * This item view kind is reported to the click listener; the activity's handler ignores
         * it.
         */
        int VIEW_TYPE_ITEM = 1;
    }
}
