/*
 * Serializable record holding an id, number, date and optional name.
 */
package org.lansaza.booster.lib.model

import kotlinx.serialization.Serializable

/**
 * Decoding accepts input that lacks name, because name has a default.
 */
@Serializable
data class CallItem(
    val id: Long,
    val number: String,
    val name: String = "",
    val date: Long
)
