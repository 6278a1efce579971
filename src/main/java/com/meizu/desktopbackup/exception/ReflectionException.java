/*
 * Checked exception carrying only a message, passed unchanged to Exception.
 */
package com.meizu.desktopbackup.exception;

/**
 * A reflective lookup or call on a hidden platform API failed.
 */
public class ReflectionException extends Exception {

    public ReflectionException(String message) {
        super(message);
    }
}
