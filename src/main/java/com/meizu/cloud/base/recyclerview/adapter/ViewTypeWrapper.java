/*
 * Passes the view type through to a wrapped item that can be set later; asking for the type before
 * setWrapped hits the null check.
 */
package com.meizu.cloud.base.recyclerview.adapter;

import com.meizu.cloud.util.Preconditions;

public class ViewTypeWrapper implements ViewTyped {
    private ViewTyped wrapped;

    @Override
    public int getViewType() {
        return Preconditions.checkNotNull(wrapped,"specItemData is null").getViewType();
    }

    public ViewTyped getWrapped() {
        return wrapped;
    }

    public void setWrapped(ViewTyped wrapped) {
        this.wrapped = wrapped;
    }
}
