package org.lansaza.config.variants

import android.content.Context
import android.content.res.Configuration
import resources.R

/**
 * Fields in order: featured config name, folder name, file extension, content provider filter and
 * store search string.
 */
data class PresetVariant private constructor(
    val featuredConfigName: String,
    val folderName: String,
    val fileExtension: String,
    val contentProviderFilter: String,
    val storeSearchString: String
) {

    /** The key naming this variant in space uris and folder names: its file extension. */
    fun key(): String = fileExtension

    /** The name of the config file of space [index], e.g. kwgt_000007.json. */
    fun prefix(index: Int): String = formatKey(index, keySuffix())

    /** The suffix of a space's config file name. */
    fun keySuffix(): String = "json"

    /** A name of space [index] ending in [suffix], e.g. kwgt_000007.active.json. */
    fun formatKey(index: Int, suffix: String): String = "${key()}_${index.toString().padStart(6, '0')}.$suffix"

    /** The main json entry of an archive of this variant: komponent.json or preset.json. */
    /** Width in dp of one loader card for this variant. */
    fun getCardWidth(): Float = if (this == notificationsVariant) 360f else 180f

    /** Columns a space card of this variant takes in the spaces grid: 1 where a build lists many. */
    fun gridSpan(): Int = if (this == widgetsVariant || this == watchfacesVariant) 1 else 2

    /** Loader card layout: horizontal bias of the preview, its minimum height (null: the card default). */
    val layoutBias: Float
        get() = 0.5f
    val previewMinHeight: Int?
        get() = null

    /** Full-screen presets (wallpapers, lockscreens): buttons sit on the preview, dimmed on dark themes. */
    val previewStyle: Int
        get() = if (this == wallpapersVariant || this == lockscreensVariant) 1 else 0
    val isTinted: Boolean
        get() = previewStyle == 1

    /** Preview aspect ratio of a space card (ConstraintLayout ratio). */
    val aspectRatio: String
        get() = if (previewStyle == 1) "9:16" else "1:1"

    /** Loader previews are never blurred nor switched off by a variant. */
    val hasBlur: Boolean
        get() = false
    val isImageDisabled: Boolean
        get() = false

    /** Notifications draw on a plain card background rather than the wallpaper preview. */
    val hasCustomBackground: Boolean
        get() = hidesPreviewBackground()

    /** Notifications are not drawn over the wallpaper, so their list has no preview background. */
    fun hidesPreviewBackground(): Boolean = this == notificationsVariant

    fun getEntryName(): String = if (this == komponentsVariant) "komponent.json" else "preset.json"

    /** The archive entry of the editor's preview: landscape for presets (the loader reads it by orientation). */
    fun editorPreviewEntryName(): String = if (this == komponentsVariant) "komponent_thumb.jpg" else "preset_thumb_landscape.jpg"

    /** The archive entry of the layer preview: the portrait render. */
    fun layerPreviewEntryName(): String = "preset_thumb_portrait.jpg"

    /** The thumbnail entry of a preset archive shown in the loader: by orientation, one for komponents. */
    fun getDisplayExtra(context: Context): String = when {
        this == komponentsVariant -> "komponent_thumb.jpg"
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> "preset_thumb_landscape.jpg"
        else -> "preset_thumb_portrait.jpg"
    }

    /** The plural name of this variant's presets, as the loader's counts show it. */
    val labelRes: Int
        get() = when (this) {
            widgetsVariant -> R.string.variant_widgets
            wallpapersVariant -> R.string.variant_wallpapers
            lockscreensVariant -> R.string.variant_lockscreens
            komponentsVariant -> R.string.variant_komponents
            watchfacesVariant -> R.string.variant_watchfaces
            else -> R.string.variant_notifications
        }

    /**
     * Each kind has exactly one shared instance, and the private constructor prevents any others.
     */
    companion object {

        private val widgetsVariant = PresetVariant(
            "featured_kwgt",
            "widgets",
            "kwgt",
            "org.lansaza.provider.WIDGETS",
            "KWGT"
        )

        private val wallpapersVariant = PresetVariant(
            "featured_klwp",
            "wallpapers",
            "klwp",
            "org.lansaza.provider.WALLPAPERS",
            "KLWP"
        )

        private val lockscreensVariant = PresetVariant(
            "featured_klck",
            "lockscreens",
            "klck",
            "org.lansaza.provider.LOCKSCREENS",
            "KLCK"
        )

        /**
         * Komponents and notifications have no AppVariant; export in ModuleSettingsFragment uses
         * the komponents variant.
         */
        private val komponentsVariant = PresetVariant(
            "featured_komp",
            "komponents",
            "komp",
            "org.lansaza.provider.KOMPONENTS",
            "Kustom Komponent"
        )

        private val watchfacesVariant = PresetVariant(
            "featured_kwch",
            "watchfaces",
            "kwch",
            "org.lansaza.provider.WATCHFACES",
            "KWCH"
        )

        private val notificationsVariant = PresetVariant(
            "featured_kntf",
            "notifications",
            "kntf",
            "org.lansaza.provider.NOTIFICATIONS",
            "Kustom Notification"
        )

        /** The variant whose [key] is [key], or null. */
        @JvmStatic
        fun fromKeyOrNull(key: String): PresetVariant? = listOf(
            widgetsVariant, wallpapersVariant, lockscreensVariant, komponentsVariant, notificationsVariant, watchfacesVariant
        ).firstOrNull { it.key() == key }

        /** The variant named by a key or by a file name's extension ("x.komp", "x.komp.zip"), or null. */
        @JvmStatic
        fun fromName(name: String): PresetVariant? = fromKeyOrNull(name.removeSuffix(".zip").substringAfterLast('.'))

        /**
         * The variant of the last archive named in [path] (".../x.klwp/komponents/y.komp.zip"
         * gives komp). Throws IllegalArgumentException when no section names one.
         */
        @JvmStatic
        fun fromPath(path: String): PresetVariant = path.split('/').asReversed()
            .filter { it.contains('.') }
            .firstNotNullOfOrNull { fromName(it) }
            ?: throw IllegalArgumentException("No preset variant in: $path")

        /** Presets nest komponents, each in an archive of its own. */
        @JvmStatic
        fun getNestedPresetVariant(): PresetVariant = komponentsVariant

        /** Throws IllegalArgumentException for an unknown key. */
        @JvmStatic
        fun fromKey(key: String): PresetVariant =
            fromKeyOrNull(key) ?: throw IllegalArgumentException("Unknown preset variant: $key")

        @JvmStatic
        fun widget(): PresetVariant = widgetsVariant

        @JvmStatic
        fun notification(): PresetVariant = notificationsVariant

        /** Watch faces: the spaces a watch build lists in the loader. */
        @JvmStatic
        fun watchface(): PresetVariant = watchfacesVariant

        @JvmStatic
        fun getWidgets(): PresetVariant {
            return widgetsVariant
        }

        @JvmStatic
        fun getWallpapers(): PresetVariant {
            return wallpapersVariant
        }

        @JvmStatic
        fun getLockscreens(): PresetVariant {
            return lockscreensVariant
        }

        @JvmStatic
        fun getKomponents(): PresetVariant {
            return komponentsVariant
        }

        @JvmStatic
        fun getNotifications(): PresetVariant {
            return notificationsVariant
        }
    }

}
