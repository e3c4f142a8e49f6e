/*
 * Connection that prepares SQL statements; unless overridden, inTransaction throws kotlin's
 * NotImplementedError, which is an Error rather than an Exception.
 */
package db.sqlite;

import kotlin.NotImplementedError;

import org.jetbrains.annotations.NotNull;

public interface SqliteConnection extends AutoCloseable {

    @NotNull
    public SqliteStatement prepare(@NotNull String sql);

    @Override
    public void close();

    default public boolean inTransaction() {
        throw new NotImplementedError(this + " does not implement inTransaction().");
    }
}
