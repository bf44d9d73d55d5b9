/*
 * Room table of recordings, each optionally filed under a Folder through folder_id; deleting that
 * folder sets folder_id to null in its records instead of deleting them. Rows are read either on
 * their own or embedded in RecordWithFolder, and getDiffId exposes the generated id as the item's
 * identity.
 */
package com.obreren.ai.app.data.db.entity;

import static androidx.room.ForeignKey.SET_NULL;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.util.Date;

/**
 * Indexes on session_id and id back lookups by those columns.
 */
@Entity(
        indices = {
                @Index(value = {"session_id"}),
                @Index(value = {"id"}),
        },
        foreignKeys = {
                @ForeignKey(
                        entity = Folder.class,
                        parentColumns = {"id"},
                        childColumns = {"folder_id"},
                        onDelete = SET_NULL
                )
        }
)
public class Record implements SlimAdapter.Diffable {

    @PrimaryKey(autoGenerate = true)
    public Long id;

    @ColumnInfo(name = "cloud_id")
    public String cloudId;

    @ColumnInfo(name = "scene")
    public Short scene;

    @ColumnInfo(name = "session_id")
    public Integer sessionId;

    @ColumnInfo(name = "sn")
    public String sn;

    // Nullable; null means the record is in no folder, which is also the state SET_NULL leaves
    // after its folder is deleted.
    @ColumnInfo(name = "folder_id")
    public Long folderId;

    @ColumnInfo(name = "tag")
    public String tag;

    @ColumnInfo(name = "title")
    public String title;

    @ColumnInfo(name = "summary")
    public String summary;

    @ColumnInfo(name = "file_name")
    public String fileName;

    @ColumnInfo(name = "size")
    public Integer size;

    @ColumnInfo(name = "data")
    public String data;

    @ColumnInfo(name = "record_time")
    public Date recordTime;

    @ColumnInfo(name = "duration")
    public Integer duration;

    // This and the following flag columns are primitives with zero or false defaults, so unlike
    // the boxed columns above they are never null.
    @ColumnInfo(name = "delete_status")
    public short deleteStatus = 0;

    @ColumnInfo(name = "is_read")
    public boolean isRead = false;

    @ColumnInfo(name = "cloud_status")
    public short cloudStatus = 0;

    @ColumnInfo(name = "manual_upload_requested")
    public boolean manualUploadRequested = false;

    @ColumnInfo(name = "create_time")
    public Date createTime;

    @ColumnInfo(name = "update_time")
    public Date updateTime;

    // True only when data holds exactly "2"; a null or any other string gives false, because
    // calling equals on the literal handles null.
    public boolean isTranscribeSuccess() {
        return "2".equals(this.data);
    }

    @Override
    public Object getDiffId() {
        return id;
    }
}
