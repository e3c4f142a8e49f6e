/*
 * Keeps one preset space's resource files in a folder named after that space under the app's
 * no-backup files directory, and each path it builds starts from getBaseDir. Resources arrive by
 * unpacking a zip into that folder. They are grouped into fonts, bitmaps, flows and icons
 * subfolders, and can be listed as base-relative paths or pruned by file name. Most calls create
 * the base folder as a side effect, so ensureBaseDir only needs to call getBaseDir.
 */
package org.lansaza.storage

import android.content.Context
import org.lansaza.config.PresetSpace
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import java.io.File
import java.io.FileFilter
import java.util.zip.ZipFile

/**
 * Stores the resource files of a space inside the app's no backup files directory
 */
class ResourceStorage private constructor(private val source: PresetSpace) {

    companion object {

        @JvmStatic
        fun create(onScreenSpaceId: PresetSpace): ResourceStorage {
            return ResourceStorage(onScreenSpaceId)
        }

        /**
         * Maps each subdirectory of the no-backup directory back to its preset through
         * fromFolderName. Folders that map to nothing are dropped, and an unreadable directory
         * gives an empty list.
         */
        fun listSources(context: Context): List<PresetSpace> {
            return context.noBackupFilesDir
                .listFiles()
                ?.filter { it.isDirectory }
                ?.mapNotNull { PresetSpace.fromFolderName(it.name) }
                ?: emptyList()
        }
    }

    fun purge(context: Context) {
        purgeUnused(context)
    }

    /**
     * In every top-level subfolder whose name does not start with a dot, deletes each entry whose
     * name without its last extension is not in the set, so the default empty set removes all such
     * entries. Example: keeping 'logo' removes 'fonts/a.ttf' but keeps 'bitmaps/logo.png'. Files
     * directly in the base folder are left alone.
     */
    fun purgeUnused(context: Context, fileNamesWithNoExt: Set<String> = emptySet()) {
        getBaseDir(context).listFiles()
            ?.filter { it.isDirectory && !it.name.startsWith(".") }
            ?.forEach { dir ->
                dir.listFiles()
                    ?.filter { it.name.substringBeforeLast('.') !in fileNamesWithNoExt }
                    ?.forEach { file ->
                        Logger.debug(logTag(), "Purging '$file' as it appears not in use")
                        if (file.isDirectory) {
                            file.deleteRecursively()
                        } else {
                            file.delete()
                        }
                    }
            }
    }

    fun ensureBaseDir(context: Context) {
        getBaseDir(context)
    }

    fun extractZip(context: Context, file: File) {
        if (!file.exists() || !file.isFile) {
            throw IllegalArgumentException("Invalid file provided. Must be a valid file.")
        }
        ZipFile(file).use { zip ->
            val baseDir = getBaseDir(context, false).canonicalFile
            // Directory entries are skipped because resolveFile with create set makes each file's
            // parent folders as needed.
            zip.entries().asSequence()
                .filter { !it.isDirectory }
                .forEach {
                    // Skip entries whose path would point outside the storage folder
                    if (!File(baseDir, it.name).canonicalFile.startsWith(baseDir)) return@forEach
                    val outFile = resolveFile(context, it.name, true)
                    zip.getInputStream(it).use { input ->
                        outFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                    Logger.debug(logTag(), "Copied resource: ${it.name}")
                }
        }
    }

    fun clear(context: Context) {
        getBaseDir(context).deleteRecursively()
    }

    fun getBitmapsDir(context: Context): File {
        val sourceDir = File(getBaseDir(context), "bitmaps")
        if (!sourceDir.exists()) {
            sourceDir.mkdirs()
        }
        return sourceDir
    }

    fun getFile(context: Context, name: String?): File {
        return resolveFile(context, name)
    }

    /**
     * A null or empty name yields the base folder itself. With create set, the base folder and the
     * file's parent folders are made, but the file itself is not.
     */
    fun resolveFile(context: Context, name: String?, create: Boolean = false): File {
        if (name == null || name.isEmpty()) {
            return getBaseDir(context, create)
        }
        return File(getBaseDir(context, create), name).also { file ->
            if (create) {
                file.parentFile?.also {
                    if (!it.exists()) it.mkdirs()
                }
            }
        }
    }

    fun listFiles(
        context: Context,
        paths: Set<String> = setOf("fonts", "bitmaps", "flows", "icons"),
        filter: FileFilter? = null
    ): List<String> {
        // Walks each existing subfolder recursively and returns file paths relative to the base
        // folder, such as 'fonts/a.ttf'. A null filter accepts every file.
        return paths.map { resolveFile(context, it) }
            .filter { it.exists() }
            .flatMap { it.walkTopDown().toList() }
            .filter { it.isFile }
            .filter { filter?.accept(it) ?: true }
            .map { it.relativeTo(getBaseDir(context)).path }
    }

    fun getFlowsDir(context: Context): File {
        val sourceDir = File(getBaseDir(context), "flows")
        if (!sourceDir.exists()) {
            sourceDir.mkdirs()
        }
        return sourceDir
    }

    fun getFontsDir(context: Context): File {
        val fontsDir = File(getBaseDir(context), "fonts")
        if (!fontsDir.exists()) {
            fontsDir.mkdirs()
        }
        return fontsDir
    }

    fun getIconsDir(context: Context): File {
        val iconsDir = File(getBaseDir(context), "icons")
        if (!iconsDir.exists()) {
            iconsDir.mkdirs()
        }
        return iconsDir
    }

    /**
     * Creates the folder by default, so callers such as the subfolder getters, purge and
     * ensureBaseDir make it exist as a side effect.
     */
    private fun getBaseDir(context: Context, create: Boolean = true): File {
        return File(context.noBackupFilesDir, source.folderName).also {
            if (!it.exists() && create) {
                it.mkdirs()
            }
        }
    }
}
