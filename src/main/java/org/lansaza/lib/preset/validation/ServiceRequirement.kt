package org.lansaza.lib.preset.validation

import android.Manifest
import android.app.AppOpsManager
import android.app.NotificationManager
import android.app.WallpaperManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import booster.BoosterChecker
import kotlinx.serialization.Serializable
import resources.R

/**
 * Requires a specific Android service setting, permission, or system configuration.
 *
 * This requirement type is used when the preset needs system-level services that aren't
 * traditional permissions, such as notification access, usage stats, or live wallpaper
 * configuration. Each service type has specific detection logic to check if it's granted.
 *
 * Service types include:
 * - [ServiceType.NOTIFICATION_ACCESS]: Notification listener/policy access
 * - [ServiceType.USAGE_STATS]: App usage statistics access
 * - [ServiceType.DRAW_OVERLAYS]: System overlay drawing permission
 * - [ServiceType.LIVE_WALLPAPER]: This app set as live wallpaper
 * - [ServiceType.KBOOSTER_PLUGIN]: Required plugin available
 * - [ServiceType.POST_NOTIFICATIONS]: Notification posting permission
 *
 * Each [ServiceType] provides:
 * - [ServiceType.titleRes]: Human-readable title
 * - [ServiceType.descriptionRes]: Description of why it's needed
 * - [ServiceType.priority]: Default priority for this service
 * - [ServiceType.isSatisfied]: Logic to check if service is available
 */
@Serializable
data class ServiceRequirement(
    /** The type of service being required */
    val serviceType: ServiceType,
    /** Priority level for this requirement */
    override val priority: ValidationPriority = ValidationPriority.HIGH,
    /** Set of reasons why this service is required */
    override val reasons: Set<RequirementReason> = emptySet(),
    /** Set of requirement IDs that must be satisfied before this one */
    override val dependsOn: Set<String> = emptySet(),
) : ValidationRequirement() {
    /** Stable identifier for this requirement, defaults to "service_" plus the lowercase service name */
    override val id: String = "service_${serviceType.name.lowercase()}"

    override fun getMessage(context: Context): String = context.getString(serviceType.descriptionRes)

    override fun getDisplayName(context: Context): String = context.getString(serviceType.titleRes)

    override fun isSatisfied(context: Context): Boolean = serviceType.isSatisfied(context)

    override fun withReason(reason: RequirementReason): ValidationRequirement {
        // Reasons are kept at most one per key. A reason whose key already exists is merged into
        // that entry rather than added beside it.
        val existing = reasons.find { it.key == reason.key }
        val newReasons =
            if (existing != null) {
                val merged = existing.merge(reason)
                (reasons - existing) + merged
            } else {
                reasons + reason
            }
        return copy(reasons = newReasons)
    }

    override fun merge(other: ValidationRequirement): ValidationRequirement {
        // Merging only combines requirements for the same service. For any other requirement, this
        // one is returned unchanged and the other's reasons and priority are dropped.
        if (other !is ServiceRequirement || other.id != id) return this

        // Merge reasons by key
        val mergedReasons =
            (reasons + other.reasons)
                .groupBy { it.key }
                .map { (_, reasonsWithSameKey) -> reasonsWithSameKey.reduce { acc, r -> acc.merge(r) } }
                .toSet()

        // The id and service stay the same, while priorities combine and reasons are merged per
        // key as in withReason.
        return copy(
            priority = ValidationPriority.merge(priority, other.priority),
            reasons = mergedReasons
        )
    }

    /**
     * Types of services that can be required.
     *
     * Each service type encapsulates the logic for detecting whether that service
     * is available and configured correctly.
     */
    enum class ServiceType(
        @StringRes val titleRes: Int,
        @StringRes val descriptionRes: Int,
        val priority: ValidationPriority = ValidationPriority.HIGH,
    ) {
        NOTIFICATION_ACCESS(
            titleRes = R.string.dialog_notification_title,
            descriptionRes = R.string.dialog_notification_desc,
        ) {
            override fun isSatisfied(context: Context): Boolean {
                val notificationManager =
                    context.getSystemService(
                        Context.NOTIFICATION_SERVICE
                    ) as NotificationManager
                // Notification policy access alone is enough, so the listener setting is only read
                // when it is missing.
                if (notificationManager.isNotificationPolicyAccessGranted) {
                    return true
                }
                // Without policy access, the app still counts as satisfied if it is an enabled
                // notification listener. The setting lists those listeners as one string, and it
                // is null when none are enabled, which yields false.
                val flat =
                    Settings.Secure.getString(
                        context.contentResolver,
                        "enabled_notification_listeners"
                    )
                // This is a substring test on the package name, not an exact match on a listener
                // component.
                return flat?.contains(context.packageName) == true
            }
        },
        KBOOSTER_PLUGIN(
            titleRes = R.string.permission_unread_state,
            descriptionRes = R.string.required_plugin_desc,
            priority = ValidationPriority.LOW,
        ) {
            override fun isSatisfied(context: Context): Boolean = BoosterChecker.isInstalled(context)
        },
        LIVE_WALLPAPER(
            titleRes = R.string.settings_wallpaper_picker,
            descriptionRes = R.string.dialog_wallpaper_not_set,
        ) {
            override fun isSatisfied(context: Context): Boolean {
                val wm = WallpaperManager.getInstance(context)
                // A static wallpaper or no live wallpaper gives null info, which counts as not
                // satisfied.
                val info = wm.wallpaperInfo ?: return false
                return context.packageName == info.packageName
            }
        },
        USAGE_STATS(
            titleRes = R.string.permission_usagestats,
            descriptionRes = R.string.permission_usagestats_desc,
        ) {
            override fun isSatisfied(context: Context): Boolean {
                // If AppOpsManager is unavailable, the service counts as not granted.
                val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
                val mode =
                    appOps.checkOpNoThrow(
                        "android:get_usage_stats",
                        android.os.Process.myUid(),
                        context.packageName
                    )
                // An app-op mode of MODE_DEFAULT leaves the decision to the PACKAGE_USAGE_STATS
                // permission grant. Any other mode is final, and only MODE_ALLOWED counts as
                // granted.
                return if (mode == AppOpsManager.MODE_DEFAULT) {
                    context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) ==
                        PackageManager.PERMISSION_GRANTED
                } else {
                    mode == AppOpsManager.MODE_ALLOWED
                }
            }
        },
        DRAW_OVERLAYS(
            titleRes = R.string.settings_draw_overlay,
            descriptionRes = R.string.settings_draw_overlay_desc,
        ) {
            override fun isSatisfied(context: Context): Boolean = android.provider.Settings.canDrawOverlays(context)
        },
        POST_NOTIFICATIONS(
            titleRes = R.string.permission_notification,
            descriptionRes = R.string.permission_notification_rationale,
            priority = ValidationPriority.MEDIUM,
        ) {
            // Before API 33 (TIRAMISU), posting notifications needs no runtime grant, so it always
            // counts as satisfied.
            override fun isSatisfied(context: Context): Boolean =
                if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.TIRAMISU
                ) {
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                } else {
                    true
                }
        },
        ;

        /**
         * Check if this service is currently satisfied/available on the device.
         *
         * @param context Android context for accessing system services
         * @return true if the service is available and configured correctly
         */
        abstract fun isSatisfied(context: Context): Boolean
    }
}
