/*
 * Holds wallpaper settings and turns them into, or back from, a one-row Cursor with four columns
 * in fixed order: the configured flag stored as 1 or 0, the title, and the two screen counts.
 */
package app.wallpaper

import android.database.Cursor
import android.database.MatrixCursor

data class WallpaperInfo(
    val isConfigured: Boolean,
    val title: String,
    val screenCountX: Int,
    val screenCountY: Int
) {
    fun toCursor(): Cursor {
        return MatrixCursor(
            arrayOf(
                "configured",
                "title",
                "screen_count_x",
                "screen_count_y"
            ),
            1
        ).apply {
            addRow(
                arrayOf(
                    if (isConfigured) 1 else 0,
                    title,
                    screenCountX,
                    screenCountY
                )
            )
        }
    }

    companion object {
        /**
         * Reads the columns by position 0 to 3, so their order must match toCursor; a null or
         * empty cursor gives the defaults below, and a null title becomes empty.
         */
        fun fromCursor(cursor: Cursor?): WallpaperInfo {
            // Defaults used when no cursor is given
            var isConfigured = true
            var title = ""
            var screenCountX = 5
            var screenCountY = 1

            if (null != cursor && cursor.count > 0) {
                cursor.moveToFirst()
            }
            // Closes the cursor after reading, even when it had no rows.
            cursor.use {
                if (null != cursor && cursor.count > 0) {
                    isConfigured = cursor.getInt(0) != 0
                    title = cursor.getString(1) ?: ""
                    screenCountX = cursor.getInt(2)
                    screenCountY = cursor.getInt(3)
                }
            }
            return WallpaperInfo(
                isConfigured,
                title,
                screenCountX,
                screenCountY
            )
        }
    }
}
