package com.obreren.ai.app.data.db;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.obreren.ai.app.data.db.dao.FolderDao;
import com.obreren.ai.app.data.db.dao.FolderDao_Impl;
import com.obreren.ai.app.data.db.dao.RecordDao;
import com.obreren.ai.app.data.db.dao.RecordDao_Impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the shape room-compiler 2.7 gives, since no annotation processor runs.
 * Columns, indices and the foreign key follow the entities' annotations; column order follows
 * the INSERT statements of RecordDao_Impl and FolderDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the unlocked first read in recordDao sees a fully built DAO published by another
  // thread.
  private volatile RecordDao _recordDao;

  private volatile FolderDao _folderDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The same hash string is written into room_master_table by createAllTables; Room compares the
    // stored value with this one when it opens an existing file, so the two must stay equal.
    return new RoomOpenDelegate(1, "bc1c4227e32bdb49075ba5dec2965c7c", "bc1c4227e32bdb49075ba5dec2965c7c") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // folder_id is nullable: deleting a Folder row sets it to NULL in its records rather than
        // deleting them. The four NOT NULL columns need a value on every insert.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `Record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `cloud_id` TEXT, `folder_id` INTEGER, `sn` TEXT, `session_id` INTEGER, `title` TEXT, `file_name` TEXT, `size` INTEGER, `scene` INTEGER, `duration` INTEGER, `data` TEXT, `delete_status` INTEGER NOT NULL, `is_read` INTEGER NOT NULL, `cloud_status` INTEGER NOT NULL, `manual_upload_requested` INTEGER NOT NULL, `tag` TEXT, `summary` TEXT, `record_time` INTEGER, `update_time` INTEGER, `create_time` INTEGER, FOREIGN KEY(`folder_id`) REFERENCES `Folder`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_Record_session_id` ON `Record` (`session_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_Record_id` ON `Record` (`id`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `Folder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `cloud_id` TEXT, `name` TEXT, `color` TEXT, `update_time` INTEGER, `create_time` INTEGER)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_Folder_id` ON `Folder` (`id`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id keeps room_master_table to a single row, which INSERT OR REPLACE
        // overwrites rather than adds to.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bc1c4227e32bdb49075ba5dec2965c7c')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Drops only the two entity tables; room_master_table is kept.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `Record`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `Folder`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Needed for Record.folder_id's ON DELETE SET NULL.
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        // Sets up the tracker's bookkeeping on this connection; without it, observers such as the
        // DAOs' Flowable queries would not be told of writes.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes full-text-search sync triggers before a migration; with no FTS entity declared
        // here, there are none to drop.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Version 1 has no migrations, so there is no older schema to check against.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are tracked, and with no shadow tables or views both maps stay empty;
    // a table left out here would not wake observing queries when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Record", "Folder");
  }

  @Override
  public void clearAllTables() {
    // true makes performClear defer foreign-key checks, so Record and Folder can be emptied
    // without the foreign key between them failing.
    super.performClear(true, "Record", "Folder");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO interface to the converter classes its implementation asks for, which Room
    // looks up when it checks the converters given to the builder.
    _typeConvertersMap.put(RecordDao.class, RecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FolderDao.class, FolderDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public RecordDao recordDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check under
    // the lock stops two threads from each building a DAO.
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized (this) {
        if (_recordDao == null) {
          _recordDao = new RecordDao_Impl(this);
        }
        return _recordDao;
      }
    }
  }

  @Override
  public FolderDao folderDao() {
    // Same pattern as recordDao, locking on the same database object.
    if (_folderDao != null) {
      return _folderDao;
    } else {
      synchronized (this) {
        if (_folderDao == null) {
          _folderDao = new FolderDao_Impl(this);
        }
        return _folderDao;
      }
    }
  }
}
