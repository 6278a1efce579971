package com.meizu.cloud.b.lifecycle;

/**
 * Marker interface.
 */
public interface ComponentMarker {

}
