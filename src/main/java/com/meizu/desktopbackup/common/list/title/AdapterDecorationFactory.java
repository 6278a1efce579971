package com.meizu.desktopbackup.common.list.title;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.cloud.b.d.adapter.AbsViewHolder;
import com.meizu.cloud.b.d.adapter.MultiTypeAdapter;
import com.meizu.cloud.b.d.adapter.ViewTypeWrapper;
import com.meizu.desktopbackup.R;

/**
 * Section header rows for TitleItem.
 */
public class AdapterDecorationFactory extends AbsViewHolder.ViewHolderFactory<ViewTypeWrapper> {

    private AdapterDecorationFactory() {
    }

    public static AdapterDecorationFactory create() {
        return new AdapterDecorationFactory();
    }

    @Override
    public AbsViewHolder<ViewTypeWrapper> createViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_title_item, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public int getViewType() {
        return TitleItem.VIEW_TYPE;
    }

    private static class TitleViewHolder extends AbsViewHolder<ViewTypeWrapper> {

        TitleViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper item,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount) {
            TextView title = findView(R.id.list_title_tv);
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
