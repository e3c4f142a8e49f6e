/*
 * Gives java.io access to files stored in a preset space. The SpaceStorage built from the
 * PresetSpace maps kFile.rawPath to a File, and every operation goes through that mapping. It
 * always reports partial, which marks its content as something other sources may update.
 */
package org.lansaza.lib.io

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import org.lansaza.config.PresetSpace
import org.lansaza.lib.ContentSource
import org.lansaza.lib.KFile
import org.lansaza.storage.SpaceStorage

/**
 * Implement local file access using java.io
 */
internal class LocalFileBackend(kFile: KFile, spaceId: PresetSpace) : StorageBackend(kFile) {

    private val storage: SpaceStorage = SpaceStorage.create(spaceId)

    override val partial: Boolean
        get() = true

    override fun getLocalFile(context: Context): File {
        return storage.resolveFile(context, kFile.rawPath)
    }

    override fun getLastModified(context: Context): Long {
        // A missing file gives 0, which is what File.lastModified returns.
        return getLocalFile(context).lastModified()
    }

    override fun listFiles3(context: Context, filter: KFile.Filter2): Array<KFile> {
        val result = ArrayList<KFile>()
        // list() returns null when the path is not a readable directory, so the result stays
        // empty.
        getLocalFile(context).list()?.filter { filter.accept(it) }
            ?.forEach { result.add(KFile.Builder(kFile).appendPath(it).build()) }
        return result.toTypedArray()
    }


    @Throws(FileNotFoundException::class)
    override fun openStream(context: Context): ContentSource {
        val file = getLocalFile(context)
        // Checked first so that a missing file raises the declared FileNotFoundException.
        if (!file.exists()) {
            throw FileNotFoundException("SD KFile not found: $this")
        }
        return ContentSource.Builder(kFile, FileInputStream(file))
            .setLength(file.length())
            .setUri(Uri.parse(file.toURI().toString()))
            .build()
    }
}
