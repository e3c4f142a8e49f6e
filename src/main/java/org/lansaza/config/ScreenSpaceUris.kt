package org.lansaza.config

import android.content.Context
import android.net.Uri
import java.util.Locale
import kotlin.jvm.JvmStatic

object ScreenSpaceUris {

    @JvmStatic
    fun getUri(context: Context, onScreenSpaceId: PresetSpace): Uri {
        return Uri.parse(buildUriString(context, onScreenSpaceId, "png"))
    }

    fun buildUriString(context: Context, onScreenSpaceId: PresetSpace, command: String): String {
        // Locale.US keeps the %d numbers in ASCII digits whatever the device locale is.
        return String.format(Locale.US, "content://%s.content/%s/%d/%s/%d",
                context.packageName,
                onScreenSpaceId.presetVariant.key(),
                onScreenSpaceId.index,
                command,
                System.currentTimeMillis())
    }
}
