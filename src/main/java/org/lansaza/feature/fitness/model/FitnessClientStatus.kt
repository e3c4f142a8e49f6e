package org.lansaza.feature.fitness.model

/**
 * The state a fitness client reports; travels between apps as its ordinal
 * (app.fitness.FitnessStatusResolver maps it back).
 */
enum class FitnessClientStatus {
    OK,
    INVALID,
}
