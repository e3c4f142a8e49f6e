/*
 * Hands out increasing int IDs from one process-wide counter; the first call returns 101, and
 * synchronization keeps concurrent callers from sharing a value.
 */
package org.lansaza.lib.utils;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class IdGenerator {
    @NotNull
    public static final IdGenerator INSTANCE = new IdGenerator();

    private IdGenerator() {}

    @JvmStatic
    public static final synchronized int nextId() {
        return ++counter;
    }

    private static int counter = 100;
}
