package org.lansaza.booster.lib.model

import kotlinx.serialization.Serializable

/**
 * Booster status: its version and supported capabilities.
 */
@Serializable
data class BoosterStatus(
    val version: Int,
    val capabilities: Set<String>,
)
