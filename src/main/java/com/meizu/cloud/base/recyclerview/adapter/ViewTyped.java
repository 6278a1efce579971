/*
 * Contract for list items and factories: the integer view type used to pick a holder.
 */
package com.meizu.cloud.base.recyclerview.adapter;

public interface ViewTyped {
    int getViewType();
}
