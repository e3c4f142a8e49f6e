/*
 * Copies a font from an HTTP(S) URL or a local path into the fonts folder of the current preset
 * space, and lists font groups with filters and paging. importFont gets the space from
 * spaceIdProvider, then on the IO dispatcher builds a file name from family, style and the
 * source's extension, writes the bytes and returns a kfile URI for them. Both methods catch
 * exceptions and report them as EditorResult.Error instead of throwing. listFonts filters one
 * snapshot of font groups by source, query and category, then pages it.
 */
package org.lansaza.lib.editorsdk.services

import android.content.Context
import android.net.Uri
import app.editor.model.EditorResult
import app.editor.model.FontDescriptor
import app.editor.model.FontVariantDescriptor
import app.editor.model.PaginatedResult
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.config.PresetSpace
import org.lansaza.lib.editorsdk.model.ErrorCode
import org.lansaza.lib.fontpicker.data.FontDataSource
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.storage.ResourceStorage

/**
 * Android implementation of [FontService] using [ResourceStorage] and
 * [FontDataSource] for font management.
 *
 * Imports fonts by downloading from an HTTP(S)/file URI into the active
 * space's fonts directory via [ResourceStorage]. Lists available fonts
 * from [FontDataSource].
 *
 * Requires an active session (a [PresetSpace]) to store imported fonts.
 */
class FontImportService(
    private val context: Context,
    private val fontsRepository: FontDataSource,
    private val spaceIdProvider: () -> PresetSpace? = { null },
    private val downloader: Downloader? = null,
) : FontService {
    override suspend fun importFont(
        family: String,
        source: String,
        style: String,
    ): EditorResult<String> {
        // The default provider returns null, so without one every import stops here with
        // NO_PRESET_LOADED before storage is touched.
        val spaceId =
            spaceIdProvider()
                ?: return EditorResult.Error(
                    code = ErrorCode.NO_PRESET_LOADED,
                    message = "No active session",
                )

        return try {
            // Each return@withContext leaves this IO block with an error value, which then becomes
            // the result of importFont.
            withContext(Dispatchers.IO) {
                val storage = ResourceStorage.create(spaceId)
                val fontDir = storage.getFontsDir(context)
                val ext = source.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "ttf")
                // Only the check for "regular" ignores case; the suffix keeps the rest of style as
                // given, so "Regular" gives "" and "boldItalic" gives "-BoldItalic".
                val normalizedStyle = style.lowercase().let { s -> if (s == "regular") "" else "-${style.replaceFirstChar { it.uppercase() }}" }
                // Example: family "Open Sans", style "bold" and ext "ttf" give
                // "OpenSans-Bold.ttf"; an existing file with that name is replaced below.
                val fileName = "${family.replace(" ", "")}${normalizedStyle}.$ext"
                val targetFile = File(fontDir, fileName)
                // A family or style containing "/" or ".." can put the file somewhere other than
                // directly in fontDir, for example family "a/b" lands in fontDir/a, so such names
                // are refused here.
                if (targetFile.canonicalFile.parentFile != fontDir.canonicalFile) {
                    return@withContext EditorResult.Error(
                        code = ErrorCode.INTERNAL_ERROR,
                        message = "Invalid font file name: $fileName",
                    )
                }

                when {
                    source.startsWith("http://") || source.startsWith("https://") -> {
                        val dl =
                            downloader
                                ?: return@withContext EditorResult.Error(
                                    code = ErrorCode.INTERNAL_ERROR,
                                    message = "HTTP downloader not configured",
                                )
                        // A null from the downloader is reported as an error and nothing is
                        // written.
                        val bytes =
                            dl.download(source)
                                ?: return@withContext EditorResult.Error(
                                    code = ErrorCode.INTERNAL_ERROR,
                                    message = "Download failed or empty response",
                                )
                        targetFile.writeBytes(bytes)
                    }
                    source.startsWith("file://") || source.startsWith("/") -> {
                        val localPath = source.removePrefix("file://")
                        File(localPath).copyTo(targetFile, overwrite = true)
                    }
                    else -> {
                        return@withContext EditorResult.Error(
                            code = ErrorCode.INTERNAL_ERROR,
                            message = "Unsupported font URI scheme: $source",
                        )
                    }
                }

                val kfileUri =
                    Uri
                        .Builder()
                        .scheme("kfile")
                        .authority("org.lansaza.space.${spaceId.folderName}")
                        .encodedPath("fonts/$fileName")
                        .build()
                        .toString()
                EditorResult.Success(kfileUri)
            }
        } catch (e: Exception) {
            EditorResult.Error(
                code = ErrorCode.INTERNAL_ERROR,
                message = "Font import failed: ${e.message}",
            )
        }
    }

    override suspend fun listFonts(
        query: String?,
        category: String?,
        source: String?,
        offset: Int,
        limit: Int,
    ): EditorResult<PaginatedResult<FontDescriptor>> =
        try {
            // Takes only the first emission of the groups flow, so later updates are not seen by
            // this call.
            var fonts = fontsRepository.loadFontGroups(context).first()

            if (source != null) {
                // Unknown source names yield no fonts
                val groupSource = runCatching { FontGroupSource.valueOf(source.uppercase()) }.getOrNull()
                fonts =
                    if (groupSource != null) {
                        fonts.filter { it.source == groupSource }
                    } else {
                        emptyList()
                    }
            }
            if (query != null) {
                fonts = fonts.filter { it.matchesQuery(query) }
            }
            if (category != null) {
                fonts = fonts.filter { it.category.equals(category, ignoreCase = true) }
            }

            val items = fonts.map { entry -> entry.toFontFamilyInfo() }

            // Paging runs after all filters, so offset and limit count filtered items.
            EditorResult.Success(
                PaginatedResult.paginate(items, offset, limit),
            )
        } catch (e: Exception) {
            EditorResult.Error(
                code = ErrorCode.INTERNAL_ERROR,
                message = "Font listing failed: ${e.message}",
            )
        }

    private fun FontGroup.toFontFamilyInfo(): FontDescriptor {
        val variants =
            variants.map { variant ->
                FontVariantDescriptor(
                    name = variant.name,
                    uri = variant.uri,
                )
            }
        // source is emitted by its enum name, the same form listFonts accepts for its source
        // filter.
        return FontDescriptor(
            id = key,
            family = family,
            category = category,
            source = source.name,
            variants = variants,
        )
    }
}
