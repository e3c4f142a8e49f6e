/*
 * Prepared SQL statement: parameters are bound by 1-based index, rows are advanced with step, and
 * columns are read by 0-based index, as the IntRange bounds state. The default methods build int,
 * float and boolean access on the long and double primitives, so an implementation has to supply
 * only those primitives.
 */
package db.sqlite;

import androidx.annotation.IntRange;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SqliteStatement extends AutoCloseable {

    public void bindBlob(@IntRange(from=1L) int index, @NotNull byte[] value);

    public void bindNull(@IntRange(from=1L) int index);

    public void bindString(@IntRange(from=1L) int index, @NotNull String value);

    public void bindDouble(@IntRange(from=1L) int index, double value);

    public void bindLong(@IntRange(from=1L) int index, long value);

    public void reset();

    public void clearBindings();

    @Override
    public void close();

    public int getColumnCount();

    @NotNull
    public String getColumnName(@IntRange(from=0L) int index);

    @NotNull
    public String getText(@IntRange(from=0L) int index);

    @NotNull
    public byte[] getBlob(@IntRange(from=0L) int index);

    public double getDouble(@IntRange(from=0L) int index);

    public long getLong(@IntRange(from=0L) int index);

    public boolean isNull(@IntRange(from=0L) int index);

    public int getColumnType(@IntRange(from=0L) int index);

    public boolean step();

    default public int getInt(@IntRange(from=0L) int index) {
        // The narrowing cast keeps only the low 32 bits, so a stored 4294967297 reads back as 1.
        return (int)this.getLong(index);
    }

    default public void bindInt(@IntRange(from=1L) int index, int value) {
        this.bindLong(index, value);
    }

    default public float getFloat(@IntRange(from=0L) int index) {
        return (float)this.getDouble(index);
    }

    default public boolean getBoolean(@IntRange(from=0L) int index) {
        // Any nonzero value counts as true, for example -1 or 2, which matches the 1/0 encoding
        // that bindBoolean writes.
        return this.getLong(index) != 0L;
    }

    default public void bindBoolean(@IntRange(from=1L) int index, boolean value) {
        this.bindLong(index, value ? 1L : 0L);
    }

    default public void bindFloat(@IntRange(from=1L) int index, float value) {
        // The float widens to double exactly, so 0.1f binds as 0.10000000149011612, not 0.1.
        this.bindDouble(index, value);
    }

    @NotNull
    default public List<String> getColumnNames() {
        // Names are fetched one call per column in index order; a count of zero yields an empty
        // list.
        int count = this.getColumnCount();
        ArrayList<String> names = new ArrayList<String>(count);
        int idx = 0;
        while (idx < count) {
            names.add(this.getColumnName(idx));
            ++idx;
        }
        return names;
    }
}
