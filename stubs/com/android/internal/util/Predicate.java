package com.android.internal.util;

/**
 * Stand-in for the platform's hidden Predicate interface, which Fresco 1.3.0's image pipeline
 * uses and later Android versions no longer ship.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
