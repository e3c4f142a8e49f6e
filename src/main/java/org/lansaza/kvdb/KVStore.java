package org.lansaza.kvdb;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KVStore {
    /** Applies the default timestamp (now) when the mask marks it as omitted. */
    static Object setValue$default(KVStore store, String name, String value, long ts,
            Continuation cont, int mask, Object obj) {
        // A non-null trailing argument marks a super call with defaults, and this path rejects it.
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setValue");
        }
        // Bit 4 of the mask stands for ts, the third parameter (1 << 2). When it is set, the given
        // ts is ignored and the current time in milliseconds is stored. For example, mask 4 with
        // ts 0 stores System.currentTimeMillis().
        return store.setValue(name, value, (mask & 4) != 0 ? System.currentTimeMillis() : ts, cont);
    }

    @NotNull
    public String getModule();

    @Nullable
    public Object setValue(@NotNull String name, @NotNull String value, long timestamp,
            @NotNull Continuation<? super Unit> p3);

    @Nullable
    public Object getValueAt(@NotNull String name, long timestamp,
            @NotNull Continuation<? super String> p2);

    @Nullable
    public Object getValueByIndex(@NotNull String name, int entriesBack,
            @NotNull Continuation<? super String> p2);

    @Nullable
    public Object getEntries(boolean latestOnly,
            @NotNull Continuation<? super List<KvEntry>> p1);

    @Nullable
    public Object getRecentEntries(@NotNull String name, int limit,
            @NotNull Continuation<? super List<KvEntry>> p2);

    @Nullable
    public Object getCount(@NotNull String name, @NotNull Continuation<? super Integer> p1);

    @Nullable
    public Object getLatestEntry(@NotNull String name, @NotNull Continuation<? super KvEntry> p1);

    @Nullable
    public Object getLru(@NotNull String name, @NotNull Continuation<? super KvLruEntry> p1);

    @Nullable
    public Object saveLru(@NotNull KvLruEntry entry, @NotNull Continuation<? super Unit> p1);

    /**
     * This only forwards to setValue$default with the same mask.
     */
    public static final class KVStoreDefaults {
        public static Object setValue(KVStore store, String name, String value, long ts,
                Continuation cont, int mask, Object obj) {
            return KVStore.setValue$default(store, name, value, ts, cont, mask, obj);
        }
    }
}
