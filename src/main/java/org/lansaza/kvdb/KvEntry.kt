/*
 * Room row in kv_entries, keyed by module, name and timestamp, so each name can keep many
 * timestamped values.
 */
package org.lansaza.kvdb

import androidx.room.Entity

@Entity(tableName = "kv_entries", primaryKeys = [KvdbContract.COLUMN_MODULE, KvdbContract.COLUMN_NAME, KvdbContract.COLUMN_TS])
data class KvEntry(
    val module: String,
    val name: String,
    val value: String,
    val ts: Long = System.currentTimeMillis()
)
