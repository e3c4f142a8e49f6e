/*
 * Holds one eagerly created instance whose native getSeedNative, provided by remote-config-lib
 * loaded in the static initializer, returns a seed string.
 */
package org.lansaza.lib.remoteconfig;

import org.jetbrains.annotations.NotNull;

public final class RemoteConfigNative {
    @NotNull private static final String seed = null;

    @NotNull
    public static final RemoteConfigNative instance = new RemoteConfigNative();
    public final native @NotNull String getSeedNative();

    private RemoteConfigNative() {
    }

    static {
        System.loadLibrary("remote-config-lib");
    }
}
