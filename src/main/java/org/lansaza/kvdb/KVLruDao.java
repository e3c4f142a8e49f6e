package org.lansaza.kvdb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface KVLruDao {
    /**
     * A conflict replaces the row, so saving a module that already has a row overwrites its day
     * instead of failing on the primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    public Object insertLru(@NotNull KvLruEntry lru, @NotNull Continuation<? super Unit> continuation);

    @Query("SELECT * FROM kv_lru")
    @Nullable
    public Object getAllLru(@NotNull Continuation<? super List<KvLruEntry>> continuation);

    /**
     * A module with no kv_lru row yields no result here.
     */
    @Query("SELECT day_since_epoch FROM kv_lru WHERE module = :module")
    @Nullable
    public Object getDaySinceEpoch(@NotNull String module, @NotNull Continuation<? super Integer> continuation);
}
