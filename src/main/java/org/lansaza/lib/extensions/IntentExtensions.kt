@file:JvmName("IntentExtensions")

package org.lansaza.lib.extensions

import android.content.Intent
import java.net.URISyntaxException

/**
 * Reads an intent written in the intent: scheme form; blank or unreadable text gives null.
 */
fun parseIntentUri(uri: String?): Intent? {
    if (uri.isNullOrBlank()) {
        return null
    }
    return try {
        Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
    } catch (e: URISyntaxException) {
        null
    }
}
