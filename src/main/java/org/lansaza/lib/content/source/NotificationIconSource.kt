/*
 * Resolves icon content URIs to notification icon drawables, obtained from the notification
 * broker. The factory accepts only URIs whose authority is "icon". The source parses the URI once
 * at construction, and both getLastModified and fetch read that parsed form. fetch takes the icon
 * kind and id from the third and fourth path segments and asks the broker for the icon. Any
 * failure while loading reaches the caller as an IOException.
 */
package org.lansaza.lib.content.source

import android.content.Context
import android.graphics.drawable.Drawable
import java.io.IOException
import org.lansaza.lib.AppLogger
import org.lansaza.lib.ContentUri
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.BaseBroker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.NotificationBroker
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.utils.NumberUtils

/**
 * A [ContentSource] which retrieves notification icons when requested through a [ContentUri]
 */
class NotificationIconSource private constructor(uri: String, private val context: KContext?) :
    ContentSource<Drawable>(uri) {

    private val contentUri = ContentUri.Builder(uri).build()

    /**
     * Uses the KContext given at construction when there is one; otherwise it falls back to the
     * process-wide BrokerManager for this Context.
     */
    private fun Context.getBroker(type: BrokerType): BaseBroker {
        return context?.getBroker(type) ?: BrokerManager.getInstance(this).getBroker(type)
    }

    override fun isCached(context: Context): Boolean {
        return true
    }

    override fun exists(context: Context): Boolean {
        return false
    }

    override fun getOutputClass(): Class<Drawable> {
        return Drawable::class.java
    }

    override fun getLastModified(context: Context): Long {
        try {
            if (contentUri.type == "notification") {
                // For "notification" uris the first path segment is read as the last modified time; a missing
                // or non-numeric segment is logged and 0 is returned.
                return contentUri.getPathSegment(0).toLong()
            }
        } catch (e: Exception) {
            AppLogger.warn(getTypeName(), "Unable to parse uri: $this")
        }

        return 0
    }

    override fun isRemote(): Boolean {
        return false
    }

    @Throws(IOException::class)
    override fun fetch(context: Context, options: SourceOptions): Drawable? {
        // Segments are read from the parsed URI; a path with fewer than four segments throws
        // inside the try and is rethrown as an IOException.
        val pathSegments = contentUri.toUri().pathSegments
        when (contentUri.type) {
            "notification" -> {
                try {
                    val broker = context.getBroker(BrokerType.NOTIFICATION) as NotificationBroker
                    val type = pathSegments[2]
                    var id = pathSegments[3]
                    // An id containing "s" marks a per-notification icon, and its first character
                    // is dropped before parsing, so "s12" becomes icon 12 with forNotification
                    // true.
                    val forNotification = id.contains("s")
                    if (forNotification) {
                        id = id.substring(1)
                    }
                    val iconId = NumberUtils.parseInt(id)

                    // "small" asks only for the small icon. Any other kind tries the icon object
                    // first and falls back to the small icon, so a missing large icon still yields
                    // a drawable.
                    return if ("small" == type) {
                        (broker.getNotificationIcon(iconId, forNotification)
                            ?: throw IOException("Unable to open icon for: $contentUri"))
                            .loadDrawable(context)
                    } else {
                        (broker.getNotificationIconObj(iconId, forNotification)
                            ?: broker.getNotificationIcon(iconId, forNotification)
                            ?: throw IOException("Unable to open icon for: $contentUri"))
                            .loadDrawable(context)
                    }
                } catch (e: Exception) {
                    // Wraps every failure, including a failed cast of the broker or a missing
                    // segment, so callers only need to handle IOException.
                    throw IOException(e)
                }

            }
            else -> {
                throw IOException("Unsupported parceled drawable: " + contentUri.buildUriString())
            }
        }
    }

    /**
     * Factory class for [NotificationIconSource]
     */
    class NotificationIconSourceFactory : ContentSource.ContentSourceFactory() {

        override fun create(uri: String, context: KContext?): ContentSource<*> {
            return NotificationIconSource(uri, context)
        }

        /**
         * Only checks the authority; the "notification" type is checked later in fetch, which
         * rejects other types.
         */
        override fun matches(uri: String): Boolean {
            return ContentUri.isKuriString(uri) && ContentUri.Builder(uri)
                .build().authority == "icon"
        }
    }
}
