/*
 * Holds one shared Json instance configured for fitness results, built once when the object is
 * first used.
 */
package org.lansaza.feature.fitness.model

import fitness.InstantSerializer
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

object FitnessJson {

    private val json = Json { configureJson(this) }

    val jsonFormat: Json
        get() = json


    private fun configureJson(builder: JsonBuilder){
        val serializersModule = SerializersModule {
            // Registering both FitnessResult subclasses lets polymorphic values encode with a type
            // discriminator and decode back to the right subclass.
            polymorphic(FitnessResult::class) {
                subclass(FitnessResult.ExerciseList::class)
                subclass(FitnessResult.Aggregate::class)
            }
            contextual(Instant::class, InstantSerializer)
        }
        builder.run {
            this.serializersModule = serializersModule
            prettyPrint = false
            // Unknown keys are skipped and lenient parsing is on, so extra fields in the input do
            // not fail decoding.
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
        }
    }
}
