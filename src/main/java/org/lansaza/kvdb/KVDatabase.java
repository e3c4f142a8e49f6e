/*
 * Declares the Room database at schema version 1, without an exported schema, over the KvEntry and
 * KvLruEntry entities, with one DAO getter for each.
 */
package org.lansaza.kvdb;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import org.jetbrains.annotations.NotNull;

/**
 * {@link KVDatabase} is Room database for KV system
 */
@Database(
    entities = {KvEntry.class, KvLruEntry.class},
    version = 1,
    exportSchema = false
)
public abstract class KVDatabase extends RoomDatabase {
    @NotNull
    public abstract KVEntryDao getEntryDao();

    @NotNull
    public abstract KVLruDao getLruDao();
}
