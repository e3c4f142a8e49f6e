/*
 * Keeps, for each module, the day counted in whole days since the epoch; deleteLeastRecent orders
 * eviction by this day.
 */
package org.lansaza.kvdb

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "kv_lru")
data class KvLruEntry(
    @PrimaryKey
    val module: String,
    @ColumnInfo(name = "day_since_epoch")
    val daySinceEpoch: Int = (System.currentTimeMillis() / 86400000).toInt()
)
