package org.lansaza.lib.content.source

import android.content.Context
import android.graphics.Bitmap
import org.lansaza.lib.AppLogger
import org.lansaza.lib.ContentUri
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.BaseBroker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.MusicBroker
import org.lansaza.lib.brokers.NotificationBroker
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.utils.NumberUtils
import java.io.IOException

/**
 * [ContentSource] that can be used to retrieve internal bitmaps created from parcelables.
 * This source does not use any cache, since bitmaps are managed by each broker.
 */
class ParcelableBitmapSource private constructor(uri: String, private val context: KContext?) : ContentSource<Bitmap>(uri) {

    private val contentUri: ContentUri

    init {
        this.contentUri = ContentUri.Builder(uri).build()
    }

    private fun getBroker(context: Context, type: BrokerType): BaseBroker {
        // Prefer a KContext's broker over global instance
        return this.context?.getBroker(type) ?: BrokerManager.getInstance(context).getBroker(type)
    }

    override fun isCached(context: Context): Boolean {
        return true
    }

    override fun exists(context: Context): Boolean {
        return false
    }

    override fun isRemote(): Boolean {
        return false
    }

    override fun getOutputClass(): Class<Bitmap> = Bitmap::class.java


    /**
     * For notification uris, path segment 0 parsed as a long is reported as the last modified time, and other
     * types report 0. A missing or unparsable segment logs a warning and also reports 0.
     */
    override fun getLastModified(context: Context): Long {
        return try {
            if (contentUri.type == "notification") {
                contentUri.getPathSegment(0).toLong()
            } else 0
        } catch (e: Exception) {
            AppLogger.warn(this.getTypeName(), "Unable to parse uri: " + this)
            0
        }
    }

    @Throws(IOException::class)
    override fun fetch(context: Context, options: SourceOptions): Bitmap? {
        // Notification uris need at least four path segments: index 2 is the image type and index
        // 3 the id. A leading "s" on the id asks for the small variant, so "s42" gives id 42,
        // small. Only "large" returns a bitmap; anything else, including unknown uri types, ends
        // in the IOException below.
        val pathSegments = contentUri.toUri().getPathSegments()
        when (contentUri.type) {
            "notification" -> {
                val imageType = pathSegments[2]
                var id = pathSegments[3]
                val small = id.startsWith("s")
                if (small) id = id.substring(1)
                val notificationId = NumberUtils.parseInt(id)
                if ("large" == imageType) {
                    return (getBroker(context, BrokerType.NOTIFICATION) as NotificationBroker)
                        .getNotificationBitmap(notificationId, small)
                }
            }
            "music" -> return (getBroker(context, BrokerType.MUSIC) as MusicBroker)
                .coverArt
        }
        throw IOException("Unsupported parceled bitmap: " + contentUri)
    }

    class ParcelableBitmapSourceFactory : ContentSourceFactory() {
        override fun matches(uri: String): Boolean {
            // Matches only content uri strings whose authority is "bitmap". The string is parsed
            // here and again in the constructor.
            return ContentUri.isKuriString(uri) && ContentUri.Builder(uri)
                .build().authority == "bitmap"
        }

        override fun create(uri: String, context: KContext?): ContentSource<*> {
            return ParcelableBitmapSource(uri, context)
        }
    }
}
