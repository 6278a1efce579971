package com.meizu.cloud.base.lifecycle;

/**
 * Marker interface.
 */
public interface BasePresenter {

}
