/*
 * Lets an enum look up its display text from string resources by name, falling back to the
 * constant's own name.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.content.res.Resources
import org.lansaza.lib.KLog
import java.util.Locale

interface EnumLocalizer {

    fun localize(context: Context): String {
        // Implementers must be enums; the cast throws ClassCastException otherwise.
        val value = this as Enum<*>
        val resources = context.resources
        // e.g. constant CENTER of enum TextAlign gives option_textalign_center.
        val resourceName = "option_${value.javaClass.simpleName.toLowerCase(Locale.ROOT)}_${value.name.toLowerCase(Locale.ROOT)}"
        val resourceId = resources.getIdentifier(resourceName, "string", context.packageName)

        // getIdentifier returns 0 when no such string exists, which goes straight to the fallback.
        if (resourceId != 0) {
            try {
                return resources.getString(resourceId)
            } catch (e: Resources.NotFoundException) {
                KLog.error(logTag, "Resource not found", e)
            }

        }

        KLog.warning(logTag, "Untranslated String: $resourceName")
        return value.name
    }

    companion object {
        private val logTag = KLog.makeLogTag(EnumLocalizer::class.java)
    }
}
