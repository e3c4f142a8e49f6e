/*
 * Room queries over kv_entries, where each module and name pair keeps several timestamped rows.
 * Two transactions built on these queries trim old rows: trimEntries trims by age within one name,
 * and trimTotal trims across the whole table using the per-module days in kv_lru.
 */
package org.lansaza.kvdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Room DAO over kv_entries; KVEntryDao_Impl is its Room output.
 */
@Dao
interface KVEntryDao {

    /**
     * A row with the same module, name and ts overwrites the earlier one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: KvEntry)

    /**
     * The subquery finds each name's newest ts within the module, and the join keeps only the rows
     * that have it.
     */
    @Query(
        """
        SELECT kv.* FROM kv_entries AS kv
        INNER JOIN (
            SELECT module, name, MAX(ts) AS maxTs
            FROM kv_entries
            WHERE module = :module
            GROUP BY name
        ) AS grouped
        ON kv.module = grouped.module 
          AND kv.name = grouped.name 
          AND kv.ts = grouped.maxTs
        """
    )
    suspend fun getLatestEntries(module: String): List<KvEntry>

    /**
     * Picks the row nearest the timestamp, and the later row on a tie: rows at 100 and 300 with
     * timestamp 200 give the one at 300.
     */
    @Query(
        """
        SELECT value FROM kv_entries
        WHERE module = :module AND name = :name
        ORDER BY ABS(ts - :timestamp) ASC, ts DESC
        LIMIT 1
        """
    )
    suspend fun getValueAt(module: String, name: String, timestamp: Long): String?

    @Query(
        """
        SELECT value FROM kv_entries
        WHERE module = :module AND name = :name
        ORDER BY ts DESC
        LIMIT 1 OFFSET :entriesBack
        """
    )
    /**
     * Counts back from the newest row: 0 is the latest value, 1 the one before, and past the
     * oldest row the result is null.
     */
    suspend fun getValueByIndex(module: String, name: String, entriesBack: Int): String?

    @Query(
        """
        SELECT * FROM kv_entries 
        WHERE module = :module AND name = :name 
        ORDER BY ts DESC LIMIT 1
        """
    )
    suspend fun getLatestEntry(module: String, name: String): KvEntry?

    @Query(
        """
        DELETE FROM kv_entries 
        WHERE module = :module AND name = :name 
          AND ts IN (
              SELECT ts FROM kv_entries 
              WHERE module = :module AND name = :name 
              ORDER BY ts ASC LIMIT :limit
          )
        """
    )
    suspend fun deleteOldestEntries(module: String, name: String, limit: Int)

    /**
     * Stores the entry, then drops the rows of its name older than minHoursBack hours before it.
     */
    @Transaction
    suspend fun trimEntries(latestEntry: KvEntry, minHoursBack: Int) {
        insert(latestEntry)
        // minHoursBack 2 with ts 10,000,000 gives cutoff 10,000,000 - 7,200,000 = 2,800,000.
        val cutoff = latestEntry.ts - minHoursBack * 3_600_000L
        // In SQLite a LIMIT of -1 means no limit, so every row of the name is counted.
        val older = getRecentEntries(latestEntry.module, latestEntry.name, -1).count { it.ts < cutoff }
        if (older > 0) {
            // Rows older than the cutoff are exactly the oldest ones by ts, so deleting that many
            // from the oldest end removes just them.
            deleteOldestEntries(latestEntry.module, latestEntry.name, older)
        }
    }

    /**
     * Keeps at most maxRecords rows in the table, evicting through deleteLeastRecent.
     */
    @Transaction
    suspend fun trimTotal(maxRecords: Int) {
        val total = countAllEntries()
        if (total > maxRecords) {
            // With 1,200 rows and maxRecords 1,000, the 200 least recent rows go.
            deleteLeastRecent(total - maxRecords)
        }
    }

    /**
     * Orders rows by their module's LRU day, then by their own ts. The inner join leaves out
     * modules that have no kv_lru row, so their entries are never picked here.
     */
    @Query(
        """
        DELETE FROM kv_entries
        WHERE (module, name, ts) IN (
            SELECT kv.module, kv.name, kv.ts
            FROM kv_entries kv
            JOIN kv_lru lru ON kv.module = lru.module
            ORDER BY lru.day_since_epoch ASC, kv.ts ASC
            LIMIT :count
        )
        """
    )
    suspend fun deleteLeastRecent(count: Int)

    @Query(
        """
        SELECT * FROM kv_entries 
        WHERE module = :module AND name = :name 
        ORDER BY ts DESC LIMIT :limit
        """
    )
    suspend fun getRecentEntries(module: String, name: String, limit: Int): List<KvEntry>

    @Query(
        """
        SELECT COUNT(*) FROM kv_entries
        WHERE module = :module AND name = :name
        """
    )
    suspend fun countEntries(module: String, name: String): Int

    @Query("SELECT COUNT(*) FROM kv_entries")
    suspend fun countAllEntries(): Int

    @Query(
        """
        SELECT * FROM kv_entries 
        WHERE module = :module 
        ORDER BY name ASC, ts DESC
        """
    )
    suspend fun getEntriesByModule(module: String): List<KvEntry>
}
