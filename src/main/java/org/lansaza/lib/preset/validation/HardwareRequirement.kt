/*
 * Serializable validation requirement that passes when the device's API level reaches a positive
 * minimum, or otherwise when the supplied check lambda returns true. The lambda is transient, so a
 * deserialized instance falls back to the default check, which returns false. Reasons are kept one
 * per id: adding or merging folds same-id reasons together with their own merge.
 */
package org.lansaza.lib.preset.validation

import android.content.Context
import android.os.Build
import androidx.annotation.StringRes
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class HardwareRequirement(
    override val id: String,
    override val priority: ValidationPriority = ValidationPriority.LOW,
    override val reasons: Set<RequirementReason> = emptySet(),
    override val dependsOn: Set<String> = emptySet(),
    @param:StringRes
    val titleRes: Int,
    @param:StringRes
    val descriptionRes: Int,
    val minApiLevel: Int = 0,
    @Transient
    val check: () -> Boolean = { false }
): ValidationRequirement()
{
    override fun getDisplayName(context: Context): String = context.getString(titleRes)
    override fun getMessage(context: Context): String = context.getString(descriptionRes)
    val isCheckSupported: Boolean
        get() = true

    override fun isSatisfied(context: Context): Boolean = checkSupport()

    /** Whether this device meets the requirement. */
    val isSupported: Boolean
        get() = checkSupport()

    // A positive minimum API level takes precedence over the custom check.
    private fun checkSupport(): Boolean {
        // For example, with minApiLevel 26 on an SDK 24 device the result is false and check is
        // never called; with 0 or below, only check decides.
        if (minApiLevel > 0) {
            return Build.VERSION.SDK_INT >= minApiLevel
        }
        return check()
    }

    override fun withReason(reason: RequirementReason): ValidationRequirement {
        val existingReason = reasons.find { it.isSameId(reason) }
        val newReasons = if (existingReason != null) {
            // The old entry is removed before its merged form is added, so the set keeps one
            // reason for that id.
            reasons - existingReason + existingReason.merge(reason)
        } else {
            reasons.plus(reason)
        }
        return this.copy(reasons = newReasons)
    }

    override fun merge(other: ValidationRequirement): ValidationRequirement {
        // Merging with another type or id leaves this requirement unchanged.
        if (other !is HardwareRequirement || other.id != this.id) {
            return this
        }
        val combinedReasons: MutableSet<RequirementReason> = mutableSetOf()
        val allReasons = reasons + other.reasons
        // For example, reasons {a1} and {a2, b} combine into {a1 merged with a2, b}.
        allReasons.groupBy { it.id }.forEach { (_, reasonItems) ->
            val combinedReason = reasonItems.reduce { acc, item -> acc.merge(item) }
            combinedReasons.add(combinedReason)
        }
        return this.copy(
            priority = ValidationPriority.merge(this.priority, other.priority),
            reasons = combinedReasons,
        )
    }
}
