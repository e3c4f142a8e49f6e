package app.presetmanager.request

import org.lansaza.config.KSpaceId

/**
 * Requests bound to one KSpaceId. Subclasses override spaceId and pass it up.
 */
internal sealed class PresetManagerIORequest(
    open val spaceId: KSpaceId,
) : PresetManagerRequest
