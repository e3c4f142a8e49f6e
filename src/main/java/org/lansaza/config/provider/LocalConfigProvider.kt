package org.lansaza.config.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import org.json.JSONObject
import org.lansaza.lib.AppLogger

/**
 * Holds the app settings for every process: key/value pairs kept as one JSON object in
 * config/prefs.json, and the files of a folder ("config" holds the preset files). Reads and
 * writes go through the provider, so the editor and the service process see one store; a change
 * is notified on [uri], where the settings classes listen.
 */
class LocalConfigProvider : ContentProvider() {

    private val lock = Any()
    private var prefs: JSONObject? = null

    override fun onCreate(): Boolean = true

    private fun prefsFile(): File = File(File(context!!.filesDir, CONFIG_DIR), PREFS_FILE)

    /** Loaded once, then kept: only this provider writes the file. */
    private fun loadPrefs(): JSONObject {
        prefs?.let { return it }
        val file = prefsFile()
        val loaded = try {
            if (file.exists()) JSONObject(file.readText()) else JSONObject()
        } catch (e: Exception) {
            AppLogger.warnWithException(TAG, "Unable to read ${file.name}, starting empty", e)
            JSONObject()
        }
        prefs = loaded
        return loaded
    }

    private fun savePrefs(json: JSONObject) {
        val file = prefsFile()
        file.parentFile?.mkdirs()
        // Written aside then renamed, so a reader never sees half a file.
        val tmp = File(file.parentFile, "$PREFS_FILE.tmp")
        tmp.writeText(json.toString())
        if (!tmp.renameTo(file)) {
            file.writeText(json.toString())
            tmp.delete()
        }
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val result = Bundle()
        when (method) {
            METHOD_GET -> synchronized(lock) {
                val json = loadPrefs()
                val key = arg ?: return null
                result.putString(KEY_VALUE, if (json.has(key)) json.optString(key) else null)
            }
            METHOD_PUT -> {
                val key = arg ?: return null
                val value = extras?.getString(KEY_VALUE)
                val changed = synchronized(lock) {
                    val json = loadPrefs()
                    val old = if (json.has(key)) json.optString(key) else null
                    if (old != value) {
                        if (value == null) json.remove(key) else json.put(key, value)
                        savePrefs(json)
                        true
                    } else false
                }
                if (changed) {
                    context!!.contentResolver.notifyChange(uri(context!!).buildUpon().appendPath(key).build(), null)
                }
            }
            METHOD_READ_CONFIG -> synchronized(lock) {
                result.putString(KEY_VALUE, loadPrefs().toString())
            }
            METHOD_FILE_INFO -> {
                val file = fileOf(arg, extras?.getString(KEY_NAME))
                result.putLong(KEY_LAST_MODIFIED, if (file.exists()) file.lastModified() else 0L)
                result.putLong(KEY_SIZE, if (file.exists()) file.length() else 0L)
            }
            METHOD_DELETE -> {
                val file = fileOf(arg, extras?.getString(KEY_NAME))
                result.putBoolean(KEY_VALUE, file.delete())
                context!!.contentResolver.notifyChange(fileUri(context!!, arg!!, file.name), null)
            }
            else -> return null
        }
        return result
    }

    /** content://<authority>/<folder>/<name>: only plain names inside the folder. */
    private fun fileOf(folder: String?, name: String?): File {
        if (folder.isNullOrEmpty() || name.isNullOrEmpty() ||
            folder.contains('/') || name.contains('/') || folder.startsWith(".") || name.startsWith(".")
        ) {
            throw IllegalArgumentException("Invalid config file: $folder/$name")
        }
        return File(File(context!!.filesDir, folder), name)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val segments = uri.pathSegments
        if (segments.size != 2) throw FileNotFoundException(uri.toString())
        val file = try {
            fileOf(segments[0], segments[1])
        } catch (e: IllegalArgumentException) {
            throw FileNotFoundException(uri.toString())
        }
        val fileMode = ParcelFileDescriptor.parseMode(mode)
        if (fileMode and ParcelFileDescriptor.MODE_WRITE_ONLY != 0 ||
            fileMode and ParcelFileDescriptor.MODE_READ_WRITE != 0
        ) {
            file.parentFile?.mkdirs()
        }
        return ParcelFileDescriptor.open(file, fileMode)
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // content://<authority>/prefs/<key> gives one row: key, value.
        val segments = uri.pathSegments
        if (segments.size != 2 || segments[0] != PREFS_PATH) return null
        val value = call(METHOD_GET, segments[1], null)?.getString(KEY_VALUE)
        return MatrixCursor(arrayOf(KEY_NAME, KEY_VALUE)).apply { addRow(arrayOf(segments[1], value)) }
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    companion object {
        private val TAG = AppLogger.tagFor(LocalConfigProvider::class.java)

        private const val CONFIG_DIR = "config"
        private const val PREFS_FILE = "prefs.json"
        private const val PREFS_PATH = "prefs"
        private const val METHOD_GET = "get"
        private const val METHOD_PUT = "put"
        private const val METHOD_READ_CONFIG = "read_config"
        private const val METHOD_FILE_INFO = "file_info"
        private const val METHOD_DELETE = "delete"
        private const val KEY_VALUE = "value"
        private const val KEY_NAME = "name"
        private const val KEY_LAST_MODIFIED = "last_modified"
        private const val KEY_SIZE = "size"

        @JvmStatic
        fun authority(context: Context): String = "${context.packageName}.config"

        /** The uri observers listen on; a change to any key is notified below it. */
        @JvmStatic
        fun uri(context: Context): Uri = Uri.parse("content://${authority(context)}/$PREFS_PATH")

        @JvmStatic
        fun fileUri(context: Context, folder: String, name: String): Uri =
            Uri.parse("content://${authority(context)}").buildUpon().appendPath(folder).appendPath(name).build()

        private fun call(context: Context, method: String, arg: String?, extras: Bundle? = null): Bundle? =
            context.contentResolver.call(uri(context), method, arg, extras)

        /** The stored value of [key], or [defaultValue] when none is stored. */
        @JvmStatic
        fun getString(context: Context, key: String, defaultValue: String?): String? =
            call(context, METHOD_GET, key)?.getString(KEY_VALUE) ?: defaultValue

        /** Stores [value] under [key]; null removes it. Observers hear the change. */
        @JvmStatic
        fun putString(context: Context, key: String, value: String?) {
            call(context, METHOD_PUT, key, Bundle().apply { putString(KEY_VALUE, value) })
        }

        /** All settings as one JSON object text. */
        @JvmStatic
        fun readConfig(context: Context): String =
            call(context, METHOD_READ_CONFIG, null)?.getString(KEY_VALUE) ?: "{}"

        /** Last modified time of the file, 0 when it does not exist. */
        @JvmStatic
        fun lastModified(context: Context, folder: String, name: String): Long =
            call(context, METHOD_FILE_INFO, folder, Bundle().apply { putString(KEY_NAME, name) })
                ?.getLong(KEY_LAST_MODIFIED) ?: 0L

        @JvmStatic
        fun fileSize(context: Context, folder: String, name: String): Long =
            call(context, METHOD_FILE_INFO, folder, Bundle().apply { putString(KEY_NAME, name) })
                ?.getLong(KEY_SIZE) ?: 0L

        @JvmStatic
        fun openInputStream(context: Context, folder: String, name: String): InputStream? =
            try { context.contentResolver.openInputStream(fileUri(context, folder, name)) } catch (e: FileNotFoundException) { null }

        /** Truncates the file: the stream replaces its content. */
        @JvmStatic
        fun openOutputStream(context: Context, folder: String, name: String): OutputStream? =
            context.contentResolver.openOutputStream(fileUri(context, folder, name), "wt")

        @JvmStatic
        fun readText(context: Context, folder: String, name: String): String =
            openInputStream(context, folder, name)?.use { it.bufferedReader().readText() } ?: ""

        @JvmStatic
        fun delete(context: Context, folder: String, name: String): Boolean =
            call(context, METHOD_DELETE, folder, Bundle().apply { putString(KEY_NAME, name) })
                ?.getBoolean(KEY_VALUE) ?: false
    }
}
