/*
 * Hands out integer view ids from one shared atomic counter, so concurrent callers each receive a
 * distinct value.
 */
package org.lansaza.lib.render.view;

import java.util.concurrent.atomic.AtomicInteger;

/**
 *  Generates unique view IDs, counting down from Integer.MAX_VALUE
 */
public class ViewIdGenerator {

    private static final ViewIdGenerator shared = new ViewIdGenerator();
    private final AtomicInteger counter = new AtomicInteger(Integer.MAX_VALUE);

    private ViewIdGenerator() {}

    private int decrement() {
        // decrementAndGet returns the value after decrementing, so the first id is
        // Integer.MAX_VALUE - 1 (2147483646), the next 2147483645, and so on.
        return counter.decrementAndGet();
    }

    public static int nextId() {
        return shared.decrement();
    }
}
