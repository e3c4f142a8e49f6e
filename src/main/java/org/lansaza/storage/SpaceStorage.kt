/*
 * Maps each preset space to its own folder under the app's no-backup files directory, with
 * "bitmaps" and "fonts" subfolders made on demand. Instances come only from forSpace, and every
 * getter rebuilds the path, so a folder removed by clearStorage is recreated on the next getter
 * call.
 */
package org.lansaza.storage

import android.content.Context
import java.io.File
import org.lansaza.config.PresetSpace

class SpaceStorage private constructor(private val spaceId: PresetSpace) {

    fun getStorageDir(context: Context, createIfNotExists: Boolean = true): File {
        val dir = File(context.noBackupFilesDir, spaceId.folderName)
        if (!dir.exists() && createIfNotExists) {
            dir.mkdirs()
        }
        return dir
    }

    /** Deletes every file whose name, without extension, is not in [fileNamesWithNoExt]. */
    fun cleanByFileNameWithNoExtension(context: Context, fileNamesWithNoExt: Set<String>) {
        // The walk is recursive, so files in bitmaps and fonts are checked too. The kept name is
        // the text before the first dot, so "a.b.png" matches "a".
        getStorageDir(context).walk().filter { it.isFile }.forEach { file ->
            if (!fileNamesWithNoExt.contains(file.name.substringBefore('.'))) {
                file.delete()
            }
        }
    }

    fun clearStorage(context: Context) {
        getStorageDir(context).deleteRecursively()
    }

    fun getBitmapsDir(context: Context): File {
        return File(getStorageDir(context), "bitmaps").also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    fun getStorageFile(context: Context, path: String): File {
        // Passes false, so a missing space folder is not created here and the returned file may
        // not exist.
        return File(getStorageDir(context, false), path)
    }

    fun getFontsDir(context: Context): File {
        return File(getStorageDir(context), "fonts").also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    companion object {

        @JvmStatic
        fun forSpace(onScreenSpaceId: PresetSpace): SpaceStorage {
            // Each call builds a new instance; instances hold no state beyond the space.
            return SpaceStorage(onScreenSpaceId)
        }
    }
}
