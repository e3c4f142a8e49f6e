/*
 * Holds an immutable request for a URI with flags to skip cache or fetch, built only through a
 * chainable Builder whose flags start false and can only be switched on.
 */
package org.lansaza.storage

import android.net.Uri

@ConsistentCopyVisibility
data class DataSourceRequest private constructor(
    val uri: Uri,
    val skipCache: Boolean,
    val skipFetch: Boolean
) {
    companion object {
        fun builder(uri: Uri) = Builder(uri)
    }

    data class Builder(
        private val uri: Uri,
        private var doSkipCache: Boolean = false,
        private var doSkipFetch: Boolean = false
    ) {
        fun build(): DataSourceRequest
                = DataSourceRequest(uri, doSkipCache, doSkipFetch)

        fun skipCache() = apply {
            doSkipCache = true
        }

        fun skipFetch() = apply {
            doSkipFetch = true
        }
    }

    /**
     * Declared in the body, so it is built once per request and left out of equals, hashCode and
     * copy.
     */
    val source: DataSource = DataSource(uri)
}
