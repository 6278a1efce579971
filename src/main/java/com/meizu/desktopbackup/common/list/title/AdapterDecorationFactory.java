package com.meizu.desktopbackup.common.list.title;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.cloud.base.recyclerview.adapter.AbsViewHolder;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.ViewTypeWrapper;
import com.meizu.desktopbackup.R;

/**
 * Rows of one line of text: section headers for TitleItem (and, through TipItemFactory, tips).
 */
public class AdapterDecorationFactory extends AbsViewHolder.ViewHolderFactory<ViewTypeWrapper> {

    private final int layoutId;
    private final int textId;
    private final int viewType;

    protected AdapterDecorationFactory(int layoutId, int textId, int viewType) {
        this.layoutId = layoutId;
        this.textId = textId;
        this.viewType = viewType;
    }

    public static AdapterDecorationFactory create() {
        return new AdapterDecorationFactory(R.layout.list_title_item, R.id.list_title_tv, TitleItem.VIEW_TYPE);
    }

    @Override
    public AbsViewHolder<ViewTypeWrapper> createViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new TitleViewHolder(view, textId);
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    private static class TitleViewHolder extends AbsViewHolder<ViewTypeWrapper> {
        private final int textId;

        TitleViewHolder(View view, int textId) {
            super(view);
            this.textId = textId;
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper item,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount) {
            TextView title = findView(textId);
            title.setText(((TitleItem) item.getWrapped()).getTitle());
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper item,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount,
                         boolean scrolling) {
            bind(context, position, item, listener, totalCount);
        }
    }
}
