package org.lansaza.config

import android.content.Context
import android.net.Uri
import java.util.Locale

/** Helpers for OnScreenSpace content URLs. */
object OnScreenSpaceUris {

    /**
     * Locale.US keeps the %d numbers in ASCII digits whatever the device locale is. The trailing
     * timestamp makes calls made in different milliseconds produce different strings.
     */
    fun buildContentUri(context: Context, onScreenSpaceId: PresetSpace, command: String): String {
        return String.format(
            Locale.US,
            "content://%s.content/%s/%d/%s/%d",
            context.getPackageName(),
            onScreenSpaceId.presetVariant.key(),
            onScreenSpaceId.index,
            command,
            System.currentTimeMillis()
        )
    }

    @JvmStatic
    fun buildPngUri(context: Context, onScreenSpaceId: PresetSpace): Uri {
        return Uri.parse(buildContentUri(context, onScreenSpaceId, "png"))
    }
}
