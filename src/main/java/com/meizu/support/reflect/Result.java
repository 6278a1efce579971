/*
 * Outcome holder whose success stays false and value null unless an operation completes.
 */
package com.meizu.support.reflect;

public class Result<T> {
    public boolean success;
    public T value;
}
