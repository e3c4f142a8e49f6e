/*
 * Implements KVStore for one module by turning each call into a ContentResolver insert or query
 * against the URI from KvdbContract.getContentUri, with the module, key name and an operation
 * selector passed as query parameters. Every method switches to Dispatchers.IO before touching the
 * resolver, so suspending callers are not blocked on the caller's thread. Reads copy cursor rows
 * into KvEntry or KvLruEntry objects, closing the cursor through use, and fall back to null, zero
 * or an empty list when the provider gives no cursor or no rows. LRU records go through an "lru"
 * path under the same base URI.
 */
package org.lansaza.kvdb

import android.content.ContentValues
import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The module fixed at construction scopes every key-value read and write; the two LRU methods take
 * their module value from their argument instead.
 */
class KvdbContentStore(private val context: Context, override val module: String) : KVStore {

    override suspend fun setValue(name: String, value: String, timestamp: Long) =
        withContext(Dispatchers.IO) {
            // These keys match the column names the read methods look up, so a stored row can be
            // read back as KvEntry(module, name, value, timestamp).
            val values = ContentValues().apply {
                put("module", module)
                put("name", name)
                put("value", value)
                put("ts", timestamp)
            }
            context.contentResolver.insert(KvdbContract.getContentUri(context), values)
            // Ending the block with Unit makes withContext, and so setValue, return Unit instead
            // of the Uri that insert gives back.
            Unit
        }

    override suspend fun getValueAt(name: String, timestamp: Long): String? =
        withContext(Dispatchers.IO) {
            // The operation parameter tells the provider which lookup to run; here byTimestamp
            // with the requested timestamp, and which row answers it is decided on the provider
            // side.
            val uri = KvdbContract.getContentUri(context).buildUpon()
                .appendQueryParameter("module", module)
                .appendQueryParameter("name", name)
                .appendQueryParameter("timestamp", timestamp.toString())
                .appendQueryParameter("operation", "byTimestamp")
                .build()
            // Only column 0 of the first row is read, which is value because it is the sole
            // projected column; no cursor or no rows both give null.
            context.contentResolver.query(uri, arrayOf("value"), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
        }

    override suspend fun getEntries(latest: Boolean): List<KvEntry> =
        withContext(Dispatchers.IO) {
            val uri = KvdbContract.getContentUri(context).buildUpon()
                .appendQueryParameter("module", module)
                .appendQueryParameter("latest", latest.toString())
                .build()
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider's cursor lacks
            // one of these columns, instead of silently reading index -1.
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val entries = mutableListOf<KvEntry>()
                while (cursor.moveToNext()) {
                    // This local shadows the module property, so each entry carries the module the
                    // provider reports for that row.
                    val module =
                        cursor.getString(cursor.getColumnIndexOrThrow("module"))
                    val name =
                        cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    val value =
                        cursor.getString(cursor.getColumnIndexOrThrow("value"))
                    val ts =
                        cursor.getLong(cursor.getColumnIndexOrThrow("ts"))
                    entries.add(KvEntry(module, name, value, ts))
                }
                entries
            } ?: emptyList()
        }

    override suspend fun getCount(name: String): Int = withContext(Dispatchers.IO) {
        val uri = KvdbContract.getContentUri(context).buildUpon()
            .appendQueryParameter("module", module)
            .appendQueryParameter("name", name)
            .appendQueryParameter("operation", "count")
            .build()
        // COUNT(*) is the only projected column, so index 0 holds the count; a null cursor or an
        // empty result both count as 0.
        context.contentResolver.query(uri, arrayOf("COUNT(*)"), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getInt(0)
            } else 0
        } ?: 0
    }

    override suspend fun getLatestEntry(name: String): KvEntry? = withContext(Dispatchers.IO) {
        // No operation parameter is sent and only the first row becomes an entry, so the
        // provider's row order decides which entry comes back.
        val uri = KvdbContract.getContentUri(context).buildUpon()
            .appendQueryParameter("module", module)
            .appendQueryParameter("name", name)
            .build()
        // Without an elvis fallback, a null cursor makes the whole method return null, the same as
        // an empty result.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val module =
                    cursor.getString(cursor.getColumnIndexOrThrow("module"))
                val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                val value =
                    cursor.getString(cursor.getColumnIndexOrThrow("value"))
                val ts =
                    cursor.getLong(cursor.getColumnIndexOrThrow("ts"))
                KvEntry(module, name, value, ts)
            } else null
        }
    }

    override suspend fun getLru(name: String): KvLruEntry? = withContext(Dispatchers.IO) {
        val uri = KvdbContract.getContentUri(context).buildUpon()
            .appendPath("lru")
            .appendQueryParameter("module", name)
            .build()
        // Only day_since_epoch is read from the row; the returned entry reuses the argument as its
        // module.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val day =
                    cursor.getInt(cursor.getColumnIndexOrThrow("day_since_epoch"))
                KvLruEntry(name, day)
            } else null
        }
    }

    override suspend fun getRecentEntries(name: String, count: Int): List<KvEntry> =
        withContext(Dispatchers.IO) {
            // n passes count to the provider; the loop keeps every row the cursor returns, in
            // cursor order, without checking the list length against count.
            val uri = KvdbContract.getContentUri(context).buildUpon()
                .appendQueryParameter("module", module)
                .appendQueryParameter("name", name)
                .appendQueryParameter("n", count.toString())
                .build()
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val entries = mutableListOf<KvEntry>()
                while (cursor.moveToNext()) {
                    val module =
                        cursor.getString(cursor.getColumnIndexOrThrow("module"))
                    val name =
                        cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    val value =
                        cursor.getString(cursor.getColumnIndexOrThrow("value"))
                    val ts =
                        cursor.getLong(cursor.getColumnIndexOrThrow("ts"))
                    entries.add(KvEntry(module, name, value, ts))
                }
                entries
            } ?: emptyList()
        }

    override suspend fun saveLru(lru: KvLruEntry) = withContext(Dispatchers.IO) {
        val uri = KvdbContract.getContentUri(context).buildUpon()
            .appendPath("lru")
            .build()
        // The entry's own module is written, not this store's module property.
        val values = ContentValues().apply {
            put("module", lru.module)
            put("day_since_epoch", lru.daySinceEpoch)
        }
        context.contentResolver.insert(uri, values)
        Unit
    }

    override suspend fun getValueByIndex(name: String, index: Int): String? = withContext(Dispatchers.IO) {
        val uri = KvdbContract.getContentUri(context).buildUpon()
            .appendQueryParameter("module", module)
            .appendQueryParameter("name", name)
            .appendQueryParameter("index", index.toString())
            .appendQueryParameter("operation", "byIndex")
            .build()
        // Same single-column pattern as getValueAt: value from the first row, null when there is
        // no cursor or no row.
        context.contentResolver.query(uri, arrayOf("value"), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }
}
