/*
 * Hands out increasing process-wide int IDs, starting at 101.
 */
package org.lansaza.lib.utils;

public class UniqueStaticID {

    private static int mStaticCounter = 100;

    /**
     * Synchronized so concurrent callers never receive the same ID.
     */
    public static synchronized int nextId() {
        mStaticCounter++;
        return mStaticCounter;
    }
}
