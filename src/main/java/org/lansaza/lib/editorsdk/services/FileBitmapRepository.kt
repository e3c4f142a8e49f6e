/*
 * Stores and lists bitmap files in a per-space directory from ResourceStorage, for whatever space
 * spaceIdProvider returns at the moment of each call. Both public methods fail with
 * NO_PRESET_LOADED when the provider yields null. Otherwise they resolve the bitmaps directory and
 * address each file by a kfile URI built by buildFileUri. importImage names unnamed data after its
 * MD5 digest and rejects any name whose canonical path leaves the directory before it writes.
 */
package org.lansaza.lib.editorsdk.services

import android.content.Context
import android.net.Uri
import app.editor.model.EditorResult
import app.editor.model.ImageDescriptor
import org.lansaza.config.PresetSpace
import org.lansaza.lib.editorsdk.model.ErrorCode
import org.lansaza.storage.ResourceStorage
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest

/**
 * File-based image service using [ResourceStorage] for bitmap file operations.
 */
class FileBitmapRepository(
    private val appContext: Context,
    private val spaceIdProvider: () -> PresetSpace?
) : ImageService {

    override fun listImages(): EditorResult<List<ImageDescriptor>> {
        val spaceId = spaceIdProvider()
            ?: return EditorResult.Error(
                ErrorCode.NO_PRESET_LOADED,
                "No active session"
            )

        val dir = ResourceStorage.create(spaceId).getBitmapsDir(appContext)
        // listFiles returns null when the directory is missing or unreadable, which becomes an
        // empty list; any subdirectories it returns are listed like files.
        val files = dir.listFiles()
        return EditorResult.Success(files?.map { file ->
            ImageDescriptor(
                filename = file.name,
                uri = buildFileUri(spaceId, file.name),
                sizeBytes = file.length()
            )
        } ?: emptyList())
    }

    override fun importImage(data: ByteArray, name: String?): EditorResult<String> {
        val spaceId = spaceIdProvider()
            ?: return EditorResult.Error(
                ErrorCode.NO_PRESET_LOADED,
                "No active session"
            )

        val dir = ResourceStorage.create(spaceId).getBitmapsDir(appContext)
        // Without a name the content decides the file name, "IMG" plus 32 hex digits, so importing
        // identical bytes twice targets and overwrites the same file.
        val fileName = name ?: "IMG${md5Hex(data)}"
        val file = File(dir, fileName)
        // Names such as "../x" resolve outside the bitmaps directory and are refused here, before
        // any file is created.
        if (!isInsideDir(dir, file)) {
            return EditorResult.Error(
                ErrorCode.INVALID_PROPERTY_KEY,
                "Invalid image name: $fileName"
            )
        }
        // FileOutputStream truncates an existing file of the same name; use closes the stream even
        // if write throws, and I/O exceptions propagate to the caller.
        FileOutputStream(file).use { output -> output.write(data) }

        return EditorResult.Success(buildFileUri(spaceId, fileName))
    }

    private fun buildFileUri(spaceId: PresetSpace, name: String): String =
        Uri.Builder()
            .scheme("kfile")
            .authority("org.lansaza.space.${spaceId.folderName}")
            .encodedPath("bitmaps")
            .appendPath(name)
            .build()
            .toString()

    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        // Appending the separator stops a sibling such as /x/bitmaps2/a from passing as inside
        // /x/bitmaps, and it also rejects the directory itself.
        return targetPath.startsWith(basePath + File.separator)
    }

    private fun md5Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5")
            .digest(bytes)
            .joinToString("") { byte -> "%02x".format(byte) }
}
