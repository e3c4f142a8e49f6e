package app.fitness

import fitness.InstantSerializer
import java.time.Instant
import kotlinx.serialization.Serializable

/**
 * What a FitnessProvider is asked to sync: the totals (Aggregate) or the exercises (ExerciseList)
 * between start and end.
 */
@Serializable
data class FitnessRequest(
    @Serializable(with = InstantSerializer::class)
    val start: Instant,
    @Serializable(with = InstantSerializer::class)
    val end: Instant,
    val type: Type,
) {
    enum class Type { AGGREGATE, EXERCISES }
}
