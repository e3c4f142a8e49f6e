/*
 * Sealed base giving every I/O request the preset space it targets.
 */
package presetmanager.io

import org.lansaza.config.PresetSpace

sealed class BaseRequest(
    open val spaceId: PresetSpace
) : PresetRequest
