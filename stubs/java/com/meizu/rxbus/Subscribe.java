// Stand-in for the maker's event bus library (rxbus): marks a method that receives posted events.
package com.meizu.rxbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method with a single parameter as a receiver of the events RxBus posts. Each event whose
 * class the parameter type accepts is delivered to it on the main thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
