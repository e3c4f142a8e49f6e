package org.lansaza.lib.preset.validation

/**
 * Collects the requirements (permissions, services, hardware) a preset needs to work.
 */
interface PresetRequirements {
    fun addRequirement(requirement: ValidationRequirement)

    /** Adds every requirement of the set, each merged as addRequirement merges it. */
    fun addRequirements(requirements: ValidationRequirementSet) {
        requirements.requirements.forEach { addRequirement(it) }
    }
}
