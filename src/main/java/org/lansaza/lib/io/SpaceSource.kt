package org.lansaza.lib.io

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.zip.ZipFile
import org.lansaza.config.PresetSpace
import org.lansaza.lib.KFile
import org.lansaza.lib.KFileData
import org.lansaza.lib.utils.ZipUtils
import org.lansaza.storage.SpaceStorage

/**
 * Reads a KFile kept in the private storage folder of a preset space
 */
class SpaceSource internal constructor(kFile: KFile, spaceId: PresetSpace) : KFileSource(kFile) {

    /**
     * The space chooses the storage root; archive and path resolve under it.
     */
    private val storage: SpaceStorage = SpaceStorage.forSpace(spaceId)

    /**
     * The file holding the data: the archive when one is set, else the plain file at path.
     */
    private fun getSourceFile(context: Context): File =
        storage.getStorageFile(context, if (kFile.archive.isNotEmpty()) kFile.archive else kFile.path)

    /**
     * Plain files are on the filesystem; entries inside an archive are not.
     */
    override fun isLoaded(): Boolean = kFile.archive.isEmpty()

    override fun getFile(context: Context): File? =
        if (isLoaded()) getSourceFile(context) else null

    override fun getLastModified(context: Context): Long {
        // java.io gives 0 for a missing file, which callers treat as unknown.
        return getSourceFile(context).lastModified()
    }

    override fun list(context: Context, filter: KFile.FileFilter2): Array<KFile> {
        val result = ArrayList<KFile>()
        val file = getSourceFile(context)
        if (kFile.archive.isNotEmpty()) {
            // Entries under path inside the archive
            if (file.isFile) {
                listStream(FileInputStream(file), filter, result)
            }
        } else {
            // list() is null for a missing folder or a plain file, giving an empty array
            file.list()?.filter { filter.accept(it) }
                ?.forEach { result.add(KFile.Builder(kFile).appendPath(it).build()) }
        }
        return result.toTypedArray()
    }

    override fun load(context: Context): KFileData {
        val file = getSourceFile(context)
        if (!file.isFile) {
            throw FileNotFoundException("Space KFile not found: $kFile")
        }
        // Version is the file's modification time, so a rewritten file reads as a new version.
        val isEntry = kFile.archive.isNotEmpty() && kFile.path.isNotEmpty()
        val size = if (isEntry) entrySize(file) else file.length()
        val stream = if (isEntry) {
            ZipUtils.seekToEntry(FileInputStream(file), kFile.path)
        } else {
            FileInputStream(file)
        }
        return KFileData.KFileDataBuilder(kFile, stream)
            .withVersion(file.lastModified())
            .withSize(size)
            .build()
    }

    /**
     * Uncompressed size of the entry at path inside the archive, or the archive's length if unknown.
     */
    private fun entrySize(file: File): Long {
        val size = ZipFile(file).use { it.getEntry(kFile.path)?.size ?: -1L }
        return if (size >= 0) size else file.length()
    }
}
