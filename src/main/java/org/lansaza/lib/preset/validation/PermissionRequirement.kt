/*
 * Holds a set of Android permission names as one serializable validation requirement. It reports
 * whether every permission is granted and merges with other requirements that share its id.
 * Display names and dialog messages come from the app's own string tables first (getTitle,
 * getRationale), then fall back to the system's PermissionInfo (getLabel, getDescription). For
 * health permissions, isSatisfied first consults the companion's mutable `check` hook, which is
 * shared by every instance.
 */
package org.lansaza.lib.preset.validation

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kotlinx.serialization.Serializable
import resources.R
import java.util.Locale

/**
 * Android permissions (runtime + normal) the preset needs.
 */
@Serializable
data class PermissionRequirement(
    val permissions: Set<String>,
    override val id: String,
    override val priority: ValidationPriority = ValidationPriority.HIGH,
    override val reasons: Set<RequirementReason> = emptySet(),
    override val dependsOn: Set<String> = emptySet(),
) : ValidationRequirement() {

    /**
     * Exposes the same permission set that is checked and displayed, with no filtering.
     */
    override val permissionNames: Set<String>
        get() = permissions

    /**
     * Keeps at most one reason per key. Adding a reason whose key is already present folds it into
     * that entry with RequirementReason.merge instead of growing the set. Adding a reason with a
     * new key simply appends it.
     */
    override fun withReason(reason: RequirementReason): ValidationRequirement {
        // Merge into an existing reason with the same key, otherwise add it
        val existing = reasons.find { it.key == reason.key }
        return if (existing != null) {
            // The old entry is subtracted before the merged one is added, so the set ends up with
            // a single entry for that key. Without the subtraction, the old reason and the merged
            // reason could both remain as separate elements.
            val updated = reasons - existing + existing.merge(reason)
            copy(reasons = updated)
        } else {
            copy(reasons = reasons + reason)
        }
    }

    /**
     * Maps a permission to the app's own explanation string. All three Bluetooth permissions share
     * one string, and fine and coarse location share another. Unlisted permissions such as CAMERA,
     * READ_CONTACTS and most health reads return null, so getMessage falls back to the system
     * description.
     */
    private fun getRationale(
        context: Context,
        permission: String,
    ): String? =
        when (permission) {
            READ_CALENDAR -> context.getString(R.string.permission_calendar_rationale)
            POST_NOTIFICATIONS -> context.getString(R.string.permission_notification_rationale)
            ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION -> context.getString(R.string.permission_location_rationale)
            BLUETOOTH_CONNECT -> context.getString(R.string.permission_bt_rationale)
            BLUETOOTH -> context.getString(R.string.permission_bt_rationale)
            BLUETOOTH_ADMIN -> context.getString(R.string.permission_bt_rationale)
            READ_EXTERNAL_STORAGE -> context.getString(R.string.permission_external_storage_rationale)
            READ_PHONE_STATE -> context.getString(R.string.permission_phone_state_rationale)
            CALL_PHONE -> context.getString(R.string.permission_call_rationale)
            HEALTH_READ_HEALTH_DATA_IN_BACKGROUND -> context.getString(R.string.permission_health_background_rationale)
            WRITE_EXTERNAL_STORAGE -> context.getString(R.string.permission_external_storage_rationale)
            RECORD_AUDIO -> context.getString(R.string.permission_record_audio_rationale)
            ACCESS_BACKGROUND_LOCATION -> context.getString(R.string.permission_location_background_rationale)
            else -> null
        }

    /**
     * Works like getRationale but for short titles. A null result makes the companion
     * getDisplayName try the system label next.
     */
    private fun getTitle(
        context: Context,
        permission: String,
    ): String? =
        when (permission) {
            READ_CALENDAR -> context.getString(R.string.permission_calendar)
            POST_NOTIFICATIONS -> context.getString(R.string.permission_notification)
            ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION -> context.getString(R.string.permission_location)
            BLUETOOTH_CONNECT -> context.getString(R.string.permission_bt)
            BLUETOOTH -> context.getString(R.string.permission_bt)
            BLUETOOTH_ADMIN -> context.getString(R.string.permission_bt)
            READ_EXTERNAL_STORAGE -> context.getString(R.string.permission_external_storage)
            READ_PHONE_STATE -> context.getString(R.string.permission_phone_state)
            CALL_PHONE -> context.getString(R.string.permission_call)
            HEALTH_READ_HEALTH_DATA_IN_BACKGROUND -> context.getString(R.string.permission_health_background)
            WRITE_EXTERNAL_STORAGE -> context.getString(R.string.permission_external_storage)
            RECORD_AUDIO -> context.getString(R.string.permission_record_audio)
            ACCESS_BACKGROUND_LOCATION -> context.getString(R.string.permission_location_background)
            else -> null
        }

    private fun getDescription(
        context: Context,
        permission: String,
    ): String? {
        // getPermissionInfo throws for names the package manager does not know. Any exception here
        // becomes null, so one unknown permission cannot break message building. loadDescription
        // may itself return null, which the safe call passes through.
        try {
            val pm = context.packageManager
            val info = pm.getPermissionInfo(permission, 0).loadDescription(pm)
            return info?.toString()
        } catch (e: Exception) {
            return null
        }
    }

    private fun getLabel(
        context: Context,
        permission: String,
    ): String? {
        // Same exception-to-null handling as getDescription, so an unknown permission falls
        // through to the name-derived fallback in the companion getDisplayName.
        try {
            val pm = context.packageManager
            return pm.getPermissionInfo(permission, 0).loadLabel(pm).toString()
        } catch (e: Exception) {
            return null
        }
    }

    companion object {
        const val GMAIL_READ_CONTENT_PROVIDER = "com.google.android.gm.permission.READ_CONTENT_PROVIDER"

        const val CAMERA = Manifest.permission.CAMERA
        const val RECORD_AUDIO = Manifest.permission.RECORD_AUDIO
        const val ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        const val ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        const val READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE
        const val WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
        const val READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE
        const val CALL_PHONE = Manifest.permission.CALL_PHONE
        const val READ_CONTACTS = Manifest.permission.READ_CONTACTS
        const val READ_CALENDAR = Manifest.permission.READ_CALENDAR
        const val ACCESS_BACKGROUND_LOCATION = Manifest.permission.ACCESS_BACKGROUND_LOCATION
        const val ACTIVITY_RECOGNITION = Manifest.permission.ACTIVITY_RECOGNITION
        const val BODY_SENSORS = Manifest.permission.BODY_SENSORS
        const val BLUETOOTH = Manifest.permission.BLUETOOTH
        const val BLUETOOTH_ADMIN = Manifest.permission.BLUETOOTH_ADMIN
        const val BLUETOOTH_CONNECT = Manifest.permission.BLUETOOTH_CONNECT
        const val POST_NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS

        // Health Connect permissions
        const val HEALTH_READ_ACTIVE_CALORIES_BURNED = "android.permission.health.READ_ACTIVE_CALORIES_BURNED"
        const val HEALTH_READ_DISTANCE = "android.permission.health.READ_DISTANCE"
        const val HEALTH_READ_STEPS = "android.permission.health.READ_STEPS"
        const val HEALTH_READ_TOTAL_CALORIES_BURNED = "android.permission.health.READ_TOTAL_CALORIES_BURNED"
        const val HEALTH_READ_EXERCISE = "android.permission.health.READ_EXERCISE"
        const val HEALTH_READ_SLEEP = "android.permission.health.READ_SLEEP"
        const val HEALTH_READ_FLOORS_CLIMBED = "android.permission.health.READ_FLOORS_CLIMBED"
        const val HEALTH_READ_ELEVATION_GAINED = "android.permission.health.READ_ELEVATION_GAINED"
        const val HEALTH_READ_HEALTH_DATA_IN_BACKGROUND = "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND"

        // Permission groups
        const val LOCATION_GROUP = "location_group"
        const val HEALTH_GROUP = "health_group"

        /**
         * Resolves a name in order: app title, then system label, then a name derived from the
         * permission string. For example, "android.permission.health.READ_STEPS" has no app title.
         * If the system has no label either, the text after the last dot becomes "read_steps",
         * which is returned as "Read_steps". A name with no dot yields -1 + 1 = 0, so the whole
         * string is used.
         */
        private fun getDisplayName(
            message: PermissionRequirement,
            context: Context,
            perm: String,
        ): CharSequence {
            val label = message.getTitle(context, perm) ?: message.getLabel(context, perm)
            if (label != null) {
                return label
            }
            // Fall back to the capitalized last segment of the permission name
            val name = perm.substring(perm.lastIndexOf(".") + 1).lowercase(Locale.ROOT)
            return name.replaceFirstChar { it.uppercase(Locale.ROOT) }
        }

        @JvmStatic
        var check: ((Context) -> Boolean)? = null
    }

    /**
     * Joins one display name per permission with ", ", and an empty set yields an empty string.
     * Fine and coarse location resolve to the same title, so a requirement holding both shows that
     * title twice.
     */
    override fun getDisplayName(context: Context): String =
        permissions.joinToString(", ") {
            getDisplayName(this, context, it)
        }

    /**
     * True when any permission carries the Health Connect prefix, e.g. HEALTH_READ_SLEEP.
     */
    val hasHealthPermission: Boolean
        get() = permissions.any { it.startsWith("android.permission.health.") }

    /**
     * Describes how the permission is used, suitable for dialogs
     */
    override fun getMessage(context: Context): String =
        permissions
            .mapNotNull { getRationale(context, it) ?: getDescription(context, it) }
            .joinToString("\n")

    /**
     * Checks if the permission requirement is met
     */
    override fun isSatisfied(context: Context): Boolean {
        // An injected check may grant health permissions
        if (hasHealthPermission) {
            // The hook is only asked when a health permission is present. A true answer satisfies
            // the whole requirement, including any non-health permissions in the same set. False,
            // or null when no hook is set, falls through to the per-permission grant checks below.
            when (PermissionRequirement.check?.invoke(context)) {
                true -> return true
                else -> {}
            }
        }

        // Every permission must be granted individually; an empty set counts as satisfied.
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Merging two PermissionRequirements is a simple op
     */
    override fun merge(other: ValidationRequirement): ValidationRequirement {
        // Only another PermissionRequirement with the same id is combined. The permission sets are
        // unioned, and priority is resolved by ValidationPriority.merge.
        if (other is PermissionRequirement && this.id == other.id) {
            // Merge all elements of an iterable based on the key field from RequirementReason
            val combinedReasons = (this.reasons + other.reasons).groupBy { it.key }
                .mapValues { it.value.reduce { a, b -> a.merge(b) } }
                .values
            return this.copy(
                permissions = this.permissions + other.permissions,
                priority = ValidationPriority.merge(this.priority, other.priority),
                reasons = combinedReasons.toSet(),
            )
        }
        // A different requirement type or id leaves this unchanged, so none of the other
        // requirement's permissions or reasons are carried over.
        return this
    }
}
