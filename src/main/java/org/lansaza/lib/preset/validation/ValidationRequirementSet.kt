/*
 * Holds validation requirements (permissions, system services, hardware checks) in an immutable
 * map keyed by each requirement's id, and answers queries over them, such as filtering by type or
 * priority, grouping by reason and dropping those already satisfied on a device. Every builder
 * method returns a new set through the data-class copy, so an instance is never changed after it
 * is built, and callers must keep the returned value. Adding always goes through withRequirement,
 * which merges a newcomer into any entry with the same id. The fixed ids "location_group" and
 * "health_group" make related builder and factory calls collapse into one entry. The companion
 * object maps metric names to preset sets, and a set can be written out as JSON with
 * kotlinx.serialization or passed through Java serialization.
 */
package org.lansaza.lib.preset.validation

import android.Manifest
import android.content.Context
import android.os.Build
import gc.R
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Unified container for all requirement types.
 *
 * Provides a unified API for managing requirements, with fluent builder pattern
 * methods and query methods for filtering and grouping.
 */
@Serializable
data class ValidationRequirementSet
    @JvmOverloads
    constructor(
        private val requirementMap: Map<String, ValidationRequirement> = emptyMap(),
    ) : java.io.Serializable {
        // ==================== Query Methods ====================

        /**
         * Get all requirements.
         */
        val requirements: Set<ValidationRequirement>
            get() = requirementMap.values.toSet()

        /**
         * Get permission requirements only.
         */
        val permissionRequirements: Set<PermissionRequirement>
            get() =
                requirements
                    .filterIsInstance<PermissionRequirement>()
                    .toSet()

        /**
         * Get service requirements only.
         */
        val serviceRequirements: Set<ServiceRequirement>
            get() =
                requirements
                    .filterIsInstance<ServiceRequirement>()
                    .toSet()

        /**
         * Get critical priority requirements.
         */
        val criticalRequirements: Set<ValidationRequirement>
            get() = filterByPriority(ValidationPriority.CRITICAL)

        /**
         * Get high priority requirements.
         */
        val highRequirements: Set<ValidationRequirement>
            get() = filterByPriority(ValidationPriority.HIGH)

        /**
         * Get requirements filtered by priority.
         */
        fun filterByPriority(priority: ValidationPriority): Set<ValidationRequirement> =
            requirements
                .filter { it.priority == priority }
                .toSet()

        /**
         * Group requirements by reason.
         */
        fun groupByReason(): Map<RequirementReason, Set<ValidationRequirement>> {
            // The working map stays mutable while its sets are filled, and it is returned under
            // the read-only type without copying.
            val result = mutableMapOf<RequirementReason, MutableSet<ValidationRequirement>>()
            // A requirement is added once for each of its reasons, so it can appear under several
            // keys, and one with an empty reasons set appears under none. For example, A with
            // reasons {r1, r2} and B with {r1} give {r1: {A, B}, r2: {A}}. A reason that no
            // requirement carries never becomes a key.
            requirements.forEach { req ->
                req.reasons.forEach { reason ->
                    result.getOrPut(reason) { mutableSetOf() }.add(req)
                }
            }
            // If the set is empty, or no requirement has any reason, the result is an empty map.
            return result
        }

        /**
         * Filter requirements by predicate.
         */
        fun filter(predicate: (ValidationRequirement) -> Boolean): ValidationRequirementSet =
            copy(
                requirementMap.filterValues(predicate),
            )

        /**
         * Check if any requirement is of the specific type.
         */
        inline fun <reified T : ValidationRequirement> hasAny(): Boolean = requirements.any { it is T }

        /**
         * Get all requirements of a specific type.
         */
        inline fun <reified T : ValidationRequirement> getAllAs(): Set<T> =
            requirements
                .filterIsInstance<T>()
                .toSet()

        /**
         * Check if there are any critical requirements.
         */
        fun hasCritical(): Boolean = requirements.any { it.priority == ValidationPriority.CRITICAL }

        /**
         * Get all unique reasons across all requirements.
         */
        fun getReasons(): Set<RequirementReason> = requirements.flatMap { it.reasons }.toSet()

        /**
         * Check if the requirement set is not empty.
         */
        val isNotEmpty: Boolean
            get() = requirements.isNotEmpty()

        /**
         * Generate display string for the requirement set.
         */
        fun toDisplayString(context: Context): String = requirements.joinToString(", ") { it.getDisplayName(context) }

        // ==================== Builder Methods ====================

        /**
         * Add a requirement to the set.
         * If a requirement with the same ID already exists, merge them.
         */
        fun withRequirement(requirement: ValidationRequirement): ValidationRequirementSet {
            // The lookup by id is the only duplicate check. Two requirements with different ids
            // are both kept even if they ask for the same permission.
            val existing = requirementMap[requirement.id]
            // merge is called only when an entry already exists: it is called on the existing
            // requirement with the new one as argument, and its result is stored as is. With no
            // existing entry, the new requirement goes in unchanged.
            val mergedOrNew = existing?.merge(requirement) ?: requirement
            // Adding a pair to the map returns a new map in which this id points to the merged
            // value, so the receiver set keeps its old entry. Example:
            // withFineLocation(r1).withCoarseLocation(r2) finds "location_group" on the second
            // call. The set then still has one location entry, holding whatever merge produced
            // from the fine and coarse requirements.
            return copy(requirementMap + (requirement.id to mergedOrNew))
        }

        /**
         * Add multiple requirements at once.
         */
        fun withAll(newRequirements: Collection<ValidationRequirement>): ValidationRequirementSet =
            newRequirements.fold(this) { set, req -> set.withRequirement(req) }

        /**
         * Remove a specific requirement by ID.
         */
        fun without(requirement: ValidationRequirement): ValidationRequirementSet =
            copy(requirementMap - requirement.id)

        fun withReasonIgnored(reason: RequirementReason): ValidationRequirementSet = this

        /**
         * Combine with another requirement set.
         */
        operator fun plus(other: ValidationRequirementSet): ValidationRequirementSet = withAll(other.requirements)

        /**
         * Remove requirements from another set.
         */
        operator fun minus(other: ValidationRequirementSet?): ValidationRequirementSet {
            // A null argument returns this same instance rather than a copy, so callers can
            // subtract an optional set without a null check.
            if (other == null) return this
            // Removal is by id alone: any entry whose key appears in the other set is dropped,
            // whatever its permissions, priority or reasons. Example: subtracting a set that holds
            // only a "health_group" entry built for sleep also removes a "health_group" entry
            // built for steps.
            return copy(requirementMap - other.requirementMap.keys)
        }

        /**
         * Remove all satisfied requirements given a context.
         */
        fun withoutSatisfied(context: Context): ValidationRequirementSet =
            requirements
                .filterNot { it.isSatisfied(context) }
                .let { ofRequirements(it) }

        /**
         * Add reason to all requirements.
         */
        fun withReason(reason: RequirementReason): ValidationRequirementSet =
            copy(
                requirementMap.mapValues { it.value.withReason(reason) },
            )

        // ==================== Convenience Builder Methods ====================

        /**
         * Add a fine location permission.
         * Optionally adds background location if backgroundAccess=true.
         */
        fun withFineLocation(
            reason: RequirementReason,
            backgroundAccess: Boolean = false,
        ): ValidationRequirementSet {
            // Fine location is filed under the shared id "location_group". It therefore merges
            // with a coarse location entry, or with the location entries from forDistance and
            // forElevation, instead of sitting beside them. No priority is passed, so the
            // PermissionRequirement default applies.
            var result =
                this.withRequirement(
                    PermissionRequirement(
                        permissions = setOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        id = "location_group",
                        reasons = setOf(reason),
                    ),
                )
            // The background step runs on the set that already holds the foreground entry, so both
            // end up in the result.
            if (backgroundAccess) {
                // Background location gets its own id and a dependsOn link to "location_group". It
                // therefore stays a separate MEDIUM entry rather than merging into the foreground
                // one.
                result = result.withBackgroundLocation(reason)
            }
            // With backgroundAccess false, exactly one location entry has been added or merged;
            // with true, the background entry is present as well.
            return result
        }

        /**
         * Add a coarse location permission.
         * Optionally adds background location if backgroundAccess=true.
         */
        fun withCoarseLocation(
            reason: RequirementReason,
            backgroundAccess: Boolean = false,
        ): ValidationRequirementSet {
            // Coarse location uses the same "location_group" id as fine location, so calling both
            // methods leaves one merged entry rather than two.
            var result =
                this.withRequirement(
                    PermissionRequirement(
                        permissions = setOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                        id = "location_group",
                        reasons = setOf(reason),
                    ),
                )
            // The chaining matches fine location: the background entry is added after the
            // foreground one and points to it by id.
            if (backgroundAccess) {
                result = result.withBackgroundLocation(reason)
            }
            // The receiver is untouched, so a caller that drops this return value loses both
            // location entries.
            return result
        }

        /**
         * Add background location permission (typically chained).
         */
        fun withBackgroundLocation(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    id = "permission_background_location",
                    priority = ValidationPriority.MEDIUM,
                    reasons = setOf(reason),
                    dependsOn = setOf("location_group"),
                ),
            )

        /**
         * Add notification access service requirement.
         */
        fun withNotificationAccess(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                ServiceRequirement(
                    serviceType = ServiceRequirement.ServiceType.NOTIFICATION_ACCESS,
                    reasons = setOf(reason),
                ),
            )

        /**
         * Add KBooster plugin requirement.
         */
        fun withKboosterPlugin(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                ServiceRequirement(
                    serviceType = ServiceRequirement.ServiceType.KBOOSTER_PLUGIN,
                    reasons = setOf(reason),
                ),
            )

        /**
         * Add usage stats service requirement.
         */
        fun withUsageStats(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                ServiceRequirement(
                    serviceType = ServiceRequirement.ServiceType.USAGE_STATS,
                    reasons = setOf(reason),
                ),
            )

        /**
         * Add Bluetooth Connect permission.
         */
        fun withBluetoothConnect(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf(Manifest.permission.BLUETOOTH_CONNECT),
                    id = "permission_bluetooth_connect",
                    reasons = setOf(reason),
                ),
            )

        // Adds a notification access service and a provider-read permission in one withAll fold,
        // in that order. Each goes through withRequirement, so either can merge with an entry
        // already present under its id. The permission is given as a literal string rather than a
        // Manifest constant. It is filed under its own id "permission_gmail" with MEDIUM priority,
        // so it does not merge with other permission builders.
        fun withGmail(reason: RequirementReason): ValidationRequirementSet =
            this.withAll(
                listOf(
                    ServiceRequirement(
                        serviceType = ServiceRequirement.ServiceType.NOTIFICATION_ACCESS,
                        reasons = setOf(reason),
                    ),
                    PermissionRequirement(
                        permissions = setOf("com.google.android.gm.permission.READ_CONTENT_PROVIDER"),
                        id = "permission_gmail",
                        reasons = setOf(reason),
                        priority = ValidationPriority.MEDIUM,
                    ),
                ),
            )

        /**
         * Add Read Contacts permission.
         */
        fun withContacts(reason: RequirementReason): ValidationRequirementSet =
            this.withAll(
                listOf(
                    ServiceRequirement(
                        serviceType = ServiceRequirement.ServiceType.KBOOSTER_PLUGIN,
                        reasons = setOf(reason),
                    ),
                    ServiceRequirement(
                        serviceType = ServiceRequirement.ServiceType.NOTIFICATION_ACCESS,
                        reasons = setOf(reason),
                    ),
                    PermissionRequirement(
                        permissions = setOf(Manifest.permission.READ_CONTACTS),
                        id = "permission_contacts",
                        reasons = setOf(reason),
                        priority = ValidationPriority.MEDIUM,
                    ),
                ),
            )

        /**
         * Add Read Calendar permission.
         */
        fun withCalendar(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf(Manifest.permission.READ_CALENDAR),
                    id = "permission_calendar",
                    reasons = setOf(reason),
                ),
            )

        /**
         * Add Phone State permission.
         */
        fun withPhoneState(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf(Manifest.permission.READ_PHONE_STATE),
                    id = "permission_phone_state",
                    reasons = setOf(reason),
                ),
            )

        /**
         * Add Call Phone permission.
         */
        fun withCall(reason: RequirementReason): ValidationRequirementSet =
            this.withAll(
                listOf(
                    PermissionRequirement(
                        permissions = setOf(Manifest.permission.CALL_PHONE),
                        id = "permission_call",
                        reasons = setOf(reason),
                    ),
                ),
            )

        /**
         * Add Hardware Acceleration requirement (AGSL).
         */
        fun withAgslHardware(reasons: Set<RequirementReason> = emptySet()): ValidationRequirementSet =
            this.withRequirement(
                HardwareRequirement(
                    "hardware_agsl",
                    reasons = reasons,
                    titleRes = R.string.validation_hardware_agsl_title,
                    descriptionRes = R.string.validation_hardware_agsl_description,
                    minApiLevel = Build.VERSION_CODES.TIRAMISU,
                    check = { Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU },
                ),
            )

        /**
         * Add Draw Overlays permission.
         */
        fun withDrawOverlays(): ValidationRequirementSet =
            this.withRequirement(
                ServiceRequirement(
                    serviceType = ServiceRequirement.ServiceType.DRAW_OVERLAYS,
                    reasons = emptySet(),
                ),
            )

        /**
         * Add Live Wallpaper.
         */
        fun withLiveWallpaper(): ValidationRequirementSet =
            this.withRequirement(
                ServiceRequirement(
                    serviceType = ServiceRequirement.ServiceType.LIVE_WALLPAPER,
                    reasons = emptySet(),
                ),
            )

        // Adds the notification-posting permission with an empty reasons set. It therefore adds
        // nothing to getReasons and appears in no group from groupByReason until withReason
        // attaches a reason to every entry.
        fun withPostNotifications(): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf(Manifest.permission.POST_NOTIFICATIONS),
                    id = "permission_post_notifications",
                    reasons = emptySet(),
                ),
            )

        /**
         * Add Health permissions.
         */
        fun withHealthSteps(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf("android.permission.health.READ_STEPS"),
                    id = "health_group",
                    reasons = setOf(reason),
                ),
            )

        // Like the other health builders, this files its permission under the shared id
        // "health_group". Chaining several health builders, or combining them with a forMetric
        // preset through plus, therefore keeps one health entry whose contents come from merge.
        // Example: withHealthSteps(r).withHealthDistance(r) leaves one entry under "health_group".
        fun withHealthDistance(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf("android.permission.health.READ_DISTANCE"),
                    id = "health_group",
                    reasons = setOf(reason),
                ),
            )

        // Floors climbed joins the same "health_group" entry, because the id, not the permission
        // string, decides whether two requirements merge.
        fun withHealthFloors(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf("android.permission.health.READ_FLOORS_CLIMBED"),
                    id = "health_group",
                    reasons = setOf(reason),
                ),
            )

        // Elevation gained is also merged into "health_group". forElevation files the elevation
        // and floors permissions under that same id.
        fun withHealthElevation(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf("android.permission.health.READ_ELEVATION_GAINED"),
                    id = "health_group",
                    reasons = setOf(reason),
                ),
            )

        // Active calories also uses "health_group". forCalories files active and total calories
        // under that id with HIGH priority, so which priority survives a combination depends on
        // merge.
        fun withHealthActiveCalories(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf("android.permission.health.READ_ACTIVE_CALORIES_BURNED"),
                    id = "health_group",
                    reasons = setOf(reason),
                ),
            )

        // Sleep goes into "health_group" without BODY_SENSORS. forSleep adds BODY_SENSORS next to
        // the same sleep permission under that id.
        fun withHealthSleep(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf("android.permission.health.READ_SLEEP"),
                    id = "health_group",
                    reasons = setOf(reason),
                ),
            )

        // Exercise data uses the same shared id. No priority is passed, so the
        // PermissionRequirement default is what merge receives when the entry already exists.
        fun withHealthExercise(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf("android.permission.health.READ_EXERCISE"),
                    id = "health_group",
                    reasons = setOf(reason),
                ),
            )

        // Background health access gets its own id and depends on "health_group", the same pattern
        // as background location. It stays a separate MEDIUM entry and is not merged into the
        // foreground health permissions.
        fun withHealthBackground(reason: RequirementReason): ValidationRequirementSet =
            this.withRequirement(
                PermissionRequirement(
                    permissions = setOf("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND"),
                    id = "permission_health_background_access",
                    priority = ValidationPriority.MEDIUM,
                    reasons = setOf(reason),
                    dependsOn = setOf("health_group"),
                ),
            )

        /**
         * Add high priority Notification Access service.
         */
        fun withNotificationAccessService(reason: RequirementReason): ValidationRequirementSet =
            this.withAll(
                listOf(
                    ServiceRequirement(
                        serviceType = ServiceRequirement.ServiceType.NOTIFICATION_ACCESS,
                        priority = ValidationPriority.HIGH,
                        reasons = setOf(reason),
                    ),
                ),
            )

        /**
         * Add Overall Notification Access (General).
         */
        fun withAllFrom(reason: RequirementReason): ValidationRequirementSet = this.withAll(withNotificationAccessService(reason).requirements)

        /**
         * Serialize to JSON.
         */
        fun toJson(): String = Json.encodeToString(serializer(), this)

        // The factories build the map in different ways. ofRequirement inserts one entry directly
        // without calling merge. ofRequirements and ofRequirementArray fold through
        // withRequirement starting from an empty set, so duplicate ids among their arguments are
        // merged in argument order. forMetric lowercases its key before matching, so "STEPS" and
        // "steps" both reach forActivity. "hravg", "hrmin" and "hrmax" yield an empty set. Any
        // name not listed falls through to forActivityRecognition, which adds a HIGH notification
        // access service beside the activity recognition permission. forDistance and forElevation
        // each fill both "health_group" and "location_group", with the HIGH and MEDIUM priorities
        // swapped between the two presets.
        companion object {
            // ==================== Factory Methods ====================

            /**
             * Create an empty requirement set.
             */
            @JvmStatic
            fun empty(): ValidationRequirementSet = ValidationRequirementSet()

            /**
             * Create from a collection of requirements.
             */
            @JvmStatic
            fun ofRequirements(requirements: Collection<ValidationRequirement>): ValidationRequirementSet = empty().withAll(requirements)

            /**
             * Create from a single requirement.
             */
            @JvmStatic
            fun ofRequirement(requirement: ValidationRequirement): ValidationRequirementSet =
                ValidationRequirementSet(
                    mapOf(requirement.id to requirement),
                )

            /**
             * Create from multiple requirements (for Java).
             */
            @JvmStatic
            fun ofRequirementArray(vararg requirements: ValidationRequirement): ValidationRequirementSet = empty().withAll(requirements.toList())

            // ==================== Metric-Based Factory Methods ====================

            /**
             * Get requirement set for a specific metric string (e.g. "steps", "hravg").
             */
            @JvmStatic
            fun forMetric(
                type: String,
                reason: RequirementReason,
            ): ValidationRequirementSet =
                when (type.lowercase()) {
                    "steps" -> forActivity(reason)
                    "cals", "calst", "calsr" -> forCalories(reason)
                    "dist", "dista" -> forDistance(reason)
                    "floors", "elem", "elea" -> forElevation(reason)
                    "sleept" -> forSleep(reason)
                    "hravg", "hrmin", "hrmax" -> empty()
                    else -> forActivityRecognition(reason)
                }

            /**
             * No special requirements.
             */
            @JvmStatic
            fun forNone(reason: RequirementReason): ValidationRequirementSet = empty()

            /**
             * Requirements for Activity/Steps.
             */
            @JvmStatic
            fun forActivity(reason: RequirementReason): ValidationRequirementSet =
                ofRequirement(
                    PermissionRequirement(
                        permissions = setOf(Manifest.permission.ACTIVITY_RECOGNITION),
                        id = "health_group",
                        priority = ValidationPriority.HIGH,
                        reasons = setOf(reason),
                    ),
                )

            /**
             * Requirements for Activity Recognition and Notification Access fallback.
             */
            @JvmStatic
            fun forActivityRecognition(reason: RequirementReason): ValidationRequirementSet =
                ofRequirementArray(
                    PermissionRequirement(
                        permissions = setOf(Manifest.permission.ACTIVITY_RECOGNITION),
                        id = "health_group",
                        priority = ValidationPriority.HIGH,
                        reasons = setOf(reason),
                    ),
                    ServiceRequirement(
                        serviceType = ServiceRequirement.ServiceType.NOTIFICATION_ACCESS,
                        priority = ValidationPriority.HIGH,
                        reasons = setOf(reason),
                    ),
                )

            /**
             * Requirements for Distance (Activity + Location).
             */
            @JvmStatic
            fun forDistance(reason: RequirementReason): ValidationRequirementSet =
                ofRequirementArray(
                    PermissionRequirement(
                        permissions =
                            setOf(
                                Manifest.permission.ACTIVITY_RECOGNITION,
                                "android.permission.health.READ_DISTANCE",
                            ),
                        id = "health_group",
                        priority = ValidationPriority.HIGH,
                        reasons = setOf(reason),
                    ),
                    PermissionRequirement(
                        permissions = setOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        id = "location_group",
                        priority = ValidationPriority.MEDIUM,
                        reasons = setOf(reason),
                    ),
                )

            /**
             * Requirements for Calories (Activity + Health).
             */
            @JvmStatic
            fun forCalories(reason: RequirementReason): ValidationRequirementSet =
                ofRequirement(
                    PermissionRequirement(
                        permissions =
                            setOf(
                                Manifest.permission.ACTIVITY_RECOGNITION,
                                "android.permission.health.READ_ACTIVE_CALORIES_BURNED",
                                "android.permission.health.READ_TOTAL_CALORIES_BURNED",
                            ),
                        id = "health_group",
                        priority = ValidationPriority.HIGH,
                        reasons = setOf(reason),
                    ),
                )

            /**
             * Requirements for Sleep.
             */
            @JvmStatic
            fun forSleep(reason: RequirementReason): ValidationRequirementSet =
                ofRequirement(
                    PermissionRequirement(
                        permissions =
                            setOf(
                                "android.permission.health.READ_SLEEP",
                                Manifest.permission.BODY_SENSORS,
                            ),
                        id = "health_group",
                        priority = ValidationPriority.HIGH,
                        reasons = setOf(reason),
                    ),
                )

            /**
             * Requirements for Elevation.
             */
            @JvmStatic
            fun forElevation(reason: RequirementReason): ValidationRequirementSet =
                ofRequirementArray(
                    PermissionRequirement(
                        permissions = setOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        id = "location_group",
                        priority = ValidationPriority.HIGH,
                        reasons = setOf(reason),
                    ),
                    PermissionRequirement(
                        permissions =
                            setOf(
                                "android.permission.health.READ_ELEVATION_GAINED",
                                "android.permission.health.READ_FLOORS_CLIMBED",
                            ),
                        id = "health_group",
                        priority = ValidationPriority.MEDIUM,
                        reasons = setOf(reason),
                    ),
                )
        }
    }
