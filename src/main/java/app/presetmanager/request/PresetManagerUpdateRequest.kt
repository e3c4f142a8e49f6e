/*
 * Asks for content to be refreshed, with optional content flags, time and render flags. Unlike IO
 * requests, it names no space and its state is null.
 */
package app.presetmanager.request

import app.presetmanager.state.PresetManagerState
import java.time.ZonedDateTime
import java.util.EnumSet
import org.lansaza.lib.KContext
import org.lansaza.lib.ContentFlags

internal data class PresetManagerUpdateRequest(
    val updateFlags: ContentFlags = ContentFlags.NONE,
    val zonedDateTime: ZonedDateTime? = null,
    val renderFlags: EnumSet<KContext.RenderFlag>? = null
) : PresetManagerRequest {
    override val state: PresetManagerState? = null
}
