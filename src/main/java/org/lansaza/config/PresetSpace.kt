package org.lansaza.config

import android.content.Intent
import android.net.Uri
import org.lansaza.config.variants.PresetVariant

/**
 * Manages the logical space for preset storage
 */
data class PresetSpace(
    val presetVariant: PresetVariant,
    val index: Int
) {

    /**
     * Get the prefix of this space
     */
    val prefix by lazy {
        presetVariant.prefix(index)
    }

    /**
     * Get the folder name to use for preset storage
     */
    val folderName by lazy {
        "${presetVariant.key()}_${index.toString().padStart(6, '0')}"
    }

    /**
     * Returns the space as string representation
     */
    override fun toString(): String {
        // The string form is the URI, so fromUri(toString()) rebuilds an equal space.
        return toUri().toString()
    }

    /**
     * Returns the space as uri
     */
    fun toUri() : Uri {
        return Uri.Builder().scheme(SCHEME)
            .authority(presetVariant.key())
            .path(index.toString())
            .build()
    }

    /**
     * Builder functions for the class
     */
    companion object  {

        private const val SCHEME = "kspace"

        /**
         * Returns a preset space from a folder name
         */
        @JvmStatic
        fun fromFolderName(folderName: String): PresetSpace? {
            // Without an underscore, splitting gives a single part and splitted[1] would throw, so
            // such names return null early.
            if (folderName.contains("_")) {
                val splitted = folderName.split('_')
                val variant = PresetVariant.fromKeyOrNull(splitted[0])
                // toIntOrNull accepts the zero padding written by folderName, so "000042" gives
                // index 42. Parts after the second are ignored.
                val index = splitted[1].toIntOrNull()
                if (variant == null || index == null) {
                    return null
                }
                return PresetSpace(
                    presetVariant = variant,
                    index = index
                )
            }
            return null
        }

        /**
         * Converts an intent to a preset space
         */
        @JvmStatic
        fun fromIntent(intent: Intent): PresetSpace? {
            val deepLink = intent.getStringExtra("kustom.extra.SPACE_ID")
            if (deepLink != null) {
                // The space extra takes precedence over widget and notification ids. A malformed
                // value throws rather than returning null.
                return fromUri(deepLink)
            }

            // -1 marks an absent extra, so an id of -1 cannot be carried. A widget id is checked
            // before a notification id.
            val widgetId = intent.getIntExtra("org.lansaza.extra.widgetId", -1)
            if (widgetId != -1) {
                return PresetSpace(
                    presetVariant = PresetVariant.widget(),
                    index = widgetId
                )
            }

            val notificationId = intent.getIntExtra("org.lansaza.extra.notificationId", -1)
            if (notificationId != -1) {
                return PresetSpace(
                    presetVariant = PresetVariant.notification(),
                    index = notificationId
                )
            }
            return null
        }

        /**
         * Converts an uri to preset space.
         *
         * It will throw an [IllegalArgumentException] in case of invalid uri
         */
        @JvmStatic
        fun fromUri(uriString: String) : PresetSpace {
            val uri = Uri.parse(uriString)
            require(uri.scheme == SCHEME) {
                "Invalid scheme for uri $uri"
            }
            val variant = PresetVariant.fromKey(uri.authority!!)
            val index = uri.lastPathSegment!!.toInt()
            return PresetSpace(variant, index)
        }

        /**
         * Returns a string representation of the uri
         */
        @JvmStatic
        fun toUriString(presetVariant: PresetVariant, id: Int) : String {
            return PresetSpace(presetVariant, id).toUri().toString()
        }
    }
}
