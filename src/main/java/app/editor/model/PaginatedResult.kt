/*
 * Wraps one page of a list; paginate clamps offset and limit, then slices the full list.
 */
package app.editor.model

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

data class PaginatedResult<T>(
    val items: List<T>,
    val total: Int,
    val offset: Int,
    val limit: Int,
    val hasMore: Boolean
) {
    companion object {
        const val DEFAULT_LIMIT = 50
        const val MAX_LIMIT = 200

        fun <T> paginate(allItems: List<T>, offset: Int, limit: Int): PaginatedResult<T> {
            // A limit of 0 becomes 1; 500 becomes MAX_LIMIT, 200.
            val clampedLimit = limit.coerceIn(1, MAX_LIMIT)
            val clampedOffset = offset.coerceAtLeast(0)
            // An offset past the end yields an empty page, not an error.
            val pageItems = allItems.drop(clampedOffset).take(clampedLimit)
            // With 120 items, offset 100, limit 50: 20 items and hasMore false.
            return PaginatedResult(
                items = pageItems,
                total = allItems.size,
                offset = clampedOffset,
                limit = clampedLimit,
                hasMore = clampedOffset + pageItems.size < allItems.size
            )
        }
    }
}
