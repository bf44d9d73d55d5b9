/*
 * Stores and reads rows of the record table through Room, mapping each row's twenty columns to and
 * from a Record object, and joins the folder name and color onto records for list views. Writes go
 * through DBUtil.performBlocking as write transactions on the calling thread. List queries come
 * back as RxJava Flowables that Room re-runs whenever a watched table changes. A few lookups block
 * and return plain values instead of streams. Soft deletion is a delete_status flag where 0 means
 * active and 1 means trash; permanent deletion by id and restore both touch only rows flagged 1,
 * while clear empties the table outright.
 */
package com.obreren.ai.app.data.db.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import com.obreren.ai.app.data.db.Converters;
import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.db.pojo.RecordWithFolder;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implements RecordDao against one RoomDatabase. It keeps only the database handle and one insert
 * adapter. Every query prepares its own statement inside the callback and closes it in a finally
 * block, so no statement outlives the call that made it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordDao_Impl implements RecordDao {
  // Database that every method reaches through DBUtil or RxRoom; the Flowables also register on it
  // to learn when the record or folder table is invalidated.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insert; it owns the INSERT text and the
  // column-by-column binding of a Record.
  private final EntityInsertAdapter<Record> __insertAdapterOfRecord;

  // The adapter is created eagerly here, so insert never has to assemble SQL or binding logic at
  // call time.
  public RecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRecord = new EntityInsertAdapter<Record>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The order of the column list fixes the parameter indices that bind uses: id is 1, sn is
        // 4 and create_time is 20. OR IGNORE makes SQLite skip a row that would break a uniqueness
        // or primary-key constraint instead of failing. Inserting a Record whose key already
        // exists therefore leaves the stored row unchanged and raises no error.
        return "INSERT OR IGNORE INTO `record` (`id`,`cloud_id`,`folder_id`,`sn`,`session_id`,`title`,`file_name`,`size`,`scene`,`duration`,`data`,`delete_status`,`is_read`,`cloud_status`,`manual_upload_requested`,`tag`,`summary`,`record_time`,`update_time`,`create_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per entity by the adapter. Every index here must match its position in the
      // createQuery column list one to one, or values land in the wrong columns without any error.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Record entity) {
        // Boxed fields are bound as SQL NULL when unset. A null id is bound explicitly rather than
        // left out, so the statement always supplies exactly twenty values.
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
        if (entity.folderId == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.folderId);
        }
        if (entity.sn == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.sn);
        }
        if (entity.sessionId == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.sessionId);
        }
        if (entity.title == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.title);
        }
        if (entity.fileName == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.fileName);
        }
        // size, scene and duration are written as 64-bit integers whatever their Java width. The
        // read paths narrow them back with a cast.
        if (entity.size == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.size);
        }
        if (entity.scene == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.scene);
        }
        if (entity.duration == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.duration);
        }
        if (entity.data == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.data);
        }
        // deleteStatus and cloudStatus are bound with no null branch, unlike the boxed fields
        // above, so every inserted row gets an explicit number in these two columns.
        statement.bindLong(12, entity.deleteStatus);
        // SQLite has no boolean type. True is stored as 1 and false as 0, which matches the != 0
        // test the read paths apply.
        final long _tmp = entity.isRead ? 1L : 0L;
        statement.bindLong(13, _tmp);
        statement.bindLong(14, entity.cloudStatus);
        // Same 1/0 encoding for manualUploadRequested. Both upload queries sort on this column in
        // descending order, so a 1 moves the row ahead of unflagged rows.
        final long _tmp_1 = entity.manualUploadRequested ? 1L : 0L;
        statement.bindLong(15, _tmp_1);
        if (entity.tag == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.tag);
        }
        if (entity.summary == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.summary);
        }
        // Dates pass through Converters.dateToTimestamp and whatever Long it returns is stored. A
        // null result becomes SQL NULL, so any of the three time columns may hold NULL.
        final Long _tmp_2 = Converters.dateToTimestamp(entity.recordTime);
        if (_tmp_2 == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, _tmp_2);
        }
        final Long _tmp_3 = Converters.dateToTimestamp(entity.updateTime);
        if (_tmp_3 == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, _tmp_3);
        }
        // create_time is the last of the twenty parameters; adding a column to the INSERT means
        // adding its bind here with the next index.
        final Long _tmp_4 = Converters.dateToTimestamp(entity.createTime);
        if (_tmp_4 == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, _tmp_4);
        }
      }
    };
  }

  @Override
  public void insert(final Record... record) {
    // The flags mean not read-only and inside a transaction, so all records passed in one call are
    // written together. If an insert throws, the transaction is not committed and none of the
    // batch stays. A call with no arguments inserts nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Each element goes through the adapter's bind in array order; elements skipped by OR IGNORE
      // produce no error and no row.
      __insertAdapterOfRecord.insert(_connection, record);
      return null;
    });
  }

  // Emits every record, including those with delete_status 1, each paired with its folder's name
  // and color. The LEFT JOIN keeps records whose folder_id is NULL or points at no folder row; for
  // those, folderName and folderColor are null.
  @Override
  public Flowable<List<RecordWithFolder>> getAllRecordsWithFolderName() {
    // record.* expands to the twenty record columns, followed by folder.name and folder.color.
    // folder.id is not selected, so the lookup of "id" below finds the record's own id.
    final String _sql = "SELECT record.*, folder.name, folder.color FROM record LEFT JOIN folder ON record.folder_id = folder.id ";
    // The table array tells RxRoom which invalidations re-run the block. A write to either record
    // or folder makes the Flowable query again and emit a fresh list.
    return RxRoom.createFlowable(__db, false, new String[] {"record", "folder"}, (_connection) -> {
      // The statement is prepared on each run of the block and closed in finally, even when a
      // column lookup or a read throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are found by name, not position, so the order of the table's columns does not
        // matter here. A name missing from the result makes getColumnIndexOrThrow throw, which
        // ends the Flowable with an error.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        // These two indices feed RecordWithFolder itself rather than the nested Record.
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        // An empty table yields an empty list, not null, so each emission is a list.
        final List<RecordWithFolder> _result = new ArrayList<RecordWithFolder>();
        // step() advances to the next joined row and returns false once the rows are exhausted.
        while (_stmt.step()) {
          final Record _tmpRecord;
          // The nested Record is left null only when all twenty record columns are NULL in this
          // row. A single non-null column is enough to build the object; for example, a row with
          // id 7 and every other record column NULL still produces a Record.
          final boolean _tmp_isNullRecord = _stmt.isNull(_columnIndexOfId) && _stmt.isNull(_columnIndexOfCloudId) && _stmt.isNull(_columnIndexOfFolderId) && _stmt.isNull(_columnIndexOfSn) && _stmt.isNull(_columnIndexOfSessionId) && _stmt.isNull(_columnIndexOfTitle) && _stmt.isNull(_columnIndexOfFileName) && _stmt.isNull(_columnIndexOfSize) && _stmt.isNull(_columnIndexOfScene) && _stmt.isNull(_columnIndexOfDuration) && _stmt.isNull(_columnIndexOfData) && _stmt.isNull(_columnIndexOfDeleteStatus) && _stmt.isNull(_columnIndexOfIsRead) && _stmt.isNull(_columnIndexOfCloudStatus) && _stmt.isNull(_columnIndexOfManualUploadRequested) && _stmt.isNull(_columnIndexOfTag) && _stmt.isNull(_columnIndexOfSummary) && _stmt.isNull(_columnIndexOfRecordTime) && _stmt.isNull(_columnIndexOfUpdateTime) && _stmt.isNull(_columnIndexOfCreateTime);
          if (_tmp_isNullRecord) {
            _tmpRecord = null;
          } else {
            _tmpRecord = new Record();
            // Each boxed field copies NULL as null and otherwise takes the column value, so a
            // missing value and a stored zero stay distinct.
            if (_stmt.isNull(_columnIndexOfId)) {
              _tmpRecord.id = null;
            } else {
              _tmpRecord.id = _stmt.getLong(_columnIndexOfId);
            }
            if (_stmt.isNull(_columnIndexOfCloudId)) {
              _tmpRecord.cloudId = null;
            } else {
              _tmpRecord.cloudId = _stmt.getText(_columnIndexOfCloudId);
            }
            if (_stmt.isNull(_columnIndexOfFolderId)) {
              _tmpRecord.folderId = null;
            } else {
              _tmpRecord.folderId = _stmt.getLong(_columnIndexOfFolderId);
            }
            if (_stmt.isNull(_columnIndexOfSn)) {
              _tmpRecord.sn = null;
            } else {
              _tmpRecord.sn = _stmt.getText(_columnIndexOfSn);
            }
            if (_stmt.isNull(_columnIndexOfSessionId)) {
              _tmpRecord.sessionId = null;
            } else {
              // session_id is read as a 64-bit value and narrowed to int. A value outside int
              // range keeps only its low 32 bits, so 4294967297 reads back as 1.
              _tmpRecord.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
            }
            if (_stmt.isNull(_columnIndexOfTitle)) {
              _tmpRecord.title = null;
            } else {
              _tmpRecord.title = _stmt.getText(_columnIndexOfTitle);
            }
            if (_stmt.isNull(_columnIndexOfFileName)) {
              _tmpRecord.fileName = null;
            } else {
              _tmpRecord.fileName = _stmt.getText(_columnIndexOfFileName);
            }
            if (_stmt.isNull(_columnIndexOfSize)) {
              _tmpRecord.size = null;
            } else {
              _tmpRecord.size = (int) (_stmt.getLong(_columnIndexOfSize));
            }
            if (_stmt.isNull(_columnIndexOfScene)) {
              _tmpRecord.scene = null;
            } else {
              // scene narrows to short the same way, so a stored 65537 reads back as 1.
              _tmpRecord.scene = (short) (_stmt.getLong(_columnIndexOfScene));
            }
            if (_stmt.isNull(_columnIndexOfDuration)) {
              _tmpRecord.duration = null;
            } else {
              _tmpRecord.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
            }
            if (_stmt.isNull(_columnIndexOfData)) {
              _tmpRecord.data = null;
            } else {
              _tmpRecord.data = _stmt.getText(_columnIndexOfData);
            }
            // delete_status is read without a NULL check. SQLite returns 0 when a NULL column is
            // read as an integer, so such a row reads as active.
            _tmpRecord.deleteStatus = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
            final boolean _tmp_1;
            // Any stored value whose int cast is nonzero reads as true, so a 2 written by other
            // SQL still counts as read.
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
            _tmpRecord.isRead = _tmp_1;
            _tmpRecord.cloudStatus = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
            final boolean _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
            _tmpRecord.manualUploadRequested = _tmp_2;
            if (_stmt.isNull(_columnIndexOfTag)) {
              _tmpRecord.tag = null;
            } else {
              _tmpRecord.tag = _stmt.getText(_columnIndexOfTag);
            }
            if (_stmt.isNull(_columnIndexOfSummary)) {
              _tmpRecord.summary = null;
            } else {
              _tmpRecord.summary = _stmt.getText(_columnIndexOfSummary);
            }
            // The timestamp reaches Converters.fromTimestamp as a boxed Long that is null when the
            // column is NULL, and whatever Date comes back is stored.
            final Long _tmp_3;
            if (_stmt.isNull(_columnIndexOfRecordTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _stmt.getLong(_columnIndexOfRecordTime);
            }
            final Date _tmp_4 = Converters.fromTimestamp(_tmp_3);
            _tmpRecord.recordTime = _tmp_4;
            final Long _tmp_5;
            if (_stmt.isNull(_columnIndexOfUpdateTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _stmt.getLong(_columnIndexOfUpdateTime);
            }
            final Date _tmp_6 = Converters.fromTimestamp(_tmp_5);
            _tmpRecord.updateTime = _tmp_6;
            final Long _tmp_7;
            if (_stmt.isNull(_columnIndexOfCreateTime)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _stmt.getLong(_columnIndexOfCreateTime);
            }
            final Date _tmp_8 = Converters.fromTimestamp(_tmp_7);
            _tmpRecord.createTime = _tmp_8;
          }
          final RecordWithFolder _item;
          _item = new RecordWithFolder();
          // Folder columns are copied even when the nested record is null. A record with no
          // matching folder gets null name and color.
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.folderName = null;
          } else {
            _item.folderName = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfColor)) {
            _item.folderColor = null;
          } else {
            _item.folderColor = _stmt.getText(_columnIndexOfColor);
          }
          // Rows are appended in the order SQLite returns them. The query has no ORDER BY, so any
          // sort has to be applied by the caller.
          _item.record = _tmpRecord;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits the active records filed under one folder, together with that folder's name and color.
  // The WHERE on folder.id turns the LEFT JOIN into a match-only filter, so records without a
  // folder never appear. A null folderId binds NULL, and folder.id = NULL is never true in SQL, so
  // the list is then always empty.
  @Override
  public Flowable<List<RecordWithFolder>> getRecordsWithFolderId(final Long folderId) {
    // delete_status = 0 hides trashed records. Both conditions are re-applied on every re-run
    // triggered by a change to either table.
    final String _sql = "SELECT record.*, folder.name, folder.color FROM record LEFT JOIN folder ON record.folder_id = folder.id WHERE folder.id = ? AND record.delete_status = 0 ";
    return RxRoom.createFlowable(__db, false, new String[] {"record", "folder"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The single parameter is bound before the column lookups; the result column names are
        // known from the prepared statement before any step.
        int _argIndex = 1;
        if (folderId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, folderId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        // A new list is built on every re-run, so a list already emitted is never modified by
        // later changes.
        final List<RecordWithFolder> _result = new ArrayList<RecordWithFolder>();
        while (_stmt.step()) {
          final Record _tmpRecord;
          // Because the query requires delete_status = 0, every row here has a non-null
          // delete_status. The all-NULL test therefore never holds and a Record is always built.
          final boolean _tmp_isNullRecord = _stmt.isNull(_columnIndexOfId) && _stmt.isNull(_columnIndexOfCloudId) && _stmt.isNull(_columnIndexOfFolderId) && _stmt.isNull(_columnIndexOfSn) && _stmt.isNull(_columnIndexOfSessionId) && _stmt.isNull(_columnIndexOfTitle) && _stmt.isNull(_columnIndexOfFileName) && _stmt.isNull(_columnIndexOfSize) && _stmt.isNull(_columnIndexOfScene) && _stmt.isNull(_columnIndexOfDuration) && _stmt.isNull(_columnIndexOfData) && _stmt.isNull(_columnIndexOfDeleteStatus) && _stmt.isNull(_columnIndexOfIsRead) && _stmt.isNull(_columnIndexOfCloudStatus) && _stmt.isNull(_columnIndexOfManualUploadRequested) && _stmt.isNull(_columnIndexOfTag) && _stmt.isNull(_columnIndexOfSummary) && _stmt.isNull(_columnIndexOfRecordTime) && _stmt.isNull(_columnIndexOfUpdateTime) && _stmt.isNull(_columnIndexOfCreateTime);
          if (_tmp_isNullRecord) {
            _tmpRecord = null;
          } else {
            _tmpRecord = new Record();
            if (_stmt.isNull(_columnIndexOfId)) {
              _tmpRecord.id = null;
            } else {
              _tmpRecord.id = _stmt.getLong(_columnIndexOfId);
            }
            if (_stmt.isNull(_columnIndexOfCloudId)) {
              _tmpRecord.cloudId = null;
            } else {
              _tmpRecord.cloudId = _stmt.getText(_columnIndexOfCloudId);
            }
            if (_stmt.isNull(_columnIndexOfFolderId)) {
              _tmpRecord.folderId = null;
            } else {
              _tmpRecord.folderId = _stmt.getLong(_columnIndexOfFolderId);
            }
            if (_stmt.isNull(_columnIndexOfSn)) {
              _tmpRecord.sn = null;
            } else {
              _tmpRecord.sn = _stmt.getText(_columnIndexOfSn);
            }
            if (_stmt.isNull(_columnIndexOfSessionId)) {
              _tmpRecord.sessionId = null;
            } else {
              // A session_id stored as INTEGER 42 reads back as Integer 42, while NULL stays null
              // rather than becoming 0.
              _tmpRecord.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
            }
            if (_stmt.isNull(_columnIndexOfTitle)) {
              _tmpRecord.title = null;
            } else {
              _tmpRecord.title = _stmt.getText(_columnIndexOfTitle);
            }
            if (_stmt.isNull(_columnIndexOfFileName)) {
              _tmpRecord.fileName = null;
            } else {
              _tmpRecord.fileName = _stmt.getText(_columnIndexOfFileName);
            }
            if (_stmt.isNull(_columnIndexOfSize)) {
              _tmpRecord.size = null;
            } else {
              _tmpRecord.size = (int) (_stmt.getLong(_columnIndexOfSize));
            }
            if (_stmt.isNull(_columnIndexOfScene)) {
              _tmpRecord.scene = null;
            } else {
              _tmpRecord.scene = (short) (_stmt.getLong(_columnIndexOfScene));
            }
            if (_stmt.isNull(_columnIndexOfDuration)) {
              _tmpRecord.duration = null;
            } else {
              _tmpRecord.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
            }
            if (_stmt.isNull(_columnIndexOfData)) {
              _tmpRecord.data = null;
            } else {
              _tmpRecord.data = _stmt.getText(_columnIndexOfData);
            }
            // The WHERE clause fixes this at 0 for every record this Flowable emits.
            _tmpRecord.deleteStatus = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
            final boolean _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
            _tmpRecord.isRead = _tmp_1;
            _tmpRecord.cloudStatus = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
            final boolean _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
            _tmpRecord.manualUploadRequested = _tmp_2;
            if (_stmt.isNull(_columnIndexOfTag)) {
              _tmpRecord.tag = null;
            } else {
              _tmpRecord.tag = _stmt.getText(_columnIndexOfTag);
            }
            if (_stmt.isNull(_columnIndexOfSummary)) {
              _tmpRecord.summary = null;
            } else {
              _tmpRecord.summary = _stmt.getText(_columnIndexOfSummary);
            }
            final Long _tmp_3;
            if (_stmt.isNull(_columnIndexOfRecordTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _stmt.getLong(_columnIndexOfRecordTime);
            }
            final Date _tmp_4 = Converters.fromTimestamp(_tmp_3);
            _tmpRecord.recordTime = _tmp_4;
            final Long _tmp_5;
            if (_stmt.isNull(_columnIndexOfUpdateTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _stmt.getLong(_columnIndexOfUpdateTime);
            }
            final Date _tmp_6 = Converters.fromTimestamp(_tmp_5);
            _tmpRecord.updateTime = _tmp_6;
            final Long _tmp_7;
            if (_stmt.isNull(_columnIndexOfCreateTime)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _stmt.getLong(_columnIndexOfCreateTime);
            }
            final Date _tmp_8 = Converters.fromTimestamp(_tmp_7);
            _tmpRecord.createTime = _tmp_8;
          }
          final RecordWithFolder _item;
          _item = new RecordWithFolder();
          // The WHERE requires a matching folder row, so folderName and folderColor are null here
          // only when the folder's own columns are NULL.
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.folderName = null;
          } else {
            _item.folderName = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfColor)) {
            _item.folderColor = null;
          } else {
            _item.folderColor = _stmt.getText(_columnIndexOfColor);
          }
          // The record is attached after both folder fields; the item's three parts all come from
          // the same row.
          _item.record = _tmpRecord;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits all active records with their folder details. Unlike getRecordsWithFolderId, records
  // with no folder, or whose folder row is missing, are kept and carry a null name and color.
  @Override
  public Flowable<List<RecordWithFolder>> getRecordsWithFolderName() {
    // Only record.delete_status is filtered; folder rows are joined with no condition of their
    // own.
    final String _sql = "SELECT record.*, folder.name, folder.color FROM record LEFT JOIN folder ON record.folder_id = folder.id WHERE record.delete_status = 0 ";
    return RxRoom.createFlowable(__db, false, new String[] {"record", "folder"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final List<RecordWithFolder> _result = new ArrayList<RecordWithFolder>();
        // Each pass of step() reads one joined row; when it returns false the list is complete and
        // is returned.
        while (_stmt.step()) {
          final Record _tmpRecord;
          // As in the folder-filtered query, delete_status = 0 guarantees a non-NULL record
          // column, so the null branch is never taken for rows of this query.
          final boolean _tmp_isNullRecord = _stmt.isNull(_columnIndexOfId) && _stmt.isNull(_columnIndexOfCloudId) && _stmt.isNull(_columnIndexOfFolderId) && _stmt.isNull(_columnIndexOfSn) && _stmt.isNull(_columnIndexOfSessionId) && _stmt.isNull(_columnIndexOfTitle) && _stmt.isNull(_columnIndexOfFileName) && _stmt.isNull(_columnIndexOfSize) && _stmt.isNull(_columnIndexOfScene) && _stmt.isNull(_columnIndexOfDuration) && _stmt.isNull(_columnIndexOfData) && _stmt.isNull(_columnIndexOfDeleteStatus) && _stmt.isNull(_columnIndexOfIsRead) && _stmt.isNull(_columnIndexOfCloudStatus) && _stmt.isNull(_columnIndexOfManualUploadRequested) && _stmt.isNull(_columnIndexOfTag) && _stmt.isNull(_columnIndexOfSummary) && _stmt.isNull(_columnIndexOfRecordTime) && _stmt.isNull(_columnIndexOfUpdateTime) && _stmt.isNull(_columnIndexOfCreateTime);
          if (_tmp_isNullRecord) {
            _tmpRecord = null;
          } else {
            _tmpRecord = new Record();
            if (_stmt.isNull(_columnIndexOfId)) {
              _tmpRecord.id = null;
            } else {
              _tmpRecord.id = _stmt.getLong(_columnIndexOfId);
            }
            if (_stmt.isNull(_columnIndexOfCloudId)) {
              _tmpRecord.cloudId = null;
            } else {
              _tmpRecord.cloudId = _stmt.getText(_columnIndexOfCloudId);
            }
            if (_stmt.isNull(_columnIndexOfFolderId)) {
              _tmpRecord.folderId = null;
            } else {
              _tmpRecord.folderId = _stmt.getLong(_columnIndexOfFolderId);
            }
            if (_stmt.isNull(_columnIndexOfSn)) {
              _tmpRecord.sn = null;
            } else {
              _tmpRecord.sn = _stmt.getText(_columnIndexOfSn);
            }
            if (_stmt.isNull(_columnIndexOfSessionId)) {
              _tmpRecord.sessionId = null;
            } else {
              _tmpRecord.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
            }
            if (_stmt.isNull(_columnIndexOfTitle)) {
              _tmpRecord.title = null;
            } else {
              _tmpRecord.title = _stmt.getText(_columnIndexOfTitle);
            }
            if (_stmt.isNull(_columnIndexOfFileName)) {
              _tmpRecord.fileName = null;
            } else {
              _tmpRecord.fileName = _stmt.getText(_columnIndexOfFileName);
            }
            if (_stmt.isNull(_columnIndexOfSize)) {
              _tmpRecord.size = null;
            } else {
              _tmpRecord.size = (int) (_stmt.getLong(_columnIndexOfSize));
            }
            if (_stmt.isNull(_columnIndexOfScene)) {
              _tmpRecord.scene = null;
            } else {
              _tmpRecord.scene = (short) (_stmt.getLong(_columnIndexOfScene));
            }
            if (_stmt.isNull(_columnIndexOfDuration)) {
              _tmpRecord.duration = null;
            } else {
              _tmpRecord.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
            }
            if (_stmt.isNull(_columnIndexOfData)) {
              _tmpRecord.data = null;
            } else {
              _tmpRecord.data = _stmt.getText(_columnIndexOfData);
            }
            // Always 0 here because of the WHERE clause.
            _tmpRecord.deleteStatus = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
            final boolean _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
            _tmpRecord.isRead = _tmp_1;
            _tmpRecord.cloudStatus = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
            final boolean _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
            _tmpRecord.manualUploadRequested = _tmp_2;
            if (_stmt.isNull(_columnIndexOfTag)) {
              _tmpRecord.tag = null;
            } else {
              _tmpRecord.tag = _stmt.getText(_columnIndexOfTag);
            }
            if (_stmt.isNull(_columnIndexOfSummary)) {
              _tmpRecord.summary = null;
            } else {
              _tmpRecord.summary = _stmt.getText(_columnIndexOfSummary);
            }
            final Long _tmp_3;
            if (_stmt.isNull(_columnIndexOfRecordTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _stmt.getLong(_columnIndexOfRecordTime);
            }
            final Date _tmp_4 = Converters.fromTimestamp(_tmp_3);
            _tmpRecord.recordTime = _tmp_4;
            final Long _tmp_5;
            if (_stmt.isNull(_columnIndexOfUpdateTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _stmt.getLong(_columnIndexOfUpdateTime);
            }
            final Date _tmp_6 = Converters.fromTimestamp(_tmp_5);
            _tmpRecord.updateTime = _tmp_6;
            final Long _tmp_7;
            if (_stmt.isNull(_columnIndexOfCreateTime)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _stmt.getLong(_columnIndexOfCreateTime);
            }
            final Date _tmp_8 = Converters.fromTimestamp(_tmp_7);
            _tmpRecord.createTime = _tmp_8;
          }
          final RecordWithFolder _item;
          _item = new RecordWithFolder();
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.folderName = null;
          } else {
            _item.folderName = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfColor)) {
            _item.folderColor = null;
          } else {
            _item.folderColor = _stmt.getText(_columnIndexOfColor);
          }
          _item.record = _tmpRecord;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits records flagged delete_status = 1 as plain Record objects with no folder data. Only the
  // record table is watched, so edits to folders do not re-run this query.
  @Override
  public Flowable<List<Record>> getTrashRecords() {
    // Rows with any other delete_status value, including NULL, are left out, and the list has no
    // defined order.
    final String _sql = "SELECT * FROM record WHERE delete_status = 1";
    return RxRoom.createFlowable(__db, false, new String[] {"record"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        // Without a join, every row produces a Record, so there is no all-NULL check here.
        final List<Record> _result = new ArrayList<Record>();
        while (_stmt.step()) {
          final Record _item;
          _item = new Record();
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
          if (_stmt.isNull(_columnIndexOfFolderId)) {
            _item.folderId = null;
          } else {
            _item.folderId = _stmt.getLong(_columnIndexOfFolderId);
          }
          if (_stmt.isNull(_columnIndexOfSn)) {
            _item.sn = null;
          } else {
            _item.sn = _stmt.getText(_columnIndexOfSn);
          }
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _item.sessionId = null;
          } else {
            _item.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _item.fileName = null;
          } else {
            _item.fileName = _stmt.getText(_columnIndexOfFileName);
          }
          if (_stmt.isNull(_columnIndexOfSize)) {
            _item.size = null;
          } else {
            _item.size = (int) (_stmt.getLong(_columnIndexOfSize));
          }
          if (_stmt.isNull(_columnIndexOfScene)) {
            _item.scene = null;
          } else {
            _item.scene = (short) (_stmt.getLong(_columnIndexOfScene));
          }
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _item.duration = null;
          } else {
            _item.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
          }
          if (_stmt.isNull(_columnIndexOfData)) {
            _item.data = null;
          } else {
            _item.data = _stmt.getText(_columnIndexOfData);
          }
          // Always 1 for rows of this query.
          _item.deleteStatus = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
          final boolean _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
          _item.isRead = _tmp;
          _item.cloudStatus = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
          final boolean _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
          _item.manualUploadRequested = _tmp_1;
          if (_stmt.isNull(_columnIndexOfTag)) {
            _item.tag = null;
          } else {
            _item.tag = _stmt.getText(_columnIndexOfTag);
          }
          if (_stmt.isNull(_columnIndexOfSummary)) {
            _item.summary = null;
          } else {
            _item.summary = _stmt.getText(_columnIndexOfSummary);
          }
          final Long _tmp_2;
          if (_stmt.isNull(_columnIndexOfRecordTime)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfRecordTime);
          }
          // NULL columns reach the converter as a null Long; the resulting Date is stored as
          // returned.
          final Date _tmp_3 = Converters.fromTimestamp(_tmp_2);
          _item.recordTime = _tmp_3;
          final Long _tmp_4;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          final Date _tmp_5 = Converters.fromTimestamp(_tmp_4);
          _item.updateTime = _tmp_5;
          final Long _tmp_6;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          final Date _tmp_7 = Converters.fromTimestamp(_tmp_6);
          _item.createTime = _tmp_7;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits records whose title, tag or summary matches the pattern, with folder name and color. The
  // same text is bound to all three LIKE parameters exactly as given; no % is added here. So
  // "meet" alone matches only a field equal to meet, ignoring ASCII case, while "%meet%" matches
  // any field containing it. Trashed records are not filtered out.
  @Override
  public Flowable<List<RecordWithFolder>> search(final String searchQuery) {
    // The OR across three columns returns a record once even when several fields match. A NULL
    // field simply fails its own LIKE without excluding the row.
    final String _sql = "SELECT record.*, folder.name, folder.color FROM record LEFT JOIN folder ON record.folder_id = folder.id WHERE record.title LIKE ? OR record.tag LIKE ? OR record.summary LIKE ?";
    // The folder table is in the watched list, so renaming or recoloring a folder also re-runs the
    // search.
    return RxRoom.createFlowable(__db, false, new String[] {"record", "folder"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null query binds NULL to each parameter. x LIKE NULL is never true, so the result is
        // then empty.
        if (searchQuery == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, searchQuery);
        }
        // Each of the three indices is set explicitly rather than incremented, and every slot
        // receives the same searchQuery.
        _argIndex = 2;
        if (searchQuery == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, searchQuery);
        }
        _argIndex = 3;
        if (searchQuery == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, searchQuery);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final List<RecordWithFolder> _result = new ArrayList<RecordWithFolder>();
        while (_stmt.step()) {
          final Record _tmpRecord;
          // The record side can be null only if all its columns are NULL; the folder fields are
          // still copied afterwards.
          final boolean _tmp_isNullRecord = _stmt.isNull(_columnIndexOfId) && _stmt.isNull(_columnIndexOfCloudId) && _stmt.isNull(_columnIndexOfFolderId) && _stmt.isNull(_columnIndexOfSn) && _stmt.isNull(_columnIndexOfSessionId) && _stmt.isNull(_columnIndexOfTitle) && _stmt.isNull(_columnIndexOfFileName) && _stmt.isNull(_columnIndexOfSize) && _stmt.isNull(_columnIndexOfScene) && _stmt.isNull(_columnIndexOfDuration) && _stmt.isNull(_columnIndexOfData) && _stmt.isNull(_columnIndexOfDeleteStatus) && _stmt.isNull(_columnIndexOfIsRead) && _stmt.isNull(_columnIndexOfCloudStatus) && _stmt.isNull(_columnIndexOfManualUploadRequested) && _stmt.isNull(_columnIndexOfTag) && _stmt.isNull(_columnIndexOfSummary) && _stmt.isNull(_columnIndexOfRecordTime) && _stmt.isNull(_columnIndexOfUpdateTime) && _stmt.isNull(_columnIndexOfCreateTime);
          if (_tmp_isNullRecord) {
            _tmpRecord = null;
          } else {
            _tmpRecord = new Record();
            if (_stmt.isNull(_columnIndexOfId)) {
              _tmpRecord.id = null;
            } else {
              _tmpRecord.id = _stmt.getLong(_columnIndexOfId);
            }
            if (_stmt.isNull(_columnIndexOfCloudId)) {
              _tmpRecord.cloudId = null;
            } else {
              _tmpRecord.cloudId = _stmt.getText(_columnIndexOfCloudId);
            }
            if (_stmt.isNull(_columnIndexOfFolderId)) {
              _tmpRecord.folderId = null;
            } else {
              _tmpRecord.folderId = _stmt.getLong(_columnIndexOfFolderId);
            }
            if (_stmt.isNull(_columnIndexOfSn)) {
              _tmpRecord.sn = null;
            } else {
              _tmpRecord.sn = _stmt.getText(_columnIndexOfSn);
            }
            if (_stmt.isNull(_columnIndexOfSessionId)) {
              _tmpRecord.sessionId = null;
            } else {
              _tmpRecord.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
            }
            if (_stmt.isNull(_columnIndexOfTitle)) {
              _tmpRecord.title = null;
            } else {
              _tmpRecord.title = _stmt.getText(_columnIndexOfTitle);
            }
            if (_stmt.isNull(_columnIndexOfFileName)) {
              _tmpRecord.fileName = null;
            } else {
              _tmpRecord.fileName = _stmt.getText(_columnIndexOfFileName);
            }
            if (_stmt.isNull(_columnIndexOfSize)) {
              _tmpRecord.size = null;
            } else {
              _tmpRecord.size = (int) (_stmt.getLong(_columnIndexOfSize));
            }
            if (_stmt.isNull(_columnIndexOfScene)) {
              _tmpRecord.scene = null;
            } else {
              _tmpRecord.scene = (short) (_stmt.getLong(_columnIndexOfScene));
            }
            if (_stmt.isNull(_columnIndexOfDuration)) {
              _tmpRecord.duration = null;
            } else {
              _tmpRecord.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
            }
            if (_stmt.isNull(_columnIndexOfData)) {
              _tmpRecord.data = null;
            } else {
              _tmpRecord.data = _stmt.getText(_columnIndexOfData);
            }
            _tmpRecord.deleteStatus = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
            final boolean _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
            _tmpRecord.isRead = _tmp_1;
            _tmpRecord.cloudStatus = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
            final boolean _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
            _tmpRecord.manualUploadRequested = _tmp_2;
            if (_stmt.isNull(_columnIndexOfTag)) {
              _tmpRecord.tag = null;
            } else {
              _tmpRecord.tag = _stmt.getText(_columnIndexOfTag);
            }
            if (_stmt.isNull(_columnIndexOfSummary)) {
              _tmpRecord.summary = null;
            } else {
              _tmpRecord.summary = _stmt.getText(_columnIndexOfSummary);
            }
            final Long _tmp_3;
            if (_stmt.isNull(_columnIndexOfRecordTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _stmt.getLong(_columnIndexOfRecordTime);
            }
            final Date _tmp_4 = Converters.fromTimestamp(_tmp_3);
            _tmpRecord.recordTime = _tmp_4;
            final Long _tmp_5;
            if (_stmt.isNull(_columnIndexOfUpdateTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _stmt.getLong(_columnIndexOfUpdateTime);
            }
            final Date _tmp_6 = Converters.fromTimestamp(_tmp_5);
            _tmpRecord.updateTime = _tmp_6;
            final Long _tmp_7;
            if (_stmt.isNull(_columnIndexOfCreateTime)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _stmt.getLong(_columnIndexOfCreateTime);
            }
            final Date _tmp_8 = Converters.fromTimestamp(_tmp_7);
            _tmpRecord.createTime = _tmp_8;
          }
          final RecordWithFolder _item;
          _item = new RecordWithFolder();
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.folderName = null;
          } else {
            _item.folderName = _stmt.getText(_columnIndexOfName);
          }
          if (_stmt.isNull(_columnIndexOfColor)) {
            _item.folderColor = null;
          } else {
            _item.folderColor = _stmt.getText(_columnIndexOfColor);
          }
          // The record, null or not, is attached last, after both folder fields.
          _item.record = _tmpRecord;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits every record, active or trashed, whose sn equals the given text. A null sn binds NULL
  // and matches nothing, since sn = NULL is never true.
  @Override
  public Flowable<List<Record>> getRecordsBySn(final String sn) {
    // Under SQLite's default BINARY collation, = compares case-sensitively, unlike the LIKE used
    // by search, unless the column declares another collation.
    final String _sql = "SELECT * FROM record WHERE sn = ?";
    return RxRoom.createFlowable(__db, false, new String[] {"record"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (sn == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sn);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        // No matching rows gives an empty list.
        final List<Record> _result = new ArrayList<Record>();
        while (_stmt.step()) {
          final Record _item;
          _item = new Record();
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
          if (_stmt.isNull(_columnIndexOfFolderId)) {
            _item.folderId = null;
          } else {
            _item.folderId = _stmt.getLong(_columnIndexOfFolderId);
          }
          if (_stmt.isNull(_columnIndexOfSn)) {
            _item.sn = null;
          } else {
            _item.sn = _stmt.getText(_columnIndexOfSn);
          }
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _item.sessionId = null;
          } else {
            _item.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _item.fileName = null;
          } else {
            _item.fileName = _stmt.getText(_columnIndexOfFileName);
          }
          if (_stmt.isNull(_columnIndexOfSize)) {
            _item.size = null;
          } else {
            _item.size = (int) (_stmt.getLong(_columnIndexOfSize));
          }
          if (_stmt.isNull(_columnIndexOfScene)) {
            _item.scene = null;
          } else {
            _item.scene = (short) (_stmt.getLong(_columnIndexOfScene));
          }
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _item.duration = null;
          } else {
            _item.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
          }
          if (_stmt.isNull(_columnIndexOfData)) {
            _item.data = null;
          } else {
            _item.data = _stmt.getText(_columnIndexOfData);
          }
          _item.deleteStatus = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
          final boolean _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
          _item.isRead = _tmp;
          _item.cloudStatus = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
          final boolean _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
          _item.manualUploadRequested = _tmp_1;
          if (_stmt.isNull(_columnIndexOfTag)) {
            _item.tag = null;
          } else {
            _item.tag = _stmt.getText(_columnIndexOfTag);
          }
          if (_stmt.isNull(_columnIndexOfSummary)) {
            _item.summary = null;
          } else {
            _item.summary = _stmt.getText(_columnIndexOfSummary);
          }
          final Long _tmp_2;
          if (_stmt.isNull(_columnIndexOfRecordTime)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfRecordTime);
          }
          final Date _tmp_3 = Converters.fromTimestamp(_tmp_2);
          _item.recordTime = _tmp_3;
          final Long _tmp_4;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          final Date _tmp_5 = Converters.fromTimestamp(_tmp_4);
          _item.updateTime = _tmp_5;
          final Long _tmp_6;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          final Date _tmp_7 = Converters.fromTimestamp(_tmp_6);
          _item.createTime = _tmp_7;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits the whole record table, trash included, as plain Records each time the table changes.
  @Override
  public Flowable<List<Record>> getAllAsync() {
    final String _sql = "SELECT * FROM record";
    // Only record is watched; folder changes do not trigger a re-run.
    return RxRoom.createFlowable(__db, false, new String[] {"record"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        // The list holds one Record per row in SQLite's row order.
        final List<Record> _result = new ArrayList<Record>();
        while (_stmt.step()) {
          final Record _item;
          _item = new Record();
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
          if (_stmt.isNull(_columnIndexOfFolderId)) {
            _item.folderId = null;
          } else {
            _item.folderId = _stmt.getLong(_columnIndexOfFolderId);
          }
          if (_stmt.isNull(_columnIndexOfSn)) {
            _item.sn = null;
          } else {
            _item.sn = _stmt.getText(_columnIndexOfSn);
          }
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _item.sessionId = null;
          } else {
            _item.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _item.fileName = null;
          } else {
            _item.fileName = _stmt.getText(_columnIndexOfFileName);
          }
          if (_stmt.isNull(_columnIndexOfSize)) {
            _item.size = null;
          } else {
            _item.size = (int) (_stmt.getLong(_columnIndexOfSize));
          }
          if (_stmt.isNull(_columnIndexOfScene)) {
            _item.scene = null;
          } else {
            _item.scene = (short) (_stmt.getLong(_columnIndexOfScene));
          }
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _item.duration = null;
          } else {
            _item.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
          }
          if (_stmt.isNull(_columnIndexOfData)) {
            _item.data = null;
          } else {
            _item.data = _stmt.getText(_columnIndexOfData);
          }
          _item.deleteStatus = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
          final boolean _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
          _item.isRead = _tmp;
          _item.cloudStatus = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
          final boolean _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
          _item.manualUploadRequested = _tmp_1;
          if (_stmt.isNull(_columnIndexOfTag)) {
            _item.tag = null;
          } else {
            _item.tag = _stmt.getText(_columnIndexOfTag);
          }
          if (_stmt.isNull(_columnIndexOfSummary)) {
            _item.summary = null;
          } else {
            _item.summary = _stmt.getText(_columnIndexOfSummary);
          }
          final Long _tmp_2;
          if (_stmt.isNull(_columnIndexOfRecordTime)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfRecordTime);
          }
          final Date _tmp_3 = Converters.fromTimestamp(_tmp_2);
          _item.recordTime = _tmp_3;
          final Long _tmp_4;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          final Date _tmp_5 = Converters.fromTimestamp(_tmp_4);
          _item.updateTime = _tmp_5;
          final Long _tmp_6;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          final Date _tmp_7 = Converters.fromTimestamp(_tmp_6);
          _item.createTime = _tmp_7;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Blocking read of every row with delete_status 0. It runs on the calling thread, and Room
  // rejects it on the main thread unless main-thread queries are allowed for this database.
  @Override
  public List<Record> getActiveRecords() {
    final String _sql = "SELECT * FROM record WHERE delete_status = 0";
    // The flags mark the work read-only and outside an explicit transaction. The list is a
    // snapshot, and later changes do not update it.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        final List<Record> _result = new ArrayList<Record>();
        // Unlike the Flowable queries, this loop runs once per call and the list is never
        // refreshed.
        while (_stmt.step()) {
          final Record _item;
          _item = new Record();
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
          if (_stmt.isNull(_columnIndexOfFolderId)) {
            _item.folderId = null;
          } else {
            _item.folderId = _stmt.getLong(_columnIndexOfFolderId);
          }
          if (_stmt.isNull(_columnIndexOfSn)) {
            _item.sn = null;
          } else {
            _item.sn = _stmt.getText(_columnIndexOfSn);
          }
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _item.sessionId = null;
          } else {
            _item.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _item.fileName = null;
          } else {
            _item.fileName = _stmt.getText(_columnIndexOfFileName);
          }
          if (_stmt.isNull(_columnIndexOfSize)) {
            _item.size = null;
          } else {
            _item.size = (int) (_stmt.getLong(_columnIndexOfSize));
          }
          if (_stmt.isNull(_columnIndexOfScene)) {
            _item.scene = null;
          } else {
            _item.scene = (short) (_stmt.getLong(_columnIndexOfScene));
          }
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _item.duration = null;
          } else {
            _item.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
          }
          if (_stmt.isNull(_columnIndexOfData)) {
            _item.data = null;
          } else {
            _item.data = _stmt.getText(_columnIndexOfData);
          }
          // Every Record returned has deleteStatus 0.
          _item.deleteStatus = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
          final boolean _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
          _item.isRead = _tmp;
          _item.cloudStatus = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
          final boolean _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
          _item.manualUploadRequested = _tmp_1;
          if (_stmt.isNull(_columnIndexOfTag)) {
            _item.tag = null;
          } else {
            _item.tag = _stmt.getText(_columnIndexOfTag);
          }
          if (_stmt.isNull(_columnIndexOfSummary)) {
            _item.summary = null;
          } else {
            _item.summary = _stmt.getText(_columnIndexOfSummary);
          }
          final Long _tmp_2;
          if (_stmt.isNull(_columnIndexOfRecordTime)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfRecordTime);
          }
          final Date _tmp_3 = Converters.fromTimestamp(_tmp_2);
          _item.recordTime = _tmp_3;
          final Long _tmp_4;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          final Date _tmp_5 = Converters.fromTimestamp(_tmp_4);
          _item.updateTime = _tmp_5;
          final Long _tmp_6;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          final Date _tmp_7 = Converters.fromTimestamp(_tmp_6);
          _item.createTime = _tmp_7;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts the active records whose title equals baseTitle exactly; trashed records with the same
  // title are not counted. A null baseTitle binds NULL and gives 0.
  @Override
  public int getRecordCountByTitle(final String baseTitle) {
    final String _sql = "SELECT COUNT(*) FROM record WHERE title = ? AND delete_status = 0";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (baseTitle == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, baseTitle);
        }
        final int _result;
        // COUNT(*) returns exactly one row even when nothing matches, so the first step succeeds
        // and yields 0 for no matches. The else branch only covers a result with no row at all.
        if (_stmt.step()) {
          final int _tmp;
          // The count is read from column 0 and narrowed to int.
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the single best candidate among active records with cloud_status 0 and duration at
  // most 18000, or null when none qualify. Rows with a NULL duration fail the <= test and are
  // never chosen, as are rows whose cloud_status is NULL.
  @Override
  public Record getNextPendingUploadRecord() {
    // The sort puts manual_upload_requested 1 before 0, then the newest record_time first; SQLite
    // sorts NULL lowest, so rows with no record_time come last. Example: A has flag 0 and time
    // 200, and B has flag 1 and time 100. B is returned because the flag is compared first.
    // Between two flagged rows, the larger record_time wins.
    final String _sql = "SELECT * FROM record WHERE delete_status = 0 AND cloud_status = 0 AND duration <= 18000 ORDER BY manual_upload_requested DESC, record_time DESC LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        final Record _result;
        // Only the first row is read, and LIMIT 1 ensures there is at most one.
        if (_stmt.step()) {
          _result = new Record();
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
          if (_stmt.isNull(_columnIndexOfFolderId)) {
            _result.folderId = null;
          } else {
            _result.folderId = _stmt.getLong(_columnIndexOfFolderId);
          }
          if (_stmt.isNull(_columnIndexOfSn)) {
            _result.sn = null;
          } else {
            _result.sn = _stmt.getText(_columnIndexOfSn);
          }
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _result.sessionId = null;
          } else {
            _result.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _result.title = null;
          } else {
            _result.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _result.fileName = null;
          } else {
            _result.fileName = _stmt.getText(_columnIndexOfFileName);
          }
          if (_stmt.isNull(_columnIndexOfSize)) {
            _result.size = null;
          } else {
            _result.size = (int) (_stmt.getLong(_columnIndexOfSize));
          }
          if (_stmt.isNull(_columnIndexOfScene)) {
            _result.scene = null;
          } else {
            _result.scene = (short) (_stmt.getLong(_columnIndexOfScene));
          }
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _result.duration = null;
          } else {
            _result.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
          }
          if (_stmt.isNull(_columnIndexOfData)) {
            _result.data = null;
          } else {
            _result.data = _stmt.getText(_columnIndexOfData);
          }
          final short _tmp;
          // The query requires delete_status = 0, so this is always 0 on a returned record.
          _tmp = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
          _result.deleteStatus = _tmp;
          final boolean _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
          _result.isRead = _tmp_1;
          final short _tmp_2;
          // Likewise fixed at 0 by the cloud_status condition.
          _tmp_2 = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
          _result.cloudStatus = _tmp_2;
          final boolean _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
          _result.manualUploadRequested = _tmp_3;
          if (_stmt.isNull(_columnIndexOfTag)) {
            _result.tag = null;
          } else {
            _result.tag = _stmt.getText(_columnIndexOfTag);
          }
          if (_stmt.isNull(_columnIndexOfSummary)) {
            _result.summary = null;
          } else {
            _result.summary = _stmt.getText(_columnIndexOfSummary);
          }
          final Long _tmp_4;
          if (_stmt.isNull(_columnIndexOfRecordTime)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfRecordTime);
          }
          final Date _tmp_5 = Converters.fromTimestamp(_tmp_4);
          _result.recordTime = _tmp_5;
          final Long _tmp_6;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          final Date _tmp_7 = Converters.fromTimestamp(_tmp_6);
          _result.updateTime = _tmp_7;
          final Long _tmp_8;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_8 = null;
          } else {
            _tmp_8 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          final Date _tmp_9 = Converters.fromTimestamp(_tmp_8);
          _result.createTime = _tmp_9;
        } else {
          // With no qualifying row the result is null, which the caller must handle.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Blocking list of active records with cloud_status 1 and duration at most 18000, in the same
  // order as getNextPendingUploadRecord: flagged rows first, then the newest record_time. It
  // returns every match, and an empty list when none qualify.
  @Override
  public List<Record> getPendingSyncRecords() {
    // Compared with the single-row upload query, only cloud_status = 1 and the missing LIMIT
    // differ.
    final String _sql = "SELECT * FROM record WHERE delete_status = 0 AND cloud_status = 1 AND duration <= 18000 ORDER BY manual_upload_requested DESC, record_time DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        final List<Record> _result = new ArrayList<Record>();
        while (_stmt.step()) {
          final Record _item;
          _item = new Record();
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
          if (_stmt.isNull(_columnIndexOfFolderId)) {
            _item.folderId = null;
          } else {
            _item.folderId = _stmt.getLong(_columnIndexOfFolderId);
          }
          if (_stmt.isNull(_columnIndexOfSn)) {
            _item.sn = null;
          } else {
            _item.sn = _stmt.getText(_columnIndexOfSn);
          }
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _item.sessionId = null;
          } else {
            _item.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item.title = null;
          } else {
            _item.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _item.fileName = null;
          } else {
            _item.fileName = _stmt.getText(_columnIndexOfFileName);
          }
          if (_stmt.isNull(_columnIndexOfSize)) {
            _item.size = null;
          } else {
            _item.size = (int) (_stmt.getLong(_columnIndexOfSize));
          }
          if (_stmt.isNull(_columnIndexOfScene)) {
            _item.scene = null;
          } else {
            _item.scene = (short) (_stmt.getLong(_columnIndexOfScene));
          }
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _item.duration = null;
          } else {
            _item.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
          }
          if (_stmt.isNull(_columnIndexOfData)) {
            _item.data = null;
          } else {
            _item.data = _stmt.getText(_columnIndexOfData);
          }
          _item.deleteStatus = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
          final boolean _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
          _item.isRead = _tmp;
          // Always 1 for rows of this query.
          _item.cloudStatus = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
          final boolean _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
          _item.manualUploadRequested = _tmp_1;
          if (_stmt.isNull(_columnIndexOfTag)) {
            _item.tag = null;
          } else {
            _item.tag = _stmt.getText(_columnIndexOfTag);
          }
          if (_stmt.isNull(_columnIndexOfSummary)) {
            _item.summary = null;
          } else {
            _item.summary = _stmt.getText(_columnIndexOfSummary);
          }
          final Long _tmp_2;
          if (_stmt.isNull(_columnIndexOfRecordTime)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfRecordTime);
          }
          final Date _tmp_3 = Converters.fromTimestamp(_tmp_2);
          _item.recordTime = _tmp_3;
          final Long _tmp_4;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          final Date _tmp_5 = Converters.fromTimestamp(_tmp_4);
          _item.updateTime = _tmp_5;
          final Long _tmp_6;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          final Date _tmp_7 = Converters.fromTimestamp(_tmp_6);
          _item.createTime = _tmp_7;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Blocking fetch of the records whose id is in the list, active or trashed. The SQL is built on
  // each call because the number of ? placeholders has to equal the list size.
  @Override
  public List<Record> getRecordsByIds(final List<Long> ids) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM record WHERE id IN (");
    // A null list still gets one placeholder, which is bound to NULL below, and id IN (NULL)
    // matches no row. Example: ids [3, 9] give IN (?,?).
    final int _inputSize = ids == null ? 1 : ids.size();
    // appendPlaceholders writes the comma-separated question marks. An empty list writes none, and
    // SQLite treats an empty IN list as matching nothing. A list longer than SQLite's
    // host-parameter limit makes prepare fail.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (ids == null) {
          _stmt.bindNull(_argIndex);
        } else {
          // Binds from index 1 in list order. A null element binds NULL, which matches no id.
          // Duplicate ids do not duplicate rows, because IN only tests membership.
          for (Long _item_1 : ids) {
            if (_item_1 == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item_1);
            }
            _argIndex++;
          }
        }
        // The column lookups run after binding and before the first step; they read names from the
        // prepared statement, not from a row.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        // Result order follows SQLite's scan, not the order of ids.
        final List<Record> _result = new ArrayList<Record>();
        while (_stmt.step()) {
          final Record _item_2;
          _item_2 = new Record();
          if (_stmt.isNull(_columnIndexOfId)) {
            _item_2.id = null;
          } else {
            _item_2.id = _stmt.getLong(_columnIndexOfId);
          }
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _item_2.cloudId = null;
          } else {
            _item_2.cloudId = _stmt.getText(_columnIndexOfCloudId);
          }
          if (_stmt.isNull(_columnIndexOfFolderId)) {
            _item_2.folderId = null;
          } else {
            _item_2.folderId = _stmt.getLong(_columnIndexOfFolderId);
          }
          if (_stmt.isNull(_columnIndexOfSn)) {
            _item_2.sn = null;
          } else {
            _item_2.sn = _stmt.getText(_columnIndexOfSn);
          }
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _item_2.sessionId = null;
          } else {
            _item_2.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _item_2.title = null;
          } else {
            _item_2.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _item_2.fileName = null;
          } else {
            _item_2.fileName = _stmt.getText(_columnIndexOfFileName);
          }
          if (_stmt.isNull(_columnIndexOfSize)) {
            _item_2.size = null;
          } else {
            _item_2.size = (int) (_stmt.getLong(_columnIndexOfSize));
          }
          if (_stmt.isNull(_columnIndexOfScene)) {
            _item_2.scene = null;
          } else {
            _item_2.scene = (short) (_stmt.getLong(_columnIndexOfScene));
          }
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _item_2.duration = null;
          } else {
            _item_2.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
          }
          if (_stmt.isNull(_columnIndexOfData)) {
            _item_2.data = null;
          } else {
            _item_2.data = _stmt.getText(_columnIndexOfData);
          }
          _item_2.deleteStatus = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
          final boolean _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
          _item_2.isRead = _tmp_1;
          _item_2.cloudStatus = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
          final boolean _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
          _item_2.manualUploadRequested = _tmp_2;
          if (_stmt.isNull(_columnIndexOfTag)) {
            _item_2.tag = null;
          } else {
            _item_2.tag = _stmt.getText(_columnIndexOfTag);
          }
          if (_stmt.isNull(_columnIndexOfSummary)) {
            _item_2.summary = null;
          } else {
            _item_2.summary = _stmt.getText(_columnIndexOfSummary);
          }
          final Long _tmp_3;
          if (_stmt.isNull(_columnIndexOfRecordTime)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfRecordTime);
          }
          final Date _tmp_4 = Converters.fromTimestamp(_tmp_3);
          _item_2.recordTime = _tmp_4;
          final Long _tmp_5;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          final Date _tmp_6 = Converters.fromTimestamp(_tmp_5);
          _item_2.updateTime = _tmp_6;
          final Long _tmp_7;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          final Date _tmp_8 = Converters.fromTimestamp(_tmp_7);
          _item_2.createTime = _tmp_8;
          _result.add(_item_2);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits the record with the given id and re-queries when the record table changes. The block
  // yields null when no row has that id, and a null id always yields null because id = NULL is
  // never true.
  @Override
  public Flowable<Record> getRecordById(final Long id) {
    final String _sql = "SELECT * FROM record WHERE id = ? LIMIT 1";
    return RxRoom.createFlowable(__db, false, new String[] {"record"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, id);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCloudId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_id");
        final int _columnIndexOfFolderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "folder_id");
        final int _columnIndexOfSn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sn");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_name");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfScene = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "scene");
        final int _columnIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _columnIndexOfDeleteStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "delete_status");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_read");
        final int _columnIndexOfCloudStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cloud_status");
        final int _columnIndexOfManualUploadRequested = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manual_upload_requested");
        final int _columnIndexOfTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _columnIndexOfSummary = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary");
        final int _columnIndexOfRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_time");
        final int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "update_time");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        final Record _result;
        // There is at most one row because of LIMIT 1; the fields are filled the same way as in
        // the list queries.
        if (_stmt.step()) {
          _result = new Record();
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
          if (_stmt.isNull(_columnIndexOfFolderId)) {
            _result.folderId = null;
          } else {
            _result.folderId = _stmt.getLong(_columnIndexOfFolderId);
          }
          if (_stmt.isNull(_columnIndexOfSn)) {
            _result.sn = null;
          } else {
            _result.sn = _stmt.getText(_columnIndexOfSn);
          }
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _result.sessionId = null;
          } else {
            _result.sessionId = (int) (_stmt.getLong(_columnIndexOfSessionId));
          }
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _result.title = null;
          } else {
            _result.title = _stmt.getText(_columnIndexOfTitle);
          }
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _result.fileName = null;
          } else {
            _result.fileName = _stmt.getText(_columnIndexOfFileName);
          }
          if (_stmt.isNull(_columnIndexOfSize)) {
            _result.size = null;
          } else {
            _result.size = (int) (_stmt.getLong(_columnIndexOfSize));
          }
          if (_stmt.isNull(_columnIndexOfScene)) {
            _result.scene = null;
          } else {
            _result.scene = (short) (_stmt.getLong(_columnIndexOfScene));
          }
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _result.duration = null;
          } else {
            _result.duration = (int) (_stmt.getLong(_columnIndexOfDuration));
          }
          if (_stmt.isNull(_columnIndexOfData)) {
            _result.data = null;
          } else {
            _result.data = _stmt.getText(_columnIndexOfData);
          }
          // The primitive fields deleteStatus and cloudStatus read 0 from a NULL column, because
          // SQLite returns 0 when NULL is read as an integer.
          final short _tmp;
          _tmp = (short) (_stmt.getLong(_columnIndexOfDeleteStatus));
          _result.deleteStatus = _tmp;
          final boolean _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsRead)) != 0;
          _result.isRead = _tmp_1;
          final short _tmp_2;
          _tmp_2 = (short) (_stmt.getLong(_columnIndexOfCloudStatus));
          _result.cloudStatus = _tmp_2;
          final boolean _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfManualUploadRequested)) != 0;
          _result.manualUploadRequested = _tmp_3;
          if (_stmt.isNull(_columnIndexOfTag)) {
            _result.tag = null;
          } else {
            _result.tag = _stmt.getText(_columnIndexOfTag);
          }
          if (_stmt.isNull(_columnIndexOfSummary)) {
            _result.summary = null;
          } else {
            _result.summary = _stmt.getText(_columnIndexOfSummary);
          }
          final Long _tmp_4;
          if (_stmt.isNull(_columnIndexOfRecordTime)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfRecordTime);
          }
          final Date _tmp_5 = Converters.fromTimestamp(_tmp_4);
          _result.recordTime = _tmp_5;
          final Long _tmp_6;
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfUpdateTime);
          }
          final Date _tmp_7 = Converters.fromTimestamp(_tmp_6);
          _result.updateTime = _tmp_7;
          final Long _tmp_8;
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmp_8 = null;
          } else {
            _tmp_8 = _stmt.getLong(_columnIndexOfCreateTime);
          }
          final Date _tmp_9 = Converters.fromTimestamp(_tmp_8);
          _result.createTime = _tmp_9;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Deletes every row of record, active and trashed alike, in a write transaction. Unlike
  // deleteRecordsPermanently, it checks no status.
  @Override
  public void clear() {
    final String _sql = "DELETE FROM record";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A DELETE returns no rows, so one step runs it to completion.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Moves the listed records into newFolderId, whatever their delete status. A null newFolderId
  // sets folder_id to NULL, which detaches them from any folder.
  @Override
  public void updateFolderIds(final List<Long> recordIds, final Long newFolderId) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // The folder value takes parameter 1 and the ids fill 2 onward. Example: ids [5, 7] and folder
    // 3 give IN (?,?), with 3, 5 and 7 bound at 1, 2 and 3.
    _stringBuilder.append("UPDATE record SET folder_id = ? WHERE id IN (");
    // Only the ids contribute placeholders here; the SET parameter is already in the fixed prefix.
    final int _inputSize = recordIds == null ? 1 : recordIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (newFolderId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, newFolderId);
        }
        // Starting the ids at 2 keeps them after the SET parameter; starting at 1 would overwrite
        // the folder value.
        _argIndex = 2;
        if (recordIds == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Long _item : recordIds) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // One step executes the UPDATE. Ids with no matching row are ignored without error.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Sets the title of one record by id. A null title stores NULL, and a null recordId updates
  // nothing, since id = NULL is never true.
  @Override
  public void updateTitle(final Long recordId, final String title) {
    final String _sql = "UPDATE record SET title = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The binding order follows the SQL text: the new value first, the id second.
        int _argIndex = 1;
        if (title == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, title);
        }
        _argIndex = 2;
        if (recordId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, recordId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Replaces the tag of one record; the new text is what search's LIKE on tag tests afterwards.
  @Override
  public void updateTag(final Long recordId, final String tag) {
    final String _sql = "UPDATE record SET tag = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (tag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tag);
        }
        _argIndex = 2;
        if (recordId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, recordId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Writes 1 or 0 to is_read, the same encoding the insert adapter uses, so readers see the flag
  // through their != 0 test.
  @Override
  public void updateIsRead(final Long recordId, final boolean isRead) {
    final String _sql = "UPDATE record SET is_read = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final long _tmp = isRead ? 1L : 0L;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (recordId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, recordId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Writes cloud_id and cloud_status together in one statement, so no reader sees one changed
  // without the other. A null cloudStatus stores NULL. That value reads back as 0 in Record
  // objects, yet it does not satisfy cloud_status = 0 in the upload query.
  @Override
  public void updateCloudIdAndStatus(final Long recordId, final String cloudId,
      final Short cloudStatus) {
    final String _sql = "UPDATE record SET cloud_id = ?, cloud_status = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (cloudId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, cloudId);
        }
        _argIndex = 2;
        if (cloudStatus == null) {
          _stmt.bindNull(_argIndex);
        } else {
          // The Short is widened to long for binding, so 1 is stored as INTEGER 1.
          _stmt.bindLong(_argIndex, cloudStatus);
        }
        _argIndex = 3;
        if (recordId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, recordId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Overwrites the data text of one record. A null value stores NULL, and a null recordId matches
  // no row.
  @Override
  public void updateData(final Long recordId, final String data) {
    final String _sql = "UPDATE record SET data = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (data == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, data);
        }
        _argIndex = 2;
        if (recordId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, recordId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Sets or clears the flag that both upload queries sort on first. Setting it true makes an
  // eligible record come ahead of every unflagged one in getNextPendingUploadRecord.
  @Override
  public void updateManualUploadRequested(final Long recordId, final boolean manualUploadRequested) {
    final String _sql = "UPDATE record SET manual_upload_requested = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final long _tmp = manualUploadRequested ? 1L : 0L;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (recordId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, recordId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Moves the listed records to the trash by setting delete_status to 1, whatever it was before.
  // They then drop out of the active queries and appear in getTrashRecords, and each Flowable
  // watching record re-runs after the write.
  @Override
  public void softDeleteRecords(final List<Long> ids) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // Same placeholder scheme as getRecordsByIds: one ? per id, or a single ? bound to NULL for a
    // null list.
    _stringBuilder.append("UPDATE record SET delete_status = 1 WHERE id IN (");
    final int _inputSize = ids == null ? 1 : ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (ids == null) {
          _stmt.bindNull(_argIndex);
        } else {
          // Binds each id in turn, starting at parameter 1; there is no SET parameter ahead of
          // them because the new status is a literal in the SQL.
          for (Long _item : ids) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Removes rows for good, but only those already in the trash. The delete_status = 1 condition
  // skips the id of any active record, so a record must pass through softDeleteRecords first.
  @Override
  public void deleteRecordsPermanently(final List<Long> ids) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM record WHERE delete_status = 1 AND id IN (");
    // The placeholder count again follows the list size, with one placeholder for a null list.
    final int _inputSize = ids == null ? 1 : ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (ids == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Long _item : ids) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // Ids that do not match a trashed row are left alone without error.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Returns trashed records to active by setting delete_status back to 0. Ids of active rows, or
  // of rows already removed, change nothing.
  @Override
  public void restoreRecords(final List<Long> ids) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // Because of the delete_status = 1 guard, a second call with the same ids finds no trashed
    // rows and leaves the state as it was.
    _stringBuilder.append("UPDATE record SET delete_status = 0 WHERE delete_status = 1 AND id IN (");
    final int _inputSize = ids == null ? 1 : ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (ids == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Long _item : ids) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // The write transaction ends when the callback returns, and the watching Flowables re-run
        // after that.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  // Tells Room that this DAO needs no converter instances; the Converters calls above are static.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
