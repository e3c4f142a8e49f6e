/*
 * Loads one document folder as a preset pack: the companion builds a single pack with no parent,
 * and feature building walks the pack's files, keeping each one whose name passes the filter as a
 * PackFile.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.extensions.join

/**
 * Loads a pack of presets from a given folder
 */
class FolderPack(
    private val base: DocumentFile,
    private val path: String,
    parent: PresetPack?,
    license: License
) : DocumentSource(base, path, parent, license)
{
    companion object {
        fun create(base: DocumentFile, path: String, isRequired: Boolean): List<ContentPack> =
            listOf(FolderPack(base, path, null, License(isRequired, false)))
    }

    override fun buildFeatures(context: Context, filter: Feature.FeatureFilter): List<Feature>
        = files.mapNotNull { documentFile ->
            val filename = documentFile.name.orEmpty()
            if (filter.matches(filename)) {
                // The entry path joins the pack path with the file name.
                PackFile(this, documentFile, path.join(filename))
            } else null
        }
}
