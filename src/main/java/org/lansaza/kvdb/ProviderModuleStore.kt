/*
 * Stores and reads key-value records for one module by passing every call to a content provider at
 * KvContract.contentUri(context). Each method switches to Dispatchers.IO and encodes the module,
 * the key name and an operation hint as URI query parameters or ContentValues. It then maps the
 * returned cursor into a string, a count, a KvEntry or a list of them. Records use the columns
 * module, name, value and ts, while the lru sub-path holds a separate day_since_epoch per module.
 * The class holds only the context and module name, so its methods can be called in any order.
 */
package org.lansaza.kvdb

import android.content.ContentValues
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProviderModuleStore(
    private val context: Context,
    override val module: String
) : KVStore {

    override suspend fun setValue(
        name: String,
        value: String,
        timestamp: Long
    ) {
        // ContentResolver calls can block on disk or cross-process work, so they run on the IO
        // dispatcher rather than the caller's thread.
        withContext(Dispatchers.IO) {
            // These keys must match the column names the provider reads, and the timestamp is
            // stored under "ts", the same column the read methods look up.
            val contentValues = ContentValues().apply {
                put("module", module)
                put("name", name)
                put("value", value)
                put("ts", timestamp)
            }
            // The Uri returned by insert is dropped, so the caller gets no signal of whether the
            // row was written.
            context.contentResolver.insert(KvContract.contentUri(context), contentValues)
        }
    }

    /**
     * Sends operation=byTimestamp with the target timestamp as a string, and the provider decides
     * which stored row counts as nearest.
     */
    override suspend fun getValueNear(
        name: String,
        timestamp: Long
    ): String? {
        return withContext(Dispatchers.IO) {
            context.contentResolver.query(
                KvContract.contentUri(context).buildUpon()
                    .appendQueryParameter("module", module)
                    .appendQueryParameter("name", name)
                    .appendQueryParameter("timestamp", timestamp.toString())
                    .appendQueryParameter("operation", "byTimestamp")
                    .build(),
                arrayOf("value"),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // The projection asks only for value, so column 0 is that value, and only the
                    // first row is read even if several come back.
                    return@withContext cursor.getString(0)
                }
            }
            // Reached both when the cursor is null and when it has no rows, so the caller cannot
            // tell these two cases apart.
            return@withContext null
        }
    }

    /**
     * latestOnly is sent as the text "true" or "false", and the null projection requests all
     * columns, which are then found by name.
     */
    override suspend fun listEntries(latestOnly: Boolean): List<KvEntry> {
        return withContext(Dispatchers.IO) {
            context.contentResolver.query(
                KvContract.contentUri(context).buildUpon()
                    .appendQueryParameter("module", module)
                    .appendQueryParameter("latest", latestOnly.toString())
                    .build(),
                null,
                null,
                null,
                null
            )?.use { cursor ->
                val entries = mutableListOf<KvEntry>()
                // A new cursor sits before row 0, so the first moveToNext lands on the first row,
                // and an empty cursor yields an empty list.
                while (cursor.moveToNext()) {
                    val entry = KvEntry(
                        moduleName = cursor.getString(cursor.getColumnIndexOrThrow("module")),
                        key = cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        value = cursor.getString(cursor.getColumnIndexOrThrow("value")),
                        timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"))
                    )
                    entries.add(entry)
                }
                return@withContext entries
            }
            // Returned only when query gives back a null cursor.
            return@withContext emptyList()
        }
    }

    /**
     * Uses operation=count with a COUNT(*) projection and reads column 0 as an Int, and a null
     * cursor or no row gives 0.
     */
    override suspend fun countEntries(name: String): Int {
        return withContext(Dispatchers.IO) {
            context.contentResolver.query(
                KvContract.contentUri(context).buildUpon()
                    .appendQueryParameter("module", module)
                    .appendQueryParameter("name", name)
                    .appendQueryParameter("operation", "count")
                    .build(),
                arrayOf("COUNT(*)"),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return@withContext cursor.getInt(0)
                }
            }
            return@withContext 0
        }
    }

    /**
     * Sends no operation parameter and takes the first row the provider returns for this module
     * and name, and getColumnIndexOrThrow throws if a column is absent.
     */
    override suspend fun getLatestEntry(name: String): KvEntry? {
        return withContext(Dispatchers.IO) {
            context.contentResolver.query(
                KvContract.contentUri(context).buildUpon()
                    .appendQueryParameter("module", module)
                    .appendQueryParameter("name", name)
                    .build(),
                null,
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return@withContext KvEntry(
                        moduleName = cursor.getString(cursor.getColumnIndexOrThrow("module")),
                        key = cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        value = cursor.getString(cursor.getColumnIndexOrThrow("value")),
                        timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"))
                    )
                }
            }
            return@withContext null
        }
    }

    /**
     * Queries the lru sub-path with the name argument as the module parameter and copies that same
     * name into the result's moduleName.
     */
    override suspend fun getLruEntry(name: String): KvLruEntry? {
        return withContext(Dispatchers.IO) {
            context.contentResolver.query(
                KvContract.contentUri(context).buildUpon()
                    .appendPath("lru")
                    .appendQueryParameter("module", name)
                    .build(),
                null,
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return@withContext KvLruEntry(
                        moduleName = name,
                        day = cursor.getInt(cursor.getColumnIndexOrThrow("day_since_epoch"))
                    )
                }
            }
            return@withContext null
        }
    }

    /**
     * n is passed as a string, so the provider decides the limit and row order, and rows are
     * mapped in cursor order.
     */
    override suspend fun getRecentEntries(name: String, n: Int): List<KvEntry> {
        return withContext(Dispatchers.IO) {
            context.contentResolver.query(
                KvContract.contentUri(context).buildUpon()
                    .appendQueryParameter("module", module)
                    .appendQueryParameter("name", name)
                    .appendQueryParameter("n", n.toString())
                    .build(),
                null,
                null,
                null,
                null
            )?.use { cursor ->
                val entries = mutableListOf<KvEntry>()
                while (cursor.moveToNext()) {
                    val entry = KvEntry(
                        moduleName = cursor.getString(cursor.getColumnIndexOrThrow("module")),
                        key = cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        value = cursor.getString(cursor.getColumnIndexOrThrow("value")),
                        timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"))
                    )
                    entries.add(entry)
                }
                return@withContext entries
            }
            return@withContext emptyList()
        }
    }

    /**
     * Writes the module name and day to the lru sub-path, which getLruEntry reads back as
     * day_since_epoch.
     */
    override suspend fun updateLru(entry: KvLruEntry) {
        withContext(Dispatchers.IO) {
            context.contentResolver.insert(
                KvContract.contentUri(context).buildUpon()
                    .appendPath("lru")
                    .build(),
                ContentValues().apply {
                    put("module", entry.moduleName)
                    put("day_since_epoch", entry.day)
                }
            )
        }

    }

    /**
     * Sends operation=byIndex with the index as a string and returns column 0 of the first row, or
     * null when there is no row or no cursor.
     */
    override suspend fun getValueAtIndex(name: String, index: Int): String? {
        return withContext(Dispatchers.IO) {
            context.contentResolver.query(
                KvContract.contentUri(context).buildUpon()
                    .appendQueryParameter("module", module)
                    .appendQueryParameter("name", name)
                    .appendQueryParameter("index", index.toString())
                    .appendQueryParameter("operation", "byIndex")
                    .build(),
                arrayOf("value"),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return@withContext cursor.getString(0)
                }
            }
            return@withContext null
        }
    }
}
