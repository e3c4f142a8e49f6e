/*
 * Runs every kv_entries query against the database passed in. Each method is a suspending call:
 * DBUtil.performSuspending runs a lambda on a connection, read-only for the SELECTs and inside a
 * write transaction for insert and the deletes, then resumes the caller with the result. Each
 * SQL-string method prepares its statement, binds arguments by 1-based position, steps through the
 * rows, and closes the statement in a finally block so a failure never leaks it. trimEntries and
 * trimTotal issue no SQL here; they run KVEntryDao's own default bodies inside one transaction.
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

public final class KVEntryDao_Impl implements KVEntryDao {
  /**
   * The database every query runs against. KVDatabase_Impl passes itself in and keeps one DAO per
   * database.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO and reused by each insert call.
   */
  private final EntityInsertAdapter<KvEntry> __insertAdapterOfKvEntry;

  public KVEntryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfKvEntry = new EntityInsertAdapter<KvEntry>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row with the same module, name and ts overwrites the stored value
        // instead of failing on the composite primary key.
        return "INSERT OR REPLACE INTO `kv_entries` (`module`,`name`,`value`,`ts`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final KvEntry entity) {
        // Binds in the placeholder order module, name, value, ts. A null getter binds SQL NULL,
        // while ts, a primitive long, always binds a number.
        if (entity.getModule() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getModule());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getValue() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getValue());
        }
        statement.bindLong(4, entity.getTs());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No column of kv_entries needs a type converter, so the list is empty.
    return Collections.emptyList();
  }

  @Override
  public Object insert(final KvEntry entry, final Continuation<? super Unit> $completion) {
    // The flags false, true request a writable connection inside a transaction, so the insert
    // commits as a unit.
    return DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      __insertAdapterOfKvEntry.insert(_connection, entry);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getLatestEntries(final String module,
      final Continuation<? super List<KvEntry>> $completion) {
    // The subquery finds the largest ts for each name in the module, and joining back on module,
    // name and ts returns the whole newest row for each name. Example: rows a@1, a@5 and b@3 give
    // a@5 and b@3. Because there is no ORDER BY, the order of the list is unspecified.
    final String _sql = "\n"
            + "        SELECT kv.* FROM kv_entries AS kv\n"
            + "        INNER JOIN (\n"
            + "            SELECT module, name, MAX(ts) AS maxTs\n"
            + "            FROM kv_entries\n"
            + "            WHERE module = ?\n"
            + "            GROUP BY name\n"
            + "        ) AS grouped\n"
            + "        ON kv.module = grouped.module \n"
            + "          AND kv.name = grouped.name \n"
            + "          AND kv.ts = grouped.maxTs\n"
            + "        ";
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null module binds NULL, and module = NULL is never true in SQL, so the result is an
        // empty list rather than an error. The same holds for every module or name filter below.
        if (module == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, module);
        }
        // Column positions are looked up by name once, before the loop. A missing column throws
        // instead of reading the wrong field.
        final int _cursorIndexOfModule = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "module");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _cursorIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _cursorIndexOfTimestampMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final List<KvEntry> _result = new ArrayList<KvEntry>();
        // step() returns false after the last row, so an empty result gives an empty list, not
        // null.
        while (_stmt.step()) {
          final KvEntry _item;
          final String _tmpModuleKey;
          if (_stmt.isNull(_cursorIndexOfModule)) {
            _tmpModuleKey = null;
          } else {
            _tmpModuleKey = _stmt.getText(_cursorIndexOfModule);
          }
          final String _tmpNameKey;
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpNameKey = null;
          } else {
            _tmpNameKey = _stmt.getText(_cursorIndexOfName);
          }
          final String _tmpValueKey;
          if (_stmt.isNull(_cursorIndexOfValue)) {
            _tmpValueKey = null;
          } else {
            _tmpValueKey = _stmt.getText(_cursorIndexOfValue);
          }
          final long _tmpTimestampMillis;
          _tmpTimestampMillis = _stmt.getLong(_cursorIndexOfTimestampMillis);
          // The constructor argument order is module, name, value, ts, matching the columns read
          // above.
          _item = new KvEntry(_tmpModuleKey,_tmpNameKey,_tmpValueKey,_tmpTimestampMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getValueAt(final String module, final String name, final long timestamp,
      final Continuation<? super String> $completion) {
    // Picks the value whose ts is nearest the given timestamp and breaks ties toward the later
    // one. Example: rows at 100 and 200 with timestamp 150 are both 50 away, so ts DESC picks 200;
    // timestamp 120 picks 100.
    final String _sql = "\n"
            + "        SELECT value FROM kv_entries\n"
            + "        WHERE module = ? AND name = ?\n"
            + "        ORDER BY ABS(ts - ?) ASC, ts DESC\n"
            + "        LIMIT 1\n"
            + "        ";
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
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
        // timestamp fills the ? inside ABS(ts - ?), so it must use the same units as the stored ts
        // values.
        _stmt.bindLong(_argIndex, timestamp);
        final String _result;
        // No row for the module and name yields null.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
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
  public Object getValueByIndex(final String module, final String name, final int entriesBack,
      final Continuation<? super String> $completion) {
    // OFFSET counts back from the newest row: entriesBack 0 is the latest value and 1 is the one
    // before it. An offset past the last row returns no row, so the result is null. SQLite treats
    // a negative offset as 0.
    final String _sql = "\n"
            + "        SELECT value FROM kv_entries\n"
            + "        WHERE module = ? AND name = ?\n"
            + "        ORDER BY ts DESC\n"
            + "        LIMIT 1 OFFSET ?\n"
            + "        ";
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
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
        _stmt.bindLong(_argIndex, entriesBack);
        final String _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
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
  public Object getLatestEntry(final String module, final String name,
      final Continuation<? super KvEntry> $completion) {
    // Returns the newest row for the pair, or null when the pair has no rows.
    final String _sql = "\n"
            + "        SELECT * FROM kv_entries \n"
            + "        WHERE module = ? AND name = ? \n"
            + "        ORDER BY ts DESC LIMIT 1\n"
            + "        ";
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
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
        // Column lookup happens before step(), because the columns of SELECT * are known once the
        // statement is prepared.
        final int _cursorIndexOfModule = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "module");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _cursorIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _cursorIndexOfTimestampMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final KvEntry _result;
        // At most one row is read, because of LIMIT 1.
        if (_stmt.step()) {
          final String _tmpModuleKey;
          if (_stmt.isNull(_cursorIndexOfModule)) {
            _tmpModuleKey = null;
          } else {
            _tmpModuleKey = _stmt.getText(_cursorIndexOfModule);
          }
          final String _tmpNameKey;
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpNameKey = null;
          } else {
            _tmpNameKey = _stmt.getText(_cursorIndexOfName);
          }
          final String _tmpValueKey;
          if (_stmt.isNull(_cursorIndexOfValue)) {
            _tmpValueKey = null;
          } else {
            _tmpValueKey = _stmt.getText(_cursorIndexOfValue);
          }
          final long _tmpTimestampMillis;
          _tmpTimestampMillis = _stmt.getLong(_cursorIndexOfTimestampMillis);
          _result = new KvEntry(_tmpModuleKey,_tmpNameKey,_tmpValueKey,_tmpTimestampMillis);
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
  public Object deleteOldestEntries(final String module, final String name, final int limit,
      final Continuation<? super Unit> $completion) {
    // The subquery picks the limit smallest ts values for the same module and name, and the outer
    // DELETE removes those rows. Example: ts 1, 2, 3, 4 with limit 2 deletes 1 and 2. A limit of 0
    // deletes nothing, and SQLite treats a negative LIMIT as no limit, which removes every row of
    // the pair.
    final String _sql = "\n"
            + "        DELETE FROM kv_entries \n"
            + "        WHERE module = ? AND name = ? \n"
            + "          AND ts IN (\n"
            + "              SELECT ts FROM kv_entries \n"
            + "              WHERE module = ? AND name = ? \n"
            + "              ORDER BY ts ASC LIMIT ?\n"
            + "          )\n"
            + "        ";
    return DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // There are five placeholders: module and name are bound twice because the outer DELETE
        // and the subquery each filter on them.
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
        // A DELETE yields no rows, so a single step() runs it to completion.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object trimEntries(final KvEntry latestEntry, final int minHoursBack,
      final Continuation<? super Unit> $completion) {
    // Runs KVEntryDao's default trimEntries inside one transaction, so every query it makes
    // commits together or rolls back together if one fails.
    return DBUtil.performInTransactionSuspending(__db, (_cont) -> KVEntryDao.super.trimEntries(latestEntry, minHoursBack, _cont), $completion);
  }

  @Override
  public Object trimTotal(final int maxRecords, final Continuation<? super Unit> $completion) {
    // Same transactional wrapping, applied to the default trimTotal.
    return DBUtil.performInTransactionSuspending(__db, (_cont) -> KVEntryDao.super.trimTotal(maxRecords, _cont), $completion);
  }

  @Override
  public Object deleteLeastRecent(final int count, final Continuation<? super Unit> $completion) {
    // Ranks every row by its module's day_since_epoch in kv_lru, then by ts, and deletes the first
    // count rows. Example: with module A at day 10 and B at day 12, all rows of A go, oldest
    // first, before any row of B. The inner JOIN means a row whose module has no kv_lru row is
    // never eligible. Matching on (module, name, ts), the full primary key, removes exactly the
    // selected rows.
    final String _sql = "\n"
            + "        DELETE FROM kv_entries\n"
            + "        WHERE (module, name, ts) IN (\n"
            + "            SELECT kv.module, kv.name, kv.ts\n"
            + "            FROM kv_entries kv\n"
            + "            JOIN kv_lru lru ON kv.module = lru.module\n"
            + "            ORDER BY lru.day_since_epoch ASC, kv.ts ASC\n"
            + "            LIMIT ?\n"
            + "        )\n"
            + "        ";
    // Runs in a write transaction, so a failure leaves kv_entries untouched.
    return DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // count binds the LIMIT; as in deleteOldestEntries, a negative value sets no bound.
        _stmt.bindLong(_argIndex, count);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getRecentEntries(final String module, final String name, final int limit,
      final Continuation<? super List<KvEntry>> $completion) {
    // Returns up to limit rows for the pair, newest first.
    final String _sql = "\n"
            + "        SELECT * FROM kv_entries \n"
            + "        WHERE module = ? AND name = ? \n"
            + "        ORDER BY ts DESC LIMIT ?\n"
            + "        ";
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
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
        final int _cursorIndexOfModule = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "module");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _cursorIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _cursorIndexOfTimestampMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final List<KvEntry> _result = new ArrayList<KvEntry>();
        // Rows arrive newest first, so index 0 of the list is the latest entry.
        while (_stmt.step()) {
          final KvEntry _item;
          final String _tmpModuleKey;
          if (_stmt.isNull(_cursorIndexOfModule)) {
            _tmpModuleKey = null;
          } else {
            _tmpModuleKey = _stmt.getText(_cursorIndexOfModule);
          }
          final String _tmpNameKey;
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpNameKey = null;
          } else {
            _tmpNameKey = _stmt.getText(_cursorIndexOfName);
          }
          final String _tmpValueKey;
          if (_stmt.isNull(_cursorIndexOfValue)) {
            _tmpValueKey = null;
          } else {
            _tmpValueKey = _stmt.getText(_cursorIndexOfValue);
          }
          final long _tmpTimestampMillis;
          _tmpTimestampMillis = _stmt.getLong(_cursorIndexOfTimestampMillis);
          _item = new KvEntry(_tmpModuleKey,_tmpNameKey,_tmpValueKey,_tmpTimestampMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object countEntries(final String module, final String name,
      final Continuation<? super Integer> $completion) {
    // COUNT(*) returns one row even when nothing matches, so an unknown pair counts 0.
    final String _sql = "\n"
            + "        SELECT COUNT(*) FROM kv_entries\n"
            + "        WHERE module = ? AND name = ?\n"
            + "        ";
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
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
            // The count arrives as a long and is narrowed to int.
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
  public Object countAllEntries(final Continuation<? super Integer> $completion) {
    // Counts rows across every module and name.
    final String _sql = "SELECT COUNT(*) FROM kv_entries";
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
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
  public Object getEntriesByModule(final String module,
      final Continuation<? super List<KvEntry>> $completion) {
    // Returns all rows of the module, grouped by name in ascending order and newest first within
    // each name. Example: b@2, a@1 and a@3 come back as a@3, a@1, b@2.
    final String _sql = "\n"
            + "        SELECT * FROM kv_entries \n"
            + "        WHERE module = ? \n"
            + "        ORDER BY name ASC, ts DESC\n"
            + "        ";
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (module == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, module);
        }
        final int _cursorIndexOfModule = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "module");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _cursorIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _cursorIndexOfTimestampMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ts");
        final List<KvEntry> _result = new ArrayList<KvEntry>();
        while (_stmt.step()) {
          final KvEntry _item;
          final String _tmpModuleKey;
          if (_stmt.isNull(_cursorIndexOfModule)) {
            _tmpModuleKey = null;
          } else {
            _tmpModuleKey = _stmt.getText(_cursorIndexOfModule);
          }
          final String _tmpNameKey;
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpNameKey = null;
          } else {
            _tmpNameKey = _stmt.getText(_cursorIndexOfName);
          }
          final String _tmpValueKey;
          if (_stmt.isNull(_cursorIndexOfValue)) {
            _tmpValueKey = null;
          } else {
            _tmpValueKey = _stmt.getText(_cursorIndexOfValue);
          }
          final long _tmpTimestampMillis;
          _tmpTimestampMillis = _stmt.getLong(_cursorIndexOfTimestampMillis);
          _item = new KvEntry(_tmpModuleKey,_tmpNameKey,_tmpValueKey,_tmpTimestampMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }
}
