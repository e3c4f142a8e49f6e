/*
 * License state of a pack; BasePresetData.flags combines isUserPro and packRequiresPro.
 */
package org.lansaza.lib.loader.data

data class PackLicense(
    val isUserPro: Boolean,
    val packRequiresPro: Boolean = true,
    val packPrice: Int = 0
)
