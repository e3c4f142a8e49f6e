/*
 * Request carrying content flags, which default to none, plus an optional time and optional render
 * flags.
 */
package presetmanager.io

import org.lansaza.lib.ContentFlags
import org.lansaza.lib.KContext
import presetmanager.state.PresetManagerState
import java.time.ZonedDateTime
import java.util.EnumSet

data class PresetManagerUpdateRequest(
    val updateFlags: ContentFlags = ContentFlags.FLAG_UPDATE_NONE,
    val zonedDateTime: ZonedDateTime? = null,
    val renderFlags: EnumSet<KContext.RenderFlag>? = null
) : PresetRequest {
    /**
     * Unlike the I/O requests, this one is not a BaseRequest, has no space and reports no state.
     */
    override val state: PresetManagerState? = null
}
