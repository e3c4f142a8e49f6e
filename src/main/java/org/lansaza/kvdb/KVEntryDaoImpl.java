/*
 * Reads and writes the kv_entries table through Room, mapping each row's module, name, value and
 * ts columns to and from KvEntry. Each method that runs SQL passes its work as a lambda to
 * DBUtil.performSuspending, with queries marked read-only and outside a transaction and writes
 * marked writable inside one. Each prepared statement is closed in a finally block, even if
 * binding or stepping throws. insertAndTrim and trimToMaxTotal add no SQL of their own; they wrap
 * the interface's default logic in one transaction. deleteOldest also reads kv_lru to rank modules
 * by recency.
 */
package org.lansaza.kvdb;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class KVEntryDaoImpl implements KVEntryDao {
  /**
   * Connection source for every method; all statements go through DBUtil helpers on this database
   * rather than through connections opened here.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor and reused for every insert; it holds the upsert SQL and the
   * binding of a KvEntry to its four placeholders.
   */
  private final EntityInsertAdapter<KvEntry> insertionAdapter;

  public KVEntryDaoImpl(@NonNull final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertAdapter<KvEntry>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a row that violates a uniqueness constraint on kv_entries replace the
        // existing row instead of failing the insert.
        return "INSERT OR REPLACE INTO `kv_entries` (`module`,`name`,`value`,`ts`) VALUES (?,?,?,?)";
      }

      // Placeholder indexes follow the column list in the query: 1 module, 2 name, 3 value, 4 ts.
      // Null strings are bound as SQL NULL, while the timestamp is bound directly as a long with
      // no null check.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final KvEntry entity) {
        if (entity.getModuleName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getModuleName());
        }
        if (entity.getEntryName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getEntryName());
        }
        if (entity.getEntryValue() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getEntryValue());
        }
        statement.bindLong(4, entity.getTimeMillis());
      }
    };
  }

  @Override
  public Object insert(final KvEntry entry,
      final Continuation<? super Unit> $completion) {
    // Passes isReadOnly false and inTransaction true, so the insert runs on a writable connection
    // inside a transaction; the lambda returns Unit, which becomes the suspend result.
    return DBUtil.performSuspending(database, false, true, (_connection) -> {
      KVEntryDaoImpl.this.insertionAdapter.d(_connection, entry);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Calls the default implementation makes through this DAO share the one transaction, so if any
   * step throws, the whole insert-and-trim is rolled back.
   */
  @Override
  public Object insertAndTrim(final KvEntry entry, final int maxEntries,
      final Continuation<? super Unit> $completion) {
    // Runs the interface's default implementation inside a single transaction.
    return DBUtil.performInTransactionSuspending(database,
        (_cont) -> KVEntryDao.super.insertAndTrim(entry, maxEntries, _cont), $completion);
  }

  /**
   * Same transactional wrapping as insertAndTrim, so a failure midway leaves the table as it was
   * before the call.
   */
  @Override
  public Object trimToMaxTotal(final int maxTotal, final Continuation<? super Unit> $completion) {
    // Runs the interface's default implementation inside a single transaction.
    return DBUtil.performInTransactionSuspending(database,
        (_cont) -> KVEntryDao.super.trimToMaxTotal(maxTotal, _cont), $completion);
  }

  /**
   * Deletes the oldest rows of one module/name pair. The subquery picks the limit smallest ts
   * values in that pair, and the outer DELETE removes the pair's rows with those timestamps. For
   * ts 10, 20 and 30 with limit 2, the rows at 10 and 20 are removed. Rows sharing a selected
   * timestamp are all deleted, so more than limit rows can go.
   */
  @Override
  public Object deleteOldestEntries(final String module, final String name, final int limit,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(database, false, true, (_connection) -> {
      final String _sql = "\n        DELETE FROM kv_entries \n        WHERE module = ? AND name = ? \n          AND ts IN (\n              SELECT ts FROM kv_entries \n              WHERE module = ? AND name = ? \n              ORDER BY ts ASC LIMIT ?\n          )\n        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding null makes module = ? never true in SQL, so a null module or name matches and
        // deletes nothing.
        if (module == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, module);
        }
        _argIndex = 2;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        // module and name are bound a second time at positions 3 and 4 because the subquery
        // repeats the same filter with its own positional placeholders.
        _argIndex = 3;
        if (module == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, module);
        }
        _argIndex = 4;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, limit);
        // One step runs the DELETE; it yields no rows to read.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object countAll(final Continuation<? super Integer> $completion) {
    // Read-only and non-transactional; the COUNT(*) value is read from column 0 and narrowed from
    // long to int with a cast.
    return DBUtil.performSuspending(database, true, false, (_connection) -> {
      final String _sql = "SELECT COUNT(*) FROM kv_entries";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getLatestEntries(final String module,
      final Continuation<? super List<KvEntry>> $completion) {
    return DBUtil.performSuspending(database, true, false, (_connection) -> {
      // The subquery finds the greatest ts for each name within the module, and the join keeps
      // only rows at that timestamp, giving each name's newest row. For name a with ts 5 and 9,
      // only the ts 9 row is returned. Two rows of one name tied at the maximum both come back,
      // and with no ORDER BY the list order is not fixed.
      final String _sql = "\n        SELECT kv.* FROM kv_entries AS kv\n        INNER JOIN (\n            SELECT module, name, MAX(ts) AS maxTs\n            FROM kv_entries\n            WHERE module = ?\n            GROUP BY name\n        ) AS grouped\n        ON kv.module = grouped.module \n          AND kv.name = grouped.name \n          AND kv.ts = grouped.maxTs\n        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (module == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, module);
        }
        // Column positions are resolved by name once before the loop; getColumnIndexOrThrow throws
        // if a column is absent from the result.
        final int _columnIndexOfModule = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "module");
        final int _columnIndexOfEntryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfEntryValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfTimeMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final List<KvEntry> _result = new ArrayList<KvEntry>();
        // Each step advances one row; text columns may be null, while ts is read as a long. No
        // matching rows yields an empty list, not null.
        while (_stmt.step()) {
          final KvEntry _item;
          final String _tmpModuleName;
          if (_stmt.isNull(_columnIndexOfModule)) {
            _tmpModuleName = null;
          } else {
            _tmpModuleName = _stmt.getText(_columnIndexOfModule);
          }
          final String _tmpEntryName;
          if (_stmt.isNull(_columnIndexOfEntryName)) {
            _tmpEntryName = null;
          } else {
            _tmpEntryName = _stmt.getText(_columnIndexOfEntryName);
          }
          final String _tmpEntryValue;
          if (_stmt.isNull(_columnIndexOfEntryValue)) {
            _tmpEntryValue = null;
          } else {
            _tmpEntryValue = _stmt.getText(_columnIndexOfEntryValue);
          }
          final long _tmpTimeMillis;
          _tmpTimeMillis = _stmt.getLong(_columnIndexOfTimeMillis);
          _item = new KvEntry(_tmpModuleName,_tmpEntryName,_tmpEntryValue,_tmpTimeMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Picks the row whose ts is closest to time; on equal distance the later row wins through ts
   * DESC. With rows at 100 and 200 and time 150, both are 50 away, so the value at 200 is
   * returned.
   */
  @Override
  public Object getValueNear(final String module, final String name, final long time,
      final Continuation<? super String> $completion) {
    return DBUtil.performSuspending(database, true, false, (_connection) -> {
      final String _sql = "\n        SELECT value FROM kv_entries\n        WHERE module = ? AND name = ?\n        ORDER BY ABS(ts - ?) ASC, ts DESC\n        LIMIT 1\n        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (module == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, module);
        }
        _argIndex = 2;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, time);
        final String _result;
        // Null is returned both when no row matches and when the matching row's value is null, so
        // the result alone does not tell these apart.
        if (_stmt.step()) {
          final String _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(0);
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns the value at zero-based position index in newest-first order, through OFFSET. With
   * rows at ts 30, 20 and 10, index 0 gives the value at 30 and index 1 the value at 20; an index
   * past the last row yields null.
   */
  @Override
  public Object getValueAtIndex(final String module, final String name, final int index,
      final Continuation<? super String> $completion) {
    return DBUtil.performSuspending(database, true, false, (_connection) -> {
      final String _sql = "\n        SELECT value FROM kv_entries\n        WHERE module = ? AND name = ?\n        ORDER BY ts DESC\n        LIMIT 1 OFFSET ?\n        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (module == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, module);
        }
        _argIndex = 2;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, index);
        final String _result;
        if (_stmt.step()) {
          final String _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(0);
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Lists every row of a module, grouped by ascending name and newest first within each name; the
   * list is empty when the module has no rows.
   */
  @Override
  public Object getAllForModule(final String module,
      final Continuation<? super List<KvEntry>> $completion) {
    return DBUtil.performSuspending(database, true, false, (_connection) -> {
      final String _sql = "\n        SELECT * FROM kv_entries \n        WHERE module = ? \n        ORDER BY name ASC, ts DESC\n        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (module == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, module);
        }
        final int _columnIndexOfModule = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "module");
        final int _columnIndexOfEntryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfEntryValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfTimeMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final List<KvEntry> _result = new ArrayList<KvEntry>();
        while (_stmt.step()) {
          final KvEntry _item;
          final String _tmpModuleName;
          if (_stmt.isNull(_columnIndexOfModule)) {
            _tmpModuleName = null;
          } else {
            _tmpModuleName = _stmt.getText(_columnIndexOfModule);
          }
          final String _tmpEntryName;
          if (_stmt.isNull(_columnIndexOfEntryName)) {
            _tmpEntryName = null;
          } else {
            _tmpEntryName = _stmt.getText(_columnIndexOfEntryName);
          }
          final String _tmpEntryValue;
          if (_stmt.isNull(_columnIndexOfEntryValue)) {
            _tmpEntryValue = null;
          } else {
            _tmpEntryValue = _stmt.getText(_columnIndexOfEntryValue);
          }
          final long _tmpTimeMillis;
          _tmpTimeMillis = _stmt.getLong(_columnIndexOfTimeMillis);
          _item = new KvEntry(_tmpModuleName,_tmpEntryName,_tmpEntryValue,_tmpTimeMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Deletes the n least recently used rows across all modules. Each entry is joined to the kv_lru
   * rows for its module, then ordered by day_since_epoch and, within a day, by the entry's ts.
   * With module A at day 5, module B at day 3 and n 2, B's two oldest entries go first. Entries
   * whose module has no kv_lru row are not joined, so they are never removed here.
   */
  @Override
  public Object deleteOldest(final int n, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(database, false, true, (_connection) -> {
      final String _sql = "\n        DELETE FROM kv_entries\n        WHERE (module, name, ts) IN (\n            SELECT kv.module, kv.name, kv.ts\n            FROM kv_entries kv\n            JOIN kv_lru lru ON kv.module = lru.module\n            ORDER BY lru.day_since_epoch ASC, kv.ts ASC\n            LIMIT ?\n        )\n        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, n);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns the single newest row for the module/name pair, or null when the pair has no rows.
   */
  @Override
  public Object getLatestEntry(final String module, final String name,
      final Continuation<? super KvEntry> $completion) {
    return DBUtil.performSuspending(database, true, false, (_connection) -> {
      final String _sql = "\n        SELECT * FROM kv_entries \n        WHERE module = ? AND name = ? \n        ORDER BY ts DESC LIMIT 1\n        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (module == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, module);
        }
        _argIndex = 2;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        final int _columnIndexOfModule = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "module");
        final int _columnIndexOfEntryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfEntryValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfTimeMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final KvEntry _result;
        if (_stmt.step()) {
          final String _tmpModuleName;
          if (_stmt.isNull(_columnIndexOfModule)) {
            _tmpModuleName = null;
          } else {
            _tmpModuleName = _stmt.getText(_columnIndexOfModule);
          }
          final String _tmpEntryName;
          if (_stmt.isNull(_columnIndexOfEntryName)) {
            _tmpEntryName = null;
          } else {
            _tmpEntryName = _stmt.getText(_columnIndexOfEntryName);
          }
          final String _tmpEntryValue;
          if (_stmt.isNull(_columnIndexOfEntryValue)) {
            _tmpEntryValue = null;
          } else {
            _tmpEntryValue = _stmt.getText(_columnIndexOfEntryValue);
          }
          final long _tmpTimeMillis;
          _tmpTimeMillis = _stmt.getLong(_columnIndexOfTimeMillis);
          _result = new KvEntry(_tmpModuleName,_tmpEntryName,_tmpEntryValue,_tmpTimeMillis);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns at most limit rows for the pair, newest first; limit 0 gives an empty list, and in
   * SQLite a negative limit removes the cap.
   */
  @Override
  public Object getRecentEntries(final String module, final String name, final int limit,
      final Continuation<? super List<KvEntry>> $completion) {
    return DBUtil.performSuspending(database, true, false, (_connection) -> {
      final String _sql = "\n        SELECT * FROM kv_entries \n        WHERE module = ? AND name = ? \n        ORDER BY ts DESC LIMIT ?\n        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (module == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, module);
        }
        _argIndex = 2;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfModule = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "module");
        final int _columnIndexOfEntryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfEntryValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfTimeMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final List<KvEntry> _result = new ArrayList<KvEntry>();
        while (_stmt.step()) {
          final KvEntry _item;
          final String _tmpModuleName;
          if (_stmt.isNull(_columnIndexOfModule)) {
            _tmpModuleName = null;
          } else {
            _tmpModuleName = _stmt.getText(_columnIndexOfModule);
          }
          final String _tmpEntryName;
          if (_stmt.isNull(_columnIndexOfEntryName)) {
            _tmpEntryName = null;
          } else {
            _tmpEntryName = _stmt.getText(_columnIndexOfEntryName);
          }
          final String _tmpEntryValue;
          if (_stmt.isNull(_columnIndexOfEntryValue)) {
            _tmpEntryValue = null;
          } else {
            _tmpEntryValue = _stmt.getText(_columnIndexOfEntryValue);
          }
          final long _tmpTimeMillis;
          _tmpTimeMillis = _stmt.getLong(_columnIndexOfTimeMillis);
          _item = new KvEntry(_tmpModuleName,_tmpEntryName,_tmpEntryValue,_tmpTimeMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Counts the rows of one module/name pair; the long count is narrowed to int as in countAll.
   */
  @Override
  public Object countEntriesForName(final String module, final String name,
      final Continuation<? super Integer> $completion) {
    return DBUtil.performSuspending(database, true, false, (_connection) -> {
      final String _sql = "\n        SELECT COUNT(*) FROM kv_entries\n        WHERE module = ? AND name = ?\n        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (module == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, module);
        }
        _argIndex = 2;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Reports to Room that no type converters are needed, since every column is written and read as
   * text or a long.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
