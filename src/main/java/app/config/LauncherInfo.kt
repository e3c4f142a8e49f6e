/*
 * Gson-mapped launcher settings with one optional URI string, null when absent.
 */
package app.config

import com.google.gson.annotations.SerializedName

data class LauncherInfo(
    @SerializedName("reset5secsuri") val reset5SecsUri: String? = null
)
