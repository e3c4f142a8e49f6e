/*
 * Implements KVDatabase on Room's connection API. createOpenDelegate supplies the callbacks Room
 * runs when it opens the file: creating both tables and the identity record on first use, dropping
 * them on request, and checking that the live columns match the expected ones.
 * createInvalidationTracker registers both tables for change notification, and clearAllTables
 * empties them. Each DAO getter builds its implementation lazily on the first call and returns
 * that same object afterwards, bound to this database instance.
 */
package org.lansaza.kvdb;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class KVDatabase_Impl extends KVDatabase {
  /**
   * Volatile so the unlocked first read in getEntryDao sees a DAO that another thread fully
   * published under the lock.
   */
  private volatile KVEntryDao entryDao;

  private volatile KVLruDao lruDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 1 matches the @Database declaration. The first hash string must equal the one
    // inserted into room_master_table below, or the identity check on a later open will disagree.
    final RoomOpenDelegate _openCallback = new RoomOpenDelegate(1, "36c44a94db2585dfcaff2a15fff47b82", "c7e3d3264b8330a1668f382b7095e55c") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection db) {
        // The composite key (module, name, ts) lets one name hold many values over time, but only
        // one per timestamp, so a second insert with an equal ts conflicts with the first.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `kv_entries` (`module` TEXT NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, `ts` INTEGER NOT NULL, PRIMARY KEY(`module`, `name`, `ts`))");
        // One row per module, keyed by module alone.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `kv_lru` (`module` TEXT NOT NULL, `day_since_epoch` INTEGER NOT NULL, PRIMARY KEY(`module`))");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash that Room compares on later opens to catch a schema that no
        // longer matches these tables.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '36c44a94db2585dfcaff2a15fff47b82')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection db) {
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `kv_entries`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `kv_lru`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection db) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection db) {
        // Hooks the invalidation tracker to this connection so writes to kv_entries or kv_lru
        // reach observers.
        KVDatabase_Impl.this.internalInitInvalidationTracker(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection db) {
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection db) {
        // Standard pre-migration step that removes FTS sync triggers before a migration touches
        // the tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection db) {
        // The fourth Column argument is the position in the primary key, with 0 for none. module
        // 1, name 2 and ts 3 mirror PRIMARY KEY(module, name, ts), so reordering that key would
        // fail validation.
        final HashMap<String, TableInfo.Column> _columnsKvEntries = new HashMap<String, TableInfo.Column>(4);
        _columnsKvEntries.put("module", new TableInfo.Column("module", "TEXT", true, 1, null, 1));
        _columnsKvEntries.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, 1));
        _columnsKvEntries.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
        _columnsKvEntries.put("ts", new TableInfo.Column("ts", "INTEGER", true, 3, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKvEntries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKvEntries = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKvEntries = new TableInfo("kv_entries", _columnsKvEntries, _foreignKeysKvEntries, _indicesKvEntries);
        final TableInfo _existingKvEntries = TableInfo.read(db, "kv_entries");
        // Any difference in columns, types, nullability or key order makes the open fail, with
        // both the expected and the found layouts in the message.
        if (!_infoKvEntries.equals(_existingKvEntries)) {
          return new RoomOpenDelegate.ValidationResult(false, "kv_entries(org.lansaza.kvdb.KvEntry).\n"
                  + " Expected:\n" + _infoKvEntries + "\n"
                  + " Found:\n" + _existingKvEntries);
        }
        final HashMap<String, TableInfo.Column> _columnsKvLru = new HashMap<String, TableInfo.Column>(2);
        _columnsKvLru.put("module", new TableInfo.Column("module", "TEXT", true, 1, null, 1));
        _columnsKvLru.put("day_since_epoch", new TableInfo.Column("day_since_epoch", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKvLru = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKvLru = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKvLru = new TableInfo("kv_lru", _columnsKvLru, _foreignKeysKvLru, _indicesKvLru);
        final TableInfo _existingKvLru = TableInfo.read(db, "kv_lru");
        if (!_infoKvLru.equals(_existingKvLru)) {
          return new RoomOpenDelegate.ValidationResult(false, "kv_lru(org.lansaza.kvdb.KvLruEntry).\n"
                  + " Expected:\n" + _infoKvLru + "\n"
                  + " Found:\n" + _existingKvLru);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openCallback;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are observed, and with no shadow tables or views the two maps stay empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "kv_entries", "kv_lru");
  }

  @Override
  public void clearAllTables() {
    // Deletes all rows from both tables while keeping their schema.
    super.performClear(false, "kv_entries", "kv_lru");
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Neither DAO requires a type converter.
    _typeConvertersMap.put(KVEntryDao.class, KVEntryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(KVLruDao.class, KvLruDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public KVEntryDao getEntryDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the re-check
    // inside the lock stops two threads from each creating one.
    if (entryDao != null) {
      return entryDao;
    } else {
      synchronized(this) {
        if(entryDao == null) {
          entryDao = new KVEntryDao_Impl(this);
        }
        return entryDao;
      }
    }
  }

  @Override
  public KVLruDao getLruDao() {
    if (lruDao != null) {
      return lruDao;
    } else {
      synchronized(this) {
        if(lruDao == null) {
          lruDao = new KvLruDaoImpl(this);
        }
        return lruDao;
      }
    }
  }
}
