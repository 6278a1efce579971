/*
 * Marker interface with no methods, extended by both lifecycle provider view contracts.
 */
package com.meizu.cloud.base.lifecycle;

public interface BaseView {
}
