/*
 * Hands out ids from one shared atomic counter that counts down, so concurrent callers get
 * distinct values.
 */
package org.lansaza.lib.render.view;

import java.util.concurrent.atomic.AtomicInteger;

public class AtomicViewId {

    private static final AtomicViewId instance = new AtomicViewId();
    private final AtomicInteger counter = new AtomicInteger(Integer.MAX_VALUE);

    private AtomicViewId() {
    }

    /**
     * Returns unique ids counting down from Integer.MAX_VALUE
     */
    public static int generate() {
        return instance.next();
    }

    private int next() {
        // Decrements first, so the first id is Integer.MAX_VALUE - 1.
        return counter.decrementAndGet();
    }
}
