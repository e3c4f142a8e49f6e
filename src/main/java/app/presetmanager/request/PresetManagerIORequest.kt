/*
 * Base for preset requests aimed at one PresetSpace, such as load and save.
 */
package app.presetmanager.request

import org.lansaza.config.PresetSpace

internal sealed class PresetManagerIORequest(
    open val spaceId: PresetSpace,
) : PresetManagerRequest
