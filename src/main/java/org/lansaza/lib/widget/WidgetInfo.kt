/*
 * Holds one widget's configuration and size, and converts it to and from a one-row cursor.
 * toCursor writes seven columns in a fixed order, and fromCursor reads them back by position: 0
 * configured, 1 title, 2 width, 3 height, 4 scaling, 5 x, 6 y. The two methods must therefore keep
 * that order in step.
 */
package org.lansaza.lib.widget

import android.database.Cursor
import android.database.MatrixCursor
import org.lansaza.lib.extensions.pxToDp
import org.lansaza.lib.extensions.nullIfEmpty
import kotlin.math.max
import kotlin.math.roundToInt

data class WidgetInfo(
    val widgetId: Int,
    val isConfigured: Boolean,
    val title: CharSequence,
    val width: Int,
    val height: Int,
    val xCells: Int,
    val yCells: Int,
    val scaling: Float,
    val xOffset: Int,
    val yOffset: Int
) {

    fun toCursor(): Cursor {
        val cursor = MatrixCursor(arrayOf("configured", "title", "width", "height", "scaling", "x", "y"), 1)
        // The configured flag is stored as 1 or 0 in the first column.
        cursor.addRow(arrayOf(if (isConfigured) 1 else 0, title, width, height, scaling, xOffset, yOffset))
        return cursor
    }

    companion object {
        fun fromCursor(cursor: Cursor?, widgetId: Int): WidgetInfo {
            cursor?.run {
                if (count > 0) {
                    moveToFirst()
                }
            }
            // The cursor is closed when the block ends. A null cursor, or one whose moveToFirst
            // fails, gives the defaults: not configured, size 0, scaling 1 and offsets 0.
            return cursor.use {
                val cursor = cursor?.takeIf { it.moveToFirst() }
                val width = cursor?.getInt(2) ?: 0
                val height = cursor?.getInt(3) ?: 0
                val configured = (cursor?.getInt(0) ?: 0) != 0
                // When the trimmed title is empty, the title falls back to "Widget <id>".
                val title = cursor?.getString(1)?.trim()?.nullIfEmpty() ?: ("Widget $widgetId")
                val scaling = cursor?.getFloat(4) ?: 1f
                val xOffset = cursor?.getInt(5) ?: 0
                val yOffset = cursor?.getInt(6) ?: 0
                // The cell count is the width in dp divided by 72 and rounded, with at least one
                // cell. For example, 250 dp gives 3.47, which rounds to 3 cells, and 0 gives 1
                // cell.
                val xCells = max(1, (width.pxToDp() / 72f).roundToInt())
                val yCells = max(1, (height.pxToDp() / 72f).roundToInt())
                WidgetInfo(widgetId, configured, title, width, height, xCells, yCells, scaling, xOffset, yOffset)
            }
        }
    }
}
