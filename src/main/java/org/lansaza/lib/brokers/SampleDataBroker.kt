/*
 * Declares what a sample data broker must provide: a count of entries and, for each index, names,
 * a short label, an icon, two bitmaps, a tap intent and a ranged value of min, max and current
 * value.
 */
package org.lansaza.lib.brokers

import android.app.PendingIntent
import android.graphics.Bitmap
import android.graphics.drawable.Icon

abstract class SampleDataBroker(kBrokerManager: BrokerManager) : BaseBroker(kBrokerManager) {
    abstract fun getCategoryName(level: Int): String?
    abstract val count: Int
    abstract fun getDayName(index: Int): String?
    abstract fun getShortLabel(index: Int): String?
    abstract fun getIcon(index: Int): Icon?
    abstract fun getLargeBitmap(index: Int): Bitmap?
    abstract fun getSmallBitmap(index: Int): Bitmap?
    abstract fun getPendingIntent(index: Int): PendingIntent?
    abstract fun getRange(index: Int): RangedValue?

    data class RangedValue(
        val min: Float,
        val max: Float,
        val value: Float,
    )
}
