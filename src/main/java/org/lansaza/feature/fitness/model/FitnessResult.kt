/*
 * Models fitness results as a sealed, serializable hierarchy with two kinds: an aggregated summary
 * of heart rate, distance, calories and durations, and a list of exercises. Each result carries a
 * timestamp, which it also exposes as its current instant. Aggregates combine with plus, and
 * exercise lists narrow by a type pattern or by position. The companion and toJson move single
 * results, or string-keyed maps of them, to and from JSON through the shared FitnessJson format.
 */
package org.lansaza.feature.fitness.model

import app.fitness.InstantProvider
import fitness.InstantSerializer
import java.time.Instant
import kotlin.math.max
import kotlin.math.min
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
public sealed class FitnessResult : InstantProvider {
    abstract val timestamp: Instant

    /**
     * Returns the stored timestamp rather than reading the clock.
     */
    override fun currentInstant(): Instant = timestamp

    /**
     * Defaults derive duration and inactiveCalories from other arguments, e.g. start 1000 s and
     * end 4600 s give duration 3600. The plus operator keeps the receiver's start, end and
     * timestamp, and averages avgHr with integer division, so 61 and 80 give 70.
     */
    @Serializable
    public data class Aggregate(
        @Serializable(with = InstantSerializer::class) val start: Instant,
        @Serializable(with = InstantSerializer::class) val end: Instant,
        @SerialName("min_hr") val minHr: Int = 0,
        @SerialName("max_hr") val maxHr: Int = 0,
        @SerialName("avg_hr") val avgHr: Int = 0,
        @SerialName("distance") val distance: Float = 0.0f,
        @SerialName("floors") val floors: Int = 0,
        @SerialName("elevation") val elevation: Float = 0.0f,
        @SerialName("sleep_duration") val sleepDuration: Long = 0,
        @SerialName("active_calories") val activeCalories: Float = 0.0f,
        @SerialName("active_duration") val activeDuration: Long = 0,
        @SerialName("total_calories") val totalCalories: Float = 0.0f,
        @SerialName("inactive_calories") val inactiveCalories: Float = totalCalories - activeCalories,
        @SerialName("steps_count") val stepsCount: Int = 0,
        @SerialName("duration") val duration: Long = end.epochSecond - start.epochSecond,
        @SerialName("timestamp") @Serializable(with = InstantSerializer::class) override val timestamp: Instant = Instant.now(),
    ) : FitnessResult() {
        // inactiveCalories is left to its default so it is recomputed from the summed calories
        operator fun plus(other: Aggregate): Aggregate =
            Aggregate(
                start = start,
                end = end,
                minHr = min(minHr, other.minHr),
                maxHr = max(maxHr, other.maxHr),
                avgHr = (avgHr + other.avgHr) / 2,
                distance = distance + other.distance,
                floors = floors + other.floors,
                elevation = elevation + other.elevation,
                sleepDuration = sleepDuration + other.sleepDuration,
                activeCalories = activeCalories + other.activeCalories,
                activeDuration = activeDuration + other.activeDuration,
                totalCalories = totalCalories + other.totalCalories,
                stepsCount = stepsCount + other.stepsCount,
                duration = duration + other.duration,
                timestamp = timestamp,
            )
    }

    @Serializable
    public data class ExerciseList(
        val exercises: List<FitnessExercise>,
        @Serializable(with = InstantSerializer::class) override val timestamp: Instant = Instant.now(),
    ) : FitnessResult() {
        /**
         * A null or blank pattern keeps every exercise. An invalid pattern makes toRegex throw.
         */
        public fun filter(regexPattern: String?): ExerciseList {
            // Matching is unanchored, so "run" keeps a type such as "trail_running".
            val regex = if (regexPattern.isNullOrBlank()) null else regexPattern.toRegex()

            return ExerciseList(
                exercises =
                    exercises.filter { exercise ->
                        regex?.containsMatchIn(exercise.type) ?: true
                    },
                timestamp = timestamp,
            )
        }

        // Negative indexes count from the end; null or extreme values keep the whole list
        public fun selectAt(index: Int?): ExerciseList {
            // The two extreme Int values act like null and select nothing, returning the list
            // unchanged.
            if ((index == null) || (index == Int.MAX_VALUE) || (index == Int.MIN_VALUE))
                return this

            // With three exercises, -1 selects index 2 and 5 or -4 select nothing. An out-of-range
            // index yields an empty list instead of throwing.
            val list =
                if (index >= 0)
                    listOfNotNull(exercises.getOrNull(index))
                else
                    listOfNotNull(exercises.getOrNull(exercises.size + index))

            return ExerciseList(list, timestamp)
        }

        /**
         * Sums whole seconds between each exercise's start and end.
         */
        public fun getTotalDuration(): Long =
            exercises.sumOf { exercise ->
                exercise.end.epochSecond - exercise.start.epochSecond
            }
    }

    public companion object {
        /**
         * Decoding through the base serializer lets the JSON decide which subtype is built.
         */
        public fun fromJson(data: String): FitnessResult = FitnessJson.jsonFormat.decodeFromString(serializer(), data)

        /**
         * These map helpers are extensions declared in the companion, so callers need them
         * imported or in scope.
         */
        public fun String.fromJsonMap(): Map<String, FitnessResult> =
            FitnessJson.jsonFormat.decodeFromString<Map<String, FitnessResult>>(this)

        public fun Map<String, FitnessResult>.toJsonMap(): String =
            FitnessJson.jsonFormat.encodeToString<Map<String, FitnessResult>>(this)
    }

    /**
     * Encoding with the base serializer rather than the subtype's keeps the output readable by
     * fromJson.
     */
    public fun toJson(): String = FitnessJson.jsonFormat.encodeToString(Companion.serializer(), this)

}
