package com.meizu.cloud.b.lifecycle;

/**
 * Declares no methods; it is the common parent of both lifecycle provider interfaces.
 */
public interface LifecycleOwner {
}
