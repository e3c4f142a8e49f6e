/*
 * Holds a fixed pair of device hash strings and returns them as a list from a static method.
 */
package org.lansaza.config;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class TestDeviceHashes {

    private TestDeviceHashes() {

    }

    @JvmStatic
    @NotNull
    public static List<String> getTestDeviceHashes() {
        // A new array is built on each call. Nothing is cached between calls.
        String[] hashes = {"CA6757B33BBEBE3BC858CA0DA693FD6B", "07A8C5138F33AFB52326AA76DABABEF5"};
        return CollectionsKt.Q(hashes);
    }

    @NotNull
    public static final TestDeviceHashes INSTANCE = new TestDeviceHashes();
}
