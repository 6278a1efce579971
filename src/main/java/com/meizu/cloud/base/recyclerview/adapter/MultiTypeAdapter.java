/*
 * RecyclerView adapter that shows items of several view types, each built by a registered holder
 * factory. Creating a holder walks the factory list through ViewHolderDispatcher, starting at
 * index 0, until a factory whose view type equals the requested one builds it. When constructed
 * with a RecyclerView it tracks the scroll state, passes it to holders at bind time and, while
 * autoRefresh is on, redraws the whole list each time scrolling stops. Factories must be added
 * before the first holder is created.
 */
package com.meizu.cloud.base.recyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.cloud.util.Preconditions;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter<T extends ViewTyped> extends RecyclerView.Adapter {
    private Context context;
    private RecyclerView recyclerView;
    private List<T> items = new ArrayList<>();
    private List<AbsViewHolder.ViewHolderFactory<T>> factories = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * True while the attached RecyclerView is dragging or settling; stays false without a
     * RecyclerView.
     */
    private boolean scrolling;
    private boolean autoRefresh;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The raw casts here and below assume every holder came from createTypedViewHolder.
        recycleViewHolder((AbsViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AbsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypedViewHolder(parent, viewType);
    }

    public MultiTypeAdapter(Context context) {
        this.context = context;
    }


    /**
     * 如果需要根据状态控制是否需要刷新列表adapter中的数据则调用此方法替代MzRv
     */
    public MultiTypeAdapter(Context context, RecyclerView recyclerView) {
        this(context);
        this.autoRefresh = true;
        // Only this constructor sets autoRefresh and the RecyclerView, which the scroll-state
        // accessors below require.
        this.recyclerView = Preconditions.checkNotNull(recyclerView, "mzRv can not be null");
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: DRAGGING then SETTLING keep scrolling true; the change to IDLE sets it
                // false and, with autoRefresh on, rebinds every visible item.
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                // On returning to idle, the adapter refreshes itself while autoRefresh is set.
                if (!scrolling) {
                    if (autoRefresh) {
                        MultiTypeAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    public AbsViewHolder<T> createTypedViewHolder(ViewGroup parent, int viewType) {
        if (factories.size() == 0) {
            throw new IllegalArgumentException("No one ViewHolder factory added for this adapter, please add at least one ViewHolder factory by #addMultiTypeViewHolderFactory(AbsMultiTypeViewHolder.Factory<T> factory)");
        }

        // The dispatcher at depth 0 asks the first factory, and each mismatch moves one step down.
        // With factories A for type 0 and B for type 1, type 1 passes A and B builds it, while
        // type 2 passes both and ends with null.
        AbsViewHolder<T> holder = new ViewHolderDispatcher<T>(factories, viewType, context, parent, 0).createViewHolder(viewType, context, parent);

        // A null from the dispatcher means no factory claimed this view type.
        return Preconditions.checkNotNull(holder, "Could not locate ViewHolder for type of " + viewType + ", please add this type of ViewHolder Factory by #addMultiTypeViewHolderFactory(AbsMultiTypeViewHolder.Factory<T> factory)");
    }

    public void recycleViewHolder(AbsViewHolder<T> holder) {
        super.onViewRecycled(holder);
        holder.onViewRecycled();
    }

    public void bindViewHolder(AbsViewHolder<T> holder, int position) {
        if(recyclerView == null) {
            // Without a RecyclerView only the five-argument bind is called, otherwise only the one
            // with the scroll flag, so a holder must override the matching variant.
            holder.bind(context,position,items.get(position),listener,items.size());
        } else {
            holder.bind(context,position,items.get(position),listener,items.size(),scrolling);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item itself and must equal some factory's getViewType.
        return getItem(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<T> items) {
        // A null list is ignored and keeps the current items; the given list is stored as is, so
        // later changes to it show up after the next refresh.
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * refresh and refreshItems both redraw the whole list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    public MultiTypeAdapter<T> addFactory(AbsViewHolder.ViewHolderFactory<T> factory) {
        factories.add(Preconditions.checkNotNull(factory, "factory == null"));
        return this;
    }

    public MultiTypeAdapter<T> setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Calls onRegistered on each factory in the order added; the adapter never calls this itself.
     */
    public void notifyFactoriesRegistered() {
        for (AbsViewHolder.ViewHolderFactory<T> factory : factories) {
            factory.onRegistered();
        }
    }

    public boolean isScrolling() {
        Preconditions.checkNotNull(recyclerView, "this method only can be used when mMzRv is not null");
        return scrolling;
    }

    public boolean isAutoRefresh() {
        Preconditions.checkNotNull(recyclerView, "this method only can be used when mMzRv is not null");
        return autoRefresh;
    }

    /**
     * 设置是否需要列表自动刷新,如果为否时,列表则不会自动刷新
     * 用户可根据情况手动执行列表刷新操作
     * 注意#AbsViewHolder#bind()方法回调可能不能及时更新,
     * 此时可以在#AbsViewHolder#bind(Context,int,T,OnItemClickListener,int,boolean)
     * 方法中直接更新绑定进行耗资源的操作实现布局界面更新
     */
    public void setAutoRefresh(boolean autoRefresh) {
        // Turning this off stops the redraw on scroll end; the scroll flag is still tracked and
        // passed to bind.
        Preconditions.checkNotNull(recyclerView, "this method only can be used when mMzRv is not null");
        this.autoRefresh = autoRefresh;
    }

    public interface OnItemClickListener {
        void onItemClick(int whichView, int position, View view, Object... extras);
    }

}
