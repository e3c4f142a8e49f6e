/*
 * Opens connections by file name and, unless an implementation overrides hasConnectionPool,
 * reports that it has no connection pool.
 */
package db.sqlite;

import kotlin.jvm.JvmName;

import org.jetbrains.annotations.NotNull;

public interface SqliteDriver {

    // Intentionally empty.
    static void hasConnectionPoolAnnotations() {
    }

    @NotNull
    public SqliteConnection open(@NotNull String fileName);

    @JvmName(name="hasConnectionPool")
    default public boolean hasConnectionPool() {
        return false;
    }
}
