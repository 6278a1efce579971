package com.meizu.desktopbackup.common.list.tip;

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
 * Tip rows for TipItem.
 */
public class TipItemFactory extends AbsViewHolder.ViewHolderFactory<ViewTypeWrapper> {

    private TipItemFactory() {
    }

    public static TipItemFactory create() {
        return new TipItemFactory();
    }

    @Override
    public AbsViewHolder<ViewTypeWrapper> createViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_tip_item, parent, false);
        return new TipViewHolder(view);
    }

    @Override
    public int getViewType() {
        return TipItem.VIEW_TYPE;
    }

    private static class TipViewHolder extends AbsViewHolder<ViewTypeWrapper> {

        TipViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper item,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount) {
            TextView tip = findView(R.id.list_tip_tv);
            tip.setText(((TipItem) item.getWrapped()).getTip());
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper item,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount,
                         boolean scrolling) {
            bind(context, position, item, listener, totalCount);
        }
    }
}
