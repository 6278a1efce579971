package com.meizu.cloud.b.d.adapter;

/**
 * Items and factories both report an int type, and equal values pair an item with its factory.
 */
public interface ViewTyped {
    int getViewType();
}
