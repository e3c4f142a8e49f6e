/*
 * Builds and sends one Firebase Analytics event through chained setters. Callers set the item,
 * group, transaction and result, then call logEvent, which packs them into a Bundle and also
 * records the item as the weather_provider user property. The setters only store fields, so they
 * can run in any order. The exception is setLocation and setTransactionKey: both overwrite
 * transactionId, and the later call wins.
 */
package org.lansaza.lib.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.lansaza.lib.extensions.getTypeName

class AnalyticsEventBuilder
@SuppressLint("MissingPermission")
constructor(
    context: Context,
    private val event: String
) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    private var itemId: String = ""
    private var transactionId: String = ""
    private var groupId: String = ""
    private var transactionSuccess: Boolean? = null

    fun logEvent() {
        val data = Bundle()
        data.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        data.putString(FirebaseAnalytics.Param.ITEM_NAME, itemId)
        // An empty groupId still leaves the underscore, so item "owm" gives "owm_".
        data.putString(FirebaseAnalytics.Param.GROUP_ID, String.format("%s_%s", itemId, groupId))

        // The transaction parameter is sent only after one of the transaction setters has run, and
        // the _ok/_ko suffix also needs setTransactionSuccess.
        if (!StringUtils.isEmpty(transactionId)) {
            var transactionIdWithResult = transactionId
            transactionSuccess?.also {
                transactionIdWithResult += if (it) "_ok" else "_ko"
            }
            data.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionIdWithResult)
        }

        getTypeName()

        firebaseAnalytics.logEvent(event, data)
        firebaseAnalytics.setUserProperty("weather_provider", itemId)
    }

    @SuppressLint("DefaultLocale")
    fun setTransactionKey(apiKey: String, keyName: String): AnalyticsEventBuilder {
        // Reverses the characters at indices 4 to 7 of the key. StringUtils clamps a short key, so
        // fewer characters, or none, remain. Example: "abcdefghij" with "OWM" gives "hgfe_owm".
        transactionId = StringUtils.reverse(StringUtils.substring(apiKey, 4, 8))
        transactionId = transactionId + "_" + keyName.lowercase()
        return this
    }

    fun setGroupId(groupId: String): AnalyticsEventBuilder {
        this.groupId = groupId
        return this
    }

    fun setItemId(id: String): AnalyticsEventBuilder {
        this.itemId = id
        return this
    }

    fun setLocation(latitude: Double, longitude: Double): AnalyticsEventBuilder {
        // Uses only the integer parts, padded to two digits, so 45.7 and 9.2 give "4509".
        transactionId = String.format(Locale.US, "%02d%02d", latitude.toInt(), longitude.toInt())
        return this
    }

    fun setTransactionSuccess(success: Boolean): AnalyticsEventBuilder {
        transactionSuccess = success
        return this
    }

    companion object {
        const val PROVIDER_UPDATE_EVENT: String = "provider_update"
        const val GEOCODE_REVERSE_EVENT: String = "geocode_reverse"
    }

}
