/*
 * Supplies fixed sample entries (a weekday, a weather reading, a battery level and a time) plus
 * randomly painted bitmaps. count is 4. Every text, range and icon getter maps indexes 0 and 1 to
 * the same calendar entry, 2 to weather, 3 to battery and anything else to time. Bitmaps are drawn
 * lazily on first request: one 100-pixel square and one 200-pixel square. The same two objects are
 * returned for every index below count.
 */
package org.lansaza.lib.brokers

import android.app.PendingIntent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Icon
import kotlin.math.sqrt
import kotlin.random.Random
import resources.R

class RandomBitmapSampleBroker(kBrokerManager: BrokerManager) : SampleDataBroker(kBrokerManager) {
    /**
     * Each bitmap is drawn once on first access and then shared by all indexes, so its random
     * colors differ per broker instance, not per index.
     */
    private val smallBitmap: Bitmap by lazy { createSmallBitmap(this) }
    private val largeBitmap: Bitmap by lazy { createLargeBitmap(this) }

    private val largeBitmapValue: Bitmap
        get() = largeBitmap

    private val smallBitmapValue: Bitmap
        get() = smallBitmap

    private fun drawCircles(size: Int): Bitmap {
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val colors = ArrayList<Int>(5)
        for (i in 0 until 5) {
            colors.add(
                Color.rgb(
                    Random.nextInt(256),
                    Random.nextInt(256),
                    Random.nextInt(256)
                )
            )
        }
        // The first color fills the whole square as background, and each of the other four gets at
        // most one circle.
        paint.color = colors[0]
        canvas.drawRect(0.0f, 0.0f, size.toFloat(), size.toFloat(), paint)
        // With size 200, maxRadius is 50 and radii fall in 25..49, since nextInt excludes the
        // upper bound; size 100 gives 12..24.
        val maxRadius = size / 4
        val drawn: MutableList<RectF> = ArrayList()
        for (color in colors.subList(1, colors.size)) {
            // Up to 1000 random positions per circle; a color that never fits without overlap is skipped
            for (attempt in 0..999) {
                val radius: Int = Random.nextInt(maxRadius / 2, maxRadius)
                // Keeps the whole circle inside the bitmap, because centers range from radius to
                // size minus radius. For radius 30 in 200 pixels, x lies in 30..170.
                val centerX: Float = radius + Random.nextFloat() * (size - 2 * radius)
                val centerY: Float = radius + Random.nextFloat() * (size - 2 * radius)
                val newCircle = RectF(
                    centerX - radius,
                    centerY - radius,
                    centerX + radius,
                    centerY + radius
                )
                var overlap = false
                for (existing in drawn) {
                    val dx = existing.centerX() - newCircle.centerX()
                    val dy = existing.centerY() - newCircle.centerY()
                    val distance = sqrt((dx * dx + dy * dy).toDouble())
                    val minDistance = (existing.width() / 2) + (newCircle.width() / 2)
                    // Circles overlap when their centers are closer than the sum of their radii,
                    // so circles that exactly touch are accepted.
                    if (distance < minDistance) {
                        overlap = true
                        break
                    }
                }
                if (!overlap) {
                    paint.color = color
                    canvas.drawOval(newCircle, paint)
                    drawn.add(newCircle)
                    break
                }
            }
        }
        return bmp
    }

    override fun stopObserving() {
        // Reading the lazy values draws any bitmap not yet created before it is recycled.
        smallBitmapValue.recycle()
        largeBitmapValue.recycle()
    }

    override fun onEnabledChanged(enabled: Boolean) {
    }

    override val count: Int
        get() = 4

    override fun getLargeBitmap(index: Int): Bitmap? {
        // Any index below 4, including a negative one, gets the shared bitmap; only 4 and above
        // get null.
        return if (index < count) {
            largeBitmapValue
        } else {
            null
        }
    }

    override fun getDayName(index: Int): String {
        return when (index) {
            0, 1 -> "Monday"
            2 -> "Mostly cloudy"
            3 -> "Almost full"
            else -> "Noon"
        }
    }

    override fun getCategoryName(index: Int): String {
        return when (index) {
            0, 1 -> "Calendar"
            2 -> "Weather"
            3 -> "Battery"
            else -> "Time"
        }
    }

    override fun getRange(index: Int): RangedValue {
        return when (index) {
            0 -> RangedValue(1f, 7f, 1f)
            1 -> RangedValue(1f, 7f, 1f)
            2 -> RangedValue(-40f, 50f, 40f)
            // Value 83 on 0..100 matches the "83%" label, just as weather uses 40 within -40..50
            // to match "40°".
            3 -> RangedValue(0f, 100f, 83f)
            else -> RangedValue(0f, 24f, 12f)
        }
    }

    override fun getShortLabel(index: Int): String {
        return when (index) {
            0, 1 -> "Mon"
            2 -> "40°"
            3 -> "83%"
            else -> "12"
        }
    }

    override fun getIcon(index: Int): Icon? {
        return when (index) {
            0, 1 -> Icon.createWithResource(context, R.drawable.ic_function_ci)
            2 -> Icon.createWithResource(context, R.drawable.ic_function_wi)
            3 -> Icon.createWithResource(context, R.drawable.ic_function_bi)
            else -> Icon.createWithResource(context, R.drawable.ic_function_tu)
        }
    }

    override fun getSmallBitmap(index: Int): Bitmap? {
        return if (index < count) {
            smallBitmapValue
        } else {
            null
        }
    }

    override fun getPendingIntent(index: Int): PendingIntent? {
        // Sample entries never carry a tap action.
        return null
    }

    companion object {

        /**
         * Takes the broker because drawCircles is an instance method; the large bitmap is 200
         * pixels, the small one 100.
         */
        private fun createLargeBitmap(broker: RandomBitmapSampleBroker): Bitmap {
            return broker.drawCircles(200)
        }

        private fun createSmallBitmap(broker: RandomBitmapSampleBroker): Bitmap {
            return broker.drawCircles(100)
        }
    }
}
