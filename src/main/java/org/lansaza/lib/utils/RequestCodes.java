package org.lansaza.lib.utils;

/**
 * Process-unique ints for request codes and view types, from the counter of {@link UniqueStaticID}.
 */
public final class RequestCodes {

    private RequestCodes() {
    }

    public static int next() {
        return UniqueStaticID.nextId();
    }

    public static int generate() {
        return next();
    }

    public static int nextCode() {
        return next();
    }

    public static int nextId() {
        return next();
    }
}
