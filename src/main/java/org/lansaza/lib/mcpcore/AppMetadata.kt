/*
 * Holds an app's name and the description text shown for it, with one preset per app kind in the
 * companion. provide picks a preset from BuildEnv checks in order. A lock-screen build gets
 * klckMetadata. Otherwise, a build that is neither a watch nor ignoring the interactive flag gets
 * klwpMetadata, and every other build gets kwgtMetadata.
 */
package org.lansaza.lib.mcpcore

import org.lansaza.config.BuildEnv

/**
 * App-specific metadata.
 * Each app (KWGT, KLWP, KLCK) provides its own metadata.
 */
data class AppMetadata(
    val appName: String,
    val appDescription: String
) {
    companion object Presets {
        /**
         * JvmStatic lets Java read each preset as a static member of AppMetadata.
         */
        @JvmStatic
        val kwgtMetadata = AppMetadata(
            appName = "KWGT",
            appDescription = "KWGT creates Android home screen widgets. Widgets update on a schedule " +
                "(typically every 1-5 minutes), not in real-time. Animations are NOT supported. Focus on " +
                "clean layouts with dynamic data using formulas."
        )
        @JvmStatic
        val klwpMetadata = AppMetadata(
            appName = "KLWP",
            appDescription = "KLWP creates Android live wallpapers. Wallpapers render continuously and " +
                "support animations, parallax scrolling, and gyroscope reactions. You have the full screen " +
                "as your canvas."
        )
        /** The metadata of the app this build is: lock screen, wallpaper, else widgets. */
        @JvmStatic
        fun provide(): AppMetadata = when {
            BuildEnv.isLockScreen() -> klckMetadata
            // A watch build, or one that ignores the interactive flag, falls through to
            // kwgtMetadata.
            !BuildEnv.isWatch() && !BuildEnv.ignoresInteractiveFlag() -> klwpMetadata
            else -> kwgtMetadata
        }

        /**
         * The lock-screen preset, used by provide whenever BuildEnv.isLockScreen() is true.
         */
        @JvmStatic
        val klckMetadata = AppMetadata(
            appName = "KLCK",
            appDescription = "KLCK creates Android lock screens. Lock screens render continuously and " +
                "support animations. Design for the lock screen form factor with quick-glance information " +
                "like time, date, notifications."
        )
    }
}
