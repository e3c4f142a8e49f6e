package org.lansaza.config

import android.content.Intent
import android.net.Uri
import org.lansaza.config.variants.PresetVariant

/**
 * Uniquely identifies a composition space
 */
data class KSpaceId(
    val presetVariant: PresetVariant,
    val spaceNumber: Int,
) {
    /**
     * Returns the folder name used for to store this space into disk
     */
    val folderName: String by lazy {
        "${presetVariant.authority}_${spaceNumber.toString().padStart(6, '0')}"
    }

    /**
     * Returns the label used to show this space into the UI
     */
    val label: String by lazy { presetVariant.labelFor(spaceNumber) }

    /**
     * Converts to an uri
     */
    fun toUri(): Uri {
        return Uri.Builder()
            .scheme(SCHEME)
            .authority(presetVariant.authority)
            .path(spaceNumber.toString())
            .build()
    }

    /**
     * Converts to string version
     */
    override fun toString(): String {
        return toUri().toString()
    }

    companion object {

        private const val SCHEME = "kspace"

        /**
         * Build the unique uri string for the given [PresetVariant] and [spaceNumber]
         */
        @JvmStatic
        fun toUriString(presetVariant: PresetVariant, spaceNumber: Int): String {
            return KSpaceId(presetVariant, spaceNumber).toUri().toString()
        }

        /**
         * Parses the KSpace uri
         */
        @JvmStatic
        fun fromUri(uriString: String): KSpaceId {
            val uri = Uri.parse(uriString)
            if (uri.scheme != SCHEME) {
                throw IllegalArgumentException("Invalid scheme for uri $uri")
            }
            return KSpaceId(
                presetVariant = PresetVariant.fromAuthority(uri.authority!!),
                spaceNumber = uri.lastPathSegment!!.toInt(),
            )
        }

        /**
         * Parses the KSpace folder name
         */
        @JvmStatic
        fun fromFolderName(folderName: String): KSpaceId? {
            return if (folderName.contains("_")) {
                val folderParts = folderName.split('_')
                val variant = PresetVariant.fromName(folderParts[0])
                val spaceId = folderParts[1].toIntOrNull()
                if (variant != null && spaceId != null) {
                    return KSpaceId(variant, spaceId)
                }
                null
            } else {
                null
            }
        }

        /**
         * Parses the KSpace from intent
         */
        @JvmStatic
        fun fromIntent(intent: Intent): KSpaceId? {
            val spaceIdString = intent.getStringExtra("kustom.extra.SPACE_ID")
            if (spaceIdString != null) {
                return fromUri(spaceIdString)
            }
            val widgetId = intent.getIntExtra("org.lansaza.extra.widgetId", -1)
            if (widgetId != -1) {
                return KSpaceId(PresetVariant.widget(), widgetId)
            }
            val notificationId =
                intent.getIntExtra("org.lansaza.extra.notificationId", -1)
            if (notificationId != -1) {
                return KSpaceId(PresetVariant.notification(), notificationId)
            }
            return null
        }
    }
}
