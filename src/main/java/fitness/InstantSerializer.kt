/*
 * Lets kotlinx.serialization write java.time.Instant values as strings; FitnessRequest uses it for
 * its start and end fields.
 */
package fitness

import java.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * An Instant as its ISO-8601 text (Instant.toString / Instant.parse), as the fitness models carry
 * their times.
 */
object InstantSerializer : KSerializer<Instant> {

    /**
     * The STRING primitive kind makes formats such as JSON write the instant as a bare string
     * value.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("fitness.InstantSerializer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Instant) {
        encoder.encodeString(value.toString())
    }

    /**
     * Instant.parse throws DateTimeParseException on malformed text, and nothing here catches it.
     */
    override fun deserialize(decoder: Decoder): Instant = Instant.parse(decoder.decodeString())
}
