/*
 * Produces numbers from start to end inclusive, either in order or in random order. update
 * advances an index that wraps to 0 after count values, and next reads the value at that index.
 */
package org.lansaza.lib.timer

import android.content.Context

class NumberTimerGenerator(interval: Long,
                           private val numberMode: NumberMode,
                           private val start: Int,
                           end: Int) : TimerGenerator<Long>(interval) {

    enum class NumberMode {
        RANDOM,
        SEQ
    }

    /**
     * Inclusive range size: start 1 and end 6 give 6, and an inverted range gives 0.
     */
    private val count: Int = (end + 1 - start).coerceAtLeast(0)
    private var index: Int = 0
    private var values: ArrayList<Long>? = null

    override fun update(context: Context?) {
        if (numberMode == NumberMode.RANDOM) {
            if (count <= MAX_CACHE_SIZE) {
                // Build the cache on first use and reshuffle it once all values were used
                if (values?.let { index + 1 >= count } != false) {
                    values ?: run {
                        values = ArrayList<Long>(count).also {
                            for (i in 0 until count) {
                                it.add((start + i).toLong())
                            }
                        }
                    }
                    values?.shuffle()
                }
            } else {
                // Ranges above the cap are not cached, so next draws uniformly with Math.random
                // instead.
                values = null
            }
        }
        index = if (index + 1 < count) index + 1 else 0
    }

    override fun next(): Long {
        return when(numberMode){
            NumberMode.RANDOM -> values?.getOrNull(index) ?: (start + (Math.random() * count)).toLong()
            NumberMode.SEQ -> start + index.toLong()
        }
    }

    companion object {
        private const val MAX_CACHE_SIZE = 8192
    }

}
