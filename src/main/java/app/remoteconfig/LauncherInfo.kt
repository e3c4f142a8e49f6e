/*
 * Carries one optional URI string, read from the JSON key reset5secsuri.
 */
package app.remoteconfig

import com.google.gson.annotations.SerializedName

data class LauncherInfo(
    @SerializedName("reset5secsuri") val reset5SecsUri: String? = null
)
