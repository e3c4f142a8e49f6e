package org.lansaza.lib.preset.validation

import kotlinx.serialization.Serializable

/**
 * How urgent a requirement is, from LOW (the validation screen starts it out ignored) to CRITICAL.
 */
@Serializable
enum class ValidationPriority {
    LOW,
    MEDIUM,
    HIGH,
    CRITICAL,
    ;

    companion object {
        /**
         * The more urgent of the two, used when two requirements with one id are merged.
         */
        fun merge(a: ValidationPriority, b: ValidationPriority): ValidationPriority = maxOf(a, b)
    }
}
