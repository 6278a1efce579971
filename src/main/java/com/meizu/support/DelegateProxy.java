/*
 * Base for swappable proxies: calls go to the override when one is set, otherwise to the default
 * given at construction, which must not be null, so getDelegate never returns null.
 */
package com.meizu.support;

public class DelegateProxy<T> {
    protected T defaultDelegate;
    protected T override;

    protected DelegateProxy(T defaultDelegate) {
        if (defaultDelegate== null) {
            throw new RuntimeException("proxy must be has a default implementation");
        }
        this.defaultDelegate = defaultDelegate;
    }

    public void setOverride(T override) {
        // Passing null restores the default delegate.
        this.override = override;
    }

    protected T getDelegate() {
        if (override != null) {
            return override;
        }
        return defaultDelegate;
    }
}
