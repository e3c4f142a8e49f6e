/*
 * Maps a module name to a non-null KVStore and KVStoreCache.
 */
package org.lansaza.kvdb;

import org.jetbrains.annotations.NotNull;

public interface KVStoreRegistry {
    @NotNull
    public KVStore get(@NotNull String module);

    @NotNull
    public KVStoreCache getStoreCache(@NotNull String module);
}
