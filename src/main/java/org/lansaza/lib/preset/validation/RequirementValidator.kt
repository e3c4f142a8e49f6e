/*
 * Accumulates requirements by swapping in a new set on each addition, while clear starts over with
 * an empty set.
 */
package org.lansaza.lib.preset.validation

class RequirementValidator(
    initial: ValidationRequirementSet = ValidationRequirementSet(),
) : PresetRequirements {

    /**
     * Readable by anyone, but replaced only by addRequirement and clear.
     */
    var requirements: ValidationRequirementSet = initial
        private set

    override fun addRequirement(requirement: ValidationRequirement) {
        requirements = requirements.withRequirement(requirement)
    }
    fun clear() {
        requirements = ValidationRequirementSet()
    }
}
