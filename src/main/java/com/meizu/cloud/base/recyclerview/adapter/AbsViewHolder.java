/*
 * RecyclerView holder base for items that report a view type, with a per-holder cache of looked-up
 * child views. Holder factories form a chain: each builds a holder only for its own view type and
 * otherwise passes the request to the context, which moves on to the next factory.
 */
package com.meizu.cloud.base.recyclerview.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.RecyclerView;

public abstract class AbsViewHolder<T extends ViewTyped> extends RecyclerView.ViewHolder {

    public static final int DEFAULT_VIEW_TYPE = 0;

    /**
     * Caches findViewById results by id; a child that was not found is stored as null and searched
     * again on every call.
     */
    private SparseArray<View> views = new SparseArray<>();

    public AbsViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings({"unused"})
    public <V extends View> V findView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        // noinspection unchecked
        return (V) v;
    }

    /**
     * 注意此处性能问题，如果是应用在滑动场景请将真正耗资源的工作移到当前方法调用
     * 如:图片重新绑定操作必须放到当前方法明确图片地址不能为空,避免刷新导致的图片重新加载
     */
    public void bind(Context context, int position, T data,@Nullable MultiTypeAdapter.OnItemClickListener listener,int totalCount){};

    /**
     * Called when the adapter recycles this holder; the default does nothing.
     */
    public void onViewRecycled(){};

    /**
     * Variant the adapter calls when it has a RecyclerView; isScrolling lets the holder defer
     * heavy work until scrolling stops.
     */
    public void bind(Context context, int position, T data,@Nullable MultiTypeAdapter.OnItemClickListener listener,int totalCount, boolean isScrolling){};

    public static abstract class ViewHolderFactory<E extends ViewTyped> implements ViewTyped {

        public abstract AbsViewHolder<E> createViewHolder(Context context, ViewGroup root);

        @Override
        public int getViewType() {
            // Factories that don't override this all claim type 0, so for that type only the first
            // of them in the chain is reached.
            return DEFAULT_VIEW_TYPE;
        }

        /**
         * Hook called by the adapter's notifyFactoriesRegistered; empty by default.
         */
        public void onRegistered() {
        }

        // Builds the holder itself for its own view type, otherwise hands over to the next factory
        public final AbsViewHolder<E> create(ViewHolderContext<E> context) {
            int delegatingViewType = context.getViewType();
            Context viewContext = context.getContext();
            ViewGroup parent = context.getParent();
            if (delegatingViewType == getViewType()) {
                return createViewHolder(viewContext, parent);
            } else {
                return context.createViewHolder(delegatingViewType, viewContext, parent);
            }
        }
    }

    /**
     * Gives a factory the requested type, context and parent, plus a way to forward the request to
     * the next factory.
     */
    public interface ViewHolderContext<T extends ViewTyped> {
        Context getContext();

        ViewGroup getParent();

        int getViewType();

        AbsViewHolder<T> createViewHolder(int viewType, Context context, ViewGroup root);
    }
}
