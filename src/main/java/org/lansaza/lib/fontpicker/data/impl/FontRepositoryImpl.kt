/*
 * Gathers font groups from a fixed list of sources and remembers them by key, so a later name
 * lookup can find them. loadFontGroups emits one list per source in list order, then stores that
 * source's groups in a shared concurrent cache. resolveFont only reads that cache, so a name is
 * found only after a load has emitted the source that holds it. A source that throws IOException
 * is logged and skipped, and the remaining sources still run.
 */
package org.lansaza.lib.fontpicker.data.impl

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.lansaza.config.PresetSpace
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.fontpicker.data.FontDataSource
import org.lansaza.lib.fontpicker.data.source.AssetFontSource
import org.lansaza.lib.fontpicker.data.source.DocumentFileFontSource
import org.lansaza.lib.fontpicker.data.source.ExternalStorageFontSource
import org.lansaza.lib.fontpicker.data.source.FontSource
import org.lansaza.lib.fontpicker.data.source.GoogleFontSource
import org.lansaza.lib.fontpicker.data.source.PresetFontSource
import org.lansaza.lib.fontpicker.data.source.SystemFontSource
import org.lansaza.lib.fontpicker.data.source.ZipFontSource
import org.lansaza.lib.fontpicker.model.FontGroup

class FontRepositoryImpl(
    spaceId: PresetSpace,
    zipPath: String?
) : FontDataSource {

    /**
     * Keyed by FontGroup.key; a later group with the same key replaces an earlier one, so sources
     * later in the list win.
     */
    private val fontCache = ConcurrentHashMap<String, FontGroup>()

    /**
     * This order sets the order of emissions and cache writes; a null zipPath gives ZipFontSource
     * a null file.
     */
    private val sources: List<FontSource> = listOf(
        AssetFontSource(),
        PresetFontSource(spaceId),
        ZipFontSource( zipPath?.let { File(it) }),
        SystemFontSource(),
        DocumentFileFontSource(),
        ExternalStorageFontSource(),
        GoogleFontSource()
    )

    /**
     * context is unused; the result depends only on which loads have already filled the cache.
     */
    override suspend fun resolveFont(context: Context, fontName: String?): Result<FontGroup> {
        // ConcurrentHashMap rejects null keys, so a missing name is simply not found
        val font = fontName?.let { fontCache[it] }
        return if (font != null) {
            Result.success(font)
        } else {
            Result.failure(FileNotFoundException("Font: $fontName not found"))
        }
    }

    override suspend fun loadFontGroups(context: Context): Flow<List<FontGroup>> = withContext(Dispatchers.Default) {
        // The flow is cold: no source is scanned until it is collected, and each collection scans
        // every source again.
        flow {
            sources.forEach { source ->
                try {
                    val groups = source.listFonts(context)
                    emit(groups)
                    // The cache is filled after emit returns, which under flowOn is once the list
                    // is buffered for the collector.
                    groups.forEach { fontCache[it.key] = it }
                } catch (e: IOException) {
                    // Only IOException is caught here; any other exception ends the flow and
                    // reaches the collector.
                    AppLogger.warnWithException(this.getTypeName(), "Unable to scan source: $source", e)
                }
            }
        }.flowOn(Dispatchers.Default)
    }
}
