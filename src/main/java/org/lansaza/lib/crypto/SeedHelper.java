/*
 * Exposes four seed strings through static native getters implemented in the local-config-lib
 * native library. The static initializer loads that library when the class initializes, before any
 * of these getters can be bound, and the eager instance is the only object the private constructor
 * allows.
 */
package org.lansaza.lib.crypto;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

/**
 * Seeds are provided by the native "local-config-lib" library.
 */
public final class SeedHelper {

    private static final String globalDesSeed = null;
    private static final String serviceDesSeed = null;
    private static final String presetUnlockSeed = null;
    private static final String komponentUnlockSeed = null;

    public static @NotNull final SeedHelper instance = new SeedHelper();
    static {
        // Runs once when the class initializes; if the library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("local-config-lib");
    }

    private SeedHelper() {}

    public static final native @NotNull String getPresetUnlockSeed();

    public static final native @NotNull String getKomponentUnlockSeed();

    public static final native @NotNull String getGlobalDESSeed();

    public static final native @NotNull String getServiceDESSeed();

    @JvmStatic
    public static void refreshSeeds() {}

    @JvmStatic
    public static void resetSeeds() {}

    @JvmStatic
    public static void clearSeeds() {}

    @JvmStatic
    public static void prepareSeeds() {}
}
