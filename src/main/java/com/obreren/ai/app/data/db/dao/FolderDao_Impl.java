/*
 * Stores, reads and deletes Folder rows in the folder table of the RoomDatabase passed to the
 * constructor. The constructor builds three statement adapters that bind a Folder's fields to SQL
 * placeholders for insert, delete and update. Blocking methods run their SQL through
 * DBUtil.performBlocking, with writes in a write transaction and reads as read-only work. Each
 * Flowable method uses RxRoom.createFlowable, which watches the folder table and runs its query
 * again when that table changes. Dates cross the table as Long timestamps through Converters, and
 * every read maps columns by name into a new Folder.
 */
package com.obreren.ai.app.data.db.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.obreren.ai.app.data.db.Converters;
import com.obreren.ai.app.data.db.entity.Folder;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FolderDao_Impl implements FolderDao {
  // The one database every method and adapter runs against; all connections and transactions come
  // from it.
  private final RoomDatabase __db;

  // Binds all six columns of a Folder for insert(), in the order the column list of its query
  // names them.
  private final EntityInsertAdapter<Folder> __insertAdapterOfFolder;

  // Binds only the id, so delete() matches rows by primary key alone and ignores the other fields
  // of the Folder passed in.
  private final EntityDeleteOrUpdateAdapter<Folder> __deleteAdapterOfFolder;

  // Binds all six columns and then the id again, so update() rewrites a whole row that is found by
  // its current id.
  private final EntityDeleteOrUpdateAdapter<Folder> __updateAdapterOfFolder;

  public FolderDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfFolder = new EntityInsertAdapter<Folder>() {
      @Override
      protected @NonNull String createQuery() {
        // OR IGNORE makes a row that breaks a uniqueness or key constraint get skipped without an
        // error, so insert() does not say which folders were actually stored.
        return "INSERT OR IGNORE INTO `folder` (`id`,`cloud_id`,`name`,`color`,`update_time`,`create_time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Folder entity) {
        // Placeholders 1 to 6 follow the column list above; each nullable field binds SQL NULL
        // rather than failing on a null reference.
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.id);
        }
        if (entity.cloudId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.cloudId);
        }
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.name);
        }
        if (entity.color == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.color);
        }
        // Dates are stored as Long timestamps; when Converters gives null for updateTime, the
        // column gets NULL.
        final Long _tmp = Converters.dateToTimestamp(entity.updateTime);
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        final Long _tmp_1 = Converters.dateToTimestamp(entity.createTime);
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
      }
    };
    this.__deleteAdapterOfFolder = new EntityDeleteOrUpdateAdapter<Folder>() {
      @Override
      protected @NonNull String createQuery() {
        // A Folder whose id is null binds NULL here, and because id = NULL is never true in SQL,
        // no row is deleted for it.
        return "DELETE FROM `folder` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Folder entity) {
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.id);
        }
      }
    };
    this.__updateAdapterOfFolder = new EntityDeleteOrUpdateAdapter<Folder>() {
      @Override
      protected @NonNull String createQuery() {
        // Every column is overwritten, including id, which is set to the value it is matched on,
        // so the row keeps its key. OR ABORT stops the statement and undoes its own changes if a
        // constraint fails.
        return "UPDATE OR ABORT `folder` SET `id` = ?,`cloud_id` = ?,`name` = ?,`color` = ?,`update_time` = ?,`create_time` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Folder entity) {
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.id);
        }
        if (entity.cloudId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.cloudId);
        }
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.name);
        }
        if (entity.color == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.color);
        }
        final Long _tmp = Converters.dateToTimestamp(entity.updateTime);
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        final Long _tmp_1 = Converters.dateToTimestamp(entity.createTime);
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
        // Placeholder 7 feeds the WHERE clause; with a null id it matches no row, so the update
        // changes nothing.
        if (entity.id == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.id);
        }
      }
    };
  }

  @Override
  public void insert(final Folder... folders) {
    // Passing true for the transaction flag runs every folder of one call in a single write
    // transaction, rather than one per folder.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfFolder.insert(_connection, folders);
      return null;
    });
  }

  @Override
  public void delete(final Folder... folders) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handleMultiple runs the delete once per folder; the count of affected rows it yields is
      // dropped, so callers cannot tell whether a folder existed.
      __deleteAdapterOfFolder.handleMultiple(_connection, folders);
      return null;
    });
  }

  @Override
  public void update(final Folder... folders) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Same per-folder handling as delete(); a folder with no matching row is passed over without
      // an error.
      __updateAdapterOfFolder.handleMultiple(_connection, folders);
      return null;
    });
  }

  @Override
  public Long getNextFolderId() {
    // Computes one past the largest id. On an empty table MAX is NULL, so IFNULL gives 0 and the
    // result is 1; with ids 3 and 7 the result is 8. The id is read only, nothing is reserved, so
    // a caller must insert with it itself.
    final String _sql = "SELECT IFNULL(MAX(id), 0) + 1 FROM folder";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Long _result;
        // An aggregate with no GROUP BY always yields exactly one row, so the null branches only
        // guard against an unexpected empty result.
        if (_stmt.step()) {
          final Long _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(0);
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Folder getFolderByIdSync(final Long folderId) {
    // Blocking lookup for a single folder by primary key; returns null when no row matches.
    final String _sql = "SELECT * FROM folder WHERE id = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null folderId binds NULL, which no row can equal, so the method then returns null.
        if (folderId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, folderId);
        }
        // Column positions are looked up by name once, before stepping, so the mapping does not
        // depend on the column order of SELECT *; a missing column throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        final Folder _result;
        // Only the first row is read; LIMIT 1 and the primary-key filter mean there is at most
        // one.
        if (_stmt.step()) {
          _result = new Folder();
          if (_stmt.isNull(_columnIndexOfId)) {
            _result.id = null;
          } else {
            _result.id = _stmt.getLong(_columnIndexOfId);
          }
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _result.cloudId = null;
          } else {
            _result.cloudId = _stmt.getText(_columnIndexOfCloudId);
          }
          if (_stmt.isNull(_columnIndexOfName)) {
            _result.name = null;
          } else {
            _result.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfColor)) {
            _result.color = null;
          } else {
            _result.color = _stmt.getText(_columnIndexOfColor);
          }
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          // The stored Long, or null for a NULL column, goes through Converters to become the
          // Folder's date field.
          _result.updateTime = Converters.fromTimestamp(_tmp);
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          _result.createTime = Converters.fromTimestamp(_tmp_1);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flowable<Folder> getFolderById(final Long folderId) {
    final String _sql = "SELECT * FROM folder WHERE id = ? LIMIT 1";
    // Same query and mapping as getFolderByIdSync, but the list of watched tables makes the stream
    // run the query again whenever folder changes.
    return RxRoom.createFlowable(__db, false, new String[] {"folder"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (folderId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, folderId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        final Folder _result;
        // When no row matches, this run produces null instead of a Folder.
        if (_stmt.step()) {
          _result = new Folder();
          if (_stmt.isNull(_columnIndexOfId)) {
            _result.id = null;
          } else {
            _result.id = _stmt.getLong(_columnIndexOfId);
          }
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _result.cloudId = null;
          } else {
            _result.cloudId = _stmt.getText(_columnIndexOfCloudId);
          }
          if (_stmt.isNull(_columnIndexOfName)) {
            _result.name = null;
          } else {
            _result.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfColor)) {
            _result.color = null;
          } else {
            _result.color = _stmt.getText(_columnIndexOfColor);
          }
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          _result.updateTime = Converters.fromTimestamp(_tmp);
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          _result.createTime = Converters.fromTimestamp(_tmp_1);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<Folder> getAllSync() {
    final String _sql = "SELECT * FROM folder";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        // The list starts empty and gains one Folder per row, so an empty table yields an empty
        // list, never null.
        final List<Folder> _result = new ArrayList<Folder>();
        while (_stmt.step()) {
          final Folder _item;
          _item = new Folder();
          if (_stmt.isNull(_columnIndexOfId)) {
            _item.id = null;
          } else {
            _item.id = _stmt.getLong(_columnIndexOfId);
          }
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _item.cloudId = null;
          } else {
            _item.cloudId = _stmt.getText(_columnIndexOfCloudId);
          }
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.name = null;
          } else {
            _item.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfColor)) {
            _item.color = null;
          } else {
            _item.color = _stmt.getText(_columnIndexOfColor);
          }
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          _item.updateTime = Converters.fromTimestamp(_tmp);
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          _item.createTime = Converters.fromTimestamp(_tmp_1);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flowable<List<Folder>> getAllAsync() {
    final String _sql = "SELECT * FROM folder";
    // Streams the full folder list and runs the query again after any change to the folder table,
    // for example each insert(), update(), delete() or clear().
    return RxRoom.createFlowable(__db, false, new String[] {"folder"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        final List<Folder> _result = new ArrayList<Folder>();
        // Each step builds a separate Folder, so the objects in one emitted list share no state
        // with those in another.
        while (_stmt.step()) {
          final Folder _item;
          _item = new Folder();
          if (_stmt.isNull(_columnIndexOfId)) {
            _item.id = null;
          } else {
            _item.id = _stmt.getLong(_columnIndexOfId);
          }
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _item.cloudId = null;
          } else {
            _item.cloudId = _stmt.getText(_columnIndexOfCloudId);
          }
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.name = null;
          } else {
            _item.name = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfColor)) {
            _item.color = null;
          } else {
            _item.color = _stmt.getText(_columnIndexOfColor);
          }
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          _item.updateTime = Converters.fromTimestamp(_tmp);
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          _item.createTime = Converters.fromTimestamp(_tmp_1);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clear() {
    // Removes every folder row in one write transaction; other tables are not touched here.
    final String _sql = "DELETE FROM folder";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A DELETE returns no rows, so one step runs the whole statement.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an empty list: the date conversion calls Converters' static methods, so no converter
  // instances have to be supplied to this class.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
