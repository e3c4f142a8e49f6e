package org.lansaza.kvdb;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import db.sqlite.c_2;
import db.sqlite.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Reads pass read-only and no transaction to DBUtil.performSuspending, while the insert passes
 * writable and inside a transaction.
 */
public final class KvLruDaoImpl implements KvLruDao {
    private final RoomDatabase __db;
    private final EntityInsertAdapter<KvLruEntry> __insertAdapterOfKvLruEntry;

    public KvLruDaoImpl(@NonNull RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfKvLruEntry = new EntityInsertAdapter<KvLruEntry>() {
            @Override
            protected void bind(@NonNull f_2 statement, @NonNull KvLruEntry value) {
                // Bind indexes 1 and 2 follow the column order in createQuery; changing either
                // side alone misbinds the values.
                if (value.getModuleName() == null) {
                    statement.C(1);
                } else {
                    statement.b4(1, value.getModuleName());
                }
                statement.z(2, value.getDaySinceEpoch());
            }

            @Override
            @NonNull
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `kv_lru` (`module`,`day_since_epoch`) VALUES (?,?)";
            }
        };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Function1 must return a value, so this wrapper runs the adapter and returns Unit for the
     * suspending insert.
     */
    private Unit __insertAdapterOfKvLruEntry_bindKvLruEntry(KvLruEntry kvLruEntry, c_2 _connection) {
        this.__insertAdapterOfKvLruEntry.d(_connection, kvLruEntry);
        return Unit.INSTANCE;
    }

    @Override
    public Object getAll(Continuation<? super List<KvLruEntry>> continuation) {
        final String _sql = "SELECT * FROM kv_lru";
        return DBUtil.performSuspending(this.__db, true, false, new Function1() {
            public Object invoke(Object obj) {
                return getAll_SQLiteConnection((c_2) obj);
            }

            public List<KvLruEntry> getAll_SQLiteConnection(c_2 _connection) {
                f_2 _stmt = _connection.w3(_sql);
                try {
                    // Columns are located by name once before the loop, so the column order of
                    // SELECT * does not matter.
                    int _cursorIndexOfModuleName = SQLiteStatementUtil.d(_stmt, "module");
                    int _cursorIndexOfDaySinceEpoch = SQLiteStatementUtil.d(_stmt, "day_since_epoch");
                    List<KvLruEntry> _result = new ArrayList<>();
                    while (_stmt.r3()) {
                        String _tmpModuleName = _stmt.isNull(_cursorIndexOfModuleName) ? null : _stmt.I6(_cursorIndexOfModuleName);
                        // The day is read as a long and narrowed to int.
                        _result.add(new KvLruEntry(_tmpModuleName, (int) _stmt.getLong(_cursorIndexOfDaySinceEpoch)));
                    }
                    return _result;
                } finally {
                    // Closing in finally releases the statement even when a row read throws.
                    _stmt.close();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final KvLruEntry kvLruEntry, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.__db, false, true, new Function1() {
            public Object invoke(Object obj) {
                return KvLruDaoImpl.this.__insertAdapterOfKvLruEntry_bindKvLruEntry(kvLruEntry, (c_2) obj);
            }
        }, continuation);
    }

    @Override
    public Object getDaySinceEpoch(final String module, Continuation<? super Integer> continuation) {
        final String _sql = "SELECT day_since_epoch FROM kv_lru WHERE module = ?";
        return DBUtil.performSuspending(this.__db, true, false, new Function1() {
            public Object invoke(Object obj) {
                return getDaySinceEpoch_SQLiteConnection((c_2) obj);
            }

            public Integer getDaySinceEpoch_SQLiteConnection(c_2 _connection) {
                f_2 _stmt = _connection.w3(_sql);
                try {
                    if (module == null) {
                        _stmt.C(1);
                    } else {
                        _stmt.b4(1, module);
                    }
                    // Only the first matching row is read. No match, or a NULL day, yields null,
                    // so callers must handle a missing module.
                    if (_stmt.r3() && !_stmt.isNull(0)) {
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
