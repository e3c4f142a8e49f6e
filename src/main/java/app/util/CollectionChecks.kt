/*
 * Provides guard checks that throw on invalid indices or ranges, along with order-sensitive
 * equality and hash helpers for collections. @JvmStatic exposes each function as a static method
 * to Java callers.
 */
package app.util

object CollectionChecks {

    @JvmStatic
    fun checkIndex(index: Int, size: Int) {
        // A valid element index is 0 to size - 1, so a size of 0 rejects every index.
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException("index: $index, size: $size")
        }
    }

    @JvmStatic
    fun checkPositionIndex(index: Int, size: Int) {
        // Unlike checkIndex, index == size is accepted, for example position 3 in a list of size
        // 3.
        if (index < 0 || index > size) {
            throw IndexOutOfBoundsException("index: $index, size: $size")
        }
    }

    @JvmStatic
    fun checkRange(fromIndex: Int, toIndex: Int, size: Int) {
        // Bounds are checked before order, so (5, 2, size 3) passes this test and then fails the
        // next one with IllegalArgumentException.
        if (fromIndex < 0 || toIndex > size) {
            throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
        }
        if (fromIndex > toIndex) {
            throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
        }
    }


    @JvmStatic
    fun contentEquals(first: Collection<*>, second: Collection<*>): Boolean {
        // Sizes match past this point, so secondIterator.next() never runs past the end of second. The
        // comparison is order-sensitive.
        if (first.size != second.size) {
            return false
        }


        val secondIterator = second.iterator()
        for (elemFirst in first) {
            val elemSecond = secondIterator.next()
            // != calls equals, so two null elements count as equal.
            if (elemFirst != elemSecond) {
                return false
            }
        }

        return true
    }


    @JvmStatic
    fun listHashCode(collection: Collection<*>): Int {
        var hashCode = 1
        for (e in collection)
            // Uses the same recurrence as List.hashCode, with null counting as 0: [1, 2] gives 31
            // * (31 * 1 + 1) + 2 = 994.
            hashCode = 31 * hashCode + (e?.hashCode() ?: 0)
        return hashCode
    }
}
