package org.lansaza.lib.preset.validation

/**
 * Collects the requirements (permissions, services, hardware) a preset needs to work.
 */
interface PresetRequirements {
    fun addRequirement(requirement: ValidationRequirement)
}
