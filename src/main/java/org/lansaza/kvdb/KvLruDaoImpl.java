/*
 * Room DAO for the kv_lru table, whose rows pair a module string with a day count. Every query
 * runs inside DBUtil.performSuspending, so each public method returns Room's suspend result
 * through the given Continuation rather than a plain value. Reads prepare a statement on the
 * supplied connection, step through it and close it in finally. Writes go through a single
 * EntityInsertAdapter built in the constructor and reused for every insert.
 */
package org.lansaza.kvdb;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class KvLruDaoImpl implements KVLruDao {
    private final RoomDatabase __db;
    private final EntityInsertAdapter<KvLruEntry> __insertAdapterOfKvLruEntry;

    public KvLruDaoImpl(@NonNull RoomDatabase __db) {
        this.__db = __db;
        // Built once per DAO and reused by every insertLru call; bind fills the placeholders of
        // the INSERT statement returned by createQuery.
        this.__insertAdapterOfKvLruEntry = new EntityInsertAdapter<KvLruEntry>() {
            @Override
            protected void bind(@NonNull SQLiteStatement statement, @NonNull KvLruEntry value) {
                // SQLite bind indices start at 1, so module goes to the first placeholder and the
                // day count to the second; a null module is bound as SQL NULL rather than text.
                if (value.getModule() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, value.getModule());
                }
                statement.bindLong(2, value.getDaySinceEpoch());
            }

            @Override
            @NonNull
            protected String createQuery() {
                // With OR REPLACE, a new row that conflicts on a unique or primary key replaces
                // the stored row instead of raising an error, so repeated inserts for the same key
                // update the day value.
                return "INSERT OR REPLACE INTO `kv_lru` (`module`,`day_since_epoch`) VALUES (?,?)";
            }
        };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Returns Unit.INSTANCE so the Function1 passed to performSuspending has a value to hand back
     * for a Kotlin Unit result.
     */
    private Unit __insertAdapterOfKvLruEntry_bindKvLruEntry(KvLruEntry kvLruEntry, SQLiteConnection _connection) {
        this.__insertAdapterOfKvLruEntry.insert(_connection, kvLruEntry);
        return Unit.INSTANCE;
    }

    @Override
    public Object getAllLru(Continuation<? super List<KvLruEntry>> continuation) {
        final String _sql = "SELECT * FROM kv_lru";
        // Runs as a read: the flag pair true, false is the reverse of the pair insertLru passes.
        return DBUtil.performSuspending(this.__db, true, false, new Function1() {
            public Object invoke(Object obj) {
                return getAll_SQLiteConnection((SQLiteConnection) obj);
            }

            public List<KvLruEntry> getAll_SQLiteConnection(SQLiteConnection _connection) {
                SQLiteStatement _stmt = _connection.prepare(_sql);
                try {
                    // SELECT * gives no fixed column order, so both indices are looked up by name
                    // once before stepping; a missing column throws here instead of reading the
                    // wrong field.
                    int _cursorIndexOfModuleName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "module");
                    int _cursorIndexOfDaySinceEpoch = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "day_since_epoch");
                    List<KvLruEntry> _result = new ArrayList<>();
                    // An empty table gives an empty list, not null.
                    while (_stmt.step()) {
                        String _tmpModuleName = _stmt.isNull(_cursorIndexOfModuleName) ? null : _stmt.getText(_cursorIndexOfModuleName);
                        // The day value is read as a long and cast to int, which drops the high
                        // bits of any value outside int range.
                        _result.add(new KvLruEntry(_tmpModuleName, (int) _stmt.getLong(_cursorIndexOfDaySinceEpoch)));
                    }
                    return _result;
                } finally {
                    // Closing in finally releases the statement even when reading a row throws.
                    _stmt.close();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertLru(final KvLruEntry kvLruEntry, Continuation<? super Unit> continuation) {
        // Runs as a write with the flag pair false, true, which is the opposite of the reads.
        return DBUtil.performSuspending(this.__db, false, true, new Function1() {
            public Object invoke(Object obj) {
                return KvLruDaoImpl.this.__insertAdapterOfKvLruEntry_bindKvLruEntry(kvLruEntry, (SQLiteConnection) obj);
            }
        }, continuation);
    }

    @Override
    public Object getDaySinceEpoch(final String module, Continuation<? super Integer> continuation) {
        // Only the first matching row is read. In SQL, module = NULL never matches, so a null
        // module always yields null.
        final String _sql = "SELECT day_since_epoch FROM kv_lru WHERE module = ?";
        return DBUtil.performSuspending(this.__db, true, false, new Function1() {
            public Object invoke(Object obj) {
                return getDaySinceEpoch_SQLiteConnection((SQLiteConnection) obj);
            }

            public Integer getDaySinceEpoch_SQLiteConnection(SQLiteConnection _connection) {
                SQLiteStatement _stmt = _connection.prepare(_sql);
                try {
                    if (module == null) {
                        _stmt.bindNull(1);
                    } else {
                        _stmt.bindText(1, module);
                    }
                    // Index 0 is the only column in the SELECT; no matching row and a NULL value
                    // both fall through to null.
                    if (_stmt.step() && !_stmt.isNull(0)) {
                        return Integer.valueOf((int) _stmt.getLong(0));
                    }
                    return null;
                } finally {
                    _stmt.close();
                }
            }
        }, continuation);
    }
}
