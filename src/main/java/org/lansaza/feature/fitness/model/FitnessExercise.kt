/*
 * Serializable exercise span whose start and end instants are written through InstantSerializer,
 * plus a type string.
 */
package org.lansaza.feature.fitness.model

import fitness.InstantSerializer
import java.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class FitnessExercise(
    @Serializable(with = InstantSerializer::class)
    val start: Instant,
    @Serializable(with = InstantSerializer::class)
    val end: Instant,
    val type: String,
)
