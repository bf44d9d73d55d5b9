/*
 * Declares data access for the record table: inserts that skip conflicting rows, soft delete and
 * restore through the status column, hard delete, and single-column updates that leave the rest of
 * a row as it is. Reads come as Flowable streams, which emit again when the tables they read
 * change, or as blocking calls that return a List, a single Record or a count. Several list and
 * search queries join folder through record.folder_ids as a comma-separated list and expose the
 * folder's name as folder_name in RecordWithFolder. Blocking reads cover pending sync, active
 * records, lookup by id and choosing the next record to upload.
 */
package com.obreren.ai.app.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obreren.ai.app.data.db.entity.Record;
import com.obreren.ai.app.data.db.pojo.RecordWithFolder;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

/**
 * Status 2 marks a soft-deleted record: the list and search queries that join folder filter it
 * out, getTrashRecords returns only such rows, and getRecordsBySn and getRecordById do not filter
 * on status. In search, the keyword is placed between % signs for LIKE, so any % or _ it contains
 * also works as a wildcard.
 */
@Dao
public interface RecordDao {

    // =========================================================================
    // 群体一：基础 CRUD
    // =========================================================================

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(Record... records);

    // =========================================================================
    // 群体二：软删除与逻辑更新
    // =========================================================================

    /** 批量软删除：将 ids 对应的录音标记为已删除（status=2） */
    @Query("UPDATE record SET status = 2, " +
           "sn_file_deleted = 0, audio_uploaded = 0 WHERE id IN (:ids)")
    void softDeleteRecords(List<Long> ids);

    /**
     * 恢复软删除的录音：status 2 -> 0，并清空 folder_ids
     * @param ids 需要恢复的录音 ID 列表
     */
    @Query("UPDATE record SET status = 0, folder_ids = NULL WHERE id IN (:ids)")
    void restoreRecords(List<Long> ids);

    /**
     * 永久删除录音记录：从数据库中彻底删除指定的录音记录（物理删除，不可恢复）
     *
     * @param ids 需要永久删除的录音 ID 列表
     */
    @Query("DELETE FROM record WHERE id IN (:ids)")
    void deleteRecordsPermanently(List<Long> ids);

    // =========================================================================
    // 单条记录精确更新（避免整行覆盖）
    // =========================================================================

    /** 只更新 title 字段，不影响其他列 */
    @Query("UPDATE record SET title = :title WHERE id = :id")
    void updateTitle(Long id, String title);

    /** 只更新 data 字段，不影响其他列 */
    @Query("UPDATE record SET data = :data WHERE id = :id")
    void updateData(Long id, String data);

    /** 只更新 tag 字段，不影响其他列 */
    @Query("UPDATE record SET tag = :tag WHERE id = :id")
    void updateTag(Long id, String tag);

    /** 只更新 is_read 字段 */
    @Query("UPDATE record SET is_read = :isRead WHERE id = :id")
    void updateIsRead(Long id, boolean isRead);

    /** 写入云端同步结果，不整行覆盖 */
    @Query("UPDATE record SET cloud_id = :cloudId, status = :status WHERE id = :id")
    void updateCloudIdAndStatus(Long id, String cloudId, Short status);

    /** 批量更新归属文件夹 */
    @Query("UPDATE record SET folder_ids = :folderIds WHERE id IN (:ids)")
    void updateFolderIds(List<Long> ids, Long folderIds);

    /** 设置手动上传请求标志 */
    @Query("UPDATE record SET manual_upload_requestd = :requested WHERE id = :id")
    void updateManualUploadRequested(Long id, boolean requested);

    /**
     * Removes every record row, soft-deleted ones included, since there is no status filter.
     */
    @Query("DELETE FROM record")
    void clear();

    // =========================================================================
    // 带文件夹名称的列表查询（按开始时间倒序）
    // =========================================================================

    @Query("SELECT record.*, folder.name AS folder_name " +
           "FROM record " +
           "LEFT JOIN folder ON instr(',' || record.folder_ids || ',', ',' || folder.id || ',') > 0 " +
           "WHERE NOT(record.status = 2) " +
           "ORDER BY record.start_time DESC")
    Flowable<List<RecordWithFolder>> getAllRecordsWithFolderName();

    /**
     * Runs the same query as getAllRecordsWithFolderName. Both ends of folder_ids and of the id
     * get commas, so with folder_ids "3,12" the text ",3,12," contains ",3," and ",12," but not
     * ",1,". A record in two folders appears twice, once per name; a record in no folder appears
     * once, with folder_name NULL.
     */
    @Query("SELECT record.*, folder.name AS folder_name " +
           "FROM record " +
           "LEFT JOIN folder ON instr(',' || record.folder_ids || ',', ',' || folder.id || ',') > 0 " +
           "WHERE NOT(record.status = 2) " +
           "ORDER BY record.start_time DESC")
    Flowable<List<RecordWithFolder>> getRecordsWithFolderName();

    /**
     * The inner JOIN plus folder.id = :folderId keeps only records whose folder_ids list holds
     * that id; a null folderId matches nothing, so the list is empty.
     */
    @Query("SELECT record.*, folder.name AS folder_name " +
           "FROM record " +
           "JOIN folder ON instr(',' || record.folder_ids || ',', ',' || folder.id || ',') > 0 " +
           "WHERE NOT(record.status = 2) AND folder.id = :folderId " +
           "ORDER BY record.start_time DESC")
    Flowable<List<RecordWithFolder>> getRecordsWithFolderId(Long folderId);

    // =========================================================================
    // 搜索查询
    // =========================================================================

    @Query("SELECT record.*, folder.name AS folder_name " +
           "FROM record " +
           "LEFT JOIN folder ON instr(',' || record.folder_ids || ',', ',' || folder.id || ',') > 0 " +
           "WHERE NOT(record.status = 2) AND (title LIKE '%' || :keyword || '%' OR data LIKE '%' || :keyword || '%' " +
           "   OR tag LIKE '%' || :keyword || '%' OR folder.name LIKE '%' || :keyword || '%') " +
           "ORDER BY start_time DESC")
    Flowable<List<RecordWithFolder>> search(String keyword);

    /** 同步方法：获取所有待同步的录音记录（status = 0，未同步） */
    @Query("SELECT * FROM record WHERE status = 0 ORDER BY start_time ASC")
    List<Record> getPendingSyncRecords();

    /** 获取所有活动录音（排除已删除状态） */
    @Query("SELECT * FROM record WHERE status != 2")
    List<Record> getActiveRecords();

    /**
     * Streams every record, soft-deleted ones included, in no fixed order.
     */
    @Query("SELECT * FROM record")
    Flowable<List<Record>> getAllAsync();

    /**
     * No status filter here, so records with status 2 are included; a null sn matches no row,
     * because sn = NULL is never true.
     */
    @Query("SELECT * FROM record WHERE sn = :sn ORDER BY start_time DESC")
    Flowable<List<Record>> getRecordsBySn(String sn);

    /** 获取已软删除的录音列表（用于回收站显示） */
    @Query("SELECT * FROM record WHERE status = 2 ORDER BY updated_at DESC")
    Flowable<List<Record>> getTrashRecords();

    /**
     * Streams the record with this id whatever its status, so a soft-deleted record is still
     * emitted.
     */
    @Query("SELECT * FROM record WHERE id = :recordId")
    Flowable<Record> getRecordById(Long recordId);

    /** 根据 ID 列表查询录音（同步方法） */
    @Query("SELECT * FROM record WHERE id IN (:ids)")
    List<Record> getRecordsByIds(List<Long> ids);

    /** 统计指定标题的录音数量（包括"标题"和"标题 2"、"标题 3"等格式） */
    @Query("SELECT COUNT(*) FROM record WHERE NOT(status = 2) AND title LIKE :titlePattern")
    int getRecordCountByTitle(String titlePattern);

    // =========================================================================
    // 待上传查询
    // =========================================================================

    /**
     * 获取下一个待上传的录音（按SN和开始时间排序，同SN按开始时间升序）
     */
    @Query("SELECT * FROM record " +
           "WHERE status = 0 AND manual_upload_requestd = 1 AND sn IS NOT NULL " +
           "ORDER BY sn ASC, start_time ASC " +
           "LIMIT 1")
    Record getNextPendingUploadRecord();

}
