package org.lansaza.kvdb

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

import dagger.hilt.android.EntryPointAccessors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * ContentProvider implementation using the KVDB
 *
 * The provider exposes a Uri interface supporting both writing entries to the database and fetching
 * entries in multiple ways. Different operations are executed depending on the last path segment of the
 * Uri being requested as well as its query parameters.
 *
 * **Insert/Write operations:**
 * - ContentValues supported are: "module" and "name" for identifying entries, "value" for the string
 * value to store and optionally "ts" for adding a timestamp to that entry otherwise the current
 * timestamp is added to the entry.
 * - When the last path segment is "lru" the ContentValues require "module" and "day_since_epoch".
 * The returned uri points to the LRU entry for the given module.
 *
 * **Query operations:**
 * - The "module" parameter is required, "name" is optional.
 * - Possible "operation" values:
 *      - "byTimestamp" with "timestamp" - Reads the value of the entry with that timestamp
 *      - "byIndex" with "index" - Reads the value of the entry at that index
 *      - "count" - Counts the entries
 * - Without an operation:
 *      - "name" + "n" - Reads up to n (default is 1) entries
 *      - no "name" and "latest"=true - Reads the latest entries of the module
 *      - no "name" - Reads all the entries of the module
 *
 * **Query LRU operations:**
 * - The last path segment should be "lru" with the parameter "module"
 * - It queries the LRU day value for a given module
 */
class KVContentProvider : ContentProvider() {

    private data class Daos(
        val entryDao: KVEntryDao,
        val lruDao: KVLruDao
    )

    /**
     * Resolved on first query or insert, not in onCreate, because a provider's onCreate runs
     * before Application.onCreate and the Hilt entry point may not be usable yet.
     */
    private val daos: Daos by lazy {
        createDaos()
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        // A Uri with no path segments yields a null cursor rather than an empty one.
        val lastPath = uri.lastPathSegment ?: return null
        return when (lastPath) {
            "lru" -> queryLruDays(uri)
            else -> queryEntries(uri)
        }
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (values == null) {
            return null
        }

        val lastPath = uri.lastPathSegment ?: return null
        return when (lastPath) {
            "lru" -> insertLru(values)
            else -> insertEntry(values)
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException("Delete not supported")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException("Update not supported")
    }

    private fun getEntryDao(): KVEntryDao = daos.entryDao

    private fun getLruDao(): KVLruDao = daos.lruDao

    private fun insertEntry(values: ContentValues): Uri? {
        val module = values.getAsString("module") ?: return null
        val name = values.getAsString("name") ?: return null
        val value = values.getAsString("value") ?: return null
        // ContentValues returns null for a missing or unconvertible "ts", so either case stamps
        // the entry with the current time.
        val timestamp = values.getAsLong("ts") ?: System.currentTimeMillis()
        val kvEntry = KvEntry(module, name, value, timestamp)
        // Provider calls are synchronous, so the calling thread blocks until the suspending DAO
        // insert finishes on the IO dispatcher.
        runBlocking(Dispatchers.IO) {
            getEntryDao().insert(kvEntry)
        }
        // The returned Uri's last segment is "module:name:timestamp", e.g.
        // "weather:temp:1700000000000".
        return Uri.withAppendedPath(KvdbContract.getContentUri(context!!), "$module:$name:$timestamp")
    }

    private fun insertLru(values: ContentValues): Uri? {
        val module = values.getAsString("module") ?: return null
        val daySinceEpoch = values.getAsInteger("day_since_epoch") ?: return null
        val kvEntry = KvLruEntry(module, daySinceEpoch)
        runBlocking(Dispatchers.IO) {
            getLruDao().insertLru(kvEntry)
        }
        return Uri.withAppendedPath(KvdbContract.getContentUri(context!!), "lru/$module")
    }

    private fun queryEntries(uri: Uri): Cursor? {
        val module = uri.getQueryParameter("module") ?: return null
        val name = uri.getQueryParameter("name")
        val operation = uri.getQueryParameter("operation")
        // An unrecognised operation value falls through to the plain entry query below.
        if (operation != null) {
            when (operation) {
                "byTimestamp" -> {
                    val timestampString = uri.getQueryParameter("timestamp")
                    // A missing or non-numeric timestamp returns null, while a missing name
                    // returns an empty cursor.
                    val timestamp = timestampString?.toLongOrNull() ?: return null
                    val cursor = MatrixCursor(arrayOf("value"))
                    runBlocking(Dispatchers.IO) {
                        if (name != null) {
                            val value: String? = getEntryDao().getValueAt(module, name, timestamp)
                            if (value != null) {
                                cursor.addRow(arrayOf(value))
                            }
                        }
                    }
                    return cursor
                }
                "byIndex" -> {
                    val indexString = uri.getQueryParameter("index")
                    // A missing or non-numeric index returns null, while a missing name returns an
                    // empty cursor.
                    val index = indexString?.toIntOrNull() ?: return null
                    val cursor = MatrixCursor(arrayOf("value"))
                    runBlocking(Dispatchers.IO) {
                        if (name != null) {
                            val value = getEntryDao().getValueByIndex(module, name, index)
                            if (value != null) {
                                cursor.addRow(arrayOf(value))
                            }
                        }
                    }
                    return cursor
                }
                "count" -> {
                    val cursor = MatrixCursor(arrayOf("COUNT(*)"))
                    runBlocking(Dispatchers.IO) {
                        // Without a name the count is reported as 0 instead of counting the whole
                        // module.
                        val count = if (name != null) {
                            getEntryDao().countEntries(module, name)
                        } else 0
                        cursor.addRow(arrayOf(count))
                    }
                    return cursor
                }
            }
        }
        val cursor = MatrixCursor(arrayOf("module", "name", "value", "ts"))
        runBlocking(Dispatchers.IO) {
            val list = if (name == null) {
                // Without a name, reads either the latest or all the entries of the module
                val latest = uri.getQueryParameter("latest") ?: "false"
                if (latest.toBoolean()) {
                    getEntryDao().getLatestEntries(module)
                } else {
                    getEntryDao().getEntriesByModule(module)
                }
            } else {
                // A missing or non-numeric "n" falls back to 1.
                val n = uri.getQueryParameter("n")?.toIntOrNull() ?: 1
                // n == 1 takes the single-entry lookup, so the cursor holds zero or one row; other
                // values go to getEntries.
                if(n != 1) {
                    getEntryDao().getRecentEntries(module, name, n)
                } else {
                    val single = getEntryDao().getLatestEntry(module, name)
                    if(single == null) emptyList() else listOf(single)
                }
            }
            list.forEach {
                cursor.addRow(arrayOf<Any?>(it.module, it.name, it.value, it.ts))
            }
        }
        return cursor
    }

    private fun queryLruDays(uri: Uri): Cursor? {
        val module = uri.getQueryParameter("module") ?: return null
        val cursor = MatrixCursor(arrayOf("module", "day_since_epoch"))
        runBlocking(Dispatchers.IO) {
            val value = getLruDao().getDaySinceEpoch(module)
            // A module with no LRU record gives an empty cursor, not null.
            if(value != null) {
                cursor.addRow(arrayOf<Any>(module, value))
            }
        }
        return cursor
    }

    private fun createDaos(): Daos {
        val ep = EntryPointAccessors.fromApplication(context!!.applicationContext!!, KVEntryPoint::class.java)
        return Daos(ep.getEntryDao(), ep.getLruDao())
    }
}
