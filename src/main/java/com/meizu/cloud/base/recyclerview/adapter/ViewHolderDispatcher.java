package com.meizu.cloud.base.recyclerview.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * One dispatcher per step of the factory chain; depth is the index of the factory it asks.
 */
public class ViewHolderDispatcher<T extends ViewTyped> implements AbsViewHolder.ViewHolderContext<T> {

    private List<AbsViewHolder.ViewHolderFactory<T>> factories;
    private int viewType;
    private Context context;
    private ViewGroup parent;
    private int depth;

    public ViewHolderDispatcher(List<AbsViewHolder.ViewHolderFactory<T>> factories, int viewType, Context context, ViewGroup parent, int depth) {
        this.factories = factories;
        this.viewType = viewType;
        this.context = context;
        this.parent = parent;
        this.depth = depth;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ViewGroup getParent() {
        return parent;
    }

    // Asks the factory at the current depth; the next one in the list is reached through the new dispatcher
    @Override
    public AbsViewHolder<T> createViewHolder(int viewType, Context context, ViewGroup parent) {
        // The delegate is built with depth + 1, so a factory that does not match passes the
        // request to the next one in the list.
        ViewHolderDispatcher<T> delegate = new ViewHolderDispatcher<T>(factories, viewType, context, parent, depth + 1);

        // Past the last factory no holder is found: null lets the adapter report the missing type.
        if (depth >= factories.size()) {
            return null;
        }
        AbsViewHolder.ViewHolderFactory<T> factory = factories.get(depth);

        return factory.create(delegate);
    }
}
