/*
 * Serializes one SMS message: decoding requires id, body, address and date, while a missing name
 * becomes an empty string.
 */
package org.lansaza.booster.lib.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class SmsItem(
    @SerialName("id") val id: Long,
    @SerialName("body") val body: String,
    @SerialName("address") val address: String,
    @SerialName("name") val name: String = "",
    @SerialName("date") val date: Long,
)
