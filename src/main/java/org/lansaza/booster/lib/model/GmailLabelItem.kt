/*
 * Describes one Gmail label for kotlinx.serialization under snake_case JSON keys; every field
 * except name has a default, so input missing those keys still decodes.
 */
package org.lansaza.booster.lib.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class GmailLabelItem(
    @SerialName("name") val name: String,
    @SerialName("canonical_name") val canonicalName: String = "",
    @SerialName("background_color") val backgroundColor: Int = 0x00000000,
    @SerialName("conversations") val conversations: Int = 0,
    @SerialName("unread") val unread: Int = 0,
    @SerialName("uri") val uri: String = ""
)
