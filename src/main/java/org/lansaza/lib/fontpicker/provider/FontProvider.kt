package org.lansaza.lib.fontpicker.provider

import android.graphics.Typeface
import java.io.File

/**
 * Gets a font variant's file and typeface from its location (a storage Uri of the font sources).
 */
interface FontProvider {

    suspend fun fetchFontFile(fontName: String): Result<File?>

    /** Fetches the file ahead of use, so a later load reads it from the cache. */
    suspend fun preload(fontName: String) {
        fetchFontFile(fontName)
    }

    suspend fun loadTypeface(fontName: String): Result<Typeface>
}
